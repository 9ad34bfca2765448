/*
 * An audio trimming screen. It loads the file named by the song_path extra on two background
 * threads, one preparing a MediaPlayer for playback and one decoding a waveform with
 * SoundFileLoader. The user then sets start and end markers over a WaveformView by dragging, key
 * moves, taps, mark buttons or typed times. Marker and scroll positions are kept in waveform
 * pixels (startPos, endPos, viewOffset, targetOffset, mostly clamped to 0..maxPosition), and the
 * WaveformView converts them to milliseconds or seconds only when playing, displaying or saving.
 * The input handlers change those fields and then call updateDisplay, which eases the scroll,
 * follows the playhead, refreshes the static millisecond strings and places both markers, while a
 * self-reposting timer rewrites the time labels every 500 ms. Trim, cut, copy and paste hand the
 * current start and end milliseconds and the audio path to background services through Intent
 * extras, sharing state with other screens through static fields.
 */
package com.dorsalia.wave2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.SoundFileLoader;
import app.promo.PromoManager;
import com.dorsalia.audioeditor.AlbumArtCache;
import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.MyTracker;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.audioeditor.TypeSpinnerAdapter;
import com.dorsalia.audioplayer.control.PlaybackController;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.ffmpeg.AudioCopyProcess;
import com.dorsalia.ffmpeg.AudioCutBroadcastRecever;
import com.dorsalia.ffmpeg.AudioCutProcess;
import com.dorsalia.ffmpeg.AudioPasteProcess;
import com.dorsalia.ffmpeg.servicestart;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for both marker views and the waveform view, so their touch, key and draw
 * events arrive through the callback methods below; the constructor builds the click and text
 * listeners before onCreate, because initViews registers them on the views.
 */
public class RingdroidEditActivity extends Activity implements WaveformMarker.MarkerListener, WaveformView.WaveformListener {
    /**
     * When set, the next onActivityResult that is not a successful request 33 moves the type
     * spinner back to its first entry and clears this flag.
     */
    public static boolean typeSpinnerPending;
    /**
     * Assigned in onCreate; the copy, cut and paste starters use it as the context of the shared
     * ProgressDialog they store in RingtoneHelper.
     */
    public static RingdroidEditActivity currentInstance;
    /**
     * Holds the spinner text when the save dialog's OK is pressed; the overwrite path replaces it
     * with an entry of RingtoneHelper.typeNames chosen by the stored spinner position.
     */
    public static String selectedType;
    /**
     * Selection bounds as decimal strings of whole milliseconds; updateDisplay rewrites them from
     * the marker pixels on each pass, the trim button rewrites them from the label text, and every
     * service Intent sends them as extras.
     */
    static String startTimeMillis;
    static String endTimeMillis;
    /**
     * True while arrow-key moves are shifting a marker; onWaveformDraw then skips the
     * scroll-easing redraw, and marker focus or key-up clears it again.
     */
    private boolean isMarkerDragging;
    /**
     * Result of the last checkFreeSpace call; read immediately after that call to decide whether
     * the trim service is started.
     */
    public boolean hasSpaceAvailable;
    String audioPath;
    Button cancelButton;
    EditText filenameEdit;
    Button mergeOkButton;
    /**
     * Set only when a ringing call paused playing audio, so the return to the idle call state
     * restarts the player once and clears it.
     */
    public boolean resumeAfterCall = false;
    public Spinner typeSpinner;
    public File audioFile;
    /**
     * Pixel position last written to the start label; -1 makes the timer rewrite the label on its
     * next tick even if startPos has not changed.
     */
    public int lastStartTextPos;
    public Handler handler;
    public int lastEndTextPos;
    /**
     * Largest pixel position of the waveform at the current zoom; it stays 0 until a decoded file
     * is attached, which makes clampPosition pin every position to 0.
     */
    public int maxPosition;
    /**
     * Scroll position that updateDisplay eases viewOffset toward a step at a time; setOffset keeps
     * it between 0 and maxPosition minus half the view width.
     */
    public int targetOffset;
    /**
     * Playback window in milliseconds set by playFromPosition; rewind and fast-forward clamp their
     * seeks to it, and updateDisplay stops playback once the position reaches playEndPos.
     */
    public int playStartPos;
    public int playEndPos;
    /**
     * Selection markers in waveform pixels at the current zoom, so they must be re-read from the
     * waveform after zooming.
     */
    public int startPos;
    public int endPos;
    /**
     * Always moved toward targetOffset by updateDisplay, except during a finger drag, when
     * onWaveformDrag sets it directly.
     */
    private int viewOffset; // pixels to left of visible part of wav form
    public ProgressDialog loadingDialog;
    /**
     * Cleared when the loading dialog is cancelled; each progress report returns it to
     * SoundFileLoader, and the decoding thread finishes the activity instead of showing the
     * waveform when it is false.
     */
    public boolean isLoading;
    public long lastProgressTime;
    public boolean isPlaying;
    public MediaPlayer mediaPlayer;
    /**
     * Milliseconds added to the player position before it is turned into pixels, and subtracted
     * again when a tap seeks the player.
     */
    public int playbackOffset;
    public WaveformView waveform;
    public Runnable timerRunnable;
    /**
     * Written by the decoding thread and read on the main thread after onSoundFileLoaded has been
     * posted through handler.
     */
    public SoundFileLoader soundFile;
    public TextView startText;
    public TextView endText;
    /**
     * Mirror whether each marker's alpha is 255 or 0, so updateDisplay changes alpha only when a
     * marker crosses the left edge of the view.
     */
    public boolean isStartMarkerVisible;
    public boolean isEndMarkerVisible;
    private ImageView resetButtonImage;
    /**
     * Default output name with a timestamp; the save dialog replaces it with the typed name before
     * the trim service starts.
     */
    String songName = "AudioTrim" + System.currentTimeMillis();
    private TextWatcher textWatcher;
    public WaveformMarker startMarker;
    public WaveformMarker endMarker;
    /**
     * True from a waveform or marker touch until its release; while set, setOffset ignores new
     * targets and updateDisplay neither eases nor flings.
     */
    private boolean isTouchDragging;
    /**
     * Scroll offset and finger x at touch-down; drags are measured from these rather than
     * accumulated move by move.
     */
    private int offsetAtDragStart;
    private float touchStartX;
    /**
     * Pixel offsets used to place the marker images, computed from dp values and screen density in
     * initViews.
     */
    private int startMarkerOffset, endMarkerOffset, startMarkerTopMargin, endMarkerBottomMargin;
    public TextView durationText;
    /**
     * Time of the last waveform touch-down; a release within 300 ms of it counts as a tap rather
     * than a drag.
     */
    private long touchDownTime;
    private String songPath, fileTitle, titleSuffix;
    public TextView infoText;
    private TextView trimTitleText;
    public boolean isPrefEnabled;
    private float density;
    /**
     * Marker positions when a marker touch began; onMarkerDrag adds the finger's total travel to
     * these.
     */
    private int startPosAtDragStart;
    private int endPosAtDragStart;
    /**
     * Scroll velocity consumed by updateDisplay; every touch and every load resets it to 0.
     */
    private int flingVelocity;
    /**
     * Measured width of the waveform view, refreshed on each waveform draw; half of it is used to
     * center a marker or the playhead.
     */
    private int waveformWidth;
    /**
     * Display height, used to place toasts halfway down the screen.
     */
    public int screenHeight;
    /**
     * Seconds last shown on the two labels; the timer subtracts them for the duration text.
     */
    public double endSecs = 0.0;
    public double startSecs = 0.0;
    /**
     * Keeps a pixel position inside 0..maxPosition; with maxPosition 800, -5 gives 0, 900 gives
     * 800 and 300 is unchanged.
     */
    private int clampPosition(int position) {
        return (position < 0) ? 0 :
                (position > maxPosition) ? maxPosition : position;
    }
    private ImageButton playButton;
    private ImageButton rewButton;
    private ImageButton ffwdButton;
    /**
     * Switches the play icon and its content description; when this editor starts playing while
     * the song service player is playing, it pauses that player and swaps the main screen's play
     * and pause buttons so the song service is not heard along with the editor.
     */
    private void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.trim_pause);
            playButton.setContentDescription("stop");
            if (SongService.player != null && SongService.player.isPlaying()){
                PlaybackController.pause(RingdroidEditActivity.this);
                if(MainActivity.playerLayout!=null&&SongService.player!=null) {
                    MainActivity.pauseButton.setVisibility(View.GONE);
                    MainActivity.playButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            playButton.setImageResource(R.drawable.trim_play);
            playButton.setContentDescription("play");
        }
    }
    /**
     * Starts two threads on audioFile, one preparing a MediaPlayer and one decoding through
     * SoundFileLoader while a cancellable horizontal ProgressDialog shows progress; both post
     * their UI work through handler, so handler must exist before this is called.
     */
    private void loadSoundFile() {
        audioFile = new File(songPath);
        String mExtension = getExtension(songPath);
        // The window title is the file's metadata title, with a non-empty titleSuffix appended
        // after a dash; failures while setting it are only logged.
        SongMetadata songMetadata = new SongMetadata(this, songPath);
        fileTitle = songMetadata.title;
        try {
            String filename = fileTitle;
            if (titleSuffix != null && titleSuffix.length() > 0)
                filename += " - " + titleSuffix;
            setTitle(filename);
        } catch (Exception e) { e.printStackTrace();}
        long loadingLastUpdateTime = System.currentTimeMillis();
        // lastProgressTime is the time of the last progress update, so the dialog changes at
        // most once every 100 ms.
        long loadingUpdateInterval = 100;
        lastProgressTime = System.currentTimeMillis();
        isLoading = true;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setTitle(R.string.progress_dialog_loading);
        // Cancelling only clears isLoading; the decoding thread sees that through the next
        // progress report and, after the load returns, finishes the activity.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isLoading = false;
                    }
                });
        loadingDialog.show();
        // Called from the decoding thread; the dialog is set to fraction times its maximum, e.g.
        // 0.42 of a maximum of 100 shows 42, and skipped when under 100 ms have passed since the
        // last update.
        final SoundFileLoader.ProgressListener listener = new SoundFileLoader.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                long now = System.currentTimeMillis();
                if (now - lastProgressTime > loadingUpdateInterval) {
                    loadingDialog.setProgress((int) (loadingDialog.getMax() * fractionComplete));
                    lastProgressTime = now;
                }
                return isLoading;
            }
        };
        // Prepares playback on its own thread; mediaPlayer stays null until prepare returns, and
        // while it is null playFromPosition does nothing.
        Thread mLoadSoundFileThread = new Thread() {
            @Override
            public void run() {
                // Reads the preference flag on this thread from the activity's private
                // preferences.
                isPrefEnabled = PrefsHelper.isEnabled(getPreferences(Context.MODE_PRIVATE));
                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    // Assigned only after prepare succeeds, so the field never holds an unprepared
                    // player.
                    mediaPlayer = player;
                } catch (final IOException e) {
                    // The read error is shown through handler because dialogs must be created on
                    // the main thread; its button finishes the activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showReadError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    });
                }
            }
        };
        mLoadSoundFileThread.start();
        // Decodes the waveform; success posts onSoundFileLoaded to the main thread, and every
        // failure path dismisses the loading dialog and posts an error that closes the screen.
        Thread loadSoundFile = new Thread() {
            @Override
            public void run() {
                try {
                    soundFile = SoundFileLoader.loadSoundFile(audioFile.getAbsolutePath(), listener);
                    // A null result means the loader could not decode this file, so the dialog is
                    // closed and the error shown before returning.
                    if (soundFile == null) {
                        loadingDialog.dismiss();
                        int extensionParts = audioFile.getName().toLowerCase().split("\\.").length;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showReadError("UnsupportedExtension", "", new Exception());
                            }
                        });
                        return;
                    }
                    loadingDialog.dismiss();
                    // A false isLoading here means the user cancelled during decoding, so the
                    // screen closes instead of showing the waveform.
                    if (isLoading) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onSoundFileLoaded();
                            }
                        });
                    } else {
                        finish();
                    }
                } catch (final Exception e) {
                    // Nested so a failure while dismissing the dialog or clearing infoText cannot
                    // stop the error dialog from being posted below.
                    try {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        infoText.setText("");
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showReadError("ReadError", getResources().getText(R.string.read_error), e);
                        }
                    });
                }
            }
        };
        loadSoundFile.start();
    }
    private String infoString = "";
    /**
     * Inflates the layout, converts the marker offsets from dp to pixels, registers the listeners
     * built in the constructor and resets positions before calling updateDisplay once; it relies
     * on the constructor having created textWatcher and the click listeners first.
     */
    private void initViews() {
        setContentView(R.layout.editor2);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // At density 2.0 these come to 92, 96, 20 and 20 pixels.
        startMarkerOffset = (int) (46 * density);
        endMarkerOffset = (int) (48 * density);
        startMarkerTopMargin = (int) (10 * density);
        endMarkerBottomMargin = (int) (10 * density);
        startText = findViewById(R.id.starttext);
        // Both labels share one watcher, which tells them apart by checking which label has focus.
        startText.addTextChangedListener(textWatcher);
        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(textWatcher);
        durationText = findViewById(R.id.selected_duration);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(mPlayListener);
        rewButton = findViewById(R.id.rew);
        rewButton.setOnClickListener(mRewindListener);
        ffwdButton = findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(mFfwdListener);
        TextView markStartButton = findViewById(R.id.mark_start);
        markStartButton.setOnClickListener(mMarkStartListener);
        TextView markEndButton = findViewById(R.id.mark_end);
        markEndButton.setOnClickListener(mMarkEndListener);
        // isPlaying is false at this point, so this only sets the play icon.
        updatePlayButton();
        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);
        infoText = findViewById(R.id.info);
        infoText.setText(infoString);
        trimTitleText = findViewById(R.id.trim_selected_title);
        resetButtonImage = findViewById(R.id.reset_trimtime);
        // Reset before any file is attached; the -1 values make the timer write both labels on its
        // first tick.
        maxPosition = 0;
        lastStartTextPos = -1;
        lastEndTextPos = -1;
        // Attaches a decoded file only if one already exists; on the call from onCreate soundFile
        // has just been set to null, so onSoundFileLoaded attaches it later instead.
        if (soundFile != null && !waveform.hasSoundFile()) {
            waveform.setSoundFile(soundFile);
            waveform.applyDensity(density);
            maxPosition = waveform.maxPos();
        }
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255);
        // Markers are made focusable so rewind and fast-forward can move focus to them and key
        // moves reach them.
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        isStartMarkerVisible = true;
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        isEndMarkerVisible = true;
        updateDisplay();
    }
    /**
     * Builds the label timer, the button listeners and the text watcher; none of them touch views
     * until called, so creating them before the layout exists is fine.
     */
    public RingdroidEditActivity() {
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Updating label points: if needed
                if (startPos != lastStartTextPos) {
                    // While a label has focus the user may be editing it, so it is left untouched
                    // and lastStartTextPos is kept, which retries on the next tick.
                    if (!startText.hasFocus()) {
                        // The label briefly takes plain seconds such as 12.35, which are parsed
                        // back, replaced by the typed time if startOverridden is set, and shown as
                        // HH:MM:SS:mmm, so 12.35 becomes 00:00:12:350; textWatcher ignores these
                        // changes because the label has no focus.
                        startText.setText(formatPosition(startPos));
                        lastStartTextPos = startPos;
                        startSecs = 0;
                        try {
                            // formatPosition rounds to hundredths, so without an override the
                            // label shows milliseconds in steps of ten.
                            startSecs = Double.parseDouble(formatPosition(lastStartTextPos));
                        } catch (Exception e) {
                            startSecs = 0;
                        }
                        if (startOverridden) {
                            startSecs = startTimeSeconds;
                        }
                        startText.setText(formatMillis((long) (startSecs * 1000)));
                    }
                }
                if (endPos != lastEndTextPos) {
                    if (!endText.hasFocus()) {
                        // Same sequence as for the start label, using endOverridden and
                        // endTimeSeconds.
                        endText.setText(formatPosition(endPos));
                        lastEndTextPos = endPos;
                        endSecs = 0;
                        try {
                            endSecs = Double.parseDouble(formatPosition(lastEndTextPos));
                        } catch (Exception e) {
                            e.printStackTrace();
                            endSecs = 0;
                        }
                        if (endOverridden) {
                            endSecs = endTimeSeconds;
                        }
                        endText.setText(formatMillis((long) (endSecs * 1000)));
                    }
                }
                // Duration comes from the seconds last shown, e.g. start 12.35 and end 27.5 give
                // 15150 ms, written as 00:00:15:150.
                durationText.setText(getString(R.string.trim_duration_text) + " - " + formatMillis((long) ((endSecs * 1000) - (startSecs * 1000))));
                // Reposts itself, so one post from onCreate keeps it running until onDestroy
                // removes it.
                handler.postDelayed(timerRunnable, 500);
            }
        };
        // Play button toggles: playFromPosition stops when already playing, otherwise it plays
        // from the start marker.
        mPlayListener = new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                    playFromPosition(startPos);
            }
        };
        // While playing, seeks back five seconds but not before playStartPos, e.g. at 7200 ms with
        // a window starting at 4000 it seeks to 4000; when stopped it focuses the start marker and
        // centers the view on it.
        mRewindListener = new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                if (isPlaying) {
                    int newPos = mediaPlayer.getCurrentPosition() - 5000;
                    if (newPos < playStartPos){
                        newPos = playStartPos;
                    }
                    mediaPlayer.seekTo(newPos);
                } else {
                    startMarker.requestFocus();
                    markerFocus(startMarker);
                }
            }
        };
        // While playing, seeks forward five seconds but not past playEndPos, e.g. at 9000 ms with
        // a window ending at 12000 it seeks to 12000; when stopped it focuses the end marker.
        mFfwdListener = new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                if (isPlaying) {
                    int newPos = 5000 + mediaPlayer.getCurrentPosition();
                    if (newPos > playEndPos){
                        newPos = playEndPos;
                    }
                    mediaPlayer.seekTo(newPos);
                } else {
                    endMarker.requestFocus();
                    markerFocus(endMarker);
                }
            }
        };
        // Works only during playback: moves the start marker to the playhead pixel and drops a
        // typed start time so the label follows the marker again.
        mMarkStartListener = new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                if (isPlaying) {
                    startPos = waveform.millisecsToPixels(
                            mediaPlayer.getCurrentPosition() + playbackOffset);
                    startOverridden = false;
                    updateDisplay();
                }
            }
        };
        // Works only during playback: moves the end marker to the playhead, drops a typed end time
        // and then stops playing.
        mMarkEndListener = new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
                if (isPlaying) {
                    endPos = waveform.millisecsToPixels(
                            mediaPlayer.getCurrentPosition() + playbackOffset);
                    endOverridden = false;
                    updateDisplay();
                    stopPlayback();
                }
            }
        };
        // Applies text typed into a focused label as plain seconds, e.g. 3.5 moves that marker to
        // the pixel for 3.5 s; text that does not parse as a number, such as the HH:MM:SS:mmm
        // form, throws NumberFormatException and is ignored.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check separates user edits from the timer's own setText calls, which
                // happen only while the label has no focus.
                if (startText.hasFocus()) {
                    try {
                        startPos = waveform.secondsToPixels(
                                Double.parseDouble(startText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                }
                if (endText.hasFocus()) {
                    try {
                        endPos = waveform.secondsToPixels(
                                Double.parseDouble(endText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                }
            }
        };


    }
    /**
     * Exact times typed in the pickers. They are shown only while the matching override flag is
     * set, and any marker drag, key move or mark button clears those flags.
     */
    public double endTimeSeconds = 0;
    public double startTimeSeconds = 0;
    public boolean startOverridden = false;
    public boolean endOverridden = false;

    /**
     * Centers the view on the end marker: setOffset clamps the target and updateDisplay starts the
     * easing scroll.
     */
    private void scrollToEndMarker() {
        scrollToOffset(endPos - waveformWidth / 2);
    }
    /**
     * Only sets the target; the view scrolls there over later updateDisplay passes.
     */
    private void setEndMarkerOffset() {
        setOffset(endPos - waveformWidth / 2);
    }
    private void scrollToStartMarker() {
        scrollToOffset(startPos - waveformWidth / 2);
    }
    private void setStartMarkerOffset() {
        setOffset(startPos - waveformWidth / 2);
    }

    /**
     * Start of a waveform touch: records finger x, scroll and time so onWaveformDrag and
     * onWaveformTouchEnd can work relative to them, and stops any fling in progress.
     */
    @Override
    public void onScrubStart(float x) {
        isTouchDragging = true;
        touchStartX = x;
        offsetAtDragStart = viewOffset;
        flingVelocity = 0;
        touchDownTime = System.currentTimeMillis();
    }
    /**
     * updateDisplay ends with waveform.invalidate, so redrawing from here while easing toward
     * targetOffset, playing or flinging forms the animation loop; once viewOffset reaches the
     * target and nothing plays or flings, the loop stops.
     */
    @Override
    public void onWaveformDraw() {
        waveformWidth = waveform.getMeasuredWidth();
        // Easing is skipped while arrow keys are moving a marker, so the view does not chase each
        // step.
        if ((targetOffset != viewOffset) && !isMarkerDragging)
            updateDisplay();
        else if (isPlaying) {
            updateDisplay();
        } else if (flingVelocity != 0) {
            updateDisplay();
        }
    }
    /**
     * Sets the target so the focused marker will be centered, then redraws 200 ms later to start
     * the easing; exceptions from that delayed redraw are discarded.
     */
    @Override
    public void markerFocus(WaveformMarker markerView) {
        isMarkerDragging = false;
        if (markerView == startMarker) {
            setStartMarkerOffset();
        } else {
            setEndMarkerOffset();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    updateDisplay();
                } catch (Exception e) {
                }
            }
        }, 200);
    }
    @Override
    public void onMarkerDraw() {
    }
    /**
     * Releasing a key ends the key-move state so onWaveformDraw resumes easing, then redraws.
     */
    @Override
    public void onMarkerKeyUp() {
        isMarkerDragging = false;
        updateDisplay();
    }
    /**
     * Besides the base handling, any result other than a successful request 33 resets the type
     * spinner while typeSpinnerPending is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (requestCode == 33 && resultCode == RESULT_OK) {
            dataIntent.getData();
        } else if (typeSpinnerPending) {
            typeSpinnerPending = false;
            typeSpinner.setSelection(0);
        }
    }
    /**
     * Schedules the promo manager's finish event with this activity's back tag before the normal
     * back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        PromoManager.scheduleFinishPromo(this, 316, false, "back_waveActivity");
        super.onBackPressed();
    }
    /**
     * Reads the intent, builds the views, wires the time pickers, zoom buttons and save dialog,
     * starts the label timer and the file load, and listens for call state changes; with the
     * privacy extra set it returns right after super, leaving handler null, which onDestroy
     * checks.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mediaPlayer = null;
        isPlaying = false;
        // Resets the shared type index so a save starts from the first type.
        ListActivity.selectedTypeIndex = 0;
        Intent intent = getIntent();
        boolean privacy = intent.getBooleanExtra("privacy", false);
        if(privacy)return;
        boolean getContentIntent = intent.getBooleanExtra("was_get_content_intent", false);
        songPath = intent.getStringExtra("song_path");
        // audioPath is the path that every service Intent from this screen carries.
        audioPath = songPath;
        soundFile = null;
        isMarkerDragging = false;
        // Must be created before initViews and loadSoundFile, which post to it.
        handler = new Handler();
        initViews();
        // Four type names in this order; the spinner position indexes this list and is stored in
        // ListActivity.selectedTypeIndex.
        typeOptions.add(getString(R.string.music_text));
        typeOptions.add(getString(R.string.defoult_ringtone_text));
        typeOptions.add(getString(R.string.defoult_alarm_text));
        typeOptions.add(getString(R.string.defoult_notifcation_text));
        MyTracker tracker = (MyTracker) getApplication();
        tracker.getTracker(MyTracker.TrackerId.APP_TRACKER);
        // The skip flag is consumed here: it suppresses one scheduling and is cleared either way.
        if (!RingtoneHelper.skipWavePromo) {
            PromoManager.scheduleFinishPromo(RingdroidEditActivity.this, 112, false, "wave_Activity");
        }
        RingtoneHelper.skipWavePromo = false;
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The reset icon stops playback, zeroes the broadcast receiver's count and opens the cut,
        // copy, paste and reset menu.
        resetButtonImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                stopPlayback();
                AudioCutBroadcastRecever.receiveCount = 0;
                showCutCopyPasteDialog();
            }
        });
        // Title comes from the selected song if there is one, otherwise from the file path.
        AlbumArtCache albumArtCache = ListActivity.selectedSong;
        if (albumArtCache != null) {
            trimTitleText.setText(albumArtCache.getTitle());
        } else {
            try {
                // Uses the last path segment and drops four trailing characters when it is longer
                // than five, e.g. /music/song.mp3 gives song; any exception leaves the title as
                // inflated.
                String[] files = audioPath.split("/");
                String name = files[files.length - 1];
                if (name.length() > 5) {
                    name = name.substring(0, name.length() - 4);
                }
                trimTitleText.setText(name);
            } catch (Exception e) {
            }
        }
        // Opens a picker prefilled from the label's HH:MM:SS:mmm text, each field limited by a
        // TimeRangeFilter to 0–23, 0–59, 0–59 or 0–999.
        startText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog timerDialog = new Dialog(RingdroidEditActivity.this, R.style.CustomStyle);
                timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                timerDialog.setContentView(R.layout.timepicker);
                String times[] = startText.getText().toString().split(":");
                final EditText hour = (EditText) timerDialog.findViewById(R.id.hour);
                hour.setFilters(new InputFilter[]{new TimeRangeFilter("0", "23")});
                hour.setText(times[0]);
                final EditText min = (EditText) timerDialog.findViewById(R.id.minute);
                min.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                min.setText(times[1]);
                final EditText secs = (EditText) timerDialog.findViewById(R.id.second);
                secs.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                secs.setText(times[2]);
                final EditText milisecs = (EditText) timerDialog.findViewById(R.id.millisecond);
                milisecs.setFilters(new InputFilter[]{new TimeRangeFilter("0", "999")});
                milisecs.setText(times[3]);
                final Button done = (Button) timerDialog.findViewById(R.id.pick_ok);
                final Button cancel = (Button) timerDialog.findViewById(R.id.pick_cancel);
                TextView picker_title = (TextView) timerDialog.findViewById(R.id.picker_title);
                picker_title.setText(R.string.enter_start_time_text);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed time is compared with the file length from maxPosition: a
                        // start equal to or past the length gets a toast and the dialog stays
                        // open; otherwise the start becomes an exact override that the timer keeps
                        // showing.
                        double startTime = parseTimeToMillis(hour.getText().toString(), min.getText().toString(), secs.getText().toString(), milisecs.getText().toString());
                        long duration = 0;
                        try {
                            // formatPosition returns seconds to hundredths, so the length used
                            // here is known only to hundredths of a second, and it stays 0 before
                            // a file is loaded.
                            duration = (long) (Double.parseDouble(formatPosition(maxPosition)) * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (startTime == duration) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_time_equal_s_len, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                            toast.show();
                        } else if (startTime > duration) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_time_larger_s_len, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                            toast.show();
                        } else {
                            double startTimeSec = startTime / (double) 1000;
                            startTimeSeconds = startTimeSec;
                            // startPos is rounded to a pixel, but with the override set the label
                            // keeps the typed milliseconds until a marker move clears it.
                            startOverridden = true;
                            startPos = waveform.secondsToPixels(startTimeSec);
                            startText.setText("" + formatMillis((long) startTime));
                            updateDisplay();
                            timerDialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timerDialog.cancel();
                    }
                });
                timerDialog.show();
            }
        });
        endText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog endTimerDialog = new Dialog(RingdroidEditActivity.this, R.style.CustomStyle);
                endTimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                endTimerDialog.setContentView(R.layout.timepicker);
                String times[] = endText.getText().toString().split(":");
                final EditText hour = endTimerDialog.findViewById(R.id.hour);
                hour.setFilters(new InputFilter[]{new TimeRangeFilter("0", "23")});
                hour.setText(times[0]);
                final EditText min = endTimerDialog.findViewById(R.id.minute);
                min.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                min.setText(times[1]);
                final EditText secs = endTimerDialog.findViewById(R.id.second);
                secs.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                secs.setText(times[2]);
                final EditText milisecs = endTimerDialog.findViewById(R.id.millisecond);
                milisecs.setFilters(new InputFilter[]{new TimeRangeFilter("0", "999")});
                milisecs.setText(times[3]);
                final Button done = endTimerDialog.findViewById(R.id.pick_ok);
                final Button cancel = endTimerDialog.findViewById(R.id.pick_cancel);
                TextView picker_title = endTimerDialog.findViewById(R.id.picker_title);
                picker_title.setText(R.string.enter_end_time_text);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the start picker, but zero is rejected and a time equal to
                        // the file length is accepted; only a time past the length gets the length
                        // toast.
                        double endTime = parseTimeToMillis(hour.getText().toString(), min.getText().toString(), secs.getText().toString(), milisecs.getText().toString());
                        long duration = 0;
                        try {
                            duration = (long) (Double.parseDouble(formatPosition(maxPosition)) * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (endTime == 0) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.end_time_zero, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                            toast.show();
                        } else if (endTime > duration) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.end_time_larger_s_len, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                            toast.show();
                        } else {
                            double endTimeSec = endTime / (double) 1000;
                            endPos = waveform.secondsToPixels(endTimeSec);
                            endTimeSeconds = endTimeSec;
                            endOverridden = true;
                            endText.setText("" + formatMillis((long) endTime));
                            updateDisplay();
                            endTimerDialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endTimerDialog.cancel();
                    }
                });
                endTimerDialog.show();
            }
        });

        // Zoom buttons rescale the waveform; exceptions from zooming in are logged.
        zoomInButton = findViewById(R.id.zoomin);
        zoomOutButton = (Button) findViewById(R.id.zoomout);
        zoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    zoomIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zoomOut();
            }
        });
        // Published before the save and service paths need it as a dialog context.
        currentInstance = this;
        RelativeLayout trimLayout = (RelativeLayout) findViewById(R.id.trim_layout);
        // The trim button validates the selection from the label text and shows the save dialog
        // only for a selection of at least 100 ms inside the file; each failing check gets its own
        // toast.
        trimLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopPlayback();
                // Built and wired before validation; it is shown only at the end when the checks
                // pass.
                final Dialog saveDialog = new Dialog(RingdroidEditActivity.this, R.style.CustomStyle);
                saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                saveDialog.setContentView(R.layout.trim_saveas_dialog);
                mergeOkButton = (Button) saveDialog.findViewById(R.id.merge_ok);
                cancelButton = (Button) saveDialog.findViewById(R.id.merge_cancel);
                filenameEdit = (EditText) saveDialog.findViewById(R.id.merge_filename);

                filenameEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the name field asks the input method to show the keyboard for
                        // it.
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(filenameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                if (ListActivity.selectedSong != null) {
                    // The default name adds a timestamp to the selected song's title, or uses the
                    // timestamp alone.
                    filenameEdit.setText(ListActivity.selectedSong.getTitle() + " " + "AETrim" + System.currentTimeMillis());
                } else {
                    filenameEdit.setText("AETrim" + System.currentTimeMillis());
                }
                typeSpinner = saveDialog.findViewById(R.id.select_type);
                TypeSpinnerAdapter adapter = new TypeSpinnerAdapter(RingdroidEditActivity.this, R.layout.spinner_rows, typeOptions);
                typeSpinner.setAdapter(adapter);
                // On API 23 and above, picking any entry with a nonzero id without write-settings
                // permission asks for it and marks a pending check, which onResume completes.
                typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (id != 0) {
                                if (!Settings.System.canWrite(RingdroidEditActivity.this)) {

                                    int spinnerPosition = (int) id;
                                    RingtoneHelper.requestWriteSettings(spinnerPosition, RingdroidEditActivity.this);
                                    pendingPermissionType = spinnerPosition;
                                    pendingPermissionCheck = true;
                                }
                            }
                        }
                        // Stored as a short index into the type list and into
                        // RingtoneHelper.typeNames.
                        ListActivity.selectedTypeIndex = (short) position;
                        view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                        view.findViewById(R.id.icon).setVisibility(View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                mergeOkButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stores the chosen type text both in this class's static and in the
                        // waveformseekbar editor's ringtoneType.
                        selectedType = com.dorsalia.waveformseekbar.RingdroidEditActivity.ringtoneType = typeSpinner.getSelectedItem().toString();
                        songName = filenameEdit.getText().toString().trim();
                        songName = songName.trim();
                        // The name must be non-empty after trimming and must not start with a dot;
                        // an existing name in the Trimmed folder asks whether to overwrite.
                        if (songName.length() <= 0) {
                            Toast.makeText(RingdroidEditActivity.this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
                        } else if (songName.charAt(0) == '.') {
                            Toast.makeText(RingdroidEditActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                        } else if (MainActivity.fileExists("Trimmed", songName)) {

                            final Dialog overWriteAlert = new Dialog(RingdroidEditActivity.this, R.style.CustomStyle);
                            overWriteAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            overWriteAlert.setContentView(R.layout.alert);
                            Button overWriteCnl = (Button) overWriteAlert.findViewById(R.id.cf_cancel);
                            Button overWriteOk = (Button) overWriteAlert.findViewById(R.id.cf_ok);
                            overWriteOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Free space is checked only on confirmation; with too little,
                                    // checkFreeSpace shows the memory alert and no service starts.
                                    checkFreeSpace();
                                    if (hasSpaceAvailable) {
                                        // The extras read the static time strings at click time;
                                        // any updateDisplay pass since the dialog opened will have
                                        // rewritten them from the marker pixels.
                                        Intent cpintent = new Intent(RingdroidEditActivity.this, servicestart.class);
                                        cpintent.putExtra("startTime", "" + startTimeMillis);
                                        cpintent.putExtra("endTime", "" + endTimeMillis);
                                        cpintent.putExtra("audioUrl", audioPath);
                                        cpintent.putExtra("song_name", songName);
                                        cpintent.putExtra("flag", "trim");
                                        try {
                                            selectedType = null;
                                            // The stored type is the RingtoneHelper.typeNames
                                            // entry at the spinner position.
                                            selectedType = RingtoneHelper.typeNames[ListActivity.selectedTypeIndex];
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                // From API 26 the trim service is started as a
                                                // foreground service.
                                                startForegroundService(cpintent);
                                            } else {
                                                startService(cpintent);
                                            }
                                            overWriteAlert.dismiss();
                                            overWriteAlert.dismiss();
                                            // After the service starts, both the list screen and
                                            // this editor close; an exception here is only logged.
                                            ListActivity.instance.finish();
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            overWriteCnl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    overWriteAlert.dismiss();
                                }
                            });
                            overWriteAlert.show();
                        } else {
                            // Same trim start as the overwrite path, used when no file with that
                            // name exists yet.
                            checkFreeSpace();
                            if (hasSpaceAvailable) {
                                Intent cpintent = new Intent(RingdroidEditActivity.this, servicestart.class);
                                cpintent.putExtra("startTime", "" + startTimeMillis);
                                cpintent.putExtra("endTime", "" + endTimeMillis);
                                cpintent.putExtra("audioUrl", audioPath);
                                cpintent.putExtra("song_name", songName);
                                cpintent.putExtra("flag", "trim");

                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(cpintent);
                                    } else {
                                        startService(cpintent);
                                    }
                                    saveDialog.dismiss();
                                    ListActivity.instance.finish();
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        saveDialog.cancel();
                    }
                });
                // Times are read back from the label text, so a typed override is used exactly as
                // entered, e.g. 00:01:02:500 gives 62500.
                String times[] = startText.getText().toString().split(":");
                startTimeMillis = "" + (long) (parseTimeToMillis(times[0], times[1], times[2], times[3]));
                String etimes[] = endText.getText().toString().split(":");
                endTimeMillis = "" + (long) (parseTimeToMillis(etimes[0], etimes[1], etimes[2], etimes[3]));
                long startMs = 0, endMs = 0;
                long audioDuration = 0;
                try {
                    startMs = Long.parseLong(startTimeMillis);
                } catch (Exception e) {
                }
                try {
                    endMs = Long.parseLong(endTimeMillis);
                } catch (Exception e) {
                }
                try {
                    // The length in milliseconds from maxPosition; it stays 0 before a file is
                    // loaded, which fails every check below.
                    audioDuration = (long) (Double.parseDouble(formatPosition(maxPosition)) * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Accepted when start is before end and both lie within the file length.
                if ((startMs < endMs) && (endMs <= audioDuration) && (startMs <= audioDuration)) {
                    // To check selected Duration is very less
                    if ((endMs - startMs) < 100) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                        toast.show();
                    } else {
                        saveDialog.show();
                    }
                } else {
                    // Reports the first failing check in this order: start after end, equal times,
                    // start past the file length, end past it.
                    if (startMs > endMs) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_greater_end_time, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                        toast.show();
                    } else if (startMs == endMs) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_equal_end_time, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                        toast.show();
                    } else if (startMs > audioDuration) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_time_larger_audio_len, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                        toast.show();
                    } else if (endMs > audioDuration) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.end_time_larger_s_len, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.selected_duration_very_less, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                        toast.show();
                    }
                }
            }
        });
        // First post of the label timer, which then reposts itself every 500 ms.
        handler.postDelayed(timerRunnable, 500);
        // The value record skips loading, so no waveform is attached and formatPosition keeps
        // returning 0.
        if (!songPath.equals("record")) {
            loadSoundFile();
        }
        // Pauses playing audio when a call rings and resumes it when the call state returns to
        // idle.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer != null) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                resumeAfterCall = true;
                                mediaPlayer.pause();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (resumeAfterCall) {
                        resumeAfterCall = false;
                        // Restarts only what this listener paused, because resumeAfterCall is set
                        // only when a ringing call paused it.
                        mediaPlayer.start();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private PhoneStateListener phoneStateListener;

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        return true;
    }

    @Override
    public void onDestroy() {
        // Started with the privacy extra, onCreate set up neither.
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stops and releases the player, then nulls it, which makes playFromPosition do nothing
        // afterwards.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
        // Reports the destroy event to the promo manager after the base teardown.
        PromoManager.onUnusedEvent("ondestroy", this);

    }



    /**
     * Space toggles playback from the start marker, like the play button; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                playFromPosition(startPos);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause event to the promo manager.
        PromoManager.onUnusedEvent("onpause", this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    public boolean pendingPermissionCheck = false;
    public int pendingPermissionType = 0;

    /**
     * Completes a write-settings request: if permission is still missing, the spinner returns to
     * its first entry and a dialog explains; the flag is cleared either way so each request is
     * checked once.
     */
    @Override
    public void onResume() {
        super.onResume();
        PromoManager.onUnusedEvent("onresume", RingdroidEditActivity.this);
        if (pendingPermissionCheck) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(RingdroidEditActivity.this)) {
                    typeSpinner.setSelection(0);
                    RingtoneHelper.showSystemPermissionDialog(this.getString(R.string.modify_system_permission_not_given), RingdroidEditActivity.this, pendingPermissionType);
                }
            }
            pendingPermissionCheck = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * After the waveform changes scale, all pixel fields are re-read from it because the old
     * values belong to the old zoom; targetOffset equals viewOffset so no easing scroll follows.
     */
    public void zoomIn() {
        waveform.zoomIn();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPosition = waveform.maxPos();
        viewOffset = waveform.getOffset();
        targetOffset = viewOffset;
        resetDisplay();
        updateDisplay();
    }

    /**
     * Same re-reading of pixel fields as zoomIn, after zooming out.
     */
    public void zoomOut() {
        waveform.zoomOut();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPosition = waveform.maxPos();
        viewOffset = waveform.getOffset();
        targetOffset = viewOffset;
        resetDisplay();
        updateDisplay();
    }

    private void resetDisplay() {
    }
    /**
     * Ignored during a touch drag. Keeps the view center within the file: with maxPosition 1000
     * and width 400, 900 becomes 800 and -50 becomes 0.
     */
    private void setOffset(int offset) {
        if (!isTouchDragging) {
            targetOffset = offset;
            if (targetOffset + waveformWidth / 2 > maxPosition) {
                targetOffset = maxPosition - waveformWidth / 2;
            }
            if (targetOffset < 0) {
                targetOffset = 0;
            }
        }
    }
    private void scrollToOffset(int offset) {
        setOffset(offset);
        updateDisplay();
    }
    @Override
    public void onMarkerTap(WaveformMarker marker) {
    }
    /**
     * A release within 300 ms of touch-down is a tap at touchStartX plus viewOffset: while
     * playing, a tap inside the play window seeks there and a tap outside stops; when stopped,
     * playback starts from the tapped pixel.
     */
    @Override
    public void onWaveformTouchEnd() {
        isTouchDragging = false;
        // Keeps the dragged scroll as the target so easing does not pull the view back.
        targetOffset = viewOffset;
        if ((System.currentTimeMillis() - touchDownTime) < 300) {
            if (isPlaying) {
                int xPos = (int) (touchStartX + viewOffset);
                int playPos = waveform.pixelsToMillisecs(xPos);
                if ((playPos >= playStartPos) && (playPos < playEndPos)) {
                    // The player works in its own time, so playbackOffset is subtracted before
                    // seeking.
                    mediaPlayer.seekTo(playPos - playbackOffset);
                } else {
                    // They've moved outside of the selection;
                    // stop playing
                    stopPlayback();
                }
            } else {
                int xPos = (int) (touchStartX + viewOffset);
                playFromPosition(xPos);
            }
        }
    }
    /**
     * The scroll follows the finger from the drag start: touch at x 300 from offset 200 and move
     * to 250, and the offset becomes 250, clamped to 0..maxPosition.
     */
    @Override
    public void onWaveformDrag(float x) {
        int newOffset = (int) (offsetAtDragStart + (touchStartX - x));
        viewOffset = clampPosition(newOffset);
        updateDisplay();
    }
    /**
     * Records the finger and both markers so onMarkerDrag can move them by the total travel.
     */
    @Override
    public void onMarkerTouchStart(WaveformMarker marker, float x) {
        isTouchDragging = true;
        touchStartX = x;
        startPosAtDragStart = startPos;
        endPosAtDragStart = endPos;
    }
    /**
     * After a marker drag the view eases to center the marker that was dragged.
     */
    @Override
    public void onMarkerTouchEnd(WaveformMarker marker) {
        isTouchDragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }
    /**
     * Dragging the start marker moves both by the same delta, keeping the length unless a clamp
     * squeezes it, e.g. start 100, end 300 and delta -150 give 0 and 150; dragging the end marker
     * moves only it, never before the start. Any drag drops typed overrides.
     */
    @Override
    public void onMarkerDrag(WaveformMarker marker, float x) {
        float delta = x - touchStartX;
        if (marker == startMarker) {
            startPos = clampPosition((int) (startPosAtDragStart + delta));
            endPos = clampPosition((int) (endPosAtDragStart + delta));
        } else {
            endPos = clampPosition((int) (endPosAtDragStart + delta));
            if (endPos < startPos)
                endPos = startPos;
        }
        startOverridden = false;
        endOverridden = false;
        updateDisplay();
    }
    @Override
    public void onMarkerMovedLeft(WaveformMarker marker, int dx) {
        isMarkerDragging = true;
        if (marker == startMarker) {
            // With start 30, end 200 and dx 50, the start is clamped to 0 after moving 30 pixels,
            // so the end moves 30 as well, to 170.
            int oldStartPos = startPos;
            startPos = clampPosition(startPos - dx);
            // the end marker follows the distance the start marker actually moved
            endPos = clampPosition(endPos - (oldStartPos - startPos));
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            // When the markers coincide, moving the end left pushes the start along so the end
            // stays at or after the start.
            if (endPos == startPos) {
                startPos -= dx;
                startPos = clampPosition(startPos);
                endPos = startPos;
            } else {
                endPos -= dx;
                endPos = clampPosition(endPos);
            }
            scrollToEndMarker();
        }
        startOverridden = false;
        endOverridden = false;
        updateDisplay();
    }
    /**
     * Key move right by dx pixels; the start marker carries the end marker by the distance it
     * actually moved, and the end is clamped at maxPosition, e.g. start 700, end 950, maxPosition
     * 1000 and dx 100 give 800 and 1000.
     */
    @Override
    public void onMarkerMovedRight(WaveformMarker marker, int dx) {
        isMarkerDragging = true;
        if (marker == startMarker) {
            int oldStartPos = startPos;
            startPos += dx;
            if (startPos > maxPosition)
                startPos = maxPosition;
            endPos += startPos - oldStartPos;
            if (endPos > maxPosition)
                endPos = maxPosition;
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            endPos += dx;
            if (endPos > maxPosition)
                endPos = maxPosition;
            scrollToEndMarker();
        }
        startOverridden = false;
        endOverridden = false;
        updateDisplay();
    }
    /**
     * Toggles: stops if playing, otherwise plays from pixel playPos once the player is prepared.
     * Before the selection it plays up to the start marker, past the end marker it plays to the
     * end of the file, and inside it plays to the end marker; updateDisplay stops it at
     * playEndPos.
     */
    synchronized public void playFromPosition(int playPos) {
        if (isPlaying) {
            stopPlayback();
        } else if (mediaPlayer != null) {
            try {
                playStartPos = waveform.pixelsToMillisecs(playPos);
                if (playPos < startPos) {
                    playEndPos = waveform.pixelsToMillisecs(startPos);
                } else if (playPos > endPos) {
                    playEndPos = waveform.pixelsToMillisecs(maxPosition);
                } else {
                    playEndPos = waveform.pixelsToMillisecs(endPos);
                }

                // Reaching the end of the file resets the play state and icon through
                // stopPlayback.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlayback();
                    }
                });
                // isPlaying is set before the first updateDisplay so that pass already follows the
                // playhead.
                isPlaying = true;
                mediaPlayer.seekTo(playStartPos);
                mediaPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Pauses rather than stops, so the prepared player can be started again by playFromPosition;
     * -1 hides the playhead.
     */
    synchronized public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveform.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }
    /**
     * Puts the markers at 0 and 15 seconds in pixels at the current zoom; the callers clamp the
     * end to maxPosition for shorter files.
     */
    public void resetMarkers() {
        startPos = waveform.secondsToPixels(0.0);
        endPos = waveform.secondsToPixels(15.0);
    }
    /**
     * One frame of screen state, called from input handlers and from each waveform draw: follows
     * the playhead, moves viewOffset one step by fling or easing, passes positions to the
     * waveform, refreshes the millisecond strings and places both markers.
     */
    public synchronized void updateDisplay() {
        if (isPlaying) {
            // While playing, the target recenters on the playhead each pass, and playback stops
            // once the position reaches playEndPos.
            int now = mediaPlayer.getCurrentPosition() + playbackOffset;
            int playheadPos = waveform.millisecsToPixels(now);
            waveform.setPlayback(playheadPos);
            int offset = playheadPos - (waveformWidth / 2);
            setOffset(offset);
            if (now >= playEndPos) {
                stopPlayback();
            }
        }
        if (!isTouchDragging) {
            int offsetDelta;

            if (flingVelocity != 0) {
                // A fling moves a thirtieth of its velocity per pass and decays by 80, e.g. 300
                // moves 10 pixels and drops to 220; between -80 and 80, or at either edge, it
                // stops.
                offsetDelta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                viewOffset += offsetDelta;
                if (viewOffset + waveformWidth / 2 > maxPosition) {
                    viewOffset = maxPosition - waveformWidth / 2;
                    flingVelocity = 0;
                }
                if (viewOffset < 0) {
                    viewOffset = 0;
                    flingVelocity = 0;
                }
                targetOffset = viewOffset;
            } else {
                // Easing moves a tenth of the remaining distance but at least one pixel: 250 away
                // moves 25, 7 away moves 1, and -15 moves -1, so the scroll slows near the target.
                offsetDelta = targetOffset - viewOffset;
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                viewOffset += offsetDelta;
            }
        }
        waveform.setParameters(startPos, endPos, viewOffset);
        try {
            // Built from formatPosition's two-decimal seconds, so these strings change in steps of
            // ten milliseconds.
            startTimeMillis = "" + (long) (Double.parseDouble(formatPosition(startPos)) * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            endTimeMillis = "" + (long) (Double.parseDouble(formatPosition(endPos)) * 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        waveform.invalidate();
        startMarker.setContentDescription(
                "start_marker " + formatPosition(startPos));
        endMarker.setContentDescription(
                "end_marker " + formatPosition(endPos));

        // The start marker's left edge sits startMarkerOffset left of its pixel within the view;
        // once it is fully off the left edge it is hidden and parked at 0.
        int startX = startPos - viewOffset - startMarkerOffset;
        if ((startX + startMarker.getWidth() < 0)) {
            if (isStartMarkerVisible) {
                startMarker.setAlpha(0);
                isStartMarkerVisible = false;
            }
            startX = 0;
        } else if (!isStartMarkerVisible) {
            // Delay this to avoid flicker
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isStartMarkerVisible = true;
                    startMarker.setAlpha(255);
                }
            }, 0);
        }

        int endX = 0;
        // The end marker's left edge is its width left of endPos, shifted right by
        // endMarkerOffset; fully off the left edge, it is hidden and parked at 0.
        int endMarkerX = endPos - viewOffset - endMarker.getWidth() + endMarkerOffset;
        if ((endMarkerX + endMarker.getWidth() >= 0)) {
            if (!isEndMarkerVisible) {
                // Delay this to avoid flicker
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isEndMarkerVisible = true;
                        endMarker.setAlpha(255);
                    }
                }, 0);
            }
            endX = endMarkerX;
        } else if (isEndMarkerVisible) {
            endMarker.setAlpha(0);
            isEndMarkerVisible = false;
        }
        // The start marker sits near the top of the absolute layout and the end marker near the
        // bottom of the waveform.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                startX,
                startMarkerTopMargin);
        startMarker.setLayoutParams(params);

        params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                endX,
                waveform.getMeasuredHeight() - endMarker.getHeight() - endMarkerBottomMargin);
        endMarker.setLayoutParams(params);
    }
    /**
     * Seconds with two decimals for a pixel, or 0 before the waveform has a file; several callers
     * parse the result as a number.
     */
    public String formatPosition(int pos) {
        if (waveform != null && waveform.isInitialized()) {
            return formatSeconds(waveform.pixelsToSeconds(pos));
        } else {
            return "0";
        }
    }
    /**
     * Rounds to hundredths: 12.347 gives 12.35, 2.031 gives 2.03, and 3.996 carries into the whole
     * part as 4.00.
     */
    private String formatSeconds(double secs) {
        int whole = (int) secs;
        double fraction = secs - whole;
        int frac = (int) (fraction * 100 + 0.5);
        if (frac >= 100) {
            whole++;
            frac -= 100;
            if (frac < 10)
                frac *= 10;
        }
        if (frac < 10)
            return whole + ".0" + frac;
        else
            return whole + "." + frac;
    }
    /**
     * Shows a dialog that cannot be dismissed by back or outside taps; its single button finishes
     * the activity, so any load failure closes the editor.
     */
    public void showReadError(CharSequence title, CharSequence message, Exception exception) {
        new AlertDialog.Builder(this)
                .setTitle("Failure")
                .setMessage(R.string.read_error)
                .setPositiveButton(
                        android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }
    private View.OnClickListener mPlayListener;
    private View.OnClickListener mRewindListener;
    private View.OnClickListener mMarkStartListener;
    private View.OnClickListener mMarkEndListener;
    private View.OnClickListener mFfwdListener;
    private Button zoomInButton;
    private Button zoomOutButton;
    /**
     * Shown instead of cutting when the selection covers the whole file; its button only closes
     * it.
     */
    public void showCutAllDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fedinalertdialog);
        dialog.show();
        Button done = (Button) dialog.findViewById(R.id.fed_ok);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_alert_text);
        text.setText(R.string.cut_all_song_msg);

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds milliseconds from the picker fields, e.g. 1, 02, 03 and 450 give 3723450; an empty
     * hour or any parse error gives 0.
     */
    public double parseTimeToMillis(String hour, String min, String sec, String msec) {
        int totalMs;
        try {
            // an empty hour field gives 0
            if (!hour.equals("")) {
                int hours = Integer.parseInt(hour);
                if (!min.equals("")) {
                    int minutes = Integer.parseInt(min);
                    if (!sec.equals("")) {
                        int ms = !msec.equals("") ? Integer.parseInt(msec) : 0;
                        totalMs = (hours * 3600 + minutes * 60 + Integer.parseInt(sec)) * 1000 + ms;
                    } else {
                        // milliseconds are ignored when seconds are empty
                        totalMs = (hours * 3600 + minutes * 60) * 1000;
                    }
                } else {
                    // seconds and milliseconds are ignored when minutes are empty
                    totalMs = hours * 3600 * 1000;
                }
                // return total millisecond
                return totalMs;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and milliseconds padded to 2, 2, 2 and 3
     * digits: 3723450 gives 01:02:03:450 and 62050 gives 00:01:02:050.
     */
    public String formatMillis(long millis) {
        int hours, mins, sec, msec;

        hours = (int) (millis / 3600000);
        millis = millis % 3600000;
        mins = (int) (millis / 60000);
        millis = millis % 60000;
        sec = (int) (millis / 1000);
        millis = millis % 1000;
        msec = (int) millis;
        String timer = "";
        if (hours < 10)
            timer = "0" + hours;
        else
            timer = "" + hours;
        if (mins < 10)
            timer = timer + ":" + "0" + mins;
        else
            timer = timer + ":" + mins;
        if (sec < 10)
            timer = timer + ":" + "0" + sec;
        else
            timer = timer + ":" + sec;
        if (msec < 10)
            timer = timer + ":" + "00" + msec;
        else if (msec < 100)
            timer = timer + ":" + "0" + msec;
        else
            timer = timer + ":" + msec;
        return timer;
    }

    /**
     * Returns the path from its last dot onward, e.g. .mp3 for song.mp3.
     */
    private String getExtension(String path) {
        String extension = path.substring(path.lastIndexOf('.'), path.length());
        return extension;
    }

    /**
     * From API 19, more than 30 MiB must be free on external storage. For example, 8000 blocks of
     * 4096 bytes is 31 MiB and passes. Below API 19, a secondary storage, when the phone names
     * one, with over 30,000,000 bytes free is tried first. An exception gives false, without an
     * alert.
     */
    public void checkFreeSpace() {
        hasSpaceAvailable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // more than 30 MB free
                if ((long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L > 30L) {
                    hasSpaceAvailable = true;
                    return;
                }
                hasSpaceAvailable = false;
                showMemoryAlert();
            } catch (Exception e) {
                hasSpaceAvailable = false;
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            new File(secondaryStorage + "/AudioEditorCutter/Trimmed");
            // The secondary storage is measured in bytes; if it has too little, the primary
            // external storage is checked the same way as above.
            if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() > 30000000L) {
                hasSpaceAvailable = true;
                return;
            }
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                if ((long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L > 30L) {
                    hasSpaceAvailable = true;
                    return;
                }
                hasSpaceAvailable = false;
                showMemoryAlert();
            } catch (Exception e) {
                hasSpaceAvailable = false;
            }
        }
    }

    /**
     * Menu of four actions on the current selection. Cut and reset clear the copied path and
     * delete the other temp files before acting; copy deletes them too and then starts the copy
     * service; paste needs a copied path.
     */
    public void showCutCopyPasteDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cut_copy_paste_dioalog);
        dialog.show();
        LinearLayout copyButton = (LinearLayout) dialog.findViewById(R.id.copy_liner);
        LinearLayout pasteButton = (LinearLayout) dialog.findViewById(R.id.paste_liner);
        LinearLayout resetButton = (LinearLayout) dialog.findViewById(R.id.reset_liner);
        LinearLayout cutButton = (LinearLayout) dialog.findViewById(R.id.cut_liner);
        cutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    RingtoneHelper.copiedAudioPath = null;
                    deleteOtherFiles(RingdroidEditActivity.this,
                            RingtoneHelper.getTempFolderPath(), audioPath,
                            RingtoneHelper.copiedAudioPath);
                } catch (Exception e) {
                }
                // A selection covering the whole file is not cut; the user gets an explanation
                // instead.
                if (startPos <= 0 && endPos >= maxPosition) {
                    showCutAllDialog();
                } else if (startPos == endPos) {
                    Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_equal_end_time, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                    toast.show();
                } else {
                    startCutService();
                }
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    deleteOtherFiles(RingdroidEditActivity.this,
                            RingtoneHelper.getTempFolderPath(), audioPath,
                            RingtoneHelper.copiedAudioPath);
                } catch (Exception e) {
                }
                // Equal markers give an empty selection, so copying is refused.
                if (startPos == endPos) {
                    Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_equal_end_time, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                    toast.show();
                } else {
                    startCopyService();
                }
            }
        });
        pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Paste needs a path from an earlier copy; otherwise it only shows a toast.
                if (RingtoneHelper.copiedAudioPath != null) {
                    startPasteService();
                } else {
                    Toast toast = Toast.makeText(RingdroidEditActivity.this, getString(R.string.without_copy_paste_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                    toast.show();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    RingtoneHelper.copiedAudioPath = null;
                    deleteOtherFiles(RingdroidEditActivity.this,
                            RingtoneHelper.getTempFolderPath(), audioPath,
                            RingtoneHelper.copiedAudioPath);
                } catch (Exception e) {
                }
                // Reset needs a selected song. If the temp folder still holds files, this editor
                // closes and the waveformseekbar editor opens on the song's path; otherwise the
                // markers return to 0–15 s and the view eases back to the start.
                if (ListActivity.selectedSong == null) {
                    return;
                }
                File folder = new File(
                        RingtoneHelper.getTempFolderPath());
                String list[] = folder.list();
                if (list.length > 0) {
                    finish();
                    String filePath = ListActivity.selectedSong.getPath().toString();
                    Intent intent = new Intent(RingdroidEditActivity.this, com.dorsalia.waveformseekbar.RingdroidEditActivity.class);
                    intent.putExtra("song_path", filePath);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.reseting_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                    toast.show();
                } else {
                    resetMarkers();
                    if (endPos > maxPosition) {
                        endPos = maxPosition;
                    }
                    startOverridden = false;
                    endOverridden = false;
                    targetOffset = 0;
                    updateDisplay();
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.reseting_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                    toast.show();
                }
            }
        });
    }

    /**
     * Used before cut, copy and reset to empty the temp folder while keeping the file being
     * edited.
     */
    public void deleteOtherFiles(Context context, String folderPath, String originalFilePath, String copiedFilePath) {
        // Delete every file in the folder except the original audio
        File folder = new File(folderPath);
        // File.equals compares paths, so the original must be given in the same form as the folder
        // path plus the listed name.
        File originalAudioFile = new File(originalFilePath);

        if (folder.isDirectory()) {
            String[] files = folder.list();

            for (int i = 0; i < files.length; i++) {
                try {
                    File file = new File(folder, files[i]);
                    if (!file.equals(originalAudioFile)) {
                        // Each deleted file's MediaStore entry is also removed by its data path; a
                        // failure on one file is skipped and the loop goes on.
                        file.delete();
                        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.MediaColumns.DATA + "=?", new String[]{file.toString()});
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Type names filled in onCreate; the save dialog's spinner adapter shows them.
     */
    public List<String> typeOptions = new ArrayList<>();


    /**
     * Clears the copied path before starting AudioCopyProcess, so paste is refused until something
     * sets it again; the progress dialog is kept in RingtoneHelper so it can be reached outside
     * this activity.
     */
    public void startCopyService() {
        RingtoneHelper.copiedAudioPath = null;
        Intent ccpintent = new Intent(RingdroidEditActivity.this, AudioCopyProcess.class);
        ccpintent.putExtra("start_time", "" + startTimeMillis);
        ccpintent.putExtra("end_time", "" + endTimeMillis);
        ccpintent.putExtra("audiopath", audioPath);
        ccpintent.putExtra("song_name", songName);
        ccpintent.putExtra("flag", "trim");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(ccpintent);
            } else {

                startService(ccpintent);

            }
            RingtoneHelper.progressDialog = new ProgressDialog(currentInstance);
            RingtoneHelper.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts AudioCutProcess with the selection, this audio path and the current name, and shows a
     * shared progress dialog on this screen.
     */
    public void startCutService() {
        Intent ccpintent = new Intent(RingdroidEditActivity.this, AudioCutProcess.class);
        ccpintent.putExtra("start_time", "" + startTimeMillis);
        ccpintent.putExtra("end_time", "" + endTimeMillis);
        ccpintent.putExtra("audiopath", audioPath);
        ccpintent.putExtra("song_name", songName);
        ccpintent.putExtra("flag", "trim");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(ccpintent);
            } else {

                startService(ccpintent);
            }
            RingtoneHelper.progressDialog = new ProgressDialog(currentInstance);
            RingtoneHelper.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after decoding: attaches the file, reads the scaled maxPosition,
     * resets labels, scroll, drag and fling, and sets markers to 0–15 s clamped to the file, so a
     * 10 s file gets its end marker at 10 s.
     */
    public void onSoundFileLoaded() {
        waveform.setSoundFile(soundFile);
        waveform.applyDensity(density);
        maxPosition = waveform.maxPos();
        lastStartTextPos = -1;
        lastEndTextPos = -1;
        isTouchDragging = false;
        viewOffset = 0;
        targetOffset = 0;
        flingVelocity = 0;
        resetMarkers();
        if (endPos > maxPosition) {
            endPos = maxPosition;
        }
        // The info line shows file type, sample rate, average bitrate and length in seconds.
        infoString = soundFile.getFiletype() + ", " + soundFile.getSampleRate() + " Hz, " + soundFile.getAvgBitrateKbps() + " kbps, " + formatPosition(maxPosition) + " " +
                "seconds";
        infoText.setText(infoString);
        updateDisplay();
    }

    /**
     * Cannot be cancelled; create space opens the internal storage settings with request code 5,
     * which onActivityResult handles like any result other than a successful 33.
     */
    public void showMemoryAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.memory_alert_dialog);
        final LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.cancel_memory_aleart);
        final LinearLayout create_space = (LinearLayout) dialog.findViewById(R.id.create_space);
        create_space.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the selection, this audio and the copied audio's path with the paste flag; the paste
     * button calls this only when a copied path exists.
     */
    public void startPasteService() {
        Intent ppintent = new Intent(RingdroidEditActivity.this, AudioPasteProcess.class);
        ppintent.putExtra("start_time", "" + startTimeMillis);
        ppintent.putExtra("end_time", "" + endTimeMillis);
        ppintent.putExtra("audiopath", audioPath);
        ppintent.putExtra("copy_audiopath", RingtoneHelper.copiedAudioPath);
        ppintent.putExtra("song_name", songName);
        ppintent.putExtra("flag", "paste");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(ppintent);
            } else {
                startService(ppintent);
            }
            RingtoneHelper.progressDialog = new ProgressDialog(currentInstance);
            RingtoneHelper.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
