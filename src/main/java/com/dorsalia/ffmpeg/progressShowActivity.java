/*
 * Shows the progress of a background audio job run by this package's services, then hands the
 * finished file to the player. onCreate wires the buttons, holds a screen-dim wake lock and starts
 * monitorProgress. A worker thread polls servicestart.getProgressPercent every 100 ms and posts
 * the readings to the UI. Polling stops when SuccessFlagStore holds 2 or servicestart.encodingDone
 * turns true. Temp files are then deleted and, if the output file exists, the screen switches to
 * its finished state, posts a notification and applies any pending ringtone choice. The cancel
 * button has two roles, chosen by its tag: "cancel" kills the job and "play" opens the result.
 */
package com.dorsalia.ffmpeg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.MergeActivity;
import com.dorsalia.audioeditor.AdManager;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.swipetab.SwapMainActivity;
import com.dorsalia.waveformseekbar.RingdroidEditActivity;
import com.videotomp3.converter.mp3converter.R;

import app.promo.PromoKeys;
import app.promo.PromoManager;

import java.io.File;
import java.util.List;

public class progressShowActivity extends Activity{
	/**
	 * Static so other code can reach the bar of the activity most recently created.
	 */
	public static ProgressBar progressBar;
	public TextView percentText;
	public TextView videoNameText;
	public TextView progressTitle;
	Button cancelButton;
	/**
	 * Mirrors the bar's current value for readers outside this activity; cancelling resets it to
	 * 0.
	 */
	public static int progressValue=0;
	LinearLayout topActionButton,listButton,homeButton,shareButton;
	WakeLock wakelock;
	Button playButton;
	boolean processingDone;
	/**
	 * Set in onCreate and used by the worker thread's cleanup and by applyRingtoneChoice, so it
	 * points at whichever instance of this activity was created last.
	 */
	public static Context appContext ;
	/**
	 * Shared job status: 2 ends the polling loop, and 3 makes the poller stop every job service
	 * and close the screen.
	 */
	SuccessFlagStore processStatus;
	Bitmap thumbnail = null;
	ImageView fileIcon;
	/**
	 * Set only by the cancel path; the completion code checks it so a cancelled job does not bump
	 * the promo counters.
	 */
	public boolean cancelled=false;
	RelativeLayout progressLayout;
	/**
	 * Both handlers are made while the activity is constructed on the main thread, so anything
	 * posted to them runs on the UI thread.
	 */
	public Handler uiHandler = new Handler();
	String dots="";
	int progress = 0;
	public Handler handler = new Handler();
	/**
	 * Pids of processes whose names contain service1 to service6; each stays 0 unless the
	 * running-service scan finds a match.
	 */
	int servicePid1,servicePid2,servicePid3,servicePid4,servicePid5,servicePid6;
	int tick=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progress_show);
		appContext = this;
		processStatus = SuccessFlagStore.getInstance(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		percentText = (TextView) findViewById(R.id.textView1);
		videoNameText = (TextView) findViewById(R.id.videoName);
		progressTitle= (TextView) findViewById(R.id.progresstitle);
		topActionButton=(LinearLayout)findViewById(R.id.topActonButton);
		listButton=(LinearLayout)findViewById(R.id.ListBtn);
		homeButton=(LinearLayout)findViewById(R.id.homeBtn);
		shareButton=(LinearLayout)findViewById(R.id.shareBtn);
		shareButton.setOnClickListener(shareListener);

		fileIcon = (ImageView) findViewById(R.id.vidSmallIcon);
		playButton = (Button) findViewById(R.id.output_play);

		// The icon falls back to the generic song image when no song is selected, when loading
		// fails, or when the song has no artwork and no known type.
		try {
			if (ListActivity.selectedSong != null) {
				long audioId = ListActivity.selectedSong.getId();
				String data = ListActivity.selectedSong.getPath();
				thumbnail = MediaUtils.loadArtwork(this, audioId, data);
				String strType =ListActivity.selectedSong.getType();

				if(thumbnail != null ){
					fileIcon.setImageBitmap(thumbnail);

					// Even when artwork loads, a type of R, A or N replaces it with the matching
					// tone icon; the bitmap shows only for other types.
					if("R".equals(strType))
						fileIcon.setImageResource(R.drawable.list_ringtone);
					else if("A".equals(strType))
						fileIcon.setImageResource(R.drawable.list_alarm);
					else if("N".equals(strType))
						fileIcon.setImageResource(R.drawable.list_notification);
				}
				else{
					if("R".equals(strType))
						fileIcon.setImageResource(R.drawable.list_ringtone);
					else if("A".equals(strType))
						fileIcon.setImageResource(R.drawable.list_alarm);
					else if("N".equals(strType))
						fileIcon.setImageResource(R.drawable.list_notification);
					else
						fileIcon.setImageResource(R.drawable.list_song);
				}
			}
			else
				fileIcon.setImageResource(R.drawable.list_song);
		} catch (Exception e) {
			e.printStackTrace();
			fileIcon.setImageResource(R.drawable.list_song);
		}

		// Only the list and home buttons get the pressed-state tint.
		buttonEffect(listButton);
		buttonEffect(homeButton);


		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen-dim lock keeps the device awake while the job runs; onDestroy releases it.
		wakelock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "AudioEditorCutter");

		if (!wakelock.isHeld()) 
			wakelock.acquire();

		//--------------Play Button-------------------------//
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read at click time, so it always uses the path of the current job.
				String outputPath = SharedStrings.outputPath;

				try {

					PlayerState.playlist = MediaUtils.loadEditorSongs(progressShowActivity.this);

					// Points the player at the output's position in the freshly loaded list. If no
					// path matches, currentIndex keeps its old value, and a null path throws into
					// the catch.
					for (int i = 0; i < PlayerState.playlist.size(); i++) {
						String songPath = PlayerState.playlist.get(i).getPath().toString();
						if (outputPath.equals(songPath)) {
							PlayerState.currentIndex = i;
							break;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

				PlayerState.isPaused = false;
				PlayerState.useSecondaryList = false;

				// From Android O a background app must use startForegroundService. If the service
				// is already running, it is asked to play the current song instead.
				if(!MediaUtils.isServiceRunning(SongService.class.getName(), progressShowActivity.this)) {
					Intent serv = new Intent(progressShowActivity.this, SongService.class);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
						startForegroundService(serv);					
					else
						startService(serv);	
				}else {
					try {
						SongService.instance.playCurrentSong();
					} catch (Exception e) {
					}
				}

				// The player gets the output path as an extra, and this screen closes so going
				// back does not return to a finished job.
				Intent in = new Intent(progressShowActivity.this, AudioPlayerActivity.class);
				in.putExtra("videofilename", outputPath);
				startActivity(in);
				finish();

			}
		});

		//------------------list Button-----------------//
		listButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the main tabbed screen and closes this one.
				Intent intent = new Intent(progressShowActivity.this,SwapMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//-------------------Home Button----------------
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		//--------------Cancel Button-------------------//
		cancelButton=(Button)findViewById(R.id.nbtnCancel);
		// The tag picks the cancel button's behaviour; the completion code later changes it to
		// "play".
		cancelButton.setTag("cancel");
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel path: deletes the partial output, kills the helper processes and stops
				// each job service before closing the screen.
				if(cancelButton.getTag().equals("cancel")){
					cancelled=true;
					deleteAudioFile(SharedStrings.outputPath);
					cancelButton.setVisibility(View.GONE);
					SharedStrings.tag="";

					ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					// Looks at up to 1000 running services and records the pid of each process
					// whose name contains one of the six service names; a later match for the same
					// name overwrites an earlier one.
					List<RunningServiceInfo> procList = manager.getRunningServices(1000);
					for(int j=0;j<procList.size();j++){
						if(procList.get(j).process.contains("service1"))
							servicePid1 = procList.get(j).pid;
						if(procList.get(j).process.contains("service2"))
							servicePid2 = procList.get(j).pid;
						if(procList.get(j).process.contains("service3"))
							servicePid3 = procList.get(j).pid;
						if(procList.get(j).process.contains("service4"))
							servicePid4 = procList.get(j).pid;
						if(procList.get(j).process.contains("service5"))
							servicePid5 = procList.get(j).pid;
						if(procList.get(j).process.contains("service6"))
							servicePid6 = procList.get(j).pid;

					}
					// The zero checks skip names that were not found, so killProcess only gets
					// pids that the scan actually read.
					if (servicePid1 != 0)
						Process.killProcess(servicePid1);
					if (servicePid2 != 0)
						Process.killProcess(servicePid2);
					if (servicePid3 != 0)
						Process.killProcess(servicePid3);
					if (servicePid4 != 0)
						Process.killProcess(servicePid4);
					if (servicePid5 != 0)
						Process.killProcess(servicePid5);
					if (servicePid6 != 0)
						Process.killProcess(servicePid6);


					// Stops the services by class as well, covering any that run in this app's own
					// process rather than a separate one.
					stopService(new Intent(progressShowActivity.this,servicestart.class));
					stopService(new Intent(progressShowActivity.this,MixAudioWithVolume.class));
					stopService(new Intent(progressShowActivity.this,MergeAudioWithDiffrentCodec.class));
					stopService(new Intent(progressShowActivity.this,mergeAudiosamecodec.class));
					stopService(new Intent(progressShowActivity.this,convertAudioFormat.class));
					stopService(new Intent(progressShowActivity.this,TrimSegments.class));
					stopService(new Intent(progressShowActivity.this,ChangeAudioMetaData.class));

					uiHandler.removeCallbacks(null);
					// Writing 2 ends the worker's while loop. Because the output was just deleted,
					// the loop's file-exists check then fails and the completion screen is not
					// shown.
					processStatus.setFlag(2);
					progressValue=0;


					finish();

				}

				else{
					// Play path, reached after the completion code retags the button: same
					// playlist lookup as the play button, then opens the player.
					String outputPath = SharedStrings.outputPath;

					try {
						PlayerState.playlist = MediaUtils.loadEditorSongs(progressShowActivity.this);
						for (int i = 0; i < PlayerState.playlist.size(); i++) {
							String songPath =null;
							if(i<PlayerState.playlist.size())
								songPath = PlayerState.playlist.get(i).getPath().toString();
							if (outputPath.equals(songPath)) {
								PlayerState.currentIndex = i;
								break;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

					}

					try {

						PlayerState.isPaused = false;
						PlayerState.useSecondaryList = false;
						// Unlike the play button, this path always calls startService, whatever
						// the Android version.
						if(!MediaUtils.isServiceRunning(SongService.class.getName(), progressShowActivity.this)) {
							Intent serv = new Intent(progressShowActivity.this, SongService.class);					
							startService(serv);	
						}else {
							SongService.instance.playCurrentSong();
						}
						Intent in = new Intent(progressShowActivity.this, AudioPlayerActivity.class);
						in.putExtra("videofilename", outputPath);
						startActivity(in);
					} catch (Exception e) {
					}

					finish();	

				}

			}
		});
		// Polling starts only after every view and listener is set, because the first posted
		// update touches them.
		monitorProgress();

	}

	/**
	 * Runs a thread that polls the job until it stops, cleans up temp files, then posts the
	 * finished-state setup to the UI thread.
	 */
	public void monitorProgress(){
		new Thread(new Runnable(){
			public void run() {

				// The loop ends on either exit: the status flag becomes 2, or servicestart reports
				// that encoding is done.
				while(processStatus.getFlag() != 2 && servicestart.encodingDone == false){
					uiHandler.post(new Runnable() {
						public void run() {
							// Flag 3 stops all job services and closes the screen from the UI
							// thread. The loop keeps polling until one of its own exit conditions
							// holds.
							if (processStatus.getFlag() == 3){
								stopService(new Intent(progressShowActivity.this,servicestart.class));
								stopService(new Intent(progressShowActivity.this,ChangeAudioMetaData.class));
								stopService(new Intent(progressShowActivity.this,convertAudioFormat.class));
								stopService(new Intent(progressShowActivity.this,mergeAudiosamecodec.class));
								stopService(new Intent(progressShowActivity.this,MergeAudioWithDiffrentCodec.class));
								stopService(new Intent(progressShowActivity.this,MixAudioWithVolume.class));
								stopService(new Intent(progressShowActivity.this,TrimSegments.class));
								finish();

							}
							dots="";
							tick++;
							for(int i = tick % 4; i > 0; i--)
								dots += ".";
							videoNameText.setText(new File(SharedStrings.outputPath).getName());  
							progressTitle.setText(SharedStrings.outputPath);

							// The cast truncates the fraction, so a reading of 42.7 shows as 42%.
							progress = (int)servicestart.getProgressPercent();
							progressBar.setProgress(progress);
							progressValue=progressBar.getProgress();
							percentText.setText(progressBar.getProgress()+"%");

						}
					});
					try {
						// Roughly ten updates a second; each one queues a separate Runnable on the
						// UI handler.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleanup runs on the worker thread once the loop ends. The temp image is deleted
				// from disk and from the MediaStore images table, and a scan is then requested.
				File tmp =new File(MainActivity.getTempImagePath());
				tmp.delete();
				appContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] {tmp.toString() } );
				scanMediaFile(tmp.toString());
				File mergeFile = new File(MergeActivity.getMergeTempFilePath());
				mergeFile.delete();
				scanMediaFile(mergeFile.toString());
				File serviceTempFile =new File(servicestart.getTempFilePath());
				String tempFolder = serviceTempFile.getParent();
				// A text file next to the service's temp file, in the same folder, is removed
				// along with it.
				File serviceTextFile = new File(tempFolder+"/AudEditor.txt");
				if(serviceTempFile.exists()){
					serviceTempFile.delete();
					scanMediaFile(serviceTempFile.toString());
				}
				if(serviceTextFile.exists()){
				serviceTextFile.delete();
				 scanMediaFile(serviceTextFile.toString());
					 }
				// Finished-state UI appears only if the output file exists; the work is posted
				// because the views must be changed on the main thread.
				if(new File(SharedStrings.outputPath).exists()){
					handler.post(new Runnable() {			
						@Override
						public void run() {
							if(!cancelled){
								// Each finished, non-cancelled job raises two stored counters by
								// one. They are stored as strings, so each is read back, parsed,
								// incremented and written again.
								int ratingCount=PromoManager.parseInt(PromoManager.getStoredValue(progressShowActivity.this, PromoKeys.ratingInappCounter, "firstactivity"));
								ratingCount++;
								PromoManager.putPreferenceWithSuffix(progressShowActivity.this, PromoKeys.ratingInappCounter, ratingCount+"", "firstactivity");
								int inappCount=PromoManager.parseInt(PromoManager.getStoredValue(progressShowActivity.this, PromoKeys.inappCounter, "firstactivity"));
								inappCount++;
								PromoManager.putPreferenceWithSuffix(progressShowActivity.this, PromoKeys.inappCounter, inappCount+"", "firstactivity");
							}
							// The notification is posted once, then rebuilt with auto-cancel and
							// an intent that opens the main tabbed screen, and posted again under
							// id 1, replacing the first.
							NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(progressShowActivity.this, RingtoneHelper.getChannelId(progressShowActivity.this));
							mBuilder.setSmallIcon(R.drawable.ic_launcher);
							mBuilder.setContentTitle("Audio Mp3 Editor");
							mBuilder.setContentText(getString(R.string.audio_created_text));
							NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotifyMgr.notify(1, mBuilder.build());
							mBuilder.setProgress(0, 0, false);
							mBuilder.setAutoCancel(true);
							Intent resultIntent = new Intent(progressShowActivity.this, SwapMainActivity.class);
							TaskStackBuilder stackBuilder = TaskStackBuilder.create(progressShowActivity.this);
							stackBuilder.addParentStack(progressShowActivity.class);
							stackBuilder.addNextIntent(resultIntent);
							PendingIntent resultPendingIntent =
									stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(resultPendingIntent);
							mNotifyMgr.notify(1, mBuilder.build());
							// Retagging turns the cancel button into a play button and hides the
							// progress area, the top action bar and the separate play button.
							cancelButton.setText(R.string.play_button_text);
							cancelButton.setTag("play");
							progressLayout.setVisibility(View.GONE);
							topActionButton.setVisibility(View.GONE);
							playButton.setVisibility(View.GONE);

							//play setupRingtone if it is
							String ringtoneType = RingdroidEditActivity.ringtoneType;
							// Cleared so a later job's output is not made a tone too.
							RingdroidEditActivity.ringtoneType = null;
							if(ringtoneType != null)
								applyRingtoneChoice(ringtoneType);

							Animation ani = AnimationUtils.loadAnimation(progressShowActivity.this, R.anim.topbottomnew);
							ani.setDuration(500);
							topActionButton.startAnimation(ani);

							// This Handler is made on the main thread, so the click fires there
							// after 1 s, once the 500 ms animation has ended. Because the tag is
							// now "play", the click opens the player.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									cancelButton.performClick();
								}
							}, 1000);

						}
					});
				}
				// Set after the completion work has been posted; until then the back key does
				// nothing.
				processingDone = true;
				System.gc();
			}
		}).start();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onDestroy() {
		// Checks that the lock is still held before releasing it, so the call is not made on a
		// lock that is no longer held.
		if (wakelock != null && wakelock.isHeld())
			wakelock.release();
		super.onDestroy();
	}

	/**
	 * Tints the view's background while it is pressed and clears the tint on release.
	 */
	public static void buttonEffect(View button){
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					v.getBackground().setColorFilter(Color.parseColor("#880f0f10"), PorterDuff.Mode.SRC_ATOP);
					v.invalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getBackground().clearColorFilter();
					v.invalidate();
					break;
				}
				}
				// Returning false lets the normal click handling still run after the tint changes.
				return false;
			}
		});
	}

	/**
	 * Applies the ringtone choice saved by the editor to the output file, and does nothing if the
	 * file is gone.
	 */
	public void applyRingtoneChoice(String choice){
		if(new File(SharedStrings.outputPath).exists() == false)
			return;

		// Matching ignores case, and each default choice passes RingtoneHelper its own type code.
		// An unknown choice does nothing.
		if(choice.equalsIgnoreCase("Default Ringtone"))
			RingtoneHelper.setTone(SharedStrings.outputPath, 3, appContext);
		else if(choice.equalsIgnoreCase("Default Alarm"))
			RingtoneHelper.setTone(SharedStrings.outputPath, 1, appContext);
		else if(choice.equalsIgnoreCase("Default Notification"))
			RingtoneHelper.setTone(SharedStrings.outputPath, 2, appContext);
		else if(choice.equalsIgnoreCase("Contact Ringtone"))
		{
			File file = new File(SharedStrings.outputPath);
			// Writes the output path into the contact's custom_ringtone column, then clears
			// contactUri so the same contact is not updated again later.
			if(RingdroidEditActivity.contactUri != null && file.exists()) {
				ContentValues values = new ContentValues();
				values.put("custom_ringtone", SharedStrings.outputPath);
				getContentResolver().update(RingdroidEditActivity.contactUri, values, null, null);
				RingdroidEditActivity.contactUri = null;
			}
		}
	}

	/**
	 * Removes the file and its MediaStore audio row, which is matched by the DATA path, then shows
	 * a toast.
	 */
	public void deleteAudioFile(String path) {
		File file = new File(path);
		file.delete();
		this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[] {path } );
		Toast.makeText(this, "Delete Suceesfully", Toast.LENGTH_SHORT).show();
	}
	View.OnClickListener shareListener =new View.OnClickListener() {			
		@Override
		public void onClick(View v) {			
			File file = new File(SharedStrings.outputPath);
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
			Uri audioUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{
				audioUri = FileProvider.getUriForFile(progressShowActivity.this, "com.dorsalia.audioeditor.provider", file);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				audioUri = Uri.fromFile(file);
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
			startActivity(Intent.createChooser(shareIntent,getString(R.string.share_to_text)));
		}
	};
	@Override
	public void onBackPressed() 
	{
		// Back is ignored until the worker thread has finished. After that it cleans the temp
		// files the same way the worker does and closes the screen.
		if(processingDone==true)
		{
			try 
			{
				File serviceTempFile = new File(servicestart.getTempFilePath());
				String tempFolder = serviceTempFile.getParent();
				File serviceTextFile = new File(tempFolder+"/AudEditor.txt");
				if(serviceTempFile.exists())
				{
					serviceTempFile.delete();
					scanMediaFile(serviceTempFile.toString());
				}
				if(serviceTextFile.exists())
				{
					serviceTextFile.delete();
					scanMediaFile(serviceTextFile.toString());
				}	
			} 
			catch (Exception e) 
			{
			}
			// With a network connection and no promo due, a finish promo is scheduled.
			if(PromoManager.isInternetAvailable(this) && !PromoManager.shouldShowPromo(this)) {
				PromoManager.scheduleFinishPromo(this, 310, false, "back_progressActivity");
			}
			// Ads are reloaded only when no purchase is stored, the network is up, reloads are
			// enabled and the app counter has reached the fire threshold; the counter is then
			// reset.
			if(!PromoManager.parseBoolean(PromoManager.getStoredValue(this, PromoKeys.purchaseFlag, "InApp")) &&
					 PromoManager.isInternetAvailable(this) && PromoManager.parseBoolean( PromoManager.getStoredValue(this, PromoKeys.facebookReloadReqCount, "facebook_reload_req_count")) && PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookAppCounter, "facebook_reload_req_count")) >= PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookFireCounter, "facebook_reload_req_count"))){
								AdManager.reloadAds(this);
								PromoManager.resetFacebookAppCounter(this, "facebook_reload_req_count");
							}
			super.onBackPressed();
		}
	}
	/**
	 * Asks the media scanner to rescan the path, so the media index reflects the file's current
	 * state, including after it has been deleted.
	 */
	public void scanMediaFile(String path)
	{
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		scanFileIntent.setData(uri);
		sendBroadcast(scanFileIntent);
	}
}
