/*
 * Mixes two audio files into one MP3 with ffmpeg, each trimmed to its own range and scaled to its
 * own volume, inside a foreground service. onStartCommand turns millisecond and percent extras
 * into whole-second static trim bounds and 0–1 volume factors, then calls mixAudios. mixAudios
 * measures the input durations for progressService and runs the ffmpeg command on a new thread.
 * The static trim fields must be set before that thread builds the filter string. On completion
 * the thread sends flag 2 (success) or 3 (failure) to SucessFlagGetService and stops the service.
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

import java.util.List;
import java.util.Locale;

public class MixAudioWithVolume extends Service {
    /**
     * Trim bounds in whole seconds, shared by every instance; each onStartCommand overwrites them
     * and the worker thread reads them when it builds the atrim filters.
     */
    public static int startTime1, endTime1, startTime2, endTime2;
    /**
     * Milliseconds reported to progressService; reset to 0 at the start of every mixAudios call.
     */
    static long totalDuration;
    String outputPath;
    Notification notification;
    float firstVolume, secondVolume;
    private static MediaMetadataRetriever retriever;

    /**
     * audios needs at least two entries, and context must be a MixAudioWithVolume because
     * stopMixService casts it. A mixDuration of "longest" selects amix duration=longest and sums
     * both durations; any other value selects shortest and measures only the first file.
     */
    public static void mixAudios(List<String> audios, final float firstsongvolume, final float secondsongvolume,
                                 final Context context, final String outputpath, final String title, final String mixDuration) {
        totalDuration = 0;
        final String firstFileName = audios.get(0);
        final String secondFileName = audios.get(1);
        try {
            // Failures are swallowed here because the loop below sets the data source again for
            // each file.
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audios.get(0));
        } catch (Exception e) {
        }
        // Sum the durations of both inputs, or only the first one unless mixing to the longest
        for (int i = 0; i < 2; i++) {
            try {
                retriever.setDataSource(audios.get(i));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Fallback when the metadata has no duration: a muted MediaPlayer is prepared and
                // started only to read getDuration in milliseconds.
                if (time == null) {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audios.get(i));
                    player.prepare();
                    player.setVolume(0, 0);
                    player.start();
                    int audioduration = player.getDuration();
                    time = "" + audioduration;
                    player.stop();
                    player.     release();
                }
                // An unreadable file adds 0. In longest mode, inputs of 180000 and 95000 ms give a
                // total of 275000.
                totalDuration = totalDuration + Long.parseLong(time);
            } catch (Exception e) {
                totalDuration = totalDuration + 0;
            }
            // Outside longest mode only the first file's duration is counted.
            if (!mixDuration.equals("longest"))
                break;
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }

        Intent intent = new Intent(context, progressService.class);
        intent.putExtra("totaltime", totalDuration + "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(intent);
        } else {
            context.startService(intent);
        }
        // Path handed to ffmpeg's -progress option, where ffmpeg writes its progress key=value
        // lines.
        final String logFilePath = servicestart.logFilePath();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mixDuration.equals("longest")) {
                    // Each input is cut to its [start,end] seconds and re-timed from zero with
                    // asetpts so that both start together, then scaled and mixed. For example,
                    // startTime1=10 and endTime1=40 give 30 s of the first track.
                    if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", firstFileName, "-i",
                            secondFileName, "-filter_complex",
                            "[0:a]atrim=" + startTime1 + ":" + endTime1 + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=" + startTime2 + ":" + endTime2 + ",asetpts=PTS-STARTPTS[aud2];[aud1]volume=" + firstsongvolume + "[a0];[aud2]volume=" + secondsongvolume + "[a1];[a0][a1]amix=inputs=2:duration=longest[out]"
                            , "-map", "[out]", "-vn", "-acodec", "libmp3lame", "-ac", "2"
                            ,"-metadata","title=" + title, "-metadata", "album=AudioMix", "-y", outputpath})) {
                        sendFlag(context, 2);
                        stopMixService(context);
                    } else {
                        sendFlag(context, 3);
                        stopMixService(context);
                    }
                } else {
                    // Same graph as above, but with duration=shortest the output ends when the
                    // shorter trimmed input ends.
                    if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", firstFileName, "-i",
                            secondFileName, "-filter_complex",
                            "[0:a]atrim=" + startTime1 + ":" + endTime1 + ",asetpts=PTS-STARTPTS[aud1];[1:a]atrim=" + startTime2 + ":" + endTime2 + ",asetpts=PTS-STARTPTS[aud2];[aud1]volume=" + firstsongvolume + "[a0];[aud2]volume=" + secondsongvolume + "[a1];[a0][a1]amix=inputs=2:duration=shortest[out]"
                            , "-map", "[out]", "-vn", "-acodec", "libmp3lame", "-ac", "2"
                            ,"-metadata","title=" + title, "-metadata", "album=AudioMix", "-y", outputpath})) {
                        sendFlag(context, 2);
                        stopMixService(context);
                    } else {
                        sendFlag(context, 3);
                        stopMixService(context);
                    }
                }
            }
        };

        // ffmpeg runs off the main thread, so onStartCommand returns before the mix finishes.
        new Thread(r).start();
    }

    public static void stopMixService(Context context) {
        MixAudioWithVolume service = (MixAudioWithVolume) context;
        service.stopMixingService();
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
        // Notification id 200 is the same id that TrimSegments uses.
        startForeground(200, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        List<String> filenames = intent.getStringArrayListExtra("path");
        String firstsongvolume = intent.getStringExtra("firstsongvolume");
        String secondsongvolume = intent.getStringExtra("secondsongvolume");
        String startTime1 = intent.getStringExtra("start_time1");
        String startTime2 = intent.getStringExtra("start_time2");
        String endTime1 = intent.getStringExtra("end_time1");
        String endTime2 = intent.getStringExtra("end_time2");

        // Milliseconds are truncated to whole seconds: "12750" becomes 12.75 and then 12. A null
        // or non-numeric extra throws here, before the volume try block.
        MixAudioWithVolume.endTime1 = (int) (Double.parseDouble(endTime1) / 1000);
        MixAudioWithVolume.endTime2 = (int) (Double.parseDouble(endTime2) / 1000);
        MixAudioWithVolume.startTime1 = (int) (Double.parseDouble(startTime1) / 1000);
        MixAudioWithVolume.startTime2 = (int) (Double.parseDouble(startTime2) / 1000);
        // Percent to factor: "75" becomes 0.75, and "33.333" becomes 0.33333, then 0.33. A failed
        // parse, including a null extra, sets both volumes to 0.5.
        try {
            firstVolume = Float.parseFloat(firstsongvolume);
            secondVolume = Float.parseFloat(secondsongvolume);
            firstVolume = firstVolume / 100;
            firstVolume = roundToTwoDecimals(firstVolume);
            secondVolume = secondVolume / 100;
            secondVolume = roundToTwoDecimals(secondVolume);
        } catch (Exception e) {
            firstVolume = 0.5f;
            secondVolume = 0.5f;
        }
        outputPath = intent.getStringExtra("outputpath");
        String songName = intent.getStringExtra("song_title");
        String mix_according_duration = intent.getStringExtra("mix_according_duration");

        mixAudios(filenames, firstVolume, secondVolume, this, outputPath, songName, mix_according_duration);
        // The service is not restarted if the system kills it.
        return START_NOT_STICKY;
    }

    public void stopMixingService() {

        this.stopSelf();
    }

    public static void sendFlag(Context context, int flag) {
        Intent flagIntent = new Intent(context, SucessFlagGetService.class);
        flagIntent.putExtra("flag", flag);
        flagIntent.putExtra("intent", "audio");
        context.startService(flagIntent);

    }

    /**
     * Locale.US keeps '.' as the decimal separator so parseFloat can read the formatted text;
     * 0.456 becomes "0.46" and then 0.46.
     */
    static float roundToTwoDecimals(float d) {
        return Float.parseFloat(String.format(Locale.US, "%.2f", d));
    }
}
