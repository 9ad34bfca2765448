/*
 * Runs as a started service that rewrites an audio file's tags and embeds a cover image through an
 * ffmpeg-style command. onStartCommand reads the track details from intent extras and passes them
 * to writeAudioMetadata. That method measures the source duration, starts progressService with it,
 * then runs the command on a background thread. When the thread finishes it reports a status flag
 * to SucessFlagGetService and stops this service.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class ChangeAudioMetaData extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void writeAudioMetadata(final String sourceAudio,
			final String sourceImage, final String inputTitle,
			final String artist, final String album,
			final String audioComposer, final String targetFilePath,
			final String genre, final String date, final Context context,
			final String track, final String disk) {

		// Duration in milliseconds as text. It stays null if the retriever throws before
		// extracting, and the empty catch below lets execution continue, so progressService is
		// still started and may get a null "totaltime".
		String totTime = null;
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();

			retriever.setDataSource(sourceAudio);
			totTime = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// When the container reports no duration, the file is prepared and started muted in a
			// MediaPlayer only so getDuration can be read, then stopped and released. For example,
			// a result of 215000 becomes the string "215000".
			if (totTime == null) {

				int duration = 0;
				MediaPlayer player = new MediaPlayer();

				player.setDataSource(sourceAudio);
				player.prepare();
				player.setVolume(0f, 0f);
				player.start();
				duration = player.getDuration();
				player.stop();
				player.release();

				totTime = "" + duration;

			}

		} catch (Exception e) {

		}

		Intent progress = new Intent(context, progressService.class);
		progress.putExtra("totaltime", totTime);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startService(progress);
		} else {
			context.startService(progress);
		}

		// Passed to -progress, so the command writes its periodic progress lines to this path
		// while it runs.
		final String logpath = servicestart.logFilePath();

		Runnable task = new Runnable() {

			public void run() {

				// Input 0 is the audio and input 1 is the image; -c copy keeps both streams
				// without re-encoding. The two -map options take the first stream of each input,
				// and -metadata:s:v tags the image stream as the front cover. -y overwrites
				// targetFilePath. Any null field turns into the literal text "null" through
				// concatenation, e.g. "genre=null".
				boolean success = Videokit.getInstance()
						.runCommand(
								new String[] {
										"-progress",
										logpath,
										"-i",
										sourceAudio,
										"-i",
										sourceImage,
										"-c",
										"copy",
										"-map",
										"0:0",
										"-map",
										"1:0",
										"-id3v2_version",
										"3",
										"-metadata",
										"title=" + inputTitle,
										"-metadata",
										"artist=" + artist,
										"-metadata",
										"album=" + album,
										"-metadata",
										"genre=" + genre,
										"-metadata",
										"composer=" + audioComposer,
										"-metadata",
										"date=" + date,
										"-metadata",
										"track=" + track,
										"-metadata",
										"disc=" + disk,
										"-metadata:s:v",
										"comment=Cover (Front)", "-y",
										targetFilePath
								});

				// Success sends flag 2 and failure sends flag 3; both paths then stop the service.
				if (success) {
					sendStatusFlag(context, 2);
					stopAndCleanup(context);

				} else {
					sendStatusFlag(context, 3);
					stopAndCleanup(context);
				}

			}

		};
		new Thread(task).start();
	}

	/**
	 * The cast means context must be a ChangeAudioMetaData instance, as the this passed from
	 * onStartCommand is. Any other Context throws ClassCastException here.
	 */
	public static void stopAndCleanup(Context context) {

		((ChangeAudioMetaData) context).finishService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keys must match the sender's exactly, including "genere" and "imageurl"; a missing extra
		// arrives as null.
		String albumname = intent.getStringExtra("albumname");
		String title = intent.getStringExtra("title");
		String artist = intent.getStringExtra("artistname");
		String sourceaudio = intent.getStringExtra("audiopath");
		String sourceimage = intent.getStringExtra("imageurl");
		String outPath = intent.getStringExtra("outputpath");
		String composer = intent.getStringExtra("composer");
		String genre = intent.getStringExtra("genere");
		String date = intent.getStringExtra("year");
		String disk = intent.getStringExtra("disk");
		String track = intent.getStringExtra("track");

		writeAudioMetadata(sourceaudio, sourceimage, title, artist, albumname,
				composer, outPath, genre, date, this, track, disk);

		// With START_NOT_STICKY the service is not recreated with these extras if the process
		// is killed.
		return START_NOT_STICKY;
	}

	public void finishService() {
		stopSelf();

	}

	/**
	 * The "intent" extra marks this flag as coming from the audio-tagging job.
	 */
	public static void sendStatusFlag(Context context, int flag) {
		Intent intent = new Intent(context, SucessFlagGetService.class);
		intent.putExtra("flag", flag);
		intent.putExtra("intent", "audio");
		context.startService(intent);
	}
}
