/*
 * Shows the current playlist as a searchable list with play, pause, next, previous, repeat and
 * shuffle controls, and keeps these controls in step with the shared PlayerState and the
 * SongService player. onCreate records the instance, then setUpActivity finds the views, attaches
 * listeners and copies the playlist into the list adapter, possibly with an ad row at the top.
 * Other screens and the service can call the static refresh methods, which go through the static
 * view fields. Tapping a row maps it back to a playlist index by file path and messages the player
 * handler. A background search task filters the list as the user types, and a one-second handler
 * loop moves the seek bar from onResume until onPause.
 */
package com.dorsalia.audioplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.promo.PromoKeys;
import app.promo.PromoManager;
import com.dorsalia.audioeditor.AdManager;
import com.dorsalia.audioplayer.adapter.AlbumArtPagerAdapter;
import com.dorsalia.audioplayer.adapter.SongListAdapter;
import com.dorsalia.audioplayer.control.PlaybackController;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.playback.Song;
import com.dorsalia.audioplayer.service.SongService;
import com.videotomp3.converter.mp3converter.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The buttons and now-playing text are static so the static refresh methods can reach them. Those
 * methods only work after initViews has run in some instance, and they swallow the exceptions
 * thrown before then.
 */
public class AudioplayerList extends Activity {

	/**
	 * Built in loadSongs and set to null in onDestroy. Row clicks and search results read and
	 * write its songs list.
	 */
	public static SongListAdapter songAdapter;

	static ImageView pauseButton, playButton, nextButton, previousButton;

	public ListView musicListView;

	/**
	 * Copy of PlayerState.playlist taken once in loadSongs. Searches always filter this copy,
	 * never the adapter's list.
	 */
	public ArrayList<Song> allSongs = new ArrayList<Song>();

	/**
	 * Reused by every search: cleared, then refilled with the matches.
	 */
	public ArrayList<Song> searchResults = new ArrayList<Song>();

	/**
	 * Passed to the adapter at load. After the first non-empty search it refers to the
	 * searchResults list itself, so a later empty query clears and refills that shared list.
	 */
	public ArrayList<Song> displayedSongs = new ArrayList<Song>();

	SeekBar progressBar;

	Handler updateHandler;
	/**
	 * Playback position as a whole percent of the duration, written by updateProgress and used as
	 * the seek bar value.
	 */
	int progressPercent;

	TextView bufferDurationText, durationText;

	// For displaying the current playing song
	static TextView nowPlayingText;
	public static Button repeatButton;
	public static Button shuffleButton;

	public int selectedPosition;

	static Song currentSong;

	private Button searchButton;
	public EditText searchEditText;

	public Button backButton;

	/**
	 * Set in onCreate and cleared in onDestroy. The static updateNowPlaying checks it before
	 * touching the repeat and shuffle buttons, and loadSongs passes it to the adapter as its
	 * context.
	 */
	public static AudioplayerList activeInstance;

	/**
	 * Exactly one of the two icons is visible: play while paused, pause otherwise. An exception,
	 * such as null views before any screen was created, is ignored.
	 */
	public static void updatePlayPauseVisibility() {
		try {
			if (PlayerState.isPaused) {

				pauseButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			} else {

				pauseButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	// Refreshes the now playing text and the play pause button visibility
	public static void refreshPlayerState() {
		updateNowPlaying();
		updatePlayPauseVisibility();
	}

	/**
	 * Must run before setListeners and loadSongs, which use the views found here.
	 */
	private void initViews() {

		nowPlayingText = (TextView) findViewById(R.id.textNowPlaying);

		musicListView = (ListView) findViewById(R.id.listViewMusic);

		LinearLayout musicLayout = (LinearLayout) findViewById(R.id.linearLayoutMusicList);

		pauseButton = (ImageView) findViewById(R.id.btnPause);
		playButton = (ImageView) findViewById(R.id.btnPlay);

		progressBar = (SeekBar) findViewById(R.id.progressBar);

		bufferDurationText = (TextView) findViewById(R.id.textBufferDuration);

		durationText = (TextView) findViewById(R.id.textDuration);

		nextButton = (ImageView) findViewById(R.id.btnNext);
		previousButton = (ImageView) findViewById(R.id.btnPrevious);

		repeatButton = (Button) findViewById(R.id.repeatBtn);
		shuffleButton = (Button) findViewById(R.id.shuffleBtn);

		searchEditText = (EditText) findViewById(R.id.player_list_edittext);
		backButton = (Button) findViewById(R.id.back_from_playerlist);

		searchButton = (Button) findViewById(R.id.player_searching_button);

		// Initialize updateHandler
		updateHandler = new Handler();

		// The bar's value is the percent set by updateProgress. Seeking happens only once, when
		// the finger lifts, so dragging does not seek on every step.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				SongService.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		// Hides the back button and shows the search field in its place. The field's watcher does
		// the filtering.
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backButton.setVisibility(View.GONE);
				searchEditText.setVisibility(View.VISIBLE);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchEditText.addTextChangedListener(searchWatcher);
	}

	// Called from onCreate
	private void setUpActivity() {

		// The order matters: listeners need the views from initViews, and loadSongs needs
		// musicListView.
		initViews();
		setListeners();
		nowPlayingText.setSelected(true);
		loadSongs();
	}

	private void loadSongs() {

		try {
			// If PlayerState.playlist is null, the exception skips the rest of the setup, so no
			// adapter is set.
			allSongs.addAll(PlayerState.playlist);
			displayedSongs.addAll(PlayerState.playlist);

			// Set up the adapter for the Listview
			songAdapter = new SongListAdapter(activeInstance, R.layout.player_list_adapter_view, displayedSongs);

			musicListView.setAdapter(songAdapter);

			try {

				// Counters are incremented before the checks below, so this visit counts toward
				// the thresholds.
				PromoManager.incrementFacebookInitAppCount(this, "facebook_PlayerListActivity");
				PromoManager.incrementFacebookAppCounter(this, "facebook_PlayerListActivity");
				PromoManager.incrementFacebookAppCounter(this, "facebook_reload_req_count");

				// An ad is tried only when no purchase flag is stored, a connection exists, both
				// stored counters exceed their fire counters, and this screen's ad flag is true.
				if (!PromoManager.parseBoolean(PromoManager.getStoredValue(this, PromoKeys.purchaseFlag, "InApp")) && PromoManager.isInternetAvailable(this)) {
					if (PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookInitAppCount, "facebook_PlayerListActivity")) > PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookInitFireCount, "facebook_PlayerListActivity"))) {

						if (PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookAppCounter, "facebook_PlayerListActivity")) > PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookFireCounter, "facebook_PlayerListActivity")) && PromoManager.parseBoolean(PromoManager.getStoredValue(this, PromoKeys.facebookPlayerListActivity, "facebook_PlayerListActivity"))) {

							// A null result means no ad is available, and the list stays as
							// loaded.
							Object adObj = AdManager.showNativeAd("SCREEN_2", this);

							if (adObj == null)
								return;

							// Either ad type is inserted at row 0, above the first song.
							if (adObj instanceof AdManager.FacebookAd) {

								songAdapter.insertAd((AdManager.FacebookAd) adObj, 0);
							}

							else if (adObj instanceof AdManager.GoogleAd) {

								songAdapter.insertAd((AdManager.GoogleAd) adObj, 0);
							}

						}

					}

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Set the listeners for all the buttons
	private void setListeners() {

		// Rows may be filtered by search or include an ad, so the row position is not a playlist
		// index. The song's path is looked up in PlayerState.playlist instead. For example, a
		// search leaves 2 rows, and tapping row 1, whose song sits at playlist index 7, sets
		// currentIndex to 7.
		musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

				// Copy the selected song's index in the playlist to currentIndex
				if (PlayerState.useSecondaryList) {
					// If playing the previous shuffled list
					PlayerState.useSecondaryList = false;
					// Tapping a song while shuffled turns shuffle off and rebuilds the album-art
					// pager over the unshuffled playlist, so the index found below matches the
					// pager.
					AudioPlayerActivity.pagerAdapter = new AlbumArtPagerAdapter(AudioPlayerActivity.instance, PlayerState.playlist);
					AudioPlayerActivity.viewPager.setAdapter(AudioPlayerActivity.pagerAdapter);

					try {
						// Tapping an ad row leaves currentIndex unchanged, but the code below
						// still sends the play message.
						if (!songAdapter.songs.get(position).isAd()) {
							String path = songAdapter.songs.get(position).getPath().toString();

							for (int i = 0; i < PlayerState.playlist.size(); i++) {

								if (path.equals(PlayerState.playlist.get(i).getPath().toString())) {
									PlayerState.currentIndex = i;
									SongListAdapter.currentPath = path;
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// When the list is not shuffled
				else {
					try {
						if (!songAdapter.songs.get(position).isAd()) {
							String path = songAdapter.songs.get(position).getPath().toString();
							for (int i = 0; i < PlayerState.playlist.size(); i++) {

								if (path.equals(PlayerState.playlist.get(i).getPath().toString())) {
									SongListAdapter.currentPath = path;
									PlayerState.currentIndex = i;
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The paused flag is cleared before the handler message, so the play/pause icons
				// and the player see the new state.
				selectedPosition = position;
				PlayerState.isPaused = false;

				try {

					// Update the pager with currently played song
					if (AudioPlayerActivity.viewPager != null && AudioPlayerActivity.instance != null)
						AudioPlayerActivity.viewPager.setCurrentItem(PlayerState.currentIndex);

					// Handler to switch the songs
					if (PlayerState.playerHandler != null)
						PlayerState.playerHandler.sendMessage(PlayerState.playerHandler.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				updatePlayPauseVisibility();
			}
		});

		// The one-song notice is shown after play is requested, so it does not stop playback.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					PlaybackController.play(getApplicationContext());

					// Tell the user when the playlist holds at most one song
					if (PlayerState.playlist.size() <= 1)
						Toast.makeText(AudioplayerList.this, R.string.one_song_in_list, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					PlaybackController.pause(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					PlaybackController.playNext(getApplicationContext());

					// Same as play button
					if (PlayerState.playlist.size() <= 1)
						Toast.makeText(AudioplayerList.this, R.string.one_song_in_list, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					PlaybackController.playPrevious(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Repeat Button has different modes, 0 - None 1- Current Song
		// 2 - Current List
		repeatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Cycles 0 to 1 to 2, and the third press goes to 3 and resets to 0. Only mode 1
				// makes the player loop the current song. Mode 2 turns looping off again.
				PlayerState.repeatMode++;

				// Repeat the same song
				if (PlayerState.repeatMode == 1) {

					// With no player yet, the mode still becomes 1, but the icon is not changed
					// until updateNowPlaying runs.
					if (SongService.player != null) {
						SongService.player.setLooping(true);
						repeatButton.setBackgroundResource(R.drawable.repeat_one);
					}
				}
				// Repeat the List
				else if (PlayerState.repeatMode == 2) {
					repeatButton.setBackgroundResource(R.drawable.reapeat_list);

					if (SongService.player != null && SongService.player.isLooping()) {
						// Stop looping the current song
						SongService.player.setLooping(false);
					}
				} else {
					PlayerState.repeatMode = 0;
					repeatButton.setBackgroundResource(R.drawable.repeat_off);
				}

			}
		});

		// Toggles between the ordered PlayerState.playlist and the shuffled PlayerState.allSongs.
		// Each time it rebuilds the pager for the chosen list and converts currentIndex by path so
		// the same song stays current.
		shuffleButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PlayerState.isInitialized = false;
				if (PlayerState.useSecondaryList == false) {

					// To choose the shuffled list
					PlayerState.useSecondaryList = true;

					// Shuffles in place, so each time shuffle is turned on the order is new.
					Collections.shuffle(PlayerState.allSongs);

					shuffleButton.setBackgroundResource(R.drawable.player_shuffle_on);

					AudioPlayerActivity.pagerAdapter = new AlbumArtPagerAdapter(AudioPlayerActivity.instance, PlayerState.allSongs);

					AudioPlayerActivity.viewPager.setAdapter(AudioPlayerActivity.pagerAdapter);

					try {
						// Remaps the index into the shuffled list. For example, a song at playlist
						// index 2 that lands at allSongs index 5 sets currentIndex to 5. If the
						// lookup throws, the old index is kept.
						String path = PlayerState.playlist.get(PlayerState.currentIndex).getPath().toString();
						for (int i = 0; i < PlayerState.allSongs.size(); i++) {

							if (path.equals(PlayerState.allSongs.get(i).getPath().toString())) {
								PlayerState.currentIndex = i;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					AudioPlayerActivity.viewPager.setCurrentItem(PlayerState.currentIndex);

				} else {
					// Play the unshuffled list

					PlayerState.useSecondaryList = false;

					AudioPlayerActivity.pagerAdapter = new AlbumArtPagerAdapter(AudioPlayerActivity.instance, PlayerState.playlist);

					AudioPlayerActivity.viewPager.setAdapter(AudioPlayerActivity.pagerAdapter);

					// Turning shuffle off changes only the tint. Turning it on swaps the
					// background drawable instead.
					shuffleButton.setBackgroundTintList(getResources().getColorStateList(R.color.playback_indicator));

					try {
						// The reverse mapping reads the song at currentIndex in the shuffled list
						// and finds its path in the ordered playlist.
						String path = PlayerState.allSongs.get(PlayerState.currentIndex).getPath().toString();
						for (int i = 0; i < PlayerState.playlist.size(); i++) {

							if (path.equals(PlayerState.playlist.get(i).getPath().toString())) {
								PlayerState.currentIndex = i;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					AudioPlayerActivity.viewPager.setCurrentItem(PlayerState.currentIndex);
					AudioPlayerActivity.viewPager.setCurrentItem(PlayerState.currentIndex);
				}
			}
		});

	}

	// Shows the current song's name and the repeat and shuffle states
	public static void updateNowPlaying() {

		// The current song comes from the list that useSecondaryList selects. An out-of-range
		// index throws, and the whole update is skipped silently, including the title text.
		try {
			if (PlayerState.useSecondaryList)
				currentSong = PlayerState.allSongs.get(PlayerState.currentIndex);
			else
				currentSong = PlayerState.playlist.get(PlayerState.currentIndex);

			// If repeatSong mode is on
			if (PlayerState.repeatMode == 1) {
				// Button updates need a live instance. Without one, only the title text is set,
				// using the static view kept from an earlier instance.
				if (activeInstance != null)
					repeatButton.setBackgroundResource(R.drawable.repeat_one);
			}

			// If repeatAll mode is on
			else if (PlayerState.repeatMode == 2) {

				if (activeInstance != null)
					repeatButton.setBackgroundResource(R.drawable.reapeat_list);
			}

			// dont repeat
			else {
				if (activeInstance != null)
					repeatButton.setBackgroundResource(R.drawable.repeat_off);
			}

			// If useSecondaryList is true the shuffled list is in use
			if (PlayerState.useSecondaryList) {
				if (activeInstance != null)
					shuffleButton.setBackgroundTintList(activeInstance.getResources().getColorStateList(R.color.colorPrimary));
			}

			// For the normal list
			else {

				if (activeInstance != null)
					shuffleButton.setBackgroundTintList(activeInstance.getResources().getColorStateList(R.color.playback_indicator));
			}

			// Set last, so any failure in the lines above leaves the old title showing.
			nowPlayingText.setText(currentSong.getDisplayName());

		} catch (Exception e) {

		}
	}

	// Updating the progress of the SeekBar
	public void updateProgress() {
		// Each call starts its own one-second loop on the UI thread. For example, 30000 ms played
		// of 120000 ms gives 30000 × 100 / 120000 = 25 percent. A zero duration throws, so the
		// texts and bar are left unchanged for that tick.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For getting the percent bar to display the value of the song
				if (SongService.player != null) {
					try {

						progressPercent = SongService.player.getCurrentPosition() * 100 / SongService.player.getDuration();
						Integer[] songStats = { SongService.player.getCurrentPosition(), SongService.player.getDuration(), progressPercent };

						// Set the texts to display
						bufferDurationText.setText(MediaUtils.formatDuration(songStats[0]));
						durationText.setText(MediaUtils.formatDuration(songStats[1]));
						progressBar.setProgress(progressPercent);

					} catch (Exception e) {
					}
				}

				// Run again every second, until onPause removes it
				updateHandler.postDelayed(this, 1000);

			}
		});
	}

	/**
	 * searchReady is false while a SearchTask runs, so at most one search starts at a time from
	 * the watcher.
	 */
	public Handler searchHandler = new Handler();
	public boolean searchReady = true;

	// Keeps the songs whose name, title or artist starts with the query
	private class SearchTask extends AsyncTask<String, String, String> {

		private String query = "";

		/**
		 * Creating the task starts it at once, so callers need only construct it.
		 */
		public SearchTask(String search) {
			query = search;
			this.execute();
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(String... params) {
			try {
				// A non-empty query rebuilds searchResults from allSongs and skips ad entries. For
				// example, "be" matches a song whose artist starts with "Be".
				if (query.toString().length() > 0) {

					String searchWord = query.toString();

					searchResults.clear();
					for (int i = 0; i < allSongs.size(); i++) {

						Song song = allSongs.get(i);

						if (song.isAd())
							continue;

						try {
							// Case-insensitive prefix match. A text shorter than the query does not
							// match.
							if (song.getDisplayName().regionMatches(true, 0, searchWord, 0, searchWord.length()) || song.getTitle().regionMatches(true, 0, searchWord, 0, searchWord.length()) || song.getArtist().regionMatches(true, 0, searchWord, 0, searchWord.length()))

								searchResults.add(song);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// From here on, displayedSongs and searchResults are the same list object.
					displayedSongs = searchResults;
				}

				else {

					try {
						// After a search, this clears that shared list before refilling it with
						// every song from allSongs.
						displayedSongs.clear();

						displayedSongs.addAll(allSongs);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				System.gc();
			} catch (Exception e) {
			}
			return "";

		}

		@Override
		public void onProgressUpdate(String... progress) {
		}

		/**
		 * The adapter's own list is replaced with the displayed songs before the list view is told
		 * to redraw.
		 */
		@Override
		public void onPostExecute(String result) {

			try {
				songAdapter.songs.clear();

				songAdapter.songs.addAll(displayedSongs);

				songAdapter.notifyDataSetChanged();

				// Lets the next text change start a new search, and searches text typed meanwhile.
				searchReady = true;
				// Text typed while the task ran is searched now. For example, a search for "ab"
				// finishes after the user typed "abc", so a new task runs for "abc".
				if (!searchQuery.equals(query)) {
					searchReady = false;
					new SearchTask(searchQuery);
				}
			} catch (Exception e) {
			}
		}
	}

	public String searchQuery = "";
	/**
	 * Records every change in searchQuery, but starts a search only when none is running.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			searchQuery = s.toString();

			// Only one search runs at a time. Text typed while a search runs is stored in
			// searchQuery and searched when that search ends.
			if (searchReady) {
				// searchReady is cleared inside the posted runnable, not here, so two quick edits
				// before it runs can both post a search.
				searchHandler.post(new Runnable() {

					@Override
					public void run() {

						searchReady = false;

						new SearchTask(searchQuery);
					}
				});
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_song_list);
		// Set before setUpActivity, because loadSongs passes activeInstance to the adapter.
		activeInstance = AudioplayerList.this;

		try {
			// The result is ignored, and any exception is swallowed, so a promo failure does not
			// stop the screen from loading.
			PromoManager.scheduleFinishPromo(this, 126, false, "pl_Activity");

		} catch (Exception e) {
		}

		setUpActivity();
	}

	@Override
	public void onDestroy() {
		// Clears the static references, so static callers stop updating this screen's buttons.
		songAdapter = null;
		activeInstance = null;
		PromoManager.onUnusedEvent("ondestroy", AudioplayerList.this);
		super.onDestroy();
	}

	/**
	 * Ads are reloaded when the stored reload flag is true and the app counter has reached its
	 * fire counter (greater or equal, unlike the strict checks in loadSongs). The counter then
	 * restarts from its reset value.
	 */
	@Override
	public void onBackPressed() {
		PromoManager.scheduleFinishPromo(this, 314, false, "back_plActivity");

		if (!PromoManager.parseBoolean(PromoManager.getStoredValue(this, PromoKeys.purchaseFlag, "InApp")) && PromoManager.isInternetAvailable(this)) {

			if (PromoManager.parseBoolean(PromoManager.getStoredValue(this, PromoKeys.facebookReloadReqCount, "facebook_reload_req_count"))) {
				if (PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookAppCounter, "facebook_reload_req_count")) >= PromoManager.parseInt(PromoManager.getStoredValue(this, PromoKeys.facebookFireCounter, "facebook_reload_req_count"))) {
					AdManager.reloadAds(this);
					PromoManager.resetFacebookAppCounter(this, "facebook_reload_req_count");
				}
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {

		PromoManager.onUnusedEvent("onpause", AudioplayerList.this);
		// Removes every pending progress tick, stopping every loop that updateProgress started.
		updateHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		try {
			// The title is refreshed only when the song service is running. The play/pause icons
			// are always refreshed, and the progress loop restarts.
			if (MediaUtils.isServiceRunning(SongService.class.getName(), getApplicationContext()))
				AudioplayerList.updateNowPlaying();

			AudioplayerList.updatePlayPauseVisibility();
			updateProgress();
			PromoManager.onUnusedEvent("onresume", AudioplayerList.this);
		} catch (Exception e) {
		}
	}

}
