/*
 * Drives the My files screen (SwapMainActivity) end to end under Robolectric. Each test puts tone
 * files into the app's output folders through AndroidHost, opens the screen from the home screen's
 * button, switches tabs and taps the first row's menu. Only openMyFiles sets the shared fields
 * controller and swap, so every test calls it before showTab, menu or pickContact. setUp clears
 * the static player and playlist and refuses the write-settings app op, so each test starts with
 * no player and without leave to change system tones.
 */
package com.dorsalia.swipetab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.AudioItem;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.service.SongService;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.standin.ContactsStandIn;
import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwapMainActivityTest {

    /**
     * FOLDERS and PREFIXES are read together by index. Tab p lists files from
     * AudioEditorCutter/FOLDERS[p], and its rows' type line starts with PREFIXES[p]. Both arrays
     * must keep the tabs' length and order.
     */
    private static final String[] FOLDERS = {"VideoToAudio", "Trimmed", "Mixed", "Merged", "MetadataChanged",
            "Format Conversion"};
    private static final String[] PREFIXES = {"Video To Audio", "AudioTrim", "AudioMix", "AudioMerge", "0.0 MB",
            "AudioConvert"};

    /**
     * Kept so that tests can pause and resume the screen, which makes it check the write-settings
     * permission again after the system screen.
     */
    private ActivityController<SwapMainActivity> controller;
    private SwapMainActivity swap;

    @Before
    public void setUp() {
        PhoneStandIns.install();
        // SongService.player and PlayerState.playlist are static. A player or playlist left by an
        // earlier test would let the playback checks pass before anything was played.
        SongService.player = null;
        PlayerState.playlist.clear();
        // Starting refused means the first use-as tap must open the system settings screen rather
        // than set a tone.
        setWriteSettings(false);
    }

    @Test
    public void myFilesListsEachFolderAndTheTrimmedMenuPlaysSharesSetsAssignsAndDeletes() throws Exception {
        for (int i = 0; i < FOLDERS.length; i++) {
            // File i lasts i + 1 seconds and has the title "Out i". Tab p's row therefore shows
            // 00:00:0(p+1), and with six folders that stays one digit.
            AndroidHost.tone("AudioEditorCutter/" + FOLDERS[i] + "/out" + i + ".mp3", i + 1, "Out " + i);
        }
        // A second Trimmed file gives that tab two rows, which the count check and the later
        // single delete rely on. It also carries the title "Out 1", so the row-0 title check holds
        // whichever file is listed first.
        AndroidHost.tone("AudioEditorCutter/Trimmed/again.mp3", 2, "Out 1");
        openMyFiles();
        for (int p = 0; p < FOLDERS.length; p++) {
            ListView list = showTab(p);
            // Only Trimmed (p == 1) has two rows. For example, at p = 2 the type line reads
            // "AudioMix  |  00:00:03  |  mp3".
            assertEquals(p == 1 ? 2 : 1, list.getCount());
            assertEquals("Out " + p, ((TextView) list.getChildAt(0).findViewById(R.id.videoname)).getText());
            assertEquals(PREFIXES[p] + "  |  00:00:0" + (p + 1) + "  |  mp3",
                    ((TextView) list.getChildAt(0).findViewById(R.id.videostype)).getText().toString());
        }
        ListView trimmed = showTab(1);
        // Every later menu action works on this first row, so path names the file it should touch.
        String path = ((AudioItem) trimmed.getItemAtPosition(0)).getPath();

        menu(trimmed, R.id.trim_dialog_playall);
        // Playback starts asynchronously, so the test polls for up to 5000 ms before it opens the
        // player screen.
        assertTrue(AndroidHost.runUntil(() -> SongService.player != null && SongService.player.isPlaying(), 5000));
        assertTrue(AndroidHost.openNextActivity() instanceof AudioPlayerActivity);
        assertEquals(path, PlayerState.playlist.get(PlayerState.currentIndex).getPath());

        menu(trimmed, R.id.trim_dialog_share);
        // The started intent wraps the real send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(AndroidHost.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.dorsalia.audioeditor.provider", shared.getAuthority());
        // Matching the stat size through the content resolver shows that the content URI opens the
        // same file, not just that a URI was built.
        assertEquals(new File(path).length(),
                AndroidHost.app().getContentResolver().openFileDescriptor(shared, "r").getStatSize());

        menu(trimmed, R.id.trim_dialog_useas);
        ShadowDialog.getLatestDialog().findViewById(R.id.useas_ringtone).performClick();
        // With write settings refused, choosing ringtone starts the system's manage-write-settings
        // screen instead of setting anything.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(AndroidHost.app()).getNextStartedActivity().getAction());
        setWriteSettings(true);
        // Pausing and resuming is how the screen learns the new answer; it then applies the
        // pending ringtone.
        controller.pause().resume();
        assertEquals(path, dataOf(RingtoneManager.getActualDefaultRingtoneUri(swap, RingtoneManager.TYPE_RINGTONE)));

        // The permission is granted beforehand, so the picked contact gets its ringtone at once,
        // unlike in the permission test below.
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Uri contact = pickContact(trimmed);
        assertEquals(path, ContactsStandIn.customRingtone(contact));

        menu(trimmed, R.id.trim_dialog_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.cf_ok).performClick();
        assertFalse(new File(path).exists());
        // Single delete removes one file of the two Trimmed files, so the count drops from 2 to 1.
        assertEquals(1, trimmed.getCount());

        // Trimmed is emptied last. After it every folder is empty, which is the state the checks
        // after the loop assert.
        for (int p : new int[]{0, 2, 3, 4, 5, 1}) {
            ListView list = showTab(p);
            menu(list, R.id.trim_dialog_deleteall);
            ShadowDialog.getLatestDialog().findViewById(R.id.cf_ok).performClick();
            assertEquals(0, list.getCount());
        }
        assertFalse(AndroidHost.external("AudioEditorCutter/Trimmed/again.mp3").exists());
        // MainActivity's static layouts show the empty library: the player is hidden and the empty
        // view is shown.
        assertEquals(View.GONE, MainActivity.playerLayout.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.emptyLayout.getVisibility());
    }

    @Test
    public void refusedWriteSettingsGivesTheDialogSetsNothingAndItsButtonAsksAgain() throws Exception {
        String path = AndroidHost.tone("AudioEditorCutter/Trimmed/alarm.mp3", 1, "Alarm").getPath();
        openMyFiles();
        menu(showTab(1), R.id.trim_dialog_useas);
        ShadowDialog.getLatestDialog().findViewById(R.id.useas_alarmtone).performClick();
        // This takes the first settings intent off the queue, so the later read sees only the one
        // the dialog's button starts.
        shadowOf(AndroidHost.app()).getNextStartedActivity();
        // Resuming while still refused shows the not-given dialog, sets no alarm and shows no
        // toast.
        controller.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(swap.getString(R.string.system_permission_not_given), shadowOf(dialog).getMessage());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(swap, RingtoneManager.TYPE_ALARM));
        assertNull(ShadowToast.getTextOfLatestToast());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work runs through the main looper, so the looper is idled before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(AndroidHost.app()).getNextStartedActivity().getAction());
        setWriteSettings(true);
        controller.pause().resume();
        assertEquals(path, dataOf(RingtoneManager.getActualDefaultRingtoneUri(swap, RingtoneManager.TYPE_ALARM)));
    }

    @Test
    public void missingContactsPermissionIsAskedWith1009AndTheRingtoneIsAssignedOnlyOnceGranted() throws Exception {
        String path = AndroidHost.tone("AudioEditorCutter/Trimmed/ring.mp3", 1, "Ring").getPath();
        openMyFiles();
        // Without WRITE_CONTACTS, the pick result leads to a permission request under code 1009
        // instead of an assignment.
        Uri contact = pickContact(showTab(1));
        assertEquals(1009, shadowOf(swap).getLastRequestedPermission().requestCode);
        assertNull(ContactsStandIn.customRingtone(contact));

        String[] permissions = {Manifest.permission.WRITE_CONTACTS};
        // A denial shows an explaining dialog and still assigns nothing.
        swap.onRequestPermissionsResult(1009, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(swap.getString(R.string.contact_permission_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(ContactsStandIn.customRingtone(contact));

        // A grant under the same code applies the contact picked earlier, so the screen must keep
        // that choice across the request.
        swap.onRequestPermissionsResult(1009, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(path, ContactsStandIn.customRingtone(contact));
    }

    /**
     * Opens My files from the home screen's entry, as a user would.
     */
    private void openMyFiles() {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_myfiles_button).performClick();
        Intent intent = shadowOf(AndroidHost.app()).getNextStartedActivity();
        // The test checks the target class and builds the screen from that same intent, so any
        // extras it carries reach the screen.
        assertEquals(SwapMainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(SwapMainActivity.class, intent).setup();
        swap = controller.get();
    }

    /**
     * Taps the tab and returns the list of its page.
     */
    private ListView showTab(int page) {
        ((ViewGroup) ((ViewGroup) swap.findViewById(R.id.simpleTabLayout)).getChildAt(0)).getChildAt(page).performClick();
        // Idling lets the pager settle after the tab click, so the page's fragment exists before
        // the lookup.
        ShadowLooper.idleMainLooper();
        // The lookup relies on the "android:switcher:<pager id>:<position>" tag that a pager
        // adapter gives its fragments.
        Fragment fragment = swap.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return (ListView) fragment.getView().findViewById(R.id.trimfile_list);
    }

    /**
     * Taps the first row's menu icon, then the item of the menu dialog.
     */
    private static void menu(ListView list, int item) {
        // Idle first so that the list lays out its rows; otherwise getChildAt(0) can still be
        // null.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.up).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * Picks a new contact from the first row's menu and returns it.
     */
    private Uri pickContact(ListView list) {
        Uri contact = ContactsStandIn.addContact("Ann");
        menu(list, R.id.trim_dialog_contact);
        // The contact item starts ACTION_PICK for a result. Feeding back RESULT_OK with the new
        // contact's URI acts as the user's choice.
        Intent pick = shadowOf(swap).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(swap).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        return contact;
    }

    /**
     * The user's answer on the system's "modify system settings" screen.
     */
    private static void setWriteSettings(boolean allowed) {
        // MODE_ERRORED acts as the refusal. The mode is set for this process's uid and the app's
        // package, the pair the app asks about.
        shadowOf(AndroidHost.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), AndroidHost.app().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static String dataOf(Uri uri) {
        try (Cursor cursor = AndroidHost.app().getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Returns the file path in the media row's DATA column, or null when the query finds
            // no row. Try-with-resources closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
