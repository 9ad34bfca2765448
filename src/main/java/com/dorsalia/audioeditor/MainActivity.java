/*
 * Runs the home screen: each button either sets ListActivity.mode and opens the song list, or
 * opens another screen directly, while a mini-player bar drives the playback service over the
 * files the editors saved. The bar's state is recomputed on every resume from MediaUtils' editor
 * songs and the shared PlayerState. Static helpers serve other screens: initialize keeps one
 * application context and sets up ads, fileExists checks output names in a save folder, and
 * getTempImagePath gives the cover scratch file.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import app.promo.PromoManager;
import com.dorsalia.audioeditor.gallery.Gallery_activity;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.control.PlaybackController;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.playback.Song;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.swipetab.SwapMainActivity;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The home screen: one entry per job and the mini-player bar of the saved files.
 */
public class MainActivity extends Activity {

    /**
     * Set once from the first caller's application context and never cleared, so it outlives any
     * one screen.
     */
    public static Context context;
    public static MainActivity instance;
    /**
     * Static, so they hold the views of the latest home screen created; onDestroy clears only
     * instance, not these.
     */
    public static View playButton, pauseButton;
    /**
     * The mini-player bar.
     */
    public static View playerLayout;
    /**
     * What shows instead of the bar when there is nothing to play.
     */
    public static View emptyLayout;

    TextView playerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        initialize(this);
        playerLayout = findViewById(R.id.main_player_bar);
        emptyLayout = findViewById(R.id.main_empty_view);
        playButton = findViewById(R.id.main_play_button);
        pauseButton = findViewById(R.id.main_pause_button);
        playerTitle = (TextView) findViewById(R.id.main_player_title);

        findViewById(R.id.main_video_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Gallery_activity.class));
            }
        });
        findViewById(R.id.main_trim_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList("trim");
            }
        });
        findViewById(R.id.main_merge_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MergeActivity.class));
            }
        });
        findViewById(R.id.main_mix_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList("mix");
            }
        });
        findViewById(R.id.main_tag_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList("metadata");
            }
        });
        findViewById(R.id.main_convert_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList("convert");
            }
        });
        findViewById(R.id.main_myfiles_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SwapMainActivity.class));
            }
        });
        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AudioPlayerActivity.class));
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons swap at once, without waiting for the service to report the pause.
                PlaybackController.pause(MainActivity.this);
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the song list in the given mode (ListActivity.mode).
     */
    void openList(String mode) {
        // mode is a static field that ListActivity reads on every resume and tap, so it must be
        // set before the screen starts.
        ListActivity.mode = mode;
        startActivity(new Intent(this, ListActivity.class));
    }

    /**
     * Resumes the player, or starts it on the saved files when it is not running.
     */
    void play() {
        // No player object yet: a fresh queue is built from the saved files, starting unpaused at
        // the first one on the primary list, before the service starts.
        if (SongService.player == null) {
            PlayerState.playlist = MediaUtils.loadEditorSongs(this);
            PlayerState.currentIndex = 0;
            PlayerState.isPaused = false;
            PlayerState.useSecondaryList = false;
            Intent intent = new Intent(this, SongService.class);
            // On Android 8.0 and later the service must be started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            // With a player present, playback resumes on the current queue.
            PlaybackController.play(this);
        }
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * The bar shows while there are saved files to play, the empty view otherwise.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, since a job may have saved files meanwhile.
        ArrayList<Song> songs = MediaUtils.loadEditorSongs(this);
        playerLayout.setVisibility(songs.isEmpty() ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
        if (!songs.isEmpty()) {
            // Playing means a player exists and the shared state is not paused; the button shown
            // is the opposite action.
            boolean playing = SongService.player != null && !PlayerState.isPaused;
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
            // An empty shared playlist falls back to the saved files; the index is clamped to the
            // last entry, so index 5 over 3 songs shows the third.
            ArrayList<Song> queue = PlayerState.playlist.isEmpty() ? songs : PlayerState.currentList();
            playerTitle.setText(queue.get(Math.min(PlayerState.currentIndex, queue.size() - 1)).getDisplayName());
        }
        PromoManager.showInappOrRatingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Set-up that screens opened without the home screen call too.
     */
    public static void initialize(Context ctx) {
        if (context == null) {
            // The application context is kept instead of the activity, and only the first call
            // sets it; AdManager.initialize runs on every call.
            context = ctx.getApplicationContext();
        }
        AdManager.initialize(ctx);
    }

    /**
     * True when AudioEditorCutter/folder holds a file of that name, whatever its extension.
     */
    public static boolean fileExists(String folder, String name) {
        // listFiles gives null when the folder does not exist or cannot be read, which counts as
        // no match.
        File[] files = new File(Environment.getExternalStorageDirectory(), "AudioEditorCutter/" + folder).listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                // The name is compared with the part before the last dot: "song" matches
                // "song.mp3" and "song.wav", "a.b.mp3" gives "a.b", and a file with no dot is
                // compared whole.
                if ((dot < 0 ? fileName : fileName.substring(0, dot)).equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Where the tag editor keeps the picked cover picture; deleted after every job.
     */
    public static String getTempImagePath() {
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioEditorCutter/.Temp");
        // The folder is created on each call; the file itself is not.
        folder.mkdirs();
        return new File(folder, "cover_image").getAbsolutePath();
    }
}
