/*
 * Runs the player screen for the song at PlayerState.currentIndex and wires its controls to
 * PlaybackController, SongService and RingtoneHelper. onCreate binds views into mostly static
 * fields and installs the listeners. It then reloads the song list when needed and builds an
 * album-art pager over PlayerState.allSongs or PlayerState.playlist, chosen by useSecondaryList.
 * refreshPlayer, updateNowPlayingInfo and updatePlayPauseVisibility are static methods that read
 * shared PlayerState through those static views, so they take effect only after bindViews, and
 * their catch blocks swallow failures. onResume starts a once-a-second progress loop on handler,
 * and onPause removes it.
 */
package com.dorsalia.audioplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.audioplayer.adapter.AlbumArtPagerAdapter;
import com.dorsalia.audioplayer.control.PlaybackController;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.service.SongService;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.Collections;

public class AudioPlayerActivity extends Activity {
    /**
     * Set in onCreate and cleared in onDestroy. updateNowPlayingInfo reads resources through it
     * and the shuffle listener hands it to the pager adapter, so while it is null the tint step
     * throws and the exception is caught.
     */
    public static AudioPlayerActivity instance;

    private ImageView previousButton;
    /**
     * The play, pause, repeat and shuffle buttons are static so the static refresh methods can
     * reach them without an activity reference; bindViews assigns them.
     */
    static ImageView pauseButton;
    private ImageView nextButton;
    static ImageView playButton;
    public static Button repeatButton, shuffleButton;

    /**
     * Shows exactly one of the two buttons: play while PlayerState.isPaused is set, pause
     * otherwise. Before bindViews the views are null, and the resulting exception is ignored.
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

    /**
     * Refresh all dynamic elements of the screen
     */
    public static void refreshPlayer() {
        updateNowPlayingInfo();
        updatePlayPauseVisibility();
    }

    private ImageView backButton;
    private Button listButton;
    private Button moreButton;
    /**
     * Both title views are static so updateNowPlayingInfo can set them; it writes the same title
     * to each.
     */
    static TextView nowPlayingTitle;
    static TextView nowPlayingLabel;
    private Button shareButton;
    /**
     * Created in bindViews on the main thread. updateProgress reposts its runnable here, and
     * onPause clears it.
     */
    Handler handler;

    /**
     * Must run after setContentView, because every lookup searches the inflated audio_player
     * layout. The static fields it fills are shared with the static refresh methods.
     */
    private void bindViews() {
        previousButton = (ImageView) findViewById(R.id.btnPrevious);
        pauseButton = (ImageView) findViewById(R.id.btnPause);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        playButton = (ImageView) findViewById(R.id.btnPlay);
        repeatButton = (Button) findViewById(R.id.repeatBtn);
        shuffleButton = (Button) findViewById(R.id.shuffleBtn);
        backButton = (ImageView) findViewById(R.id.Back);
        listButton = (Button) findViewById(R.id.listbtn);
        moreButton = (Button) findViewById(R.id.listbtn1);
        nowPlayingTitle = (TextView) findViewById(R.id.textNowPlaying);
        nowPlayingLabel = (TextView) findViewById(R.id.nowPlaying);
        seekBar = (SeekBar) findViewById(R.id.progressBar);
        bufferDurationText = (TextView) findViewById(R.id.textBufferDuration);
        durationText = (TextView) findViewById(R.id.textDuration);
        shareButton = (Button) findViewById(R.id.share_player);


        handler = new Handler();

        // Only releasing the thumb acts, so dragging moves the bar without seeking until the
        // finger lifts.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value passed is the bar's progress, the same scale on which updateProgress
                // writes a percentage of duration; exceptions are ignored.
                try {
                    // seek playback to the chosen progress
                    SongService.seekTo(seekBar.getProgress());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Called from onCreate before the pager is built, so the adapter receives the reloaded list
     * and a clamped index. An exception leaves PlayerState as far as the steps got.
     */
    private void prepareSongList() {
        try {
            // Reloads and reshuffles when allSongs is empty or its size differs from playlist's,
            // for example 4 against 5. Equal non-zero sizes keep the existing order.
            if (PlayerState.allSongs.size() <= 0 || PlayerState.allSongs.size() != PlayerState.playlist.size()) {
                PlayerState.allSongs = MediaUtils.loadEditorSongs(getApplicationContext());
                Collections.shuffle(PlayerState.allSongs);
            }


            // Resets an index that has run past the end of playlist: for example, index 5 with 5
            // songs becomes 0. The check uses playlist even when allSongs is the list shown.
            if (PlayerState.playlist.size() <= PlayerState.currentIndex) {
                PlayerState.currentIndex = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Relies on bindViews having filled every button field; a null view here would make onCreate
     * throw.
     */
    private void setClickListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String path;
                    // Reads from the list the pager shows, picked by useSecondaryList, so the
                    // shared file matches the visible song.
                    if (PlayerState.useSecondaryList) {
                        path = PlayerState.allSongs.get(PlayerState.currentIndex).getPath();
                    } else {
                        path = PlayerState.playlist.get(PlayerState.currentIndex).getPath();
                    }
                    File source = new File(path);
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(AudioPlayerActivity.this,
                                "com.dorsalia.audioeditor.provider", source);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(source);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_to_text)));
                } catch (Exception e) {
                }

            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The toast follows the skip and warns when playlist holds one song or none.
                    PlaybackController.playPrevious(getApplicationContext());


                    if (PlayerState.playlist.size() <= 1)
                        Toast.makeText(AudioPlayerActivity.this, R.string.one_song_in_list, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Pause and play only delegate to PlaybackController with the application context;
        // exceptions are printed rather than shown to the user.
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

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    PlaybackController.play(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks cycle repeatMode 0→1→2→0. At 1 the player loops the current song, and
                // the icon changes only if a player exists. At 2 looping is cleared and the list
                // icon shows. The click after 2 reaches 3, which resets to 0.
                PlayerState.repeatMode += 1;
                if (PlayerState.repeatMode == 1) {
                    if (SongService.player != null) {
                        SongService.player.setLooping(true);

                        repeatButton.setBackgroundResource(R.drawable.repeat_one);
                    }
                } else if (PlayerState.repeatMode == 2) {
                    if (SongService.player != null) {
                        if (SongService.player.isLooping()) {
                            SongService.player.setLooping(false);
                        }
                    }
                    repeatButton.setBackgroundResource(R.drawable.reapeat_list);
                } else {
                    PlayerState.repeatMode = 0;
                    repeatButton.setBackgroundResource(R.drawable.repeat_off);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each toggle switches the pager between allSongs and playlist and moves
                // currentIndex to the same song's position in the new list.
                PlayerState.isInitialized = false;
                // Turning shuffle on reshuffles allSongs every time, tints the button, and
                // rebuilds the pager before locating the song.
                if (!PlayerState.useSecondaryList) {
                    PlayerState.useSecondaryList = true;
                    Collections.shuffle(PlayerState.allSongs);
                    shuffleButton.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));
                    pagerAdapter = new AlbumArtPagerAdapter(instance ,PlayerState.allSongs);
                    viewPager.setAdapter(pagerAdapter);

                    try {
                        // The path is read from playlist while currentIndex still points into it.
                        // For example, path P at playlist[2] and allSongs[7] moves the index to 7.
                        // If no path matches, the index is left unchanged.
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
                    // Shows the remapped song in the newly set adapter.
                    viewPager.setCurrentItem(PlayerState.currentIndex);
                } else {
                    // Turning shuffle off restores playlist order and maps the index back by path
                    // in the same way, without reshuffling.
                    PlayerState.useSecondaryList = false;
                    shuffleButton.setBackgroundTintList(getResources().getColorStateList(R.color.playback_indicator));
                    pagerAdapter = new AlbumArtPagerAdapter(instance, PlayerState.playlist);
                    viewPager.setAdapter(pagerAdapter);
                    try {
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
                    viewPager.setCurrentItem(PlayerState.currentIndex);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // As with previous, the toast follows the skip when playlist holds at most one
                    // song.
                    PlaybackController.playNext(getApplicationContext());
                    if (PlayerState.playlist.size() <= 1)
                        Toast.makeText(AudioPlayerActivity.this, R.string.one_song_in_list, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through this button pauses a playing player first, as onBackPressed
                // does, so audio stops when the screen closes.
                if (SongService.player != null) {
                    try {
                        if (SongService.player.isPlaying()) {
                            PlaybackController.pause(getApplicationContext());
                        }
                    } catch (Exception e) {
                    }
                }
                finish();
            }
        });
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AudioPlayerActivity.this, AudioplayerList.class));
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built from R.menu.main on each click. The listener is attached
                // after show and handles three item IDs.
                PopupMenu mypopupMenu = new PopupMenu(AudioPlayerActivity.this, moreButton);
                MenuInflater menuInflater = mypopupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.main, mypopupMenu.getMenu());
                mypopupMenu.show();
                mypopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Opens the contacts picker with request code 22, which onActivityResult
                        // matches to assign the song then current.
                        if (item.getItemId() == R.id.assigncontact)
                            try {
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, 22);
                            } catch (Exception e) {
                            }
                        else if (item.getItemId() == R.id.setasringtone) {
                            // A title-less dialog offers three targets. Each option dismisses the
                            // dialog, passes the current song's path and a type code to
                            // RingtoneHelper.setAsTone, and shows a toast only when that call
                            // returns true.
                            final Dialog dialog = new Dialog(AudioPlayerActivity.this, R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.useas_dialog);
                            LinearLayout useasRingtone = (LinearLayout) dialog.findViewById(R.id.useas_ringtone);
                            LinearLayout useasNotification = (LinearLayout) dialog.findViewById(R.id.useas_notification);
                            LinearLayout useasAlarmtone = (LinearLayout) dialog.findViewById(R.id.useas_alarmtone);
                            useasAlarmtone.setOnClickListener(new View.OnClickListener() {
                                @Override

                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The type codes passed to setAsTone match the toasts they
                                    // show: 1 alarm, 3 ringtone, 2 notification.
                                    String path = PlayerState.currentList().get(PlayerState.currentIndex).getPath();
                                    if (RingtoneHelper.setAsTone(path, 1, AudioPlayerActivity.this)) {
                                        Toast.makeText(AudioPlayerActivity.this, R.string.alarmtone_set_text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            useasRingtone.setOnClickListener(new View.OnClickListener() {
                                @Override

                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                        String path = PlayerState.currentList().get(PlayerState.currentIndex).getPath();
                                        if (RingtoneHelper.setAsTone(path, 3, AudioPlayerActivity.this)) {
                                            Toast.makeText(AudioPlayerActivity.this, R.string.ringtone_set_text, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            useasNotification.setOnClickListener(new View.OnClickListener() {
                                @Override

                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                        String path = PlayerState.currentList().get(PlayerState.currentIndex).getPath();
                                        if (RingtoneHelper.setAsTone(path, 2, AudioPlayerActivity.this)) {
                                            Toast.makeText(AudioPlayerActivity.this, R.string.notification_tone_set_text, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialog.show();

                        } else if (item.getItemId() == R.id.share) {
                            // Repeats the share button's logic: the same list choice, FileProvider
                            // handling and chooser.
                            try {
                                String path;
                                if (PlayerState.useSecondaryList) {
                                    path = PlayerState.allSongs.get(PlayerState.currentIndex).getPath();
                                } else {
                                    path = PlayerState.playlist.get(PlayerState.currentIndex).getPath();
                                }
                                File source = new File(path);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(AudioPlayerActivity.this,
                                            "com.dorsalia.audioeditor.provider", source);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } else {
                                    uri = Uri.fromFile(source);
                                }
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(intent, getString(R.string.share_to_text)));
                            } catch (Exception e) {
                            }
                        }

                        // Returns true for every item, including IDs that no branch matches.
                        return true;
                    }
                });
            }
        });

    }


    /**
     * Playback progress bar
     */
    SeekBar seekBar;

    /**
     * Update display to indicate what song is playing currently
     */
    static void updateNowPlayingInfo() {
        // Sets the title from the list chosen by useSecondaryList, then restores the repeat icon
        // and shuffle tint from PlayerState so a newly created screen matches the stored modes. An
        // exception, such as an index past the list, is printed and skips every step after it.
        try {
            String title;
            if (PlayerState.useSecondaryList) {
                title = PlayerState.allSongs.get(PlayerState.currentIndex).getDisplayName();
            } else {
                title = PlayerState.playlist.get(PlayerState.currentIndex).getDisplayName();
            }

            nowPlayingTitle.setText(title);
            nowPlayingLabel.setText(title);
            // The icons follow the repeat listener's mapping: 1 shows repeat-one, 2 shows
            // repeat-list, and any other value shows off.
            if (PlayerState.repeatMode == 1) {
                repeatButton.setBackgroundResource(R.drawable.repeat_one);
            } else if (PlayerState.repeatMode == 2) {
                repeatButton.setBackgroundResource(R.drawable.reapeat_list);
            } else {
                repeatButton.setBackgroundResource(R.drawable.repeat_off);
            }
            if (PlayerState.useSecondaryList) {
                shuffleButton.setBackgroundTintList(instance.getResources().getColorStateList(R.color.colorPrimary));
            } else {
                shuffleButton.setBackgroundTintList(instance.getResources().getColorStateList(R.color.playback_indicator));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the contact picker assigns the song playing to the
        // chosen contact.
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                try {

                    String path = PlayerState.currentList().get(PlayerState.currentIndex).getPath();
                    // data.getData() is the picked contact's URI, and null data makes this line
                    // throw, which is caught and printed. The toast appears only when
                    // assignToContact returns true.
                    if (RingtoneHelper.assignToContact(path, this, data.getData())) {
                        Toast.makeText(this, R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Pauses a playing player before the default back handling finishes the activity;
        // exceptions from the player check are ignored.
        if (SongService.player != null) {
            try {
                if (SongService.player.isPlaying()) {
                    PlaybackController.pause(getApplicationContext());
                }
            } catch (Exception e) {
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);
        // Set before bindViews and the listeners, because updateNowPlayingInfo and the shuffle
        // listener reach resources and the adapter through instance.
        instance = this;

        bindViews();
        setClickListeners();

        // Runs before the pager is built so the adapter receives the reloaded list and a clamped
        // index.
        prepareSongList();

        viewPager = (EnchantedViewPager) findViewById(R.id.homepage_card_view_pager);
        // The adapter is built over the list chosen by useSecondaryList, the same choice the
        // shuffle listener makes.
        if (PlayerState.useSecondaryList) {
            pagerAdapter = new AlbumArtPagerAdapter(this, PlayerState.allSongs);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter = new AlbumArtPagerAdapter(this, PlayerState.playlist);
            viewPager.setAdapter(pagerAdapter);
        }
        // Without a player, the pager stays on its first page rather than jumping to currentIndex.
        if (SongService.player != null) {
            viewPager.setCurrentItem(PlayerState.currentIndex);
        }

    }

    /**
     * The pager and its adapter are static so the shuffle listener can swap the adapter; onCreate
     * replaces both each time the activity is created.
     */
    public static  EnchantedViewPager viewPager;
    public static AlbumArtPagerAdapter pagerAdapter;

    @Override
    public void onDestroy() {

        super.onDestroy();
        // instance is static, so this.instance names the shared field, and clearing it makes later
        // static refreshes skip the tint step through their catch block.
        this.instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending callback on handler, which stops the updateProgress
        // loop until onResume starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    public TextView bufferDurationText;
    public TextView durationText;
    /**
     * Last computed progress percentage, kept in a field between ticks of updateProgress.
     */
    int progressPercent;

    @Override
    public void onResume() {
        super.onResume();
        // The title and mode icons refresh only while SongService runs, but play/pause visibility
        // and the progress loop restart on every resume.
        if (MediaUtils.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
            updateNowPlayingInfo();
        }
        updatePlayPauseVisibility();
        updateProgress();
        nowPlayingTitle.setSelected(true);
    }


    /**
     * Updates the elapsed time, duration and seek bar once, then reposts itself through handler
     * every 1000 ms until onPause removes it.
     */
    public void updateProgress() {

        // Called from onResume on the main thread, so runOnUiThread runs the body at once; later
        // ticks come from handler, which was created on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when there is no player or the duration is zero, which avoids dividing
                // by zero, but the repost below still happens. For example, position 45000 of
                // duration 180000 gives 45000*100/180000 = 25 for the seek bar.
                if (SongService.player != null && SongService.player.getDuration() != 0) {
                    progressPercent = SongService.player.getCurrentPosition() * 100 / SongService.player.getDuration();
                    // Holds position, duration and percent in that order; only the first two are
                    // formatted as text.
                    Integer[] progress = {SongService.player.getCurrentPosition(),
                            SongService.player.getDuration(), progressPercent};
                    bufferDurationText.setText(MediaUtils.formatDuration(progress[0]));
                    durationText.setText(MediaUtils.formatDuration(progress[1]));
                    seekBar.setProgress(progressPercent);
                }
                try {
                    handler.postDelayed(this, 1000);
                } catch (Exception e) {
                }
            }
        });


    }


}
