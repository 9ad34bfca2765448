/*
 * Removes a selected time range from an audio file with FFmpeg stream copies run through Videokit,
 * inside a service that ends its own process when done. onStartCommand parses and formats the
 * millisecond start and end. It gets the source duration from metadata, or from a muted
 * MediaPlayer, and finds the pid of the audio_cut_process process. cutAudio then takes one of
 * three paths on a worker thread: a selection from zero keeps only the tail, one reaching the
 * trimmed duration keeps only the head, and a middle selection writes the head and tail as part
 * files and joins them through MergeActivity's concat list. Each outcome goes through notifyFlag
 * and sendResultBroadcast.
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

public class AudioCutProcess extends Service {
    /**
     * Source length in ms less a 500 ms margin; cutAudio compares it with endMillis to choose the
     * head-only branch.
     */
    public long durationMillis = 0;
    public long endMillis = 0;
    /**
     * Formatted absolute end of the selection, which the tail uses as its -ss seek point; the
     * first branch of cutAudio overwrites it with a length.
     */
    public String endTime = "";
    public String extension = "";
    private String outputPath = "";
    public int processPid;
    public String startTime = "";
    public long startMillis = 0;
    /**
     * Holds the raw duration text from metadata or MediaPlayer, and later its formatted form.
     */
    private String durationText = null;

    /**
     * Reads the fields set in onStartCommand, so it must only be called after they are parsed.
     */
    public void cutAudio(final String audioPath, final Context context, final String outputPath) {
        new Thread(new Runnable() {
            public void run() {
                // The selection starts at zero, so only the tail from endMillis is kept. With a
                // duration of 10000 and an end of 4000, the seek is 4000 and the length 6000
                // (durationMillis holds 9500 here: the 500 ms taken off it is added back).
                if (AudioCutProcess.this.startTime.equals("00:00:00.000")) {
                    AudioCutProcess.this.startTime = RingtoneHelper.formatTime(AudioCutProcess.this.endMillis);
                    AudioCutProcess.this.endTime = RingtoneHelper.formatTime(AudioCutProcess.this.durationMillis + 500 - AudioCutProcess.this.endMillis);
                    if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-ss", AudioCutProcess.this.startTime, "-t", AudioCutProcess.this.endTime, "-vn", "-c:a", "copy", "-y", outputPath})) {
                        AudioCutProcess.this.finishCut();
                        AudioCutProcess.this.notifyFlag(context, 2);
                        AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                        return;
                    }
                    AudioCutProcess.this.notifyFlag(context, 3);
                    AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                } else if (AudioCutProcess.this.endMillis >= AudioCutProcess.this.durationMillis) {
                    // -t with the formatted start keeps from 0 up to the selection: a start of
                    // 3000 keeps the first 3000 ms.
                    if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-t", AudioCutProcess.this.startTime, "-vn", "-c:a", "copy", "-y", outputPath})) {
                        AudioCutProcess.this.notifyFlag(context, 2);
                        AudioCutProcess.this.finishCut();
                        AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                        return;
                    }
                    AudioCutProcess.this.notifyFlag(context, 3);
                    AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                } else {
                    // Cutting from the middle: keep the parts before and after the selection and join them
                    String headLength = RingtoneHelper.formatTime(AudioCutProcess.this.startMillis);
                    // Length of the tail after the selection: a duration of 10000 and an end of
                    // 7000 give 3000 (the 500 ms taken off durationMillis is added back).
                    String tailLength = RingtoneHelper.formatTime(AudioCutProcess.this.durationMillis + 500 - AudioCutProcess.this.endMillis);
                    // The part files have fixed names, so each cut overwrites the previous parts
                    // through -y; AudioPasteProcess writes the same part1 and part2 names.
                    String partOnePath = RingtoneHelper.getOutputPath("part1", AudioCutProcess.this.extension);
                    String partTwoPath = RingtoneHelper.getOutputPath("part2", AudioCutProcess.this.extension);
                    // Each line of the concat list names one input, and the order of the lines is
                    // the order in the output, head first.
                    String listText = "file '" + partOnePath + "'\nfile '" + partTwoPath + "'\n";
                    MergeActivity.writeMergeList(listText);
                    String listPath = MergeActivity.getMergeListPath();
                    // Each step runs only if the one before succeeded. For a 10000 ms source cut
                    // from 3000 to 7000, part1 is 0–3000, part2 is 7000–10000, and the joined file
                    // lasts 6000 ms.
                    if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-t", headLength, "-vn", "-c:a", "copy", "-y", partOnePath})) {
                        if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-ss", AudioCutProcess.this.endTime, "-t", tailLength, "-vn", "-c:a", "copy", "-y", partTwoPath})) {
                            // The concat demuxer reads the list file, and -safe 0 lets it accept
                            // the absolute part paths.
                            if (Videokit.getInstance().runCommand(new String[]{"-f", "concat", "-safe", "0", "-i", listPath, "-codec", "copy", "-y", outputPath})) {
                                AudioCutProcess.this.notifyFlag(context, 2);
                                AudioCutProcess.this.finishCut();
                                AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                                return;
                            }
                            AudioCutProcess.this.notifyFlag(context, 3);
                            AudioCutProcess.this.finishCut();
                            AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                            return;
                        }
                        AudioCutProcess.this.notifyFlag(context, 3);
                        AudioCutProcess.this.finishCut();
                        AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                        return;
                    }
                    AudioCutProcess.this.notifyFlag(context, 3);
                    AudioCutProcess.this.finishCut();
                    AudioCutProcess.this.sendResultBroadcast(AudioCutProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                }
            }
        }).start();
    }

    public void endService() {
        stopSelf();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String audioPath = intent.getStringExtra("audiopath");
        this.startTime = intent.getStringExtra("start_time");
        this.endTime = intent.getStringExtra("end_time");
        // The source extension names the output and part files, so all of them share its
        // container; 3gpp becomes 3gp.
        this.extension = audioPath.trim().substring(audioPath.trim().lastIndexOf(".") + 1, audioPath.trim().length());
        if (this.extension.equals("3gpp")) {
            this.extension = "3gp";
        }
        this.outputPath = RingtoneHelper.getOutputPath("cuttest" + System.currentTimeMillis(), this.extension);
        // Scans up to 1000 running services; the last match wins, and processPid stays 0 if none
        // match.
        List<ActivityManager.RunningServiceInfo> procServices = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
        int k = 0;
        while (k < procServices.size()) {
            if (procServices.get(k).process.contains("audio_cut_process")) {
                this.processPid = procServices.get(k).pid;
            }
            k++;
        }
        if (this.startTime != null) {
            // Whole or fractional milliseconds are accepted: "1500.7" falls through to the Double
            // parse and becomes 1500.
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
            // Unlike the copy service, endTime keeps the absolute end here, because the tail seeks
            // to it.
            this.endTime = "" + RingtoneHelper.formatTime(this.endMillis);
        }
        try {
            // Metadata gives the duration in ms as text; when that key is absent, the file is
            // prepared and started muted only to read getDuration, then stopped and released.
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
            // Each 500 ms trim lowers the duration, so an end inside the trimmed margin takes the
            // head-only branch. The tail lengths in cutAudio add the 500 ms back.
            this.durationMillis -= 500;
            this.durationMillis = (long) Double.parseDouble(this.durationText);
            this.durationText = "" + RingtoneHelper.formatTime(this.durationMillis);
            this.durationMillis -= 500;
        } catch (Exception e) {
        }
        cutAudio(audioPath, this, this.outputPath);
        // The process is killed when the work ends, so the service should not be recreated.
        return START_NOT_STICKY;
    }

    public void finishCut() {
        endService();
    }

    /**
     * Callers pass 2 after a successful command and 3 after a failed one; the value goes to
     * SucessFlagGetService as the flag extra.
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
     * flag cut makes the receiver open an editor on the result instead of only recording it as a
     * copy.
     */
    public void sendResultBroadcast(int pid, String action, String status, Context context) {
        Intent sendBroadcast = new Intent();
        sendBroadcast.setAction(action);
        sendBroadcast.putExtra("status", status);
        sendBroadcast.putExtra("flag", "cut");
        sendBroadcast.putExtra("input_path", this.outputPath);
        sendBroadcast.setPackage(context.getPackageName());
        context.sendBroadcast(sendBroadcast);
        // The broadcast and notification must precede this line, since pid may be this service's
        // own process.
        android.os.Process.killProcess(pid);
        context.stopService(new Intent(context, AudioCutProcess.class));
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
