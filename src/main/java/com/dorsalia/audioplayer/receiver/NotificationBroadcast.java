/*
 * Turns broadcasts into playback commands: hardware media-button key events, and six custom
 * actions sent by the notification's buttons. Play, pause, next and previous go through
 * PlaybackController. For play and pause the receiver also updates the static play and pause
 * buttons on MainActivity, but only when that activity and the service's player both exist. The
 * delete action stops SongService, resets the shared PlayerState fields and closes the open player
 * screens.
 */
package com.dorsalia.audioplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.control.PlaybackController;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.service.SongService;

public class NotificationBroadcast extends BroadcastReceiver {

	/**
	 * SongService passes this fully qualified class name to a ComponentName when it registers the
	 * media-button receiver.
	 */
	public String getReceiverName() {
		return NotificationBroadcast.class.getName();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each branch compares the action string in turn; an action matching none of them is
		// ignored.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only key-down is acted on, so a press and its release give one action, not two.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Next and previous are handled here and return; every other key-down reaches the
				// play/pause toggle below.
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						break;
					case KeyEvent.KEYCODE_MEDIA_STOP:
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						PlaybackController.playNext(context);
						return;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						PlaybackController.playPrevious(context);
						return;
				}

				// PlayerState.isPaused is set by SongService's serviceHandler on play and pause;
				// for example, false here leads to pause().
				if (!PlayerState.isPaused) {
					PlaybackController.pause(context);
				} else {
					PlaybackController.play(context);
				}
			}
		} else if (intent.getAction().equals("com.dorsalia.audioeditor.play")) {
			PlaybackController.play(context);
			// The buttons change only when MainActivity is alive and SongService has a player.
			if (MainActivity.instance != null) {
				if (SongService.player != null) {
					MainActivity.playButton.setVisibility(View.GONE);
					MainActivity.pauseButton.setVisibility(View.VISIBLE);
				}
			}
		} else if (intent.getAction().equals("com.dorsalia.audioeditor.pause")) {
			PlaybackController.pause(context);
			if (MainActivity.instance != null) {
				if (SongService.player != null) {
					MainActivity.pauseButton.setVisibility(View.GONE);
					MainActivity.playButton.setVisibility(View.VISIBLE);
				}
			}
		} else if (intent.getAction().equals("com.dorsalia.audioeditor.next")) {
			// Any exception from playNext is printed and does not escape onReceive.
			try {
				PlaybackController.playNext(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.dorsalia.audioeditor.delete")) {
			Intent serviceIntent = new Intent(context, SongService.class);
			context.stopService(serviceIntent);
			// The service is stopped first. The shared state then goes back to its start: index 0,
			// the primary list, an empty allSongs and repeat off.
			PlayerState.currentIndex = 0;
			PlayerState.useSecondaryList = false;
			PlayerState.allSongs.clear();
			PlayerState.repeatMode = 0;

			// Each activity is finished and its static reference cleared, so later checks against
			// null skip it.
			if (AudioplayerList.activeInstance != null) {
				AudioplayerList.activeInstance.finish();
				AudioplayerList.activeInstance = null;
			}
			if (AudioPlayerActivity.instance != null) {
				AudioPlayerActivity.instance.finish();
				AudioPlayerActivity.instance = null;
			}
			if (MainActivity.instance != null) {
				MainActivity.pauseButton.setVisibility(View.GONE);
				MainActivity.playButton.setVisibility(View.VISIBLE);
			}
		} else if (intent.getAction().equals("com.dorsalia.audioeditor.previous")) {
			try {
				PlaybackController.playPrevious(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.dorsalia.audioeditor.openapp")) {
			try {
				// ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade before the player
				// screen opens. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not
				// an activity.
				context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				Intent playerIntent = new Intent(context, AudioPlayerActivity.class);
				playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(playerIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
