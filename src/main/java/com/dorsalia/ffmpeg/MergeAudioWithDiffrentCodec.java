/*
 * Runs one merge for each start command. It sums the input lengths and reports the expected output
 * length to progressService. It then builds an ffmpeg filter graph for a concat or for chained
 * crossfades and runs it through Videokit on a new thread. The service is foreground from
 * onCreate, with a notification that opens progressShowActivity. When the command returns, the
 * service sends flag 2 on success or 3 on failure through convertAudioFormat.sendFlag and stops
 * itself; the static totalDuration is reset at the start of each merge.
 */
package com.dorsalia.ffmpeg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dorsalia.audioeditor.RingtoneHelper;
import com.videotomp3.converter.mp3converter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Foreground service that joins inputs of any codecs, in the order given, into one MP3. With the
 * transition "crossfade" each file fades into the next over CROSSFADE_SECONDS; any other value
 * ("none") joins them end to end.
 */
public class MergeAudioWithDiffrentCodec extends Service {

    static final int CROSSFADE_SECONDS = 1;
    /**
     * Length of the output in milliseconds, sent to the progress service as "totaltime".
     */
    static long totalDuration = 0;
    Notification notification;

    void mergeAudios(List<String> audioList, String transition, String outputpath, String title) {
        totalDuration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        for (String audio : audioList) {
            try {
                retriever.setDataSource(audio);
                // When the retriever gives no duration, the file is prepared in a MediaPlayer to
                // read it. A file whose length cannot be read at all adds nothing to the total but
                // is still merged.
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time == null) {
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(audio);
                    mp.prepare();
                    time = mp.getDuration() + "";
                    mp.release();
                }
                totalDuration += Long.parseLong(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean crossfade = "crossfade".equals(transition);
        // Each cross-fade overlaps two files, so the output is shorter than the sum.
        if (crossfade) {
            // Three 10000 ms files with crossfade give 30000 − 2 × 1000 = 28000 ms.
            totalDuration -= (audioList.size() - 1) * CROSSFADE_SECONDS * 1000L;
        }
        Intent totalIntent = new Intent(this, progressService.class);
        totalIntent.putExtra("totaltime", "" + totalDuration);
        startService(totalIntent);

        // The audio of every input, e.g. "[0:a][1:a]concat=n=2:v=0:a=1[out]" or
        // "[0:a][1:a]acrossfade=d=1[a1];[a1][2:a]acrossfade=d=1[out]".
        final List<String> command = new ArrayList<String>();
        // The -progress option makes ffmpeg write progress lines to the given file; the expected
        // total reaches progressService separately, through the intent above.
        Collections.addAll(command, "-progress", servicestart.logFilePath());
        StringBuilder filter = new StringBuilder();
        // In crossfade mode, previous names the stream built so far. Each input after the first
        // fades with it, steps are joined by ';' from the second one on, and only the last step is
        // labelled [out] so that -map selects it.
        String previous = "[0:a]";
        for (int i = 0; i < audioList.size(); i++) {
            Collections.addAll(command, "-i", audioList.get(i));
            if (!crossfade) {
                filter.append("[").append(i).append(":a]");
            } else if (i > 0) {
                String next = i == audioList.size() - 1 ? "[out]" : "[a" + i + "]";
                filter.append(i > 1 ? ";" : "").append(previous).append("[").append(i)
                        .append(":a]acrossfade=d=").append(CROSSFADE_SECONDS).append(next);
                previous = next;
            }
        }
        if (!crossfade) {
            filter.append("concat=n=").append(audioList.size()).append(":v=0:a=1[out]");
        }
        Collections.addAll(command, "-filter_complex", filter.toString(), "-map", "[out]",
                "-acodec", "libmp3lame", "-metadata", "title=" + title, "-metadata", "album=AudioMerge",
                "-y", outputpath);
        new Thread(new Runnable() {
            public void run() {
                // The command runs off the main thread, and the flag and stopSelf follow only
                // after it has returned.
                boolean rc = Videokit.getInstance().runCommand(command.toArray(new String[0]));
                convertAudioFormat.sendFlag(MergeAudioWithDiffrentCodec.this, rc ? 2 : 3);
                stopSelf();
            }
        }).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // foreground notification while merging
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, RingtoneHelper.getChannelId(this));
        nb.setContentTitle("Audio Mp3 Editor");
        nb.setContentText(getString(R.string.audio_genration_text));
        nb.setTicker("Notification!");
        nb.setWhen(System.currentTimeMillis());
        Intent nfIntent = new Intent(this, progressShowActivity.class);
        nb.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        nb.setSmallIcon(R.drawable.ic_launcher);
        notification = nb.build();
        // Called in onCreate, so the service is foreground before any merge starts.
        startForeground(200, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mergeAudios(intent.getStringArrayListExtra("audiolist"), intent.getStringExtra("transition"),
                intent.getStringExtra("outputpath"), intent.getStringExtra("title"));
        // With NOT_STICKY, a killed merge is not restarted, and the system does not call this with
        // a null intent after a kill.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
