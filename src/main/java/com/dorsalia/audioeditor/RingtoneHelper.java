/*
 * Static helpers and shared state for setting tones, permission round trips and the editors' work
 * files. A default tone goes through setAsTone and then setTone. When write-settings access is
 * missing, the request is parked in pendingTonePath and pendingToneType and
 * waitingForWriteSettings is raised, so the returning screen can finish it. Contact ringtones
 * follow the same pattern through assignToContact, contactTonePath, selectedContact and permission
 * request 1009. The clip fields copiedAudioPath and copyAudioPath are kept in step by
 * handleOutputFile and removeRecord.
 */
package com.dorsalia.audioeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the default tones and contact ringtones, keeps the state of their permission requests,
 * and gives the editors' temp folder, the ffmpeg time format and the job notification channel.
 * Tone codes: 1 alarm, 2 notification, 3 ringtone.
 */
public class RingtoneHelper {

    /**
     * Shown by the editors while a cut, copy or paste runs, and by the converter while the codec
     * probe runs; the receivers dismiss it.
     */
    public static ProgressDialog progressDialog;
    /**
     * The last copied clip, set by AudioCutBroadcastRecever (the wave2 editor's name).
     */
    public static String copiedAudioPath;
    /**
     * The same clip under the main editor's name, set by handleOutputFile.
     */
    public static String copyAudioPath;
    public static List<AlbumArtCache> audioFiles = new ArrayList<>();
    /**
     * An empty path with type -1 means no tone request is waiting for write-settings access.
     */
    public static String pendingTonePath = "";
    public static int pendingToneType = -1;
    /**
     * Raised by requestWriteSettings before that screen opens; nothing in this class lowers it.
     */
    public static boolean waitingForWriteSettings;
    /**
     * The file and the contact are kept by assignToContact while the contacts permission request
     * runs.
     */
    public static String contactTonePath;
    public static Uri selectedContact;
    /**
     * Raised only when showPermissionDialog opens the app's settings page.
     */
    public static boolean waitingForContactRingtone;
    /**
     * Save types by the editors' spinner position; progressShowActivity compares entries 1 to 3.
     */
    public static final String[] typeNames = {"Music", "Default Ringtone", "Default Alarm", "Default Notification"};
    public static boolean skipWavePromo;
    public static boolean promoShown;

    /**
     * Fixed channel id; getChannelId returns it on every version but creates the channel only on
     * Android O and later.
     */
    static final String CHANNEL_ID = "audio_editor_jobs";

    /**
     * Sets the tone when the app may write the system settings, else asks for that access and
     * keeps the request for SwapMainActivity.onResume. True when the tone was set.
     */
    public static boolean setAsTone(String path, int type, Context context) {
        // Write-settings access is a runtime grant only from Android M; below that the tone is set
        // straight away. The cast needs an Activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            pendingTonePath = path;
            pendingToneType = type;
            requestWriteSettings(type, (Activity) context);
            return false;
        }
        return setTone(path, type, context);
    }

    /**
     * Marks the file's MediaStore row (added when missing) and makes it the default tone of its
     * type.
     */
    public static boolean setTone(String path, int type, Context context) {
        try {
            // Type 1 selects the alarm column and 2 the notification column; 3, or any other
            // value, falls through to ringtone.
            String column = type == 1 ? MediaStore.Audio.Media.IS_ALARM
                    : type == 2 ? MediaStore.Audio.Media.IS_NOTIFICATION : MediaStore.Audio.Media.IS_RINGTONE;
            // The table is chosen from the path itself, and the same uri serves for the lookup,
            // the update, the insert and the final tone uri.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            ContentValues values = new ContentValues();
            values.put(column, true);
            long id;
            // Rows are matched by a DATA column equal to the exact path, so a path spelled
            // differently finds no row and a new one is inserted.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(0);
                context.getContentResolver().update(uri, values, MediaStore.MediaColumns._ID + "=?",
                        new String[]{"" + id});
            } else {
                // A new row needs DATA and TITLE besides the flag; TITLE is the file name with its
                // extension, e.g. "beep.mp3".
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.TITLE, new File(path).getName());
                id = ContentUris.parseId(context.getContentResolver().insert(uri, values));
            }
            if (cursor != null) {
                cursor.close();
            }
            // The default is the table uri with the row id appended, e.g. ".../42" for id 42. The
            // type codes map to tone types the same way they chose the column above.
            RingtoneManager.setActualDefaultRingtoneUri(context, type == 1 ? RingtoneManager.TYPE_ALARM
                    : type == 2 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE,
                    ContentUris.withAppendedId(uri, id));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Gives the file to the picked contact as its ringtone, or asks for the contacts permission
     * first (request 1009) and keeps the request.
     */
    public static boolean assignToContact(String path, Context context, Uri contact) {
        // With the permission already granted, the ringtone is written at once. Otherwise the
        // answer comes back to the activity's permission callback under code 1009.
        if (context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return assignContactRingtone(path, context, contact);
        }
        contactTonePath = path;
        selectedContact = contact;
        ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1009);
        return false;
    }

    public static boolean assignContactRingtone(String path, Context context, Uri contact) {
        try {
            ContentValues values = new ContentValues();
            // custom_ringtone is the contacts column for a contact's own ringtone; the raw file
            // path is stored as its value.
            values.put("custom_ringtone", path);
            // True only when the update changed at least one row; a contact uri that matches
            // nothing gives false.
            return context.getContentResolver().update(contact, values, null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * After the contacts permission was refused: asks again when the system still allows it,
     * else opens the app's settings page and retries on return.
     */
    public static void showPermissionDialog(final Activity activity, String title, String message,
                                            final boolean canAskAgain) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // canAskAgain comes from the caller. When the system would no longer show
                        // the request, only the settings page can grant it.
                        if (canAskAgain) {
                            activity.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 1009);
                        } else {
                            waitingForContactRingtone = true;
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName())));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Tells that the system settings may not be written, and offers to ask again.
     */
    public static void showSystemPermissionDialog(String message, final Activity activity, final int type) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestWriteSettings(type, activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Opens the system screen that lets the app write the system settings.
     */
    public static void requestWriteSettings(int type, Activity activity) {
        waitingForWriteSettings = true;
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /**
     * The folder of the editors' cut, copy and paste files; the editors empty it. Derived from
     * the external storage alone, since the workers run in their own processes.
     */
    public static String getTempFolderPath() {
        // mkdirs creates any missing folders and returns false when they already exist, so every
        // call may run it.
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioEditorCutter/.EditorTemp");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String getOutputPath(String name, String extension) {
        // A plain join with no check of the name: ("clip", "mp3") gives "<temp folder>/clip.mp3".
        return getTempFolderPath() + "/" + name + "." + extension;
    }

    /**
     * A cut, copy or paste result; the copied clip becomes the main editor's clip too.
     */
    public static void handleOutputFile(String path) {
        // path is checked for null before equals; a null copiedAudioPath simply never matches.
        if (path != null && path.equals(copiedAudioPath)) {
            copyAudioPath = path;
        }
    }

    /**
     * A file the editor deleted: when it was the copied clip, there is nothing left to paste.
     */
    public static void removeRecord(String path) {
        // path must not be null here. The two fields are cleared independently, since either may
        // hold the file.
        if (path.equals(copyAudioPath)) {
            copyAudioPath = null;
        }
        if (path.equals(copiedAudioPath)) {
            copiedAudioPath = null;
        }
    }

    /**
     * ffmpeg's time format, "HH:MM:SS.mmm"; zero gives "00:00:00.000".
     */
    public static String formatTime(long millis) {
        // Hours are not wrapped but minutes and seconds are: 3723004 ms gives "01:02:03.004".
        return String.format("%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60,
                millis % 1000);
    }

    /**
     * The notification channel of the job services, created on first use.
     */
    public static String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id does not add a second channel, so repeated
            // calls keep one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio jobs",
                    NotificationManager.IMPORTANCE_LOW));
        }
        return CHANNEL_ID;
    }
}
