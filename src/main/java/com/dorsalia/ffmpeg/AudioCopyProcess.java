/*
 * Copies a time range of an audio file with an FFmpeg stream copy run through Videokit, inside a
 * service that ends its own process when done. onStartCommand reads the path and the millisecond
 * start and end extras and turns them into a formatted seek and length. It also picks a
 * timestamped output path with the input's extension and finds the pid of the process named
 * audio_copy_process. copyAudio then runs the command on a worker thread. On either outcome it
 * starts SucessFlagGetService with a status code, 2 on success and 3 on failure, and
 * sendResultBroadcast reports the output path inside the app before killing that pid.
 */
package com.dorsalia.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dorsalia.audioeditor.RingtoneHelper;

import java.util.List;

public class AudioCopyProcess extends Service {

    /**
     * Pid of the process whose name contains audio_copy_process, set in onStartCommand; it stays 0
     * if no running service matches.
     */
    public int processPid;
    private long endMillis = 0;
    public String endTime = "";
    private String extension = "";
    private String outputPath = "";
    public String startTime = "";
    private long startMillis = 0;

    /**
     * Runs on a new thread so the FFmpeg call does not block the service's main thread. A start of
     * exactly 00:00:00.000 leaves out -ss; any other start seeks to startTime. Both commands take
     * endTime as the -t length, drop video with -vn, copy the audio stream without re-encoding and
     * overwrite outputPath with -y.
     */
    public void copyAudio(final String audioPath, final Context context, final String outputPath) {
        new Thread(new Runnable() {
            public void run() {
                if (AudioCopyProcess.this.startTime.equals("00:00:00.000")) {
                    if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-t", AudioCopyProcess.this.endTime, "-vn", "-c:a", "copy", "-y", outputPath})) {
                        AudioCopyProcess.this.finishCopy();
                        AudioCopyProcess.this.notifyFlag(context, 2);
                        AudioCopyProcess.this.sendResultBroadcast(AudioCopyProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                        return;
                    }
                    AudioCopyProcess.this.notifyFlag(context, 3);
                    AudioCopyProcess.this.sendResultBroadcast(AudioCopyProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                } else if (Videokit.getInstance().runCommand(new String[]{"-i", audioPath, "-ss", AudioCopyProcess.this.startTime, "-t", AudioCopyProcess.this.endTime, "-vn", "-c:a", "copy", "-y", outputPath})) {
                    AudioCopyProcess.this.notifyFlag(context, 2);
                    AudioCopyProcess.this.finishCopy();
                    AudioCopyProcess.this.sendResultBroadcast(AudioCopyProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "success", context);
                } else {
                    AudioCopyProcess.this.notifyFlag(context, 3);
                    AudioCopyProcess.this.sendResultBroadcast(AudioCopyProcess.this.processPid, "com.dorsalia.audio_cut_broadcast", "fail", context);
                }
            }
        }).start();
    }

    public void endService() {
        stopSelf();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String audioPath = intent.getStringExtra("audiopath");
        this.startTime = intent.getStringExtra("start_time");
        this.endTime = intent.getStringExtra("end_time");
        // The extension is the text after the last dot of the trimmed path, and the output reuses
        // it, so the copy keeps the input's container; 3gpp is shortened to 3gp.
        this.extension = audioPath.trim().substring(audioPath.trim().lastIndexOf(".") + 1, audioPath.trim().length());
        if (this.extension.equals("3gpp")) {
            this.extension = "3gp";
        }
        this.outputPath = RingtoneHelper.getOutputPath("copy" + System.currentTimeMillis(), this.extension);
        // Scans up to 1000 running services, and the last match wins when several processes
        // contain the name.
        List<ActivityManager.RunningServiceInfo> procServices = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(1000);
        int k = 0;
        while (k < procServices.size()) {
            if (procServices.get(k).process.contains("audio_copy_process")) {
                this.processPid = procServices.get(k).pid;
            }
            k++;
        }
        // The extras may hold whole or fractional milliseconds: "1500.7" fails Long.parseLong, and
        // the Double fallback truncates it to 1500.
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
            // endTime becomes the length of the range, not its end: start 2000 and end 5000 give
            // formatTime(3000).
            this.endTime = "" + RingtoneHelper.formatTime(this.endMillis - this.startMillis);
        }
        copyAudio(audioPath, this, this.outputPath);
        // The process is killed once the work is done, so the system is asked not to recreate the
        // service afterwards.
        return START_NOT_STICKY;
    }

    public void finishCopy() {
        endService();
    }

    /**
     * Forwards the numeric status to SucessFlagGetService with an intent extra of video; both SDK
     * branches call startService in the same way.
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
     * The flag extra copy lets the receiver tell this result apart from the cut and paste results,
     * which share the same action. setPackage keeps the broadcast inside this app.
     */
    public void sendResultBroadcast(int pid, String action, String status, Context context) {
        Intent sendBroadcast = new Intent();
        sendBroadcast.setAction(action);
        sendBroadcast.putExtra("status", status);
        sendBroadcast.putExtra("input_path", this.outputPath);
        sendBroadcast.putExtra("flag", "copy");
        sendBroadcast.setPackage(context.getPackageName());
        context.sendBroadcast(sendBroadcast);
        // Anything the receiver needs must be sent before this line, since pid may be this
        // service's own process.
        android.os.Process.killProcess(pid);
        context.stopService(new Intent(context, AudioCopyProcess.class));
    }

    public IBinder onBind(Intent intent) {
        return null;
    }
}
