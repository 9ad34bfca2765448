/*
 * Inserts a second audio file into a source file at a chosen point, using FFmpeg stream copies run
 * through Videokit, inside a service that ends its own process afterwards. onStartCommand reads
 * the source path, the insertion point from end_time, the clip path from copy_audiopath and the
 * source duration, and finds the pid of the audio_paste_process process. pasteAudio then either
 * joins the two files directly, or splits the source at the point into part1 and part2 and joins
 * part1, the clip and part2 with the concat demuxer. The result is broadcast with the flag past.
 */
package com.dorsalia.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import com.dorsalia.audioeditor.MergeActivity;
import com.dorsalia.audioeditor.RingtoneHelper;

import java.util.List;

public class AudioPasteProcess extends Service {
    /**
     * Path of the clip to insert; it is null when the intent carries no copy_audiopath extra.
     */
    public String copyAudioPath = "";
    /**
     * Source length in ms less a 500 ms margin; an insertion point at or beyond it appends the
     * clip.
     */
    public long durationMillis = 0;
    /**
     * Insertion point in ms; it is taken from end_time, not start_time.
     */
    public long endMillis = 0;
    public String endTime = "";
    public String extension = "";
    private String outputPath = "";
    public int processPid;
    private String startTime = "";
    private long startMillis = 0;
    private String durationText = null;

    /**
     * Reads the fields set in onStartCommand, so it must be called after they are parsed.
     */
    public void pasteAudio(final String audioPath, final Context context, final String outputPath) {
        new Thread(new Runnable() {
            public void run() {
                String firstPath;
                String secondPath;
                // Pasting at the start or the end only needs the two files joined
                if (AudioPasteProcess.this.endTime.equals("00:00:00.000") || AudioPasteProcess.this.endMillis >= AudioPasteProcess.this.durationMillis) {
                    // The end test is checked first, so when both conditions hold (a point of 0 on
                    // a source no longer than 500 ms), the clip goes after the source; otherwise a
                    // point of 0 puts the clip first.
                    if (AudioPasteProcess.this.endMillis >= AudioPasteProcess.this.durationMillis) {
                        firstPath = audioPath;
                        secondPath = AudioPasteProcess.this.copyAudioPath;
                    } else {
                        firstPath = AudioPasteProcess.this.copyAudioPath;
                        secondPath = audioPath;
                    }
                    MergeActivity.writeMergeList("file '" + firstPath + "'\nfile '" + secondPath + "'\n");
                    String listPath = MergeActivity.getMergeListPath();
                    // -codec copy joins the files without re-encoding, writing them as they are
                    // into a container with the source's extension.
                    if (Videokit.getInstance().runCommand(new String[]{"-f", "concat", "-safe", "0", "-i", listPath, "-codec", "copy", "-y", outputPath})) {
                        AudioPasteProcess.this.notifyFlag(context, 2);
                        AudioPasteProcess.this.finishPaste();
                        AudioPasteProcess.this.sendResultBroadcast(AudioPasteProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                        return;
                    }
                    AudioPasteProcess.this.notifyFlag(context, 3);
                    AudioPasteProcess.this.finishPaste();
                    AudioPasteProcess.this.sendResultBroadcast(AudioPasteProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                    return;
                }
                String partOnePath = RingtoneHelper.getOutputPath("part1", AudioPasteProcess.this.extension);
                // With no clip path, part1 takes the clip's place in the list, so the head is
                // listed twice rather than a null path being written.
                String secondPart = AudioPasteProcess.this.copyAudioPath == null ? partOnePath : AudioPasteProcess.this.copyAudioPath;
                String partTwoPath = RingtoneHelper.getOutputPath("part2", AudioPasteProcess.this.extension);
                String listText = "file '" + partOnePath + "'\nfile '" + secondPart + "'\nfile '" + partTwoPath + "'\n";
                MergeActivity.writeMergeList(listText);
                String listPath = MergeActivity.getMergeListPath();
                // part1 is the source from 0 to the insertion point: a point of 4000 keeps the
                // first 4000 ms.
                if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-t", RingtoneHelper.formatTime(AudioPasteProcess.this.endMillis), "-vn", "-c:a", "copy", "-y", partOnePath})) {
                    // The tail runs from the insertion point for duration minus endMillis, e.g.
                    // 10000 and 4000 give 6000 (the 500 ms taken off durationMillis is added back).
                    if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-ss", AudioPasteProcess.this.endTime, "-t", RingtoneHelper.formatTime(AudioPasteProcess.this.durationMillis + 500 - AudioPasteProcess.this.endMillis), "-vn", "-c:a", "copy", "-y", partTwoPath})) {
                        // The list order is part1, clip, part2: a 10000 ms source with a 3000 ms
                        // clip at 4000 gives 13000 ms.
                        if (Videokit.getInstance().runCommand(new String[]{"-f", "concat", "-safe", "0", "-i", listPath, "-codec", "copy", "-y", outputPath})) {
                            AudioPasteProcess.this.notifyFlag(context, 2);
                            AudioPasteProcess.this.finishPaste();
                            AudioPasteProcess.this.sendResultBroadcast(AudioPasteProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                            return;
                        }
                        AudioPasteProcess.this.notifyFlag(context, 3);
                        AudioPasteProcess.this.finishPaste();
                        AudioPasteProcess.this.sendResultBroadcast(AudioPasteProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                        return;
                    }
                    AudioPasteProcess.this.notifyFlag(context, 3);
                    AudioPasteProcess.this.finishPaste();
                    AudioPasteProcess.this.sendResultBroadcast(AudioPasteProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                    return;
                }
                AudioPasteProcess.this.notifyFlag(context, 3);
                AudioPasteProcess.this.finishPaste();
                AudioPasteProcess.this.sendResultBroadcast(AudioPasteProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
            }
        }).start();
    }

    public void endService() {
        stopSelf();
    }

    public void onCreate() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String audioPath = intent.getStringExtra("audiopath");
        this.startTime = intent.getStringExtra("start_time");
        this.endTime = intent.getStringExtra("end_time");
        this.copyAudioPath = intent.getStringExtra("copy_audiopath");
        // The source's extension names the output and the part files.
        this.extension = audioPath.trim().substring(audioPath.trim().lastIndexOf(".") + 1, audioPath.trim().length());
        if (this.extension.equals("3gpp")) {
            this.extension = "3gp";
        }
        this.outputPath = RingtoneHelper.getOutputPath("paste" + System.currentTimeMillis(), this.extension);
        // Scans up to 1000 running services; the last match wins, and processPid stays 0 if none
        // match.
        List<ActivityManager.RunningServiceInfo> procServices = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
        int k = 0;
        while (k < procServices.size()) {
            if (procServices.get(k).process.contains("audio_paste_process")) {
                this.processPid = procServices.get(k).pid;
            }
            k++;
        }
        if (this.startTime != null) {
            try {
                this.startMillis = Long.parseLong(this.startTime);
            } catch (NumberFormatException e1) {
                this.startMillis = (long) Double.parseDouble(this.startTime);
            }
            try {
                this.endMillis = Long.parseLong(this.endTime);
            } catch (NumberFormatException e2) {
                this.endMillis = (long) Double.parseDouble(this.endTime);
            }
            this.startTime = "" + RingtoneHelper.formatTime(this.startMillis);
            // endTime keeps the absolute insertion point, which part2 uses as its -ss seek and
            // pasteAudio compares with 00:00:00.000.
            this.endTime = "" + RingtoneHelper.formatTime(this.endMillis);
        }
        // The duration comes from metadata, or from a muted MediaPlayer started only to read
        // getDuration, as in AudioCutProcess.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audioPath);
            this.durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (this.durationText == null) {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(audioPath);
                player.prepare();
                player.setVolume(0.0f, 0.0f);
                player.start();
                this.durationText = "" + player.getDuration();
                player.stop();
                player.release();
            }
            this.durationMillis = Long.parseLong(this.durationText);
            this.durationText = "" + RingtoneHelper.formatTime(this.durationMillis);
            // The 500 ms trims make an insertion point near the end take the append branch. The
            // tail length in pasteAudio adds the 500 ms back.
            this.durationMillis -= 500;
            this.durationMillis = (long) Double.parseDouble(this.durationText);
            this.durationText = "" + RingtoneHelper.formatTime(this.durationMillis);
            this.durationMillis -= 500;
        } catch (Exception e) {
        }
        // pasteAudio must run after the fields above are set, because its thread reads them.
        pasteAudio(audioPath, this, this.outputPath);
        return START_NOT_STICKY;
    }

    public void finishPaste() {
        endService();
    }

    /**
     * Callers pass 2 for success and 3 for failure, forwarded to SucessFlagGetService with an
     * intent extra of video.
     */
    public void notifyFlag(Context context, int status) {
        Intent startNotifyService = new Intent(context, SucessFlagGetService.class);
        startNotifyService.putExtra("flag", status);
        startNotifyService.putExtra("intent", "video");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(startNotifyService);
        } else {
            context.startService(startNotifyService);
        }
    }

    /**
     * The flag value past is not copy, so on success the receiver opens an editor on the pasted
     * file.
     */
    public void sendResultBroadcast(int pid, String action, String status, Context context) {
        Intent sendBroadcast = new Intent();
        sendBroadcast.setAction(action);
        sendBroadcast.putExtra("status", status);
        sendBroadcast.putExtra("input_path", this.outputPath);
        sendBroadcast.putExtra("flag", "past");
        sendBroadcast.setPackage(context.getPackageName());
        context.sendBroadcast(sendBroadcast);
        // The broadcast and notification must precede this line, since pid may be this service's
        // own process.
        android.os.Process.killProcess(pid);
        context.stopService(new Intent(context, AudioPasteProcess.class));
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
