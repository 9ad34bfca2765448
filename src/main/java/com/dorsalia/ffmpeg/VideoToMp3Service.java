/*
 * Extracts an audio range from an input into a file with ffmpeg, by stream copy or by MP3 encoding
 * at constant or variable bitrate. onStartCommand turns the millisecond start and end extras into
 * a start time and a duration in HH:MM:SS.mmm form and reports the duration to progressService. It
 * then picks one of three methods. Each runs ffmpeg on its own thread, sends flag 2 or 3 to
 * SucessFlagGetService, and stops the service only after success.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class VideoToMp3Service extends Service {
    private String audioCodec = null, inputPath = null, title = null, outputPath = null, startText = null, durationText = null;
    private long startTime = 0, endTime = 0;
    private String quality = null;

    public VideoToMp3Service() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        quality = intent.getStringExtra("quality");
        inputPath =  intent.getStringExtra("inputpath");
        title =  intent.getStringExtra("title");
        audioCodec =  intent.getStringExtra("audiocodec");
        outputPath =  intent.getStringExtra("outputpath");
        String  copyFlag =  intent.getStringExtra("copy_flag");
        // Whole-number text parses directly; decimal text falls back to a double and is truncated,
        // so "1500.7" gives 1500. A null extra throws from the fallback.
        try {
            startTime = Long.parseLong(intent.getStringExtra("sTime"));
        } catch (NumberFormatException e) {
            startTime = (long) Double.parseDouble(intent.getStringExtra("sTime"));
        }
        try {
            endTime = Long.parseLong(intent.getStringExtra("eTime"));
        } catch (NumberFormatException e) {
            endTime = (long) Double.parseDouble(intent.getStringExtra("eTime"));
        }
        // From here on endTime holds the clip duration
        endTime -= startTime;
        // The clip length in milliseconds is what progressService receives.
        String totaltime = endTime+"";
        startText = formatTime(startTime);
        durationText = formatTime(endTime);
       Intent totalIntent = new Intent(this, progressService.class);
        totalIntent.putExtra("totaltime", totaltime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(totalIntent);
        } else {
            startService(totalIntent);
        }
        final String logFilePath = servicestart.logFilePath();
        // The match is case-sensitive. Otherwise quality must contain "_": the part before it
        // feeds -b:a or -q:a, and "CBR" after it selects the constant-bitrate encoder. For example
        // "X_CBR" gives -b:a X and "X_VBR" gives -q:a X.
        if (audioCodec.contains("Copy")) {
            convertCopy(this, inputPath, startText, durationText, outputPath, logFilePath, title);
        } else {
            String[] splitquality = quality.split("_");
            if (splitquality[1].equals("CBR")) {
                encodeCbr(this, inputPath, startText, durationText,
                        outputPath, logFilePath, splitquality[0], title);
            } else {
                encodeVbr(this, inputPath, startText, durationText,
                        outputPath, logFilePath, splitquality[0], title);
            }

        }
        return START_NOT_STICKY;
    }

    public void convertCopy(final Context context, final String inputPath, final String startText, final String durationText,
                            final String outputPath, final String logFilePath, final String title) {
        /*
		 * Execute audio copy operation
		 */
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // -ss placed after -i makes ffmpeg decode and discard input up to the start; -t
                // then limits the output to the duration.
                if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", inputPath, "-metadata",
                        "title=" + title, "-metadata", "album=VideoToMp3", "-ss", startText, "-t", durationText, "-vn",
                        "-acodec", "copy", "-y", outputPath})) {
                    sendFlag(context, 2);
                    stopConversion();
                } else {

                    sendFlag(context, 3);
                }
            }
        };
        new Thread(r).start();
    }

    public void encodeCbr(final Context context, final String inputPath, final String startText,
                          final String durationText, final String outputPath, final String logFilePath,
                          final String quality, final String title) {
		/*
		 * Encode audio to mp3 at a constant bitrate
		 */
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // -b:a sets a target bitrate for the mp3 encoder.
                if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", inputPath, "-metadata",
                        "title=" + title, "-metadata", "album=VideoToMp3", "-ss", startText, "-t", durationText, "-vn",
                        "-acodec", "mp3", "-b:a", quality, "-y", outputPath})) {
                    sendFlag(context, 2);
                    stopConversion();
                } else {

                    sendFlag(context, 3);
                }
            }
        };
        new Thread(r).start();
    }

    public void encodeVbr(final Context context, final String inputPath, final String startText, final String durationText,
                          final String outputPath, final String logFilePath, final String quality, final String title) {
		/* Encode audio to mp3 with a variable bitrate quality level */
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // -q:a sets the encoder's quality level instead of a bitrate.
                if (Videokit.getInstance().runCommand(new String[]{"-progress", logFilePath, "-i", inputPath, "-metadata",
                        "title=" + title, "-metadata", "album=VideoToMp3", "-ss", startText, "-t", durationText, "-vn",
                        "-acodec", "mp3", "-q:a", quality, "-y", outputPath})) {
                    sendFlag(context, 2);
                    stopConversion();
                } else {

                    sendFlag(context, 3);
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Splits milliseconds into fields, so 3723004 gives "01:02:03.004". Hours are zero-padded to
     * two digits but never truncated.
     */
    private String formatTime(long milliseconds) {
        int hour = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        long millisecond = ((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) % 1000;
        String timestring = "";
        if (hour < 10)
            timestring = "0" + hour;
        else
            timestring = hour + "";
        if (minutes < 10)
            timestring = timestring + ":" + "0" + minutes;
        else
            timestring = timestring + ":" + minutes;
        if (seconds < 10)
            timestring = timestring + ":" + "0" + seconds;
        else
            timestring = timestring + ":" + seconds;
        // Milliseconds are padded to three digits: 4 becomes "004" and 45 becomes "045".
        if (millisecond < 10)
            timestring = timestring + "." + "00" + millisecond;
        else if (millisecond < 100)
            timestring = timestring + "." + "0" + millisecond;
        else
            timestring = timestring + "." + millisecond;
        return timestring;
    }

    public static void sendFlag(Context context, int flag) {
        Intent flagIntent = new Intent(context, SucessFlagGetService.class);
        flagIntent.putExtra("flag", flag);
        flagIntent.putExtra("intent", "video");
        context.startService(flagIntent);

    }

    public void stopConversion() {
        this.stopSelf();
    }
}
