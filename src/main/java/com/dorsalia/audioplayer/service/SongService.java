/*
 * A foreground service that owns the one static MediaPlayer and keeps the playback notification
 * and lock-screen controls current. onCreate makes the player and sets up the completion and
 * phone-call listeners. onStartCommand loads the playlist if it is empty, sets up remote control,
 * plays PlayerState.currentIndex, posts the notification and installs two handlers into
 * PlayerState: playerHandler plays the current entry and serviceHandler handles "play" or "pause"
 * messages. The notification's buttons send broadcasts that NotificationBroadcast turns back into
 * PlaybackController calls. The service, the receiver and the screens share state through
 * PlayerState's static fields and the static player and instance.
 */
package com.dorsalia.audioplayer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.adapter.SongListAdapter;
import com.dorsalia.audioplayer.control.PlaybackController;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.playback.Song;
import com.dorsalia.audioplayer.receiver.NotificationBroadcast;
import com.videotomp3.converter.mp3converter.R;

import java.io.IOException;
import java.util.Timer;

public class SongService extends Service implements OnAudioFocusChangeListener {
	/**
	 * Static so that NotificationBroadcast and seekTo can reach it. It is created in onCreate,
	 * then released and set to null in onDestroy; code that uses it checks for null first.
	 */
	public static MediaPlayer player;
	/**
	 * Set once in onCreate; it decides whether setupRemoteControl runs and whether remoteClient
	 * gets playback states.
	 */
	public static boolean remoteControlEnabled;
	/**
	 * When false, no bigContentView is attached or updated in updateNotification.
	 */
	private static boolean bigNotificationEnabled;
	public static SongService instance;
	AudioManager audioManager;
	NotificationBroadcast notificationReceiver;

	private ComponentName mediaButtonComponent;
	public RemoteControlClient remoteClient;

	/**
	 * Every startForeground call uses this same id, so each update replaces the single
	 * notification instead of adding one.
	 */
	int notificationId = 1111;

	/**
	 * Written by updateRemoteMetadata. updateNotification uses a local variable of the same name
	 * instead.
	 */
	Bitmap albumArt = null;

	/**
	 * position is a percentage of the track. For example, 25 on a 200000 ms track gives 25 *
	 * 200000 / 100 = 50000 ms; multiplying first keeps integer division from dropping to 0. Any
	 * exception from the player is swallowed.
	 */
	public static void seekTo(int position) {
		try {
			if (player != null)
				player.seekTo(position * player.getDuration() / 100);
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters the previous receiver first, so repeated onStartCommand calls don't stack
	 * registrations. It then registers the six notification actions and sets up the media-button
	 * receiver and RemoteControlClient.
	 */
	@SuppressLint("NewApi")
	private void setupRemoteControl() {
		try {
			// On the first call nothing is registered yet, so the exception that
			// unregisterReceiver throws is ignored.
			unregisterReceiver(notificationReceiver);
		} catch (Exception e) {
		}
		notificationReceiver = new NotificationBroadcast();
		// Only on Android O and later are the six notification actions registered here, on one
		// receiver instance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(notificationReceiver, new IntentFilter("com.dorsalia.audioeditor.openapp"));
			registerReceiver(notificationReceiver, new IntentFilter("com.dorsalia.audioeditor.previous"));
			registerReceiver(notificationReceiver, new IntentFilter("com.dorsalia.audioeditor.delete"));
			registerReceiver(notificationReceiver, new IntentFilter("com.dorsalia.audioeditor.pause"));
			registerReceiver(notificationReceiver, new IntentFilter("com.dorsalia.audioeditor.play"));
			registerReceiver(notificationReceiver, new IntentFilter("com.dorsalia.audioeditor.next"));

		}
		mediaButtonComponent = new ComponentName(getApplicationContext(), new NotificationBroadcast().getReceiverName());

		try {
			// The RemoteControlClient is made and registered once for each service instance; later
			// calls only set its transport flags again.
			if (remoteClient == null) {
				audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mediaButtonComponent);
				PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

				remoteClient = new RemoteControlClient(mediaPendingIntent);
				audioManager.registerRemoteControlClient(remoteClient);
			}

			// These flags tell the system which media keys the remote control accepts. The
			// receiver treats pause, play, play/pause and stop as a toggle.
			remoteClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set only when a ringing call pauses active playback, so that the return to idle resumes only
	 * music this listener paused.
	 */
	public boolean pausedByCall = false;
	PhoneStateListener callStateListener;

	/**
	 * Reads only PlayerState.playlist, whatever useSecondaryList holds, and does nothing when the
	 * list is empty or the index is negative. The notification is updated before playback starts,
	 * and the open screens refresh afterwards.
	 */
	public void playCurrentSong() {
		if (PlayerState.playlist.size() > 0 && PlayerState.currentIndex >= 0) {
			Song mediaItem = PlayerState.playlist.get(PlayerState.currentIndex);
			String path = mediaItem.getPath();
			updateNotification();
			try {
				startPlayback(path, mediaItem);

				if (AudioPlayerActivity.instance != null) {
					AudioPlayerActivity.refreshPlayer();
				}
				if (AudioplayerList.activeInstance != null) {
					AudioplayerList.updateNowPlaying();
					AudioplayerList.updatePlayPauseVisibility();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		instance = this;
		player = new MediaPlayer();
		// The AudioManager is needed before setupRemoteControl and updateRemoteMetadata use it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		bigNotificationEnabled = MediaUtils.isJellyBeanOrLater();
		remoteControlEnabled = MediaUtils.isIceCreamSandwichOrLater();

		@SuppressWarnings("unused")
		Timer timer = new Timer();

		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// check for repeat is ON or OFF
				if (mp.isLooping()) {
				} else {
					// For example, with five songs index 3 is below 4, so playNext runs; index 4
					// goes to the end-of-list branch.
					if (PlayerState.currentIndex < (PlayerState.currentList().size() - 1)) {
						try {
							PlaybackController.playNext(getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// last song: restart the list or pause, depending on the repeat mode
						try {
							// repeatMode picks the end-of-list behaviour. With 2 the index is
							// set to -1 before playNext, and 0 pauses. With 1, startPlayback has
							// set looping, and any other value leaves playback stopped at the end.
							if (PlayerState.repeatMode == 2) {
								PlayerState.currentIndex = -1;
								PlaybackController.playNext(getApplicationContext());
							} else if (PlayerState.repeatMode == 0) {
								PlaybackController.pause(getApplicationContext());
							}
						} catch (Exception e) {
						}

					}
				}
			}

		});

		// Ringing pauses the player only if it is playing, and idle resumes only after such a
		// pause. Other states, such as off-hook, change nothing here.
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// pause your Player
					if (player != null)
						try {
							if (player.isPlaying()) {
								pausedByCall = true;
								PlaybackController.pause(getApplicationContext());
							}
						} catch (Exception e) {
						}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// Resume your Player
					if (pausedByCall) {
						pausedByCall = false;
						PlaybackController.play(getApplicationContext());
					}
				}
				// This listener is registered in the next statement and removed with LISTEN_NONE
				// in onDestroy.
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		super.onCreate();
	}

	/**
	 * Releases in order: the notification receiver, then the call listener, then the player. The
	 * player is stopped, released and set to null so static users see null. Last come the remote
	 * client and audio focus.
	 */
	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(notificationReceiver);
		} catch (Exception e) {
		}

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (remoteClient != null)
			audioManager.unregisterRemoteControlClient(remoteClient);
		audioManager.abandonAudioFocus(this);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// If the shared playlist is empty, the editor's songs are loaded into it. If it is
			// still empty, or the index is out of range, get throws and the outer catch skips the
			// rest, handlers included.
			if (PlayerState.playlist.size() <= 0)
				PlayerState.playlist = MediaUtils.loadEditorSongs(getApplicationContext());
			Song mediaItem = PlayerState.playlist.get(PlayerState.currentIndex);
			if (remoteControlEnabled) {
				setupRemoteControl();
			}
			// Remote control is set up before startPlayback, because startPlayback uses
			// remoteClient when remoteControlEnabled is true.
			startPlayback(mediaItem.getPath(), mediaItem);

			updateNotification();


			// The message content is ignored; the handler plays whatever entry currentIndex picks
			// in the list chosen by useSecondaryList. If the lookup fails, mediaItem stays null
			// and getPath throws, so playback and the screen refresh are skipped together.
			PlayerState.playerHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message message) {
					Song mediaItem = null;
					if (PlayerState.useSecondaryList) {
						try {
							mediaItem = PlayerState.allSongs.get(PlayerState.currentIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							mediaItem = PlayerState.playlist.get(PlayerState.currentIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						String currentSongPath = mediaItem.getPath();
						updateNotification();
						startPlayback(currentSongPath, mediaItem);

						if (AudioplayerList.activeInstance != null) {
							AudioplayerList.refreshPlayerState();
						}

						if (AudioPlayerActivity.instance != null) {
							AudioPlayerActivity.refreshPlayer();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Records the path now playing in SongListAdapter, then redraws the list so
					// the adapter can mark that row.
					try {
						if (AudioplayerList.songAdapter != null) {
							if (PlayerState.useSecondaryList) {
								SongListAdapter.currentPath = PlayerState.allSongs.get(PlayerState.currentIndex).getPath();
							} else {
								SongListAdapter.currentPath = PlayerState.playlist.get(PlayerState.currentIndex).getPath();
							}
							AudioplayerList.songAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});

			// message.obj must be a String. "play" and "pause" match ignoring case; any other
			// string changes nothing but still refreshes the notification and the screens. With no
			// player, it returns without doing anything.
			PlayerState.serviceHandler = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message message) {
					String action = (String) message.obj;
					if (player == null)
						return false;

					if (action.equalsIgnoreCase("play")) {
						// isPaused is set before the player changes. The notification update below
						// and NotificationBroadcast's toggle both read it.
						PlayerState.isPaused = false;
						if (remoteControlEnabled)
							remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
						player.start();
					} else if (action.equalsIgnoreCase("Pause")) {
						PlayerState.isPaused = true;
						if (remoteControlEnabled)
							remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
						player.pause();
					}

					try {
						updateNotification();

						if (AudioplayerList.activeInstance != null) {
							AudioplayerList.updatePlayPauseVisibility();
						}

						if (AudioPlayerActivity.instance != null)
							AudioPlayerActivity.updatePlayPauseVisibility();
					} catch (Exception e) {
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// START_STICKY asks the system to re-create the service if it is killed while started.
		return START_STICKY;
	}

	/**
	 * Returns the same channel id on every Android version; on O and later it also creates the
	 * channel. Creating a channel again with an existing id does not make a duplicate, so calling
	 * this on every notification update is harmless. Low importance keeps updates silent, and
	 * public visibility shows the controls on the lock screen.
	 */
	private static String createNotificationChannel(Service context) {
		String channelId = "MUSIC_PLAYER";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				CharSequence channelName = "MUSIC PLAYER";
				String channelDescription = "MUSIC PLAYER";
				int channelImportance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
				notificationChannel.setDescription(channelDescription);
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
		return channelId;
	}

	/**
	 * Both branches build the same custom notification; they differ only in which list supplies
	 * the entry. The secondary branch passes the entry's album id and path to the artwork lookup,
	 * while the primary branch passes album id 0 and only the path. If the index is past the list,
	 * the name stays empty.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void updateNotification() {
		String path = "";
		String songName = "";
		if (PlayerState.useSecondaryList) {
			if (PlayerState.allSongs.size() > PlayerState.currentIndex) {
				songName = PlayerState.allSongs.get(PlayerState.currentIndex).getDisplayName();

				path = PlayerState.allSongs.get(PlayerState.currentIndex).getTitle();
			}

			Notification noti;
			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
			RemoteViews remoteViewsBig = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);


			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), createNotificationChannel(this));
			mBuilder.setSmallIcon(R.drawable.ic_music);
			mBuilder.setContentTitle(songName);
			// Assigning contentView after build() replaces the builder's standard layout with the
			// custom RemoteViews. The builder's title then serves only as a fallback, for example
			// in accessibility text.
			noti = mBuilder.build();

			attachPendingIntents(remoteViews);
			attachPendingIntents(remoteViewsBig);


			noti.contentView = remoteViews;
			if (bigNotificationEnabled)
				noti.bigContentView = remoteViewsBig;
			long id;
			if (PlayerState.useSecondaryList) {
				id = PlayerState.allSongs.get(PlayerState.currentIndex).getAlbumId();
				path = PlayerState.allSongs.get(PlayerState.currentIndex).getPath();
			} else {
				id = PlayerState.playlist.get(PlayerState.currentIndex).getAlbumId();
				path = PlayerState.playlist.get(PlayerState.currentIndex).getPath();
			}

			Bitmap albumArt = MediaUtils.loadCurrentArtwork(getApplicationContext(), id, path);
			if (albumArt != null) {
				noti.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
				if (bigNotificationEnabled)
					noti.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
			} else {
				noti.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.list_song);
				if (bigNotificationEnabled)
					noti.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.list_song);
			}
			// Only one of play and pause is visible, and its click broadcast matches the next
			// action; for example, when paused the play button shows and sends the play action.
			if (PlayerState.isPaused) {
				noti.contentView.setViewVisibility(R.id.btnPause, View.GONE);
				noti.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
				if (bigNotificationEnabled) {
					noti.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
					noti.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
				}
			} else {
				noti.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
				noti.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
				if (bigNotificationEnabled) {
					noti.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
					noti.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
				}
			}

			noti.contentView.setTextViewText(R.id.textSongName, songName);
			noti.contentView.setTextViewText(R.id.textAlbumName, "");
			if (bigNotificationEnabled) {
				noti.bigContentView.setTextViewText(R.id.textSongName, songName);
				noti.bigContentView.setTextViewText(R.id.textAlbumName, "");
			}

			// The ongoing flag stops the user from swiping the notification away. startForeground
			// with the fixed id posts it and keeps the service in the foreground.
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(notificationId, noti);

		} else {
			if (PlayerState.playlist.size() > PlayerState.currentIndex) {
				songName = PlayerState.playlist.get(PlayerState.currentIndex).getDisplayName();

				path = PlayerState.playlist.get(PlayerState.currentIndex).getPath();

				PlayerState.playlist.get(PlayerState.currentIndex).getTitle();
			}

			Notification noti;
			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
			RemoteViews remoteViewsBig = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);


			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), createNotificationChannel(this));
			mBuilder.setSmallIcon(R.drawable.ic_music);
			mBuilder.setContentTitle(songName);
			noti = mBuilder.build();

			attachPendingIntents(remoteViews);
			attachPendingIntents(remoteViewsBig);


			noti.contentView = remoteViews;
			if (bigNotificationEnabled)
				noti.bigContentView = remoteViewsBig;
			Long id = 0L;

			// Album id 0 is passed here, so on this branch any artwork comes from the path.
			Bitmap albumArt = MediaUtils.loadCurrentArtwork(getApplicationContext(), id, path);

			if (albumArt != null) {
				noti.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
				if (bigNotificationEnabled)
					noti.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
			} else {
				noti.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.list_song);
				if (bigNotificationEnabled)
					noti.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.list_song);
			}

			if (PlayerState.isPaused) {
				noti.contentView.setViewVisibility(R.id.btnPause, View.GONE);
				noti.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
				if (bigNotificationEnabled) {
					noti.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
					noti.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
				}
			} else {
				noti.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
				noti.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
				if (bigNotificationEnabled) {
					noti.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
					noti.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
				}
			}

			noti.contentView.setTextViewText(R.id.textSongName, songName);
			noti.contentView.setTextViewText(R.id.textAlbumName, "");

			if (bigNotificationEnabled) {
				noti.bigContentView.setTextViewText(R.id.textSongName, songName);
				noti.bigContentView.setTextViewText(R.id.textAlbumName, "");
			}

			noti.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(notificationId, noti);

		}

	}

	/**
	 * Every action string here matches one registered in setupRemoteControl and one branch in
	 * NotificationBroadcast. All six use request code 0, yet they stay separate PendingIntents
	 * because their actions differ. FLAG_UPDATE_CURRENT reuses a matching existing one.
	 */
	public void attachPendingIntents(RemoteViews rv) {

		Intent intent_openapp = new Intent("com.dorsalia.audioeditor.openapp");
		Intent intent_previous = new Intent("com.dorsalia.audioeditor.previous");
		Intent intent_delete = new Intent("com.dorsalia.audioeditor.delete");
		Intent intent_pause = new Intent("com.dorsalia.audioeditor.pause");
		Intent intent_next = new Intent("com.dorsalia.audioeditor.next");
		Intent intent_play = new Intent("com.dorsalia.audioeditor.play");

		rv.setOnClickPendingIntent(R.id.imageViewAlbumArt, PendingIntent.getBroadcast(getApplicationContext(), 0, intent_openapp, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, intent_previous, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(getApplicationContext(), 0, intent_delete, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, intent_next, PendingIntent.FLAG_UPDATE_CURRENT));
		rv.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, intent_play, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * reset, then setDataSource, then prepare, then start is the order MediaPlayer's states
	 * require; without reset a second setDataSource on a used player would fail. prepare blocks
	 * until the file is ready. Only IOException is caught here; other exceptions reach the
	 * callers, which catch Exception.
	 */
	@SuppressLint("NewApi")
	public void startPlayback(String path, Song mediaItem) {
		try {
			if (remoteControlEnabled) {
				updateRemoteMetadata(mediaItem);
				remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			}
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
			// repeatMode 1 loops the current track, which also keeps onCompletion from firing.
			if (PlayerState.repeatMode == 1)
				player.setLooping(true);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Focus changes arrive here but are ignored, so losing audio focus does not pause playback.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
	}

	@SuppressLint("NewApi")
	private void updateRemoteMetadata(Song currentSong) {
		if (remoteClient != null) {
			// Passing true clears the old metadata, so no field from the previous track remains.
			MetadataEditor editor = remoteClient.editMetadata(true);
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentSong.getTitle());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getDisplayName());

			// Falls back to the bundled list_song drawable when no artwork is found, so the lock
			// screen always shows an image.
			albumArt = MediaUtils.loadCurrentArtwork(getApplicationContext(), currentSong.getAlbumId(), currentSong.getPath());
			if (albumArt == null) {
				albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.list_song);
			}
			editor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
			editor.apply();

			// Audio focus is requested here, so it is asked for only when a remote client exists.
			audioManager.requestAudioFocus(SongService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}
}
