/*
 * Runs an ffmpeg audio conversion inside a foreground service. onStartCommand reads the input
 * path, output path and title from the intent, takes the target extension from the output path and
 * calls startConversion. startConversion reads the input's extension, bitrate and duration, sends
 * the duration to progressService, then picks one of four ffmpeg commands and runs it on a new
 * thread. The static fields fileExtension and bitrate carry these results into that thread. When
 * ffmpeg returns, SucessFlagGetService gets flag 2 or 3, and the service stops itself.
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

public class convertAudioFormat extends Service{
	//bitrate read from the input's metadata
	static long bitrate = 0;
	/**
	 * Extension of the input path, compared with "mp3" on the worker thread to pick the command.
	 */
	public static String fileExtension = "";
	static MediaMetadataRetriever metadataRetriever;
	//notification create for service start background
	Notification notification;
	//converts the input audio with ffmpeg
	public static void startConversion(final String inputPath,
			final String  outputPath, final Context context,
			final String extension,final String songTitle){
		//read the input's extension and bitrate
		try {
			// Text after the last dot, trimmed: "/sdcard/a/song.mp3" gives "mp3". With no dot,
			// lastIndexOf gives -1, so the whole trimmed path is kept.
			fileExtension = inputPath.trim().substring(inputPath.trim().lastIndexOf(".")+1, inputPath.trim().length());
			metadataRetriever = new MediaMetadataRetriever();
			metadataRetriever.setDataSource(inputPath);
			// The metadata bitrate is in bits per second. When the key is absent, parseLong throws
			// on null, and the catch below sets bitrate to 0.
			bitrate = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
		} catch (Exception e) {
			bitrate = 0;
		}
		String audioduration = null;
		//method define for get the duration of the audio
		try {
			// Reuses the retriever set up above. Any exception here is swallowed, so audioduration
			// can still be null when it is sent on.
			audioduration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if(audioduration == null)
			{
				// Fallback when the metadata has no duration: it prepares and plays the file muted
				// only to read getDuration in milliseconds, then releases the player.
				MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(inputPath);
                mp.prepare();
                mp.setVolume(0f, 0f);
                mp.start();
                audioduration = mp.getDuration()+"";
                mp.stop();
                mp.release();
			}
		} catch (Exception e) {
		}
	
		//pass the total duration to the progress service
		Intent totalIntent = new Intent(context, progressService.class);
		// Sent as a string, the same millisecond form that the metadata key gives.
		totalIntent.putExtra("totaltime", audioduration);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startService(totalIntent);
        } else {
        	context.startService(totalIntent);
        }
		
		// ffmpeg's -progress option writes key=value progress lines to this file while it encodes.
		final String logPath = servicestart.logFilePath();
		// Runs ffmpeg off the calling thread, which is the service's main thread when the call
		// comes from onStartCommand.
		Runnable r = new Runnable() {
			public void run() {
				// Chooses a command. Example: an mp3 input at 128000 bps going to .m4a takes the
				// first branch and is re-encoded to AAC with no -b:a. The same file at 96000 bps
				// takes the m4a branch at 32k.
				if(extension.equals("m4a")||extension.equals("aac"))//check file extension
				{
					if(fileExtension.equals("mp3")&&bitrate >100000)
					{
						//for an mp3 input above this bitrate
						bitrate=0;
						// Clears the shared static probe results after they have been read for
						// this run.
						fileExtension="";
						boolean rc = Videokit.getInstance().runCommand(
								new String[] {"-progress", logPath,"-i", inputPath,"-vn", "-c:a", "aac", "-strict", "experimental","-metadata", "title="+songTitle+"", "-metadata", "album=Audioconvert", "-y", outputPath});
						if (rc) {
							// Flag 2 reports success to SucessFlagGetService. Flag 3 reports
							// failure. The service then stops either way.
							sendFlag(context, 2);
							
							stopRunningService(context);
						} else {
							sendFlag(context, 3);
							stopRunningService(context);
					
						}	
					}else if(extension.equals("m4a"))
					{	  //m4a output uses a 32k bitrate
						  boolean rc = Videokit.getInstance().runCommand(
									new String[] {"-progress", logPath,"-i", inputPath,"-vn", "-c:a", "aac", "-strict", "experimental", "-b:a", "32k","-metadata", "title="+songTitle+"", "-metadata", "album=Audioconvert", "-y", outputPath});
						  if (rc) {
								sendFlag(context, 2);///if sucess task completed successfully
							
								stopRunningService(context);
							} else {//not sucess then 
								sendFlag(context, 3);
								stopRunningService(context);
						
							}	
					}else
					{
						// if file extension is only aac
						boolean rc = Videokit.getInstance().runCommand(
								new String[] {"-progress", logPath,"-i", inputPath, "-c:a", "aac", "-strict", "experimental",  "-b:a", "32k","-metadata", "title="+songTitle+"", "-metadata", "album=Audioconvert", "-y", outputPath});
						if (rc) {
							sendFlag(context, 2);
							
							stopRunningService(context);
						} else {
							sendFlag(context, 3);
							stopRunningService(context);
					
						}}
				}else
				{
					//if the output extension is neither aac nor m4a then
					boolean rc = Videokit.getInstance()
					.runCommand(
							new String[] { "-progress", logPath, "-i", inputPath,
									"-vn", "-acodec", "libmp3lame", "-metadata", "title="+songTitle+"","-metadata", "album=Audioconvert","-y",
									outputPath });

			if (rc) {
				sendFlag(context, 2);
				stopRunningService(context);
			} else {
				sendFlag(context, 3);
				stopRunningService(context);
		
			}
				}
			}
		};

		Thread backgroundThread = new Thread(r);
		backgroundThread.start();
	}

	/**
	 * The context must be a convertAudioFormat instance, or the cast throws ClassCastException.
	 */
	public static void stopRunningService(Context context) {
		((convertAudioFormat) context).stopSelfNow();

	}

	/**
	 * Builds the notification that keeps the service in the foreground, with id 200, while
	 * conversion runs.
	 */
	public void onCreate() { //method for service create
		super.onCreate();
		// foreground notification while converting
		NotificationCompat.Builder nb = new NotificationCompat.Builder(
				this, RingtoneHelper.getChannelId(this));
		nb.setContentTitle("Audio Mp3 Editor");
		nb.setContentText(getString(R.string.audio_genration_text));

		nb.setTicker("Notification!");

		nb.setWhen(System.currentTimeMillis());
		Intent nfIntent = new Intent(this, progressShowActivity.class);

		// Tapping the notification opens progressShowActivity. FLAG_CANCEL_CURRENT replaces any
		// earlier PendingIntent with the same request code.
		nb.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent,
						PendingIntent.FLAG_CANCEL_CURRENT));
		nb.setSmallIcon(R.drawable.ic_launcher);

		notification = nb.build();
		startForeground(200, notification);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		String audiopath = intent.getStringExtra("audiopath");
		String outputpath = intent.getStringExtra("outputpath");
		// The target format comes from the output path, so "out/song.m4a" gives "m4a". This value
		// picks the ffmpeg command.
		String ext = outputpath.trim().substring(outputpath.trim().lastIndexOf(".")+1, outputpath.trim().length());
		startConversion(audiopath, outputpath, this,ext,intent.getStringExtra("song_title"));
		// START_NOT_STICKY: if the system kills the service, it is not recreated to redo the
		// conversion.
		return Service.START_NOT_STICKY;
	}

	public void stopSelfNow() {

		this.stopSelf();
	}

	/**
	 * Passes the result code, marked with "intent" = "audio", to SucessFlagGetService.
	 */
	public static void sendFlag(Context context, int flag) {
		Intent checkintent = new Intent(context, SucessFlagGetService.class);
		checkintent.putExtra("flag", flag);
		checkintent.putExtra("intent", "audio");
		context.startService(checkintent);
	}

	/**
	 * Binding is not supported. The service is only started.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}
}
