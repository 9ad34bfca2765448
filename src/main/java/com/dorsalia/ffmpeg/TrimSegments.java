/*
 * Cuts one audio file with ffmpeg stream copy, so nothing is re-encoded, inside a foreground
 * service. onStartCommand passes the path, start and end strings, output path and title to
 * trimSegment. trimSegment measures the file's duration for progressService, then runs ffmpeg on a
 * new thread. The thread sends flag 2 or 3 to SucessFlagGetService and stops the service only
 * after success.
 */
package com.dorsalia.ffmpeg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorsalia.audioeditor.RingtoneHelper;
import com.videotomp3.converter.mp3converter.R;

public class TrimSegments extends Service {
    Notification notification;

    public TrimSegments() {
    }

    /**
     * sTime and eTime go to ffmpeg unchanged as time strings. eTime is passed to -t, which ffmpeg
     * reads as an output duration, not an end position. context must be a TrimSegments, because
     * stopTrimService casts it.
     */
    public static void trimSegment(final String audioName, final String sTime, final String eTime, final Context context,
                                            final String outputPath, final String title) {
        // Stays null if both duration reads fail, and progressService then receives a null extra.
        String totaltime = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audioName);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // Fallback when no duration is in the metadata: a muted MediaPlayer is started only to
            // read getDuration in milliseconds.
            if (time == null) {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(audioName);
                player.prepare();
                player.setVolume(0, 0);
                player.start();
                int audioduration = player.getDuration();
                time = "" + audioduration;
                player.stop();
                player.release();
            }
            totaltime = time;
        } catch (Exception e) {
        }
        Intent intent = new Intent(context, progressService.class);
        intent.putExtra("totaltime", totaltime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startService(intent);
        }
        final String logFilePath = servicestart.logFilePath();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // An exact string match skips -ss; any other spelling of zero takes the second
                // branch, which seeks by 0. The second branch writes artist=AudioTrim where this
                // one writes album=AudioTrim.
                if (sTime.equals("00:00:00.000")) {
                    // Execute cut operation
                    if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", audioName, "-metadata",
                            "title=" + title, "-metadata", "album=AudioTrim", "-t", eTime, "-vn", "-c:a", "copy", "-y", outputPath})) {
                        // On failure only flag 3 is sent; stopTrimService is called on the success
                        // path alone.
                        sendFlag(context, 2);
                        stopTrimService(context);
                    } else {
                        sendFlag(context, 3);
                    }
                } else {
                    // Execute cut operation
                    if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", audioName, "-metadata",
                            "title=" + title, "-metadata", "artist=AudioTrim", "-ss", sTime, "-t", eTime, "-vn", "-c:a", "copy", "-y",
                            outputPath})) {
                        sendFlag(context, 2);
                        stopTrimService(context);
                    } else {
                        sendFlag(context, 3);
                    }
                }
            }
        };

        new Thread(r).start();
    }

    public static void stopTrimService(Context context) {
        TrimSegments service = (TrimSegments) context;
        service.stopTrimmingService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = new NotificationCompat.Builder(this, RingtoneHelper.getChannelId(this))
                .setContentTitle("Audio Mp3 Editor")
                .setContentText(getString(R.string.audio_genration_text))
                .setTicker("Notification!")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, progressShowActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK))
                .setSmallIcon(R.drawable.ic_launcher).build();
        // Uses the same notification id, 200, as MixAudioWithVolume.
        startForeground(200, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "audioname" extra holds the output path, and "mintime" and "maxtime" feed -ss and
        // -t.
        String audioPath = intent.getStringExtra("audiopath");
        String mintime = intent.getStringExtra("mintime");
        String maxtime = intent.getStringExtra("maxtime");
        String outputpath = intent.getStringExtra("audioname");
        String songname = intent.getStringExtra("song_name");
        trimSegment(audioPath, mintime, maxtime, this, outputpath, songname);

        return START_NOT_STICKY;
    }

    public void stopTrimmingService() {
        this.stopSelf();
    }

    public static void sendFlag(Context context, int flag) {
        Intent flagIntent = new Intent(context, SucessFlagGetService.class);
        flagIntent.putExtra("flag", flag);
        // SucessFlagGetService stores only the flag; the "intent" tag is not read there.
        flagIntent.putExtra("intent", "video");
        context.startService(flagIntent);

    }
}
