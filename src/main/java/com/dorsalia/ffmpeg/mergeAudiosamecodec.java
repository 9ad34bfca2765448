/*
 * Joins several audio files into one with ffmpeg's concat demuxer, without re-encoding, inside a
 * foreground service. onStartCommand stores the file list from the intent in the static audioList
 * and calls mergeAudios. mergeAudios adds up the durations of those files, sends the total to
 * progressService, then runs ffmpeg on a new thread. The list file that ffmpeg reads comes in
 * separately as filepath. When ffmpeg returns, SucessFlagGetService gets flag 2 for success or 3
 * for failure, and the service stops.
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

import java.util.ArrayList;
import java.util.List;

public class mergeAudiosamecodec extends Service{
	
		/**
		 * Sum of the input durations in milliseconds. It is reset at the start of each merge
		 * because the static value outlives the call.
		 */
		static long totalDuration = 0;
		Notification notification;
		/**
		 * Replaced by the intent's list in onStartCommand and read only when durations are summed.
		 */
		static List<String> audioList = new ArrayList<String>();//list for storing the audio file
		//method for merge the audio file
		public static void mergeAudios(final String filePath, final Context context,
                final String outputpath,final String songTitle) {
            //sum the durations of the audio files
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            totalDuration = 0;
            for(int i =0;i<audioList.size();i++)
            {
                // Fresh for each file, so a file whose lookup throws adds nothing.
                String time = "";
                try {
                    retriever.setDataSource(audioList.get(i));
                    time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Fallback when the metadata has no duration: it prepares and plays the file
                    // muted only to read getDuration, then releases the player.
                    if(time == null)
                    {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(audioList.get(i));
                        mp.prepare();
                        mp.setVolume(0f, 0f);
                        mp.start();
                        time = mp.getDuration()+"";
                        mp.stop();
                        mp.release();
                    }
                } catch (Exception e) {
                }
                // An empty or unparseable time throws NumberFormatException here, so that file
                // adds 0. Example: 60000, 45000 and an unreadable file give 105000.
                try {
                	totalDuration+= Long
                            .parseLong(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent totalIntent = new Intent(context, progressService.class);
            // Passed as a string, the same form convertAudioFormat uses for its total time.
            totalIntent.putExtra("totaltime", ""+totalDuration);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startService(totalIntent);
            } else {
            	context.startService(totalIntent);
            }
            //run ffmpeg on a background thread
            final String logPath = servicestart.logFilePath();
            Runnable r = new Runnable() {
                public void run() {
                    // The concat demuxer reads the list file at filePath. -codec copy does no
                    // re-encoding, so all inputs must share one codec.
                    // -safe 0 lets the list name absolute paths.
                    boolean rc = Videokit.getInstance()
                            .runCommand(
                                    new String[] { "-progress", logPath, "-f", "concat", "-safe", "0", "-i",
                                            filePath, "-codec", "copy", "-metadata", "title="+songTitle+"", "-metadata", "album=AudioMerge", "-y", outputpath });
                    // Flag 2 for success, 3 for failure, after which the service stops in both
                    // cases.
                    if (rc) {
                        sendFlag(context, 2);
                        stopRunningService(context);
                    } else {
                        sendFlag(context, 3);
                        stopRunningService(context);
                    }
                }
            };
            Thread backgroundThread = new Thread(r);
            backgroundThread.start();
        }
	
		/**
		 * The context must be a mergeAudiosamecodec instance, or the cast throws
		 * ClassCastException.
		 */
		public static void stopRunningService(Context context){
			((mergeAudiosamecodec) context).stopSelfNow();
			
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
	        nb.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent,PendingIntent.FLAG_CANCEL_CURRENT));
	        nb.setSmallIcon(R.drawable.ic_launcher);
	        notification = nb.build();
	        startForeground(200, notification);
	    }
		public int onStartCommand(Intent intent, int flag, final int startid) {
			audioList.clear();
			// Path of the concat list file given to ffmpeg with -i. The output path comes from the
			// "audiopath" extra.
			String filepath=intent.getStringExtra("filepath");
		    String outputPath = intent.getStringExtra("audiopath");
		    String songTitle = intent.getStringExtra("song_title");
		    // The "audiolist" extra must be present. Without it the list becomes null, and
		    // mergeAudios throws when it reads the size.
		    audioList = intent.getStringArrayListExtra("audiolist");
		      mergeAudios(filepath,this,outputPath,songTitle);
		    
			// START_NOT_STICKY: a killed service is not recreated to repeat the merge.
			return Service.START_NOT_STICKY;
		}
		
		public void stopSelfNow() {
			
			this.stopSelf();
		}
		 /**
		  * Passes the result code, marked with "intent" = "audio", to SucessFlagGetService.
		  */
		 public static void sendFlag(Context context,int flag){
			  Intent checkintent = new Intent(context,SucessFlagGetService.class);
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
