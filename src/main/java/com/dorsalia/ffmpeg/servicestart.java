/*
 * Runs as a started Android service that dispatches audio jobs. onStartCommand reads the "flag"
 * extra, builds an output path under an AudioEditorCutter folder, hands the work to a separate
 * worker service through intent extras, and opens progressShowActivity. Each start method then
 * spawns a watcher thread that polls a shared log file through parseProgress, which keeps the
 * latest out_time_ms value in static fields that getProgressPercent reads. The watcher and the UI
 * coordinate through the flag in SuccessFlagStore: on 3 the watcher kills the worker and writes 2,
 * and on 2 it scans the output, reloads the audio list, resets progress, writes 1 and stops the
 * service. The static outputExtension must be set before the path builders that read it run,
 * because they append it to the file name.
 */
package com.dorsalia.ffmpeg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorsalia.audioeditor.AudioFileLoader;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.MergeActivity;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * Job parameters arrive as intent extras and are kept in instance fields. The watcher threads
 * started by the start methods read outputPath, processId, loopCount and state from this same
 * instance.
 */
public class servicestart extends Service {

    /**
     * Read by trimmedFilePath, metadataFilePath, mergedFilePath and mixedFilePath at call time.
     * videoToAudioPath and formatConversionPath take their extension as an argument instead. Every
     * cancel path resets this to "mp3".
     */
    static String outputExtension = "mp3";
    /**
     * Set to true by parseProgress when the last log line it read contains progress=end.
     * onStartCommand resets it to false for each new job.
     */
    public static boolean encodingDone = false;
    String flag = "", startText, durationText, audioUrl, songName, audioPath, firstVolume, secondVolume, outputPath,
            albumName, title, artistName;

    String imageUrl, year, genre, track, diskNumber, filePath = "";
    /**
     * Trim bounds in milliseconds. durationMs first holds the end time, until onStartCommand
     * subtracts startMs from it.
     */
    long durationMs;
    long startMs;
    /**
     * Pid of the worker service, found by matching its process name in the running-service list.
     * While it is 0, every kill call is skipped.
     */
    int processId;
    Notification notification;
    /**
     * Counts watcher passes. The running-service lookup starts only from the second pass, and
     * completion or cancellation resets it to 0.
     */
    int loopCount = 0;
    /**
     * Assigned in onStartCommand before any start method runs, which the watcher threads rely on
     * when they read the flag.
     */
    SuccessFlagStore state;
    List<String> inputPaths = new ArrayList<>();
    /**
     * Latest out_time_ms value parsed from the log, kept as text. It is "00" before any progress
     * has been read.
     */
    static String outTimeMs = "00";

    // Formats milliseconds as hh:mm:ss.mmm
    private String formatTime(long timeMs) {
        // Example: 3723045 ms gives 1 hour, then a rest of 123045 gives 2 minutes, and a rest of
        // 3045 gives 3 seconds and 45 ms, so the result is "01:02:03.045". Hours are not capped,
        // so 100 hours or more print with three digits.
        int hours = (int) (timeMs / 3600000L);
        long rest = timeMs % 3600000L;
        int minutes = (int) (rest / 60000L);
        rest = rest % 60000L;
        int seconds = (int) (rest / 1000L);
        long millis = rest % 1000L;
        String text = hours < 10 ? "0" + hours : "" + hours;
        text += minutes < 10 ? ":0" + minutes : ":" + minutes;
        text += seconds < 10 ? ":0" + seconds : ":" + seconds;
        // Milliseconds are padded to three digits: 5 becomes ".005" and 45 becomes ".045".
        if (millis < 10L) {
            return text + ".00" + millis;
        }
        if (millis < 100L) {
            return text + ".0" + millis;
        }
        return text + "." + millis;
    }

    /**
     * Builds Trimmed/<audName>.<outputExtension> and creates the folder as a side effect. On
     * KitKat and later, primary external storage is used. Below that, a SECONDARY_STORAGE location
     * is used when the variable is set, unless that volume has fewer than 150000000 bytes free or
     * the folder cannot be created; in those cases it falls back to primary storage.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String trimmedFilePath(String audName) {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Trimmed");
            // Free space is measured on the secondary volume root, not on the folder. A folder
            // that already exists there is kept without a creation attempt.
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Trimmed");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        // Example: songName "clip" with outputExtension "m4a" yields
        // ".../AudioEditorCutter/Trimmed/clip.m4a".
        return f.getAbsolutePath() + "/" + audName + "." + outputExtension;
    }

    /**
     * Same storage choice as trimmedFilePath, into MetadataChanged. onStartCommand passes the new
     * title as the file name, after taking outputExtension from the source file.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String metadataFilePath(String audName) {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/MetadataChanged");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/MetadataChanged");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f.getAbsolutePath() + "/" + audName + "." + outputExtension;
    }

    /**
     * Same storage choice, into Merged. The same-codec merge and the different-codec merge both
     * call it, each after setting outputExtension.
     */
    public static String mergedFilePath(String audName) {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Merged");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Merged");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f.getAbsolutePath() + "/" + audName + "." + outputExtension;
    }

    /**
     * Same storage choice, into Mixed. The mixing branch fixes outputExtension to "mp3" just
     * before calling it.
     */
    public static String mixedFilePath(String audName) {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Mixed");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Mixed");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f.getAbsolutePath() + "/" + audName + "." + outputExtension;
    }

    /**
     * Reads the whole log and keeps the value after "=" from the last line that contains
     * out_time_ms, then empties the log so the next poll sees only newly written lines. If no such
     * line exists, index 1 of the one-element default array throws and the catch swallows it. In
     * that case outTimeMs, the log and encodingDone all stay as they were. A missing file is
     * swallowed the same way.
     */
    public static void parseProgress(String filePath) {
        try {
            String[] arrayOfString = {""};
            System.gc();
            String line = "";

            Scanner scanner = new Scanner(new File(filePath));
            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                // Example: "out_time_ms=1500000" splits into ["out_time_ms", "1500000"]. A later
                // matching line replaces an earlier one.
                if (line.contains("out_time_ms")) {
                    arrayOfString = line.split("=");
                }
            }
            scanner.close();
            outTimeMs = arrayOfString[1];
            getOutTime(outTimeMs);
            clearLogFile();

            // After the loop, line still holds the file's final line, so completion is detected
            // only when progress=end is the last line read.
            if (line.contains("progress=end")) {
                encodingDone = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Hands the conversion to the convertAudioFormat service, opens the progress screen in a new
     * task, and starts the watcher. The outputpath argument and the outputPath field hold the same
     * value here, because onStartCommand assigns the field before calling. The watcher reads the
     * field and later clears it.
     */
    public void startFormatConversion(final String audiopath, final String outputpath, String title) {
        Intent i = new Intent(this, convertAudioFormat.class);
        i.putExtra("audiopath", audiopath);
        i.putExtra("song_title", title);
        i.putExtra("outputpath", outputpath);

        // On Android O and later, an app in the background must use startForegroundService to
        // start a service, and that service must then call startForeground itself.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = audiopath;
        SharedStrings.outputPath = outputPath;

        // Watches the worker process until it reports completion or cancellation
        new Thread(new Runnable() {
            public void run()

            {
                // Each pass reads the log, checks for completion, looks up the worker pid, sleeps
                // 700 ms and checks for cancellation. The only exit is the break in the completion
                // branch.
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    // Completion branch: the worker is killed if its pid is known, the output is
                    // scanned, the audio list is reloaded, the log is emptied, progress is reset,
                    // and the flag is written back to 1 before the loop breaks. outputPath is
                    // cleared only after the scans, because they read it.
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        // The scan is requested four times. scanFile swallows its own errors, so a
                        // null outputPath does not stop the loop.
                        for (int i = 0; i < 4; i++) {
                            try {
                                scanFile(outputPath);
                            } catch (Exception e) {

                            }
                        }

                        try {
                            // Any failure while reloading is ignored so that the cleanup below
                            // still runs.
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        clearLogFile();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        outputPath = null;
                        stopSelf();
                        break;
                    }

                    ++loopCount;
                    if (loopCount > 1) {
                        // From the second pass on, the pid of any running service whose process
                        // name contains "service4" is taken. With several matches, the last one in
                        // the list wins.
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++) {
                            if (runningAppProcesses.get(j).process.contains("service4")) {
                                processId = runningAppProcesses.get(j).pid;
                            }
                        }

                    }
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    // Cancellation: kill the worker, reset the extension, finish the progress
                    // screen and stop. The loop does not break here. Because it writes 2, the next
                    // pass takes the completion branch, which does the scan, the cleanup and the
                    // break.
                    if (state.getFlag() == 3) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }
            }
        }).start();


    }


    // Shows the foreground notification
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {

        super.onCreate();
        // The builder takes its channel id from RingtoneHelper; Android O and later need a channel
        // for the notification to show.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, RingtoneHelper.getChannelId(this));
        mBuilder.setContentTitle("Merge Videos Editor Notification");
        mBuilder.setContentText("Video generation in Progress...");
        mBuilder.setTicker("Notification!");
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, progressShowActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK));
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        notification = mBuilder.build();

        // onCreate runs once per service instance, before the first onStartCommand, so the service
        // is already in the foreground with notification id 200 for every job. Tapping the
        // notification opens progressShowActivity.
        startForeground(200, notification);

    }

    // Starts the job named by the "flag" extra.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Resets the shared progress state and makes sure the log file and base folder exist, then
        // branches on the "flag" extra. Each branch sets this.outputPath before calling its start
        // method, because those methods read the field. The "flag" extra must be present, since
        // the first equals call is made on it.
        encodingDone = false;
        state = SuccessFlagStore.getInstance(this);
        state.setFlag(23);
        outTimeMs = "00";
        // If createLogFile throws, ensureBaseDir is skipped. logFilePath has already created the
        // folder by then.
        try {
            createLogFile();
            ensureBaseDir();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.flag = intent.getStringExtra("flag");
        if (this.flag.equals("trim")) {
            this.audioUrl = intent.getStringExtra("audioUrl");
            this.songName = intent.getStringExtra("song_name");
            try {
                // Times arrive as strings. A decimal such as "1500.7" fails Long.parseLong and is
                // truncated to 1500 through the double fallback.
                this.startMs = Long.parseLong(intent.getStringExtra("startTime"));
            } catch (NumberFormatException e) {
                double startExtra = Double.parseDouble(intent.getStringExtra("startTime"));
                this.startMs = (long) startExtra;
            }

            try {
                this.durationMs = Long.parseLong(intent.getStringExtra("endTime"));
            } catch (NumberFormatException e2) {
                double startExtra2 = Double.parseDouble(intent.getStringExtra("endTime"));
                this.durationMs = (long) startExtra2;
            }
            // endTime is absolute, so subtracting gives the length. Start 1500 and end 4500 yield
            // 3000 ms, formatted as "00:00:03.000".
            this.durationMs -= this.startMs;

            this.startText = formatTime(this.startMs);
            this.durationText = formatTime(this.durationMs);

            // The extension is the text after the last dot of the trimmed path. For example,
            // "/sdcard/a.3gpp" gives "3gpp", which is mapped to "3gp" below. A path without a dot
            // yields the whole trimmed path. This must happen before trimmedFilePath, which
            // appends the extension.
            this.outputExtension = this.audioUrl.trim().substring(this.audioUrl.trim().lastIndexOf(".") + 1, this.audioUrl.trim().length());
            if (this.outputExtension.equals("3gpp")) {
                this.outputExtension = "3gp";
            }
            this.outputPath = trimmedFilePath(this.songName);
            startTrim(startText, durationText, this.audioUrl, this.songName);
        } else if (this.flag.equals("merge")) {
            this.songName = intent.getStringExtra("song_name");
            this.filePath = intent.getStringExtra("filepath");
            // The merge extension comes from the "mext" extra rather than from a file name.
            this.outputExtension = intent.getStringExtra("mext");
            if (this.outputExtension.equals("3gpp")) {
                this.outputExtension = "3gp";
            }
            this.outputPath = mergedFilePath(this.songName);
            // startMerge reads the this.outputPath set just above and sends it as the worker's
            // "audiopath" extra.
            startMerge(this.filePath, this.songName, intent.getStringArrayListExtra("audiolist"));

        } else if (flag.equals("changemetadata")) {

            try {
                this.albumName = intent.getStringExtra("albumname");
                this.title = intent.getStringExtra("title");
                this.artistName = intent.getStringExtra("artistname");

                this.audioPath = intent.getStringExtra("audiopath");
                // This "mp3" default is overwritten on the next line unless reading audioPath
                // throws. If it throws, the catch below logs the error and the default stands.
                this.outputExtension = "mp3";

                this.outputExtension = this.audioPath.trim().substring(this.audioPath.trim().lastIndexOf(".") + 1, this.audioPath.trim().length());
                this.outputPath = metadataFilePath(this.title);

                this.imageUrl = intent.getStringExtra("imageurl");
                this.genre = intent.getStringExtra("genere");
                this.year = intent.getStringExtra("year");
                this.track = intent.getStringExtra("track");
                this.diskNumber = intent.getStringExtra("disk");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The job starts only when both the extension and the image URL are non-null.
            // Otherwise nothing is launched and the method goes on to write flag 1.
            if (!(this.outputExtension == null || this.imageUrl == null)) {
                startMetadataChange(this.audioPath, this.imageUrl, this.title, this.artistName, this.albumName,
                        this.outputPath, this.genre, intent.getStringExtra("composer"), this.year, this.track, this.diskNumber);

            }

        } else if (flag.equals("convertformate")) {
            this.audioPath = intent.getStringExtra("audiopath");

            String formateIntent = intent.getStringExtra("formate");
            this.title = intent.getStringExtra("title");

            // The extension comes from the "formate" extra and is passed in directly, so
            // outputExtension is left unchanged for this job.
            this.outputPath = formatConversionPath(this.title, formateIntent);

            startFormatConversion(this.audioPath, this.outputPath, this.title);
        } else if (flag.equals("mixing")) {

            // Mixed output is always MP3, so the extension is fixed before mixedFilePath reads it.
            outputExtension = "mp3";
            inputPaths = intent.getStringArrayListExtra("path");
            this.firstVolume = intent.getStringExtra("firstsongvolume");
            this.secondVolume = intent.getStringExtra("secondsongvolume");
            // The "outputpath" extra serves both as the title and as the file name given to
            // mixedFilePath.
            String title = intent.getStringExtra("outputpath");
            String mixIntent = intent.getStringExtra("mix_according_duration");

            // The four time extras keep their keys. start_time1, start_time2, end_time1 and
            // end_time2 are read into these locals, and startMixing writes them back under the
            // same keys in the same order.
            String timeIn1 = intent.getStringExtra("start_time1");
            String timeOut1 = intent.getStringExtra("start_time2");
            String timeIn2 = intent.getStringExtra("end_time1");
            String timeOut2 = intent.getStringExtra("end_time2");
            this.outputPath = mixedFilePath(intent.getStringExtra("outputpath"));

            startMixing(inputPaths, firstVolume, secondVolume, this.outputPath, title, mixIntent, timeIn1, timeOut1, timeIn2, timeOut2);

        } else if (flag.equals("dmerge")) {
            ArrayList<String> val = intent.getStringArrayListExtra("audiolist");

            outputExtension = "mp3";
            String trans = intent.getStringExtra("transition");
            // Here the "outputpath" extra is a bare name. mergedFilePath turns it into the full
            // path stored in the field, and the bare name is passed on as the title.
            this.outputPath = mergedFilePath(intent.getStringExtra("outputpath"));
            startDifferentCodecMerge(val, trans, intent.getStringExtra("outputpath"));

        } else if (flag.equals("videotomp3") && intent != null) {
            // This local shadows the field and holds the same value, "videotomp3", which
            // startVideoToMp3 forwards as copy_flag.
            String flag = intent.getStringExtra("flag");
            String inputpath = intent.getStringExtra("inputpath");
            String songName = intent.getStringExtra("title");
            String audioCodec = intent.getStringExtra("audiocodec");
            String quality = intent.getStringExtra("quality");
            String sTime = intent.getStringExtra("sTime");
            String eTime = intent.getStringExtra("eTime");

            // If the codec choice contains "Copy", the extension follows
            // VideoAudioCodecBroadcast.audio_codec, which defaults to "mp3" when null. Any other
            // codec choice produces MP3.
            String audioCodecExtension = VideoAudioCodecBroadcast.audio_codec;
            audioCodecExtension = (audioCodecExtension == null) ? "mp3" : audioCodecExtension;
            if (audioCodec.contains("Copy")) {
                if (audioCodecExtension.contains("mp3") || audioCodecExtension.contains("m4a") || audioCodecExtension.contains("aac") || audioCodecExtension.contains("wav") ||
                        audioCodecExtension.contains("3gp") || audioCodecExtension.contains("amr")) {
                    // The first listed substring found decides, because each replacement is a
                    // short token that the later checks no longer match. For example, "aac_lc"
                    // becomes "m4a". Anything unrecognized falls back to "mp3".
                    audioCodecExtension = audioCodecExtension.contains("mp3") ? "mp3" : audioCodecExtension;
                    audioCodecExtension = audioCodecExtension.contains("m4a") ? "m4a" : audioCodecExtension;
                    audioCodecExtension = audioCodecExtension.contains("aac") ? "m4a" : audioCodecExtension;
                    audioCodecExtension = audioCodecExtension.contains("wav") ? "wav" : audioCodecExtension;
                    audioCodecExtension = audioCodecExtension.contains("3gp") ? "3gp" : audioCodecExtension;
                    audioCodecExtension = audioCodecExtension.contains("amr") ? "amr" : audioCodecExtension;
                } else {
                    audioCodecExtension = "mp3";
                }
            } else {
                audioCodecExtension = "mp3";
            }


            outputPath = null;
            this.outputPath = videoToAudioPath(songName, audioCodecExtension);
            startVideoToMp3(inputpath, sTime, eTime, flag, audioCodec, quality, songName);
        }
        // This is written after the start method returns, while its watcher thread may already be
        // polling. The watcher acts only on the values 2 and 3.
        state.setFlag(1);
        // With START_NOT_STICKY the system does not restart this service with a null
        // intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Passes the input paths, their volume strings and the time values to the MixAudioWithVolume
     * service. The outputPath parameter shadows the field, so the field is reached through this or
     * servicestart.this, which the watcher uses to clear it. listAudio is cast to ArrayList, so
     * any other List type fails here.
     */
    public void startMixing(final List<String> listAudio, final String volume1, final String volume2,
                            final String outputPath, String title, String durationMixing, String starttime1, String endtime1,
                            String timeIn2, String timeOut2) {

        Intent i = new Intent(this, MixAudioWithVolume.class);

        i.putExtra("firstsongvolume", volume1);
        i.putExtra("secondsongvolume", volume2);
        i.putExtra("song_title", title);
        i.putStringArrayListExtra("path", (ArrayList<String>) listAudio);
        i.putExtra("outputpath", outputPath);
        i.putExtra("mix_according_duration", durationMixing);

        // The "" + prefix turns a null time into the string "null" rather than a null extra.
        i.putExtra("start_time1", "" + starttime1);
        i.putExtra("start_time2", "" + endtime1);
        i.putExtra("end_time1", "" + timeIn2);
        i.putExtra("end_time2", "" + timeOut2);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = audioPath;
        SharedStrings.outputPath = this.outputPath;


        new Thread(new Runnable() {
            public void run()

            {
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        // The scan is requested twice here. scanFile swallows its own errors.
                        for (int i = 0; i < 2; i++) {
                            try {
                                scanFile(servicestart.this.outputPath);
                            } catch (Exception e) {

                            }
                        }

                        try {
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        clearLogFile();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        servicestart.this.outputPath = null;
                        stopSelf();
                        break;
                    }

                    ++loopCount;
                    if (loopCount > 1) {
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++) {
                            // The mixing worker is recognised by "service5" in its process name.
                            if (runningAppProcesses.get(j).process.contains("service5")) {
                                processId = runningAppProcesses.get(j).pid;
                            }
                        }

                    }
                    try {
                        // Passes are 700 ms apart, so a change of the flag to 3 can go unnoticed
                        // for up to that long.
                        Thread.sleep(700);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if (state.getFlag() == 3) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }

            }
        }).start();
    }

    /**
     * Opening a PrintWriter on a File truncates it to zero length, so the merge list file ends up
     * empty and writing "" adds nothing. Errors are printed and otherwise ignored.
     */
    public static void clearMergeLog() {
        try {
            PrintWriter printWriter = new PrintWriter(new File(MergeActivity.getMergeListPath()));
            printWriter.print("");
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same truncation on the progress log. parseProgress calls this after each successful read, so
     * progress lines do not pile up between polls.
     */
    public static void clearLogFile() {
        try {
            PrintWriter printWriter = new PrintWriter(new File(logFilePath()));
            printWriter.print("");
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same storage choice to the AudioEditorCutter folder itself and returns the
     * hidden .AudEditor.txt inside it. The watcher, clearLogFile and createLogFile all resolve the
     * log through this method, so they agree on one file while the storage choice stays the same.
     */
    public static String logFilePath() {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f.getAbsolutePath() + "/.AudEditor.txt";
    }

    /**
     * A scratch file beside the progress log; progressShowActivity deletes it after every job.
     */
    public static String getTempFilePath() {
        // Calling this creates the AudioEditorCutter folder through logFilePath. The scratch file
        // itself is not created here.
        return new File(logFilePath()).getParent() + "/.ServiceTemp";
    }

    /**
     * Divides the stored out_time_ms value by progressService.totalTime, multiplies by 100, then
     * divides by 1000. For example, an out time of 5000000 with a total of 10000 gives 50.0. A
     * parse failure returns 0.0. A total of 0 gives an infinite or NaN result, because the
     * division is done in double.
     */
    public static double getProgressPercent() {
        try {
            String duration = getOutTime("return");

            long totalDuration = Long.parseLong(progressService.totalTime);
            return (Double.parseDouble(duration) / (double) totalDuration) * 100 / 1000;
        } catch (Exception e) {
        }
        return 0.0;
    }

    /**
     * Starts mergeAudiosamecodec with the list file path, the audio list and the output path taken
     * from this.outputPath, so onStartCommand must set that field first.
     */
    public void startMerge(String filePath, String title, ArrayList<String> audiolist) {
        Intent i = new Intent(this, mergeAudiosamecodec.class);
        i.putExtra("filepath", filePath);
        i.putExtra("audiopath", this.outputPath);
        i.putExtra("song_title", title);
        i.putStringArrayListExtra("audiolist", audiolist);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = audioPath;
        SharedStrings.outputPath = outputPath;

        new Thread(new Runnable() {
            public void run()

            {
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        for (int i = 0; i < 4; i++) {
                            // These four scan calls have no try of their own, but scanFile catches
                            // its errors internally.
                            scanFile(outputPath);
                        }
                        clearLogFile();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        outputPath = null;
                        // For this job, both the progress log and the merge list file are emptied
                        // before the audio list is reloaded.
                        clearMergeLog();
                        try {
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        stopSelf();
                        break;
                    }
                    ++loopCount;
                    if (loopCount > 1) {
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++)
                            if (runningAppProcesses.get(j).process.contains("service2")) {
                                processId = runningAppProcesses.get(j).pid;
                            }

                    }

                    try {
                        // This watcher polls every 100 ms, faster than the 700 ms used by the
                        // conversion, mixing and video watchers.
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if (state.getFlag() == 3) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }
            }
        }).start();


    }

    /**
     * Same storage choice, into VideoToAudio. The extension comes from the argument, so the static
     * outputExtension is not read.
     */
    public static String videoToAudioPath(String audName, String audioExtension) {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/VideoToAudio");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/VideoToAudio");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f.getAbsolutePath() + "/" + audName + "." + audioExtension;
    }

    /**
     * Forwards the tags, cover image URL and both paths to ChangeAudioMetaData. The comment
     * argument carries the "composer" extra. Both version branches call plain startService.
     */
    public void startMetadataChange(final String audiopath, String image, String title, String artistName, String albumName,
                                    final String outputpath, String genre, String comment, String year, String track, String disk) {

        Intent i = new Intent(this, ChangeAudioMetaData.class);
        i.putExtra("albumname", albumName);
        i.putExtra("title", title);
        i.putExtra("artistname", artistName);
        i.putExtra("genere", genre);
        i.putExtra("composer", comment);
        i.putExtra("year", year);
        i.putExtra("track", track);
        i.putExtra("disk", disk);
        i.putExtra("audiopath", audiopath);
        i.putExtra("imageurl", image);
        i.putExtra("outputpath", outputpath);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startService(i);
        } else {
            startService(i);
        }
        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = audioPath;
        SharedStrings.outputPath = outputPath;

        new Thread(new Runnable() {
            public void run()

            {
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        int i = 0;
                        // i advances after each attempt, so a throw does not repeat it forever.
                        while (i < 4) {
                            try {
                                scanFile(outputPath);
                                // The audio list is reloaded after each of the four scans and once
                                // more below.
                                RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                            } catch (Exception e) {
                            }
                            i++;
                        }

                        try {
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        clearLogFile();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        outputPath = null;
                        stopSelf();
                        break;
                    }

                    ++loopCount;
                    if (loopCount > 1) {
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++) {
                            // The metadata worker is recognised by "service3" in its process name.
                            if (runningAppProcesses.get(j).process.contains("service3")) {
                                processId = runningAppProcesses.get(j).pid;
                            }
                        }

                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if (state.getFlag() == 3) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }

            }
        }).start();


    }


    //for trimming
    public void startTrim(String startText, String durationText, String audioUrl, final String songName) {

        // Start and duration are sent as hh:mm:ss.mmm text. The input path comes from
        // this.audioUrl and the output from this.outputPath, not from the parameters, so both
        // fields must be set first.
        Intent i = new Intent(this, TrimSegments.class);
        i.putExtra("mintime", startText);
        i.putExtra("maxtime", durationText);
        i.putExtra("audiopath", "" + this.audioUrl);
        i.putExtra("audioname", this.outputPath);
        i.putExtra("song_name", songName);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = audioPath;
        SharedStrings.outputPath = outputPath;

        new Thread(new Runnable() {
            public void run()

            {
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        // There is one scan here. Because scanFile catches its own errors, the
                        // reload in the same try still runs.
                        try {
                            scanFile(outputPath);
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        clearLogFile();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        outputPath = null;
                        stopSelf();
                        break;
                    }

                    ++loopCount;
                    if (loopCount > 1) {
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++) {
                            // The trim worker is recognised by "service1" in its process name.
                            if (runningAppProcesses.get(j).process.contains("service1")) {
                                processId = runningAppProcesses.get(j).pid;
                            }
                        }

                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if (state.getFlag() == 3) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }

            }
        }).start();


    }

    /**
     * Creates the AudioEditorCutter folder with the same storage rules as logFilePath, but returns
     * nothing. A failed mkdirs is not reported.
     */
    public static void ensureBaseDir() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            File f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    /**
     * Sends the list, the transition value, the full output path from the field and the bare title
     * to MergeAudioWithDiffrentCodec. The list is cast to ArrayList, so callers must pass one.
     */
    public void startDifferentCodecMerge(List<String> listAudio, String transition, String title) {
        Intent i = new Intent(this, MergeAudioWithDiffrentCodec.class);
        i.putStringArrayListExtra("audiolist", (ArrayList<String>) listAudio);
        i.putExtra("transition", transition);
        i.putExtra("outputpath", this.outputPath);
        i.putExtra("title", title);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = audioPath;
        SharedStrings.outputPath = outputPath;


        new Thread(new Runnable() {
            public void run()

            {
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        try {
                            scanFile(outputPath);
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        // This completion empties the merge list file, not the progress log. The
                        // log is still emptied by parseProgress after each read that finds
                        // out_time_ms.
                        clearMergeLog();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        outputPath = null;
                        stopSelf();
                        break;
                    }

                    ++loopCount;
                    if (loopCount > 1) {
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++) {
                            // The different-codec merge worker is recognised by "service6" in its
                            // process name.
                            if (runningAppProcesses.get(j).process.contains("service6")) {
                                processId = runningAppProcesses.get(j).pid;
                            }
                        }

                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if (state.getFlag() == 3) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }

            }
        }).start();


    }


    /**
     * Returns the last parsed out_time_ms text whatever the argument. Callers pass either "return"
     * or the stored time.
     */
    public static String getOutTime(String path) {

        return outTimeMs;
    }

    /**
     * Starts VideoToMp3Service with plain startService on every API level. The times are forwarded
     * as text and the job flag as copy_flag, and the output path comes from the field set by
     * onStartCommand.
     */
    public void startVideoToMp3(final String songPath, String startTime, String endTime,
                                String flag, String audioCodec, String quality, String title) {
        Intent i = new Intent(this, VideoToMp3Service.class);
        i.putExtra("inputpath", songPath);

        i.putExtra("title", title);
        i.putExtra("audiocodec", audioCodec);
        i.putExtra("quality", quality);
        i.putExtra("sTime", "" + startTime);
        i.putExtra("eTime", "" + endTime);
        i.putExtra("copy_flag", "" + flag);
        i.putExtra("outputpath", this.outputPath);
        startService(i);

        Intent ii = new Intent(this, progressShowActivity.class);
        ii.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ii);
        SharedStrings.inputPath = songPath;
        SharedStrings.outputPath = outputPath;

        new Thread(new Runnable() {
            public void run()

            {
                while (true) {
                    try {
                        parseProgress(logFilePath());
                    } catch (Exception e) {
                    }
                    if (state.getFlag() == 2) {
                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        // The scan is requested twice here. scanFile swallows its own errors.
                        for (int i = 0; i < 2; i++) {
                            try {
                                scanFile(outputPath);
                            } catch (Exception e) {

                            }
                        }
                        try {
                            RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);
                        } catch (Exception e) {
                        }
                        clearLogFile();
                        progressShowActivity.progressValue = 0;
                        state.setFlag(1);
                        outputPath = null;
                        stopSelf();

                        break;
                    }

                    ++loopCount;
                    if (loopCount > 1) {
                        List<ActivityManager.RunningServiceInfo> runningAppProcesses = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
                        for (int j = 0; j < runningAppProcesses.size(); j++) {
                            // The video worker is recognised by "video_to_mp3_process" in its
                            // process name.
                            if (runningAppProcesses.get(j).process.contains("video_to_mp3_process")) {
                                processId = runningAppProcesses.get(j).pid;
                            }
                        }

                    }
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    if (state.getFlag() == 3) {

                        if (processId != 0) android.os.Process.killProcess(processId);
                        loopCount = 0;
                        outputExtension = "mp3";
                        state.setFlag(2);
                        ((Activity) progressShowActivity.appContext).finish();
                        stopSelf();
                    }
                }
            }
        }).start();


    }

    /**
     * Example: 3723045 ms gives 1 hour, then 62 − 60 = 2 minutes and 3723 − 3720 = 3 seconds, so
     * the result is "01:02:03". Unlike formatTime, it drops the milliseconds.
     */
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    public void scanFile(String path) {
        try {
            // Asks the media scanner to index the trimmed path, with null MIME types so the type
            // is taken from the file. When the scan completes, the listener reloads the audio
            // list. A null path throws on trim and is swallowed by the catch.
            MediaScannerConnection.scanFile(MainActivity.context, new String[]{path.trim()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    RingtoneHelper.audioFiles = AudioFileLoader.loadAudioFiles(MainActivity.context);

                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Returning null means binding is not supported, so the service is used only through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Same storage choice, into "Format Conversion" (with a space). The extension comes from the
     * formate argument.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatConversionPath(String audName, String formate) {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            f = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditorCutter/Format Conversion");
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
                if (!f.exists()) {
                    f.mkdirs();
                }
            } else if (!f.exists() && !f.mkdirs()) {
                f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        } else {
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditorCutter/Format Conversion");
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        return f.getAbsolutePath() + "/" + audName + "." + formate;
    }

    /**
     * createNewFile leaves an existing file untouched, so an earlier log is kept. The folder
     * already exists because logFilePath creates it. An IOException reaches onStartCommand, which
     * then skips ensureBaseDir.
     */
    public void createLogFile() throws IOException {
        File file = new File(logFilePath());
        file.createNewFile();
    }

}
