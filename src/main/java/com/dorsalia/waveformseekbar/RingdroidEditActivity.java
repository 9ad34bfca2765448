/*
 * Lets the user pick a time range inside an audio file and play it, then sends cut, copy, paste or
 * trim jobs to background services through intents that carry the start and end times in
 * milliseconds. Marker and scroll positions live in waveform pixels (startPos, endPos,
 * viewOffset), and WaveformView converts them to seconds, milliseconds or frames. Touch, key,
 * marker and draw callbacks change those fields and then call updateUi, which moves the markers,
 * advances scroll and fling motion and redraws the view. Loading runs on two threads, one
 * preparing a MediaPlayer and one decoding a SoundFile, and results come back to the UI thread
 * through handler, ending in onFileLoaded. updateTask runs every 100 ms to refresh the time labels
 * and the selected duration.
 */
package com.dorsalia.waveformseekbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.promo.PromoManager;

import media.sound.codec.SoundFile;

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
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both markers and the waveform; each callback edits the shared pixel
 * fields and then usually calls updateUi so the screen matches them.
 */
public class RingdroidEditActivity extends Activity implements
        MarkerView.MarkerListener, WaveformView.WaveformListener {

    /**
     * Set from the spinner's label when OK is pressed; the overwrite path then replaces it with
     * the RingtoneHelper.typeNames entry for the selected index.
     */
    public static String ringtoneType;
    /**
     * Milliseconds added to the player's position to turn it into file time in updateUi and
     * markClickListener, and taken off the target when a tap seeks the player.
     */
    public int subsetOffset;
    /**
     * When true, an activity result that matches neither request code clears contactUri, clears
     * this flag and resets the type spinner.
     */
    public static boolean contactPickPending = false;
    /**
     * Holds the data URI returned for request code 33 in onActivityResult.
     */
    public static Uri contactUri;
    /**
     * Set in onCreate; used as the context for the shared progress dialogs and by onFileLoaded to
     * finish this screen after it hands the file to the other editor.
     */
    public static RingdroidEditActivity instance;
    public Spinner typeSpinner;
    /**
     * Written by the player thread in loadFile from SeekTester and read by playSelection, together
     * with valid frame byte offsets, to choose how the player is prepared.
     */
    public boolean canSeekSubset;
    public List<String> spinnerItems = new ArrayList<String>();
    public TextView durationText;
    /**
     * Seconds typed in the end-time picker; while endOverridden is true, updateTask shows this
     * value instead of the one worked out from endPos, since a round trip through pixels can shift
     * it.
     */
    public double endSecondsOverride = 0.0;
    /**
     * Seconds typed in the start-time picker, shown by updateTask in place of the pixel-derived
     * value while startOverridden is true.
     */
    public double startSecondsOverride = 0.0;
    /**
     * Set by the start picker's OK and cleared by any marker move, drag, mark button or reset, so
     * the label goes back to following startPos.
     */
    public boolean startOverridden = false;
    public boolean endOverridden = false;
    /**
     * End of the selection in milliseconds as a decimal string; updateUi rewrites it from endPos,
     * the save dialog recomputes it from the label, and it is passed as an extra to every service.
     */
    public String endTimeMs;
    /**
     * Start of the selection in milliseconds as a decimal string, kept the same way as endTimeMs.
     */
    public String startTimeMs;
    public File audioFile;
    /**
     * When non-null, onDestroy deletes this file and the content row at tempUri.
     */
    private String tempFilePath;
    private Uri tempUri;
    /**
     * Set when write-settings permission has been requested; onResume checks the grant once and
     * clears it.
     */
    public boolean settingsChanged;
    /**
     * Spinner item id for which write-settings permission was asked, passed again to the
     * permission dialog if it is still missing.
     */
    public int pendingPermissionType;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                playSelection(startPos);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A time label that has focus is read as a plain number of seconds and moves its marker. Text
     * in the hh:mm:ss:mmm form that updateTask writes does not parse, so the NumberFormatException
     * is swallowed and the marker stays put.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a focused label moves a marker, and updateTask writes only unfocused labels, so
            // its own setText calls never feed back into the marker positions.
            if (startTimeText.hasFocus()) {
                try {
                    startPos = waveformView.secondsToPixels(Double
                            .parseDouble(startTimeText.getText().toString()));
                    updateUi();
                } catch (NumberFormatException e) {
                }
            }
            if (endTimeText.hasFocus()) {
                try {
                    endPos = waveformView.secondsToPixels(Double
                            .parseDouble(endTimeText.getText().toString()));
                    updateUi();
                } catch (NumberFormatException e) {
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * Shows the pause icon while this screen plays; if the app's SongService player is also
     * playing, it is paused and the main screen's buttons are swapped so only one source plays at
     * a time.
     */
    private void updatePlayButton() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.trim_pause);
            playButton.setContentDescription("stop");
            if (SongService.player != null && SongService.player.isPlaying()) {
                PlaybackController.pause(this);
                if (MainActivity.playerLayout != null) {
                    if (SongService.player != null) {
                        MainActivity.pauseButton.setVisibility(View.GONE);
                        MainActivity.playButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // In the stopped state only the icon changes; the SongService player is not resumed
            // here.
            playButton.setImageResource(R.drawable.trim_play);
        }
    }

    /**
     * Runs on the UI thread once decoding has finished. It binds the decoded file to the waveform,
     * resets scroll and fling state, puts the markers at 0 and 15 seconds, fills the info line and
     * redraws.
     */
    public void onFileLoaded() {

        waveformView.setSoundFile(soundFile);
        waveformView.applyDensity(density);
        // waveformLength is the largest pixel at the current zoom, and positions are kept within 0
        // to this value.
        waveformLength = waveformView.maxPos();
        // Setting the last-shown positions to -1 makes updateTask rewrite both labels on its next
        // run.
        lastStartPos = -1;
        lastEndPos = -1;

        dragging = false;
        viewOffset = 0;
        targetOffset = 0;
        flingVelocity = 0;


        setDefaultMarkers();

        // Example: for a 10-second file the 15-second default lies beyond the last pixel, so the
        // end marker is pulled back to waveformLength and the selection covers the whole file.
        if (endPos > waveformLength) {
            endPos = waveformLength;
        }

        // Built from the decoder's format, rate and bitrate and the length formatted by
        // pixelsToTimeString, so it reads "0" seconds if the view is not yet initialized.
        fileInfo = soundFile.getFormat() + ", " + soundFile.getSampleRate() + " Hz, "
                + soundFile.getBitrate() + " kbps, "
                + pixelsToTimeString(waveformLength) + " seconds";
        if (mediaPlayer != null) {
            try {
                // Compares the decoded length with the player's duration. Example: decoded 100 s,
                // player 150,000 ms gives 150 - 40 = 110, and 100 <= 110, so the path opens in the
                // other editor activity and this one finishes. Any parse or player error is
                // printed and the current editor stays.
                if (Float.parseFloat(pixelsToTimeString(waveformLength)) <= mediaPlayer.getDuration() / 1000.0F - 40.0F) {
                    Intent intent = new Intent(this, com.dorsalia.wave2.RingdroidEditActivity.class);
                    intent.putExtra("song_path", audioPath);
                    startActivity(intent);
                    if (instance != null) {
                        instance.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A promo is scheduled only while promoShown is false; onCreate sets it false, so this
        // runs on the first load unless other code has set it.
        if (!RingtoneHelper.promoShown) {
            PromoManager.scheduleFinishPromo(this, 112, false, "wave_Activity");
        }
        infoText.setText(fileInfo);
        updateUi();
    }

    /**
     * Runs every 100 ms on the UI thread. A label is rewritten only when its marker has moved
     * since the last run and the label is not focused; the seconds value is then taken from the
     * pixels, or from the typed override, and shown as hh:mm:ss:mmm.
     */
    public Runnable updateTask = new Runnable() {

        @Override
        public void run() {
            if (startPos != lastStartPos && !startTimeText.hasFocus()) {
                // This seconds string is replaced a few lines below by the formatted time; only
                // the parsed value from pixelsToTimeString matters.
                startTimeText.setText(pixelsToTimeString(startPos));
                lastStartPos = startPos;
                startSecondsValue = 0.0;
                try {
                    startSecondsValue = Double
                            .parseDouble(pixelsToTimeString(startPos));
                } catch (Exception e) {
                    startSecondsValue = 0;
                }
                // The typed value wins over the pixel value so the label keeps exactly what was
                // entered.
                if (startOverridden) {
                    startSecondsValue = startSecondsOverride;
                }
                startTimeText.setText(formatMillis((long) (startSecondsValue * 1000)));
            }
            if (endPos != lastEndPos && !endTimeText.hasFocus()) {
                endTimeText.setText(pixelsToTimeString(endPos));
                lastEndPos = endPos;
                endSecondsValue = 0.0;
                try {
                    endSecondsValue = Double
                            .parseDouble(pixelsToTimeString(endPos));
                } catch (Exception e) {
                    e.printStackTrace();
                    endSecondsValue = 0;
                }
                if (endOverridden) {
                    endSecondsValue = endSecondsOverride;
                }
                endTimeText.setText(formatMillis((long) (endSecondsValue * 1000)));
            }

            // Duration uses the stored seconds values, which keep their last value when a marker
            // has not moved. Example: start 1.25 s and end 4.5 s give 3,250 ms, shown as
            // 00:00:03:250.
            durationText
                    .setText(getString(R.string.duration_text)
                            + " - "
                            + formatMillis((long) ((endSecondsValue * 1000) - (startSecondsValue * 1000))));
            // Reposts itself, forming the refresh loop that onDestroy stops with removeCallbacks.
            handler.postDelayed(updateTask, 100);
        }
    };

    /**
     * Opens a cancelable progress dialog and starts two threads: one prepares a MediaPlayer for
     * the file, the other decodes it into a SoundFile with progress reports. Results and errors go
     * back to the UI thread through handler.
     */
    private void loadFile() {
        audioFile = new File(inputPath);
        new AudioPathHandler(this, inputPath);
        lastProgressTime = System.currentTimeMillis();
        loadInProgress = true;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog
                .setTitle(R.string.progress_dialog_loading);
        // Cancelling sets loadInProgress to false; reportProgress then returns false to the
        // decoder, and the decode thread finishes the activity instead of calling onFileLoaded.
        progressDialog.setCancelable(true);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        loadInProgress = false;
                    }
                });

        progressDialog.show();

        final SoundFile.ProgressListener progressListener = new SoundFile.ProgressListener() {

            @Override
            public boolean reportProgress(final double fractionComplete) {

                final long now = System.currentTimeMillis();
                // Throttles the dialog to one update per 100 ms. Example: with reports every 30
                // ms, the calls at 30, 60 and 90 ms are skipped and the one at 120 ms updates the
                // bar.
                if (now - lastProgressTime > 100) {
                    progressDialog.setProgress((int) (progressDialog.getMax() * fractionComplete));
                    lastProgressTime = now;
                }
                // The return value tells the decoder whether to keep going; it goes false only
                // after the user cancels.
                return loadInProgress;
            }

        };

        canSeekSubset = false;

        // mediaPlayer stays null until prepare succeeds here, and playSelection returns early
        // while it is null, so taps made during loading do nothing.
        new Thread() {
            public void run() {

                canSeekSubset = SeekTester
                        .canSeek(getPreferences(MODE_PRIVATE));

                try {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    mediaPlayer = player;
                } catch (final IOException ex) {
                    // Dialogs must be shown on the UI thread, so the error is posted through
                    // handler; the dialog's OK finishes the activity.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                showReadError("ReadError",
                                        getResources().getText(R.string.read_error),
                                        ex);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

        }.start();

        // Decodes the whole file; with loadInProgress still true, onFileLoaded is posted to the UI
        // thread.
        new Thread() {
            public void run() {
                try {
                    soundFile = SoundFile.create(
                            audioFile.getAbsolutePath(), progressListener);

                    // A null result means the decoder could not handle the file; the dialog is
                    // closed and an error dialog is posted whose OK ends the activity.
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        String[] components = audioFile.getName().toLowerCase()
                                .split("\\.");
                        int len1 = components.length;

                        handler.post(new Runnable() {
                            public void run() {
                                showReadError("UnsupportedExtension", "", new Exception());
                            }
                        });
                        return;
                    }
                    progressDialog.dismiss();
                    // loadInProgress is false only after a cancel, in which case the screen closes
                    // rather than showing a half-loaded file.
                    if (loadInProgress == true) {
                        // Update the UI in the UI thread
                        handler.post(new Runnable() {
                            public void run() {
                                onFileLoaded();
                            }
                        });
                    } else {
                        finish();
                    }
                } catch (final Exception e) {
                    // A decode failure closes the dialog and clears the info line, with errors
                    // here caught so the error dialog below is still posted.
                    try {
                        progressDialog.dismiss();
                        e.printStackTrace();
                        infoText.setText("");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            showReadError("ReadError",
                                    getResources().getText(R.string.read_error),
                                    e);
                        }
                    });

                }
            }
        }.start();
    }


    /**
     * Inflates the editor layout, wires buttons and listeners, and sizes the marker insets and
     * margins from display density. Example: density 2.0 gives a start inset of 92 px, an end
     * inset of 96 px and margins of 20 px.
     */
    private void initViews() {
        setContentView(R.layout.editor);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        startMarkerInset = (int) (46 * density);
        endMarkerInset = (int) (48 * density);
        markerTopMargin = (int) (10 * density);
        markerBottomMargin = (int) (10 * density);
        startTimeText = (TextView) findViewById(R.id.starttext);
        startTimeText.addTextChangedListener(textWatcher);
        endTimeText = (TextView) findViewById(R.id.endtext);
        endTimeText.addTextChangedListener(textWatcher);
        durationText = (TextView) findViewById(R.id.selected_duration);
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        rewButton = (ImageButton) findViewById(R.id.rew);
        rewButton.setOnClickListener(rewClickListener);
        ffwdButton = (ImageButton) findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(ffwdClickListener);
        ((TextView) findViewById(R.id.mark_start)).setOnClickListener(markClickListener);
        ((TextView) findViewById(R.id.mark_end)).setOnClickListener(markClickListener);
        // Runs after playButton is found; isPlaying is already false from onCreate, so the play
        // icon is shown.
        updatePlayButton();
        waveformView = (WaveformView) findViewById(R.id.waveform);
        waveformView.setListener(this);
        infoText = (TextView) findViewById(R.id.info);
        infoText.setText(fileInfo);
        titleText = (TextView) findViewById(R.id.trim_selected_title);
        resetButton = (ImageView) findViewById(R.id.reset_trimtime);
        waveformLength = 0;
        lastStartPos = -1;
        lastEndPos = -1;
        // If a decoded file already exists and the view has none yet, it is bound at once so
        // waveformLength is right before the first updateUi.
        if (soundFile != null && !waveformView.hasSoundFile()) {
            waveformView.setSoundFile(soundFile);
            waveformView.applyDensity(density);
            waveformLength = waveformView.maxPos();
        }
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        // Markers start fully visible with their flags true; updateUi hides a marker only while it
        // is scrolled out of view.
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        updateUi();
    }

    private OnClickListener markClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only acts while playing. The player position is converted to file time with
            // subsetOffset, then to pixels, and moves the marker of the button tapped.
            if (isPlaying) {
                int pos = waveformView.millisecsToPixels(mediaPlayer
                                .getCurrentPosition()
                                + subsetOffset);
                if (v.getId() == R.id.mark_end) {
                    endPos = pos;
                    // Clearing the override makes the label follow the new pixel position rather
                    // than an earlier typed time.
                    endOverridden = false;
                } else {
                    startPos = pos;
                    startOverridden = false;
                }
                updateUi();
            }

        }
    };
    private ImageButton ffwdButton;

    /**
     * While playing, jumps 5 seconds ahead but not past playEndPos; example: at 12,000 ms with an
     * end of 15,000 ms the seek goes to 15,000. When stopped, it focuses the end marker so the
     * view scrolls to it.
     */
    private OnClickListener ffwdClickListener = new OnClickListener() {
        public void onClick(View sender) {
            if (isPlaying) {
                int newPos = mediaPlayer.getCurrentPosition() + 5000;
                if (newPos > playEndPos) newPos = playEndPos;
                mediaPlayer.seekTo(newPos);
            } else {
                endMarker.requestFocus();
                onMarkerFocus(endMarker);
            }
        }
    };

    /**
     * Deletes every entry in the folder except the file at keepPath. Each deletion also
     * removes the matching MediaStore row by DATA path and the helper record. A failure on one
     * file is swallowed so the rest are still processed.
     */
    public void deleteOtherFiles(Context context, String pathToFolder, String keepPath, String copiedFilePath) {
        File directory = new File(pathToFolder);
        File keepFile = new File(keepPath);
        if (directory.isDirectory()) {
            // directory.list() is called only after isDirectory() has returned true.
            String[] names = directory.list();
            for (int i = 0; i < names.length; i++) {

                try {
                    File file = new File(directory, names[i]);
                    // File.equals compares path names, so keepPath must be spelled the same way as
                    // this folder plus entry name for the file to be kept.
                    if (!file.equals(keepFile)) {

                        file.delete();
                        // The MediaStore row is matched by its DATA column equal to the full path,
                        // so index entries for deleted files do not remain.
                        context.getContentResolver().delete(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.MediaColumns.DATA + "=?",
                                new String[]{file.toString()});
                        RingtoneHelper.removeRecord(file.toString());
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    private ImageButton rewButton;

    /**
     * While playing, jumps 5 seconds back but not before playStartPos; when stopped, it focuses
     * the start marker so the view scrolls to it.
     */
    private OnClickListener rewClickListener = new OnClickListener() {
        public void onClick(View sender) {
            if (isPlaying) {
                int newPos = mediaPlayer.getCurrentPosition() - 5000;
                if (newPos < playStartPos) newPos = playStartPos;
                mediaPlayer.seekTo(newPos);
            } else {
                startMarker.requestFocus();
                onMarkerFocus(startMarker);
            }
        }
    };

    /**
     * The play button uses the same toggle as the space key, starting from the start marker.
     */
    private OnClickListener playClickListener = new OnClickListener() {
        public void onClick(View sender) {
            playSelection(startPos);
        }
    };

    /**
     * A non-cancelable dialog shown when free space is short; "create space" opens the system
     * internal storage settings and closes the dialog, while cancel only closes it.
     */
    public void showMemoryDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.memory_alert_dialog);
        LinearLayout cancel_memory_aleart = (LinearLayout) dialog.findViewById(R.id.cancel_memory_aleart);

        LinearLayout create_space = (LinearLayout) dialog.findViewById(R.id.create_space);
        create_space.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(
                        new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
                dialog.dismiss();
            }
        });
        cancel_memory_aleart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private TextView titleText;
    private ImageView resetButton;

    /**
     * Centres the end marker: the target is endPos minus half the view width, then clamped and
     * redrawn. Example: endPos 900 with a 600 px view gives a target of 600.
     */
    private void scrollToEndMarker() {
        int localPos = endPos - viewWidth / 2;
        scrollTo(localPos);
    }

    /**
     * Same target as scrollToEndMarker but with no redraw; onMarkerFocus posts the redraw 200 ms
     * later.
     */
    private void setEndScrollTarget() {
        int localPos = endPos - viewWidth / 2;
        clampScrollTarget(localPos);
    }

    private void scrollToStartMarker() {
        int localPos;
        localPos = startPos - viewWidth / 2;

        scrollTo(localPos);
    }

    /**
     * Sets the centred target for the start marker without redrawing, for use from onMarkerFocus.
     */
    private void setStartScrollTarget() {
        int localPos;
        localPos = startPos - viewWidth / 2;
        clampScrollTarget(localPos);
    }

    /**
     * Ignored while a finger is dragging, so a drag is not pulled away. The upper bound keeps the
     * view centre inside the waveform; the lower bound is checked last, so a waveform shorter than
     * half the view gives 0. Example: length 1,000 with a 600 px view allows at most 700.
     */
    private void clampScrollTarget(int offset) {
        if (!dragging) {
            targetOffset = offset;
            if (targetOffset + viewWidth / 2 > waveformLength)
                targetOffset = waveformLength - viewWidth / 2;
            if (targetOffset < 0) targetOffset = 0;
        }
    }

    /**
     * Sets the selection to 0 through 15 seconds at the current zoom; callers clamp endPos to
     * waveformLength afterwards.
     */
    public void setDefaultMarkers() {
        startPos = waveformView.secondsToPixels(0.0);
        endPos = waveformView.secondsToPixels(15.0);
    }

    private void scrollTo(int offset) {
        clampScrollTarget(offset);
        updateUi();
    }

    /**
     * Records where and when the finger went down and the offset at that moment, and stops any
     * fling; onWaveformTouchEnd uses the time to tell a tap from a drag.
     */
    @Override
    public void onWaveformTouchStart(float x) {
        dragging = true;
        touchStartX = x;
        offsetAtDragStart = viewOffset;
        flingVelocity = 0;
        touchDownTime = System.currentTimeMillis();
    }

    /**
     * viewWidth is refreshed from the measured width on each draw. updateUi invalidates the view,
     * so calling it here while the offset is moving toward its target, playback runs or a fling
     * continues keeps drawing frame after frame until that motion ends.
     */
    @Override
    public void onWaveformDraw() {
        viewWidth = waveformView.getMeasuredWidth();

        if (targetOffset != viewOffset && !markerDragging) {
            updateUi();
        } else if (isPlaying) {
            updateUi();
        } else if (flingVelocity != 0) {
            updateUi();
        }
    }

    /**
     * Velocity is negated because a finger moving left should scroll the content forward; updateUi
     * then moves the view and slows it each frame.
     */
    @Override
    public void onWaveformFling(float velocity) {
        dragging = false;
        targetOffset = viewOffset;
        flingVelocity = (int) (-velocity);
        updateUi();
    }

    /**
     * A key release on a marker ends marker movement, so onWaveformDraw can again ease the view
     * toward targetOffset.
     */
    @Override
    public void onMarkerKeyUp() {
        markerDragging = false;
        updateUi();
    }

    /**
     * The view recomputes positions for the new scale, so start, end, length and offset are read
     * back from it to keep the activity's fields at the same zoom level.
     */
    @Override
    public void onWaveformZoomOut() {
        waveformView.zoomOut();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        waveformLength = waveformView.maxPos();
        viewOffset = waveformView.getOffset();
        targetOffset = viewOffset;
        onScrollChanged();
        updateUi();
    }

    /**
     * Same as zoom out: the view's recomputed start, end, length and offset are copied back after
     * zooming in.
     */
    @Override
    public void onWaveformZoomIn() {
        waveformView.zoomIn();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        waveformLength = waveformView.maxPos();
        viewOffset = waveformView.getOffset();
        targetOffset = viewOffset;
        onScrollChanged();
        updateUi();
    }

    /**
     * Informs the user when a cut would remove the whole file; OK only closes the dialog.
     */
    public void showCutAllDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fedinalertdialog);
        dialog.show();
        Button fed_ok = (Button) dialog.findViewById(R.id.fed_ok);
        TextView dialog_alert_text = (TextView) dialog.findViewById(R.id.dialog_alert_text);
        dialog_alert_text.setText(R.string.cut_all_song_msg);
        fed_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Written by checkFreeSpace and read right after each call to decide whether the trim service
     * starts.
     */
    public boolean hasFreeSpace;

    /**
     * Sets hasFreeSpace by requiring more than 30 MiB free on primary external storage. For
     * example 10,000 blocks of 4096 bytes is 40,960,000 bytes, or 39 MiB, which passes. On API
     * below 19 a secondary storage, when the phone names one, is tried first with a 30,000,000-byte
     * bound. A shortfall opens the memory dialog, and any error counts as no space.
     */
    public void checkFreeSpace() {
        hasFreeSpace = false;
        // From API 19 on, or when no secondary storage is named in the environment, only primary
        // external storage is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || System.getenv("SECONDARY_STORAGE") == null) {
            try {
                StatFs stat = new StatFs(Environment
                        .getExternalStorageDirectory().getPath());
                long bytesAvailable = (long) stat.getAvailableBlocks()
                        * (long) stat.getBlockSize();
                // Integer division drops the fraction, so 30.9 MiB counts as 30 and fails the
                // check, which needs more than 30 MiB.
                long megAvailable = bytesAvailable / 1048576;
                if (megAvailable > 30) {
                    hasFreeSpace = true;
                } else {
                    hasFreeSpace = false;
                    showMemoryDialog();
                }
            } catch (Exception e) {
                hasFreeSpace = false;
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                String secondaryPath = System.getenv("SECONDARY_STORAGE");

                File outputDirectory = new File(secondaryPath
                        + "/AudioEditorCutter/Trimmed");
                long secondaryFreeBytes = new File(System.getenv("SECONDARY_STORAGE"))
                        .getFreeSpace();
                // Secondary storage passes with more than 30,000,000 free bytes; otherwise primary
                // storage is checked with the 30 MiB rule.
                if (secondaryFreeBytes > 30000000) {
                    hasFreeSpace = true;
                } else {
                    try {
                        StatFs stat = new StatFs(Environment
                                .getExternalStorageDirectory().getPath());
                        long bytesAvailable = (long) stat.getAvailableBlocks()
                                * (long) stat.getBlockSize();
                        long megAvailable = bytesAvailable / 1048576;
                        if (megAvailable > 30) {
                            hasFreeSpace = true;
                        } else {
                            hasFreeSpace = false;
                            showMemoryDialog();
                        }
                    } catch (Exception e) {
                        hasFreeSpace = false;
                    }
                }
            }
        }
    }

    /**
     * Clears copyAudioPath first, so paste stays blocked until a path is stored again, then starts
     * the copy service with the selection times, source path and name. The progress dialog goes
     * into a shared static field and cannot be cancelled, so it stays until code elsewhere
     * dismisses it.
     */
    public void copyAudio() {
        RingtoneHelper.copyAudioPath = null;
        Intent copyIntent = new Intent(this, AudioCopyProcess.class);
        copyIntent.putExtra("start_time", "" + startTimeMs);
        copyIntent.putExtra("end_time", "" + endTimeMs);
        copyIntent.putExtra("audiopath", audioPath);
        copyIntent.putExtra("song_name", songName);
        copyIntent.putExtra("flag", "copy");
        try {
            startService(copyIntent);
            RingtoneHelper.progressDialog = new ProgressDialog(instance);
            RingtoneHelper.progressDialog.show();
            RingtoneHelper.progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Button cancelButton;
    Button mergeOkButton;
    EditText fileNameEdit;

    /**
     * Shows the cut, copy, paste and reset actions. Cut, copy and reset first delete the temp
     * folder's files except the current audioPath; cut and reset also clear the copied path.
     */
    public void showCopyPasteDialog() {

        final Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cut_copy_paste_dioalog);
        dialog.show();

        LinearLayout copy_liner = (LinearLayout) dialog.findViewById(R.id.copy_liner);
        LinearLayout paste_liner = (LinearLayout) dialog.findViewById(R.id.paste_liner);
        LinearLayout reset_liner = (LinearLayout) dialog.findViewById(R.id.reset_liner);
        LinearLayout cut_liner = (LinearLayout) dialog.findViewById(R.id.cut_liner);

        cut_liner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    RingtoneHelper.copyAudioPath = null;
                    deleteOtherFiles(RingdroidEditActivity.this, RingtoneHelper.getTempFolderPath(), audioPath, RingtoneHelper.copyAudioPath);
                } catch (Exception e) {
                }
                // A selection from pixel 0 to the end would remove everything, so the cut-all
                // notice is shown instead; equal markers give a toast and no service call.
                if ((startPos <= 0 && endPos >= waveformLength)) {
                    showCutAllDialog();
                } else {
                    if (startPos == endPos) {
                        Toast toast = Toast
                                .makeText(
                                        RingdroidEditActivity.this,
                                        R.string.start_equal_end_time,
                                        Toast.LENGTH_LONG);
                        // Toasts on this screen are raised to half the screen height from the top.
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    } else {
                        cutAudio();
                    }
                }
            }
        });

        copy_liner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    deleteOtherFiles(RingdroidEditActivity.this, RingtoneHelper.getTempFolderPath(), audioPath, RingtoneHelper.copyAudioPath);
                } catch (Exception e) {
                }
                // An empty selection is refused; otherwise the copy service starts with the
                // current millisecond strings.
                if (startPos == endPos) {
                    Toast toast = Toast.makeText(RingdroidEditActivity.this,
                            R.string.start_equal_end_time, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                    toast.show();
                } else {
                    copyAudio();
                }
            }
        });
        paste_liner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Paste needs a path stored by an earlier copy; without one only a toast is shown.
                if (RingtoneHelper.copyAudioPath != null) {
                    pasteAudio();
                } else {
                    Toast toast = Toast.makeText(RingdroidEditActivity.this, getString(R.string.without_copy_paste_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                    toast.show();
                }

            }

        });

        reset_liner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                try {
                    RingtoneHelper.copyAudioPath = null;
                    deleteOtherFiles(RingdroidEditActivity.this, RingtoneHelper.getTempFolderPath(), audioPath, RingtoneHelper.copyAudioPath);
                } catch (Exception e) {
                }
                // Reset needs the song picked in the list; without one it ends here after clearing
                // the temp folder.
                if (ListActivity.selectedSong == null) {

                    return;
                }

                String path = "";

                File file = new File(RingtoneHelper.getTempFolderPath());
                // Files still in the temp folder mean the editor should start over on the list's
                // song path, so this screen finishes and a new editor opens; otherwise only the
                // markers and offsets are reset in place.
                int pastfiles = file.list().length;
                if (pastfiles > 0) {
                    finish();
                    path = ListActivity.selectedSong.getPath().toString();
                    Intent intent = new Intent(RingdroidEditActivity.this, RingdroidEditActivity.class);
                    intent.putExtra("song_path", path);
                    // The new editor is started from a finishing activity, so it is put in a new
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.reseting_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                    toast.show();

                } else {
                    // Back to 0 through 15 seconds, clamped to the file, with overrides cleared
                    // and the view scrolled to the start.
                    setDefaultMarkers();

                    if (endPos > waveformLength) {
                        endPos = waveformLength;
                    }
                    startOverridden = false;
                    endOverridden = false;
                    targetOffset = 0;
                    updateUi();
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.reseting_msg), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                    toast.show();
                }

            }
        });

    }

    /**
     * Starts the cut service with the selection's millisecond strings, source path and output name
     * under the flag "cut", then shows the shared non-cancelable progress dialog.
     */
    public void cutAudio() {

        Intent audioCutServiceIntent = new Intent(this, AudioCutProcess.class);
        audioCutServiceIntent.putExtra("start_time", "" + startTimeMs);
        audioCutServiceIntent.putExtra("end_time", "" + endTimeMs);
        audioCutServiceIntent.putExtra("audiopath", audioPath);
        audioCutServiceIntent.putExtra("song_name", songName);
        audioCutServiceIntent.putExtra("flag", "cut");
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(audioCutServiceIntent);
            } else {
                startService(audioCutServiceIntent);
            }
            RingtoneHelper.progressDialog = new ProgressDialog(instance);
            RingtoneHelper.progressDialog.show();
            RingtoneHelper.progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Starts the paste service with the same extras as cut plus copy_audiopath, the file stored by
     * an earlier copy, under the flag "paste".
     */
    public void pasteAudio() {

        Intent audioPasteServiceIntent = new Intent(this, AudioPasteProcess.class);
        audioPasteServiceIntent.putExtra("start_time", "" + startTimeMs);
        audioPasteServiceIntent.putExtra("end_time", "" + endTimeMs);
        audioPasteServiceIntent.putExtra("audiopath", audioPath);
        audioPasteServiceIntent.putExtra("copy_audiopath", RingtoneHelper.copyAudioPath);
        audioPasteServiceIntent.putExtra("song_name", songName);
        audioPasteServiceIntent.putExtra("flag", "paste");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startService(audioPasteServiceIntent);
            } else {
                startService(audioPasteServiceIntent);
            }
            RingtoneHelper.progressDialog = new ProgressDialog(instance);
            RingtoneHelper.progressDialog.show();
            RingtoneHelper.progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Moves a focused marker left by the given pixels. The start marker drags the end by the same
     * distance it actually moved; example: start 50, end 200, 80 px gives start 0 and end 150. An
     * end marker sitting on the start moves both, so it never passes the start.
     */
    @Override
    public void onMarkerLeft(MarkerView marker, int pixels) {
        markerDragging = true;

        if (marker == startMarker) {
            int oldStartPos = startPos;
            startPos = clampOffset(oldStartPos - pixels);
            endPos = clampOffset(endPos - (oldStartPos - startPos));
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos = clampOffset(startPos - pixels);
                endPos = startPos;
            } else {
                endPos = clampOffset(endPos - pixels);
            }
            scrollToEndMarker();
        }
        startOverridden = false;
        endOverridden = false;
        updateUi();
    }

    /**
     * Moves a marker right, stopping at waveformLength. The start marker carries the end with it,
     * so at the right edge the selection shrinks; example: start 100, end 900, length 1,000, 150
     * px gives start 250 and end 1,000.
     */
    @Override
    public void onMarkerRight(MarkerView marker, int pixels) {
        markerDragging = true;

        if (marker == startMarker) {
            int oldStartPos = startPos;
            startPos = startPos + pixels;
            if (startPos > waveformLength)
                startPos = waveformLength;
            endPos = endPos + (startPos - oldStartPos);
            if (endPos > waveformLength)
                endPos = waveformLength;
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            endPos = endPos + pixels;
            if (endPos > waveformLength)
                endPos = waveformLength;
            scrollToEndMarker();
        }
        startOverridden = false;
        endOverridden = false;
        updateUi();
    }

    /**
     * startPosAtDragStart and endPosAtDragStart hold the start and end positions taken in
     * onMarkerTouchStart. Dragging the start marker moves both markers by the finger delta. The
     * end marker alone is never left before the start. A drag clears the typed-time overrides, so
     * the shown time follows the pixels again.
     */
    @Override
    public void onMarkerTouchMove(MarkerView marker, float x) {
        float delta = x - touchStartX;
        if (marker == startMarker) {
            // Both markers are clamped on their own, so near an edge the selection gets shorter.
            // Example: start 100, end 900, length 1,000, delta +200 gives start 300 and end 1,000.
            startPos = clampOffset((int) (startPosAtDragStart + delta));
            endPos = clampOffset((int) (endPosAtDragStart + delta));
        } else {
            endPos = clampOffset((int) (endPosAtDragStart + delta));
            if (endPos < startPos)
                endPos = startPos;
        }
        startOverridden = false;
        endOverridden = false;
        updateUi();
    }

    /**
     * Ends the drag and centres the view on the marker that was moved.
     */
    @Override
    public void onMarkerTouchEnd(MarkerView marker) {
        dragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }

    }

    @Override
    public void onMarkerEnter(MarkerView marker) {
    }

    /**
     * Scrolls toward the focused marker and posts a redraw 200 ms later, swallowing any error in
     * it.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {
        markerDragging = false;
        if (marker == startMarker) {
            setStartScrollTarget();
        } else {
            setEndScrollTarget();
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    updateUi();
                } catch (Exception e) {
                }
            }
        }, 200);

    }

    /**
     * A touch shorter than 300 ms is a tap on pixel touchStartX plus viewOffset. Example: x 120 at
     * offset 400 is pixel 520. While playing, a tap inside the playing range seeks there and one
     * outside it stops playback; when stopped, it plays from that pixel. Longer touches only end
     * the drag.
     */
    @Override
    public void onWaveformTouchEnd() {
        dragging = false;
        targetOffset = viewOffset;
        long elapsedMsec = System.currentTimeMillis() - touchDownTime;
        if (elapsedMsec < 300) {
            if (isPlaying) {
                int seekMsec = waveformView.pixelsToMillisecs((int) (touchStartX
                        + viewOffset));
                if (seekMsec >= playStartPos && seekMsec < playEndPos) {
                    mediaPlayer.seekTo(seekMsec - subsetOffset);
                } else {
                    stopPlayback();
                }
            } else {
                playSelection((int) (touchStartX + viewOffset));
            }
            return;
        }
    }

    /**
     * Limits a pixel position to 0 through waveformLength.
     */
    private int clampOffset(int offset) {
        if (offset < 0) {
            offset = 0;
        } else if (offset > waveformLength) {
            offset = waveformLength;
        }
        return offset;
    }

    private void onScrollChanged() {
    }

    @Override
    public void onWaveformTouchMove(float x) {
        // Dragging left scrolls forward: the offset is the offset at touch start (offsetAtDragStart)
        // plus the distance moved, bounded to the waveform.
        viewOffset = clampOffset((int) (offsetAtDragStart + (touchStartX - x)));
        updateUi();
    }

    /**
     * Saves the finger x and both marker positions so onMarkerTouchMove can apply the total finger
     * movement to them.
     */
    @Override
    public void onMarkerTouchStart(MarkerView marker, float x) {
        dragging = true;
        touchStartX = x;
        startPosAtDragStart = startPos;
        endPosAtDragStart = endPos;
    }

    /**
     * While true, clampScrollTarget ignores new targets and updateUi neither flings nor eases the
     * view.
     */
    private boolean dragging;
    private int offsetAtDragStart;
    private int startPosAtDragStart;
    private int endPosAtDragStart;
    /**
     * Fling speed; updateUi moves the view by a thirtieth of it per frame and reduces it by 80
     * each time.
     */
    private int flingVelocity;
    private float touchStartX;
    /**
     * Pixel of the waveform shown at the left edge of the view.
     */
    private int viewOffset;
    /**
     * Pixel that viewOffset eases toward in updateUi when no fling is active.
     */
    public int targetOffset;
    private int viewWidth;

    /**
     * Formats seconds with two rounded decimals. Example: 3.456 gives a remainder of 46 and
     * "3.46"; 3.04 gives "3.04"; 2.996 rounds to 100, carries into the seconds and gives "3.00".
     */
    private String formatSeconds(double time) {
        String result = "";
        int seconds = (int) time;
        int remainder = (int) (100 * (time - seconds) + 0.5);
        if (remainder >= 100) {
            seconds++;
            remainder -= 100;
            if (remainder < 10) remainder *= 10;
        }
        if (remainder < 10) {

            result = "" + seconds + ".0" + remainder;
        } else {
            result = "" + seconds + "." + remainder;
        }
        return result;
    }

    /**
     * Time of the last progress bar update, used by reportProgress's 100 ms throttle.
     */
    public long lastProgressTime;

    public SoundFile soundFile;
    private boolean markerDragging;
    private float density;
    private String inputPath;
    String audioPath;
    // name of the trimmed song
    String songName = "AudioTrim" + System.currentTimeMillis();
    /**
     * True from loadFile until the load dialog is cancelled; reportProgress returns it to the
     * decoder.
     */
    public boolean loadInProgress;
    /**
     * Marker image insets in pixels, scaled by density in initViews and applied to the marker x
     * positions in updateUi.
     */
    private int startMarkerInset;
    private int endMarkerInset;
    private int markerTopMargin;
    private int markerBottomMargin;
    public ProgressDialog progressDialog;
    private String fileInfo = "";

    /**
     * Last end and start values in seconds shown by updateTask, used for the duration label.
     */
    public double endSecondsValue = 0.0;
    public double startSecondsValue = 0.0;

    /**
     * With an exception the result is RESULT_CANCELED and the title reads failure; the dialog
     * cannot be dismissed except through OK, which finishes the activity.
     */
    private void showResultDialog(Exception e, CharSequence message) {
        String title = "";
        if (e != null) {
            setResult(RESULT_CANCELED, new Intent());
            title = "failure";
        } else {
            title = "Success";
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                finish();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * A non-cancelable error dialog whose only button finishes the activity.
     */
    public void showReadError(CharSequence title, CharSequence message, Exception e) {
        new AlertDialog.Builder(this).setTitle("Failure")
                .setMessage(R.string.read_error)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Created on the main thread in onCreate; the loader threads post dialogs and onFileLoaded
     * through it, and updateTask and marker fades run on it.
     */
    public Handler handler;

    /**
     * Full display height, used to place toasts half-way down.
     */
    public int screenHeight;

    /**
     * Takes a pixel and toggles playback. The end point depends on where it falls: before the
     * start marker, play up to the start marker; after the end marker, up to the file's end;
     * otherwise up to the end marker. Example: markers at 200 and 600, pixel 100 plays 100 to 200,
     * 300 plays 300 to 600, and 700 plays to the end.
     */
    public void playSelection(int time) {
        synchronized (this) {
            if (isPlaying) {
                stopPlayback();
                return;
            }
            // The player thread sets mediaPlayer only after prepare succeeds, so nothing plays
            // before then.
            if (mediaPlayer == null) {
                // Not initialized yet
                return;
            }
            playStartPos = waveformView.pixelsToMillisecs(time);
            if (time < startPos) {
                playEndPos = waveformView.pixelsToMillisecs(startPos);
            } else if (time > endPos) {
                playEndPos = waveformView.pixelsToMillisecs(waveformLength);
            } else {
                playEndPos = waveformView.pixelsToMillisecs(endPos);
            }
            subsetOffset = 0;
            // Start and end are turned from milliseconds into frames and then into byte offsets in
            // the file; a negative offset means the frame has no offset, which skips the
            // byte-range branch.
            int startFrame = waveformView.secondsToFrames(playStartPos * 0.001);

            int endFrame = waveformView.secondsToFrames(playEndPos * 0.001);
            int startByte = soundFile.getFrameByteOffset(startFrame);
            int endByte = soundFile.getFrameByteOffset(endFrame);
            if (canSeekSubset && startByte >= 0 && endByte >= 0) {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    FileInputStream subsetInputStream = new FileInputStream(
                            audioFile.getAbsolutePath());
                    FileDescriptor fd = subsetInputStream.getFD();
                    mediaPlayer.setDataSource(fd, startByte,
                            endByte - startByte);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subsetOffset = playStartPos;
                // the whole file is then loaded again and played from the start offset
                System.out.println("Exception trying to play file subset");
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subsetOffset = 0;
            }
            // When the player reaches the end of its data, playback stops and the button goes back
            // to play.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public synchronized void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            // isPlaying is set before updateUi so the playhead is drawn in the same pass.
            isPlaying = true;
            // With subsetOffset at 0 the player holds the whole file, so it must seek to the start
            // time before starting.
            if (subsetOffset == 0) {
                mediaPlayer.seekTo(playStartPos);
            }
            mediaPlayer.start();
            updateUi();
            updatePlayButton();
        }
    }

    /**
     * Pauses rather than stops, which keeps the player prepared for the next playSelection; -1
     * removes the playhead from the waveform.
     */
    public synchronized void stopPlayback() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayButton();
    }

    /**
     * Returning true with no items added shows an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        PromoManager.onUnusedEvent("onpause", this);
    }

    /**
     * On API 23 and up, if write-settings permission was requested but is still missing, the type
     * spinner goes back to its first item and a dialog explains; the flag is cleared either way so
     * the check runs once.
     */
    @Override
    public void onResume() {

        super.onResume();
        PromoManager.onUnusedEvent("onresume", this);

        if (settingsChanged) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {

                    typeSpinner.setSelection(0);
                    String err = getString(R.string.modify_system_permission_not_given);
                    RingtoneHelper.showSystemPermissionDialog(err, this, pendingPermissionType);
                }
            }

            settingsChanged = false;

        }

    }

    /**
     * Pushes the activity's state to the screen: follows the playhead, advances a fling or eases
     * the view toward its target, passes markers and offset to the waveform, refreshes the
     * millisecond strings and places both markers.
     */
    public synchronized void updateUi() {
        if (isPlaying) {
            // Player time plus subsetOffset is file time; the view target is centred on the
            // playhead, and reaching playEndPos stops playback.
            int now = mediaPlayer.getCurrentPosition() + subsetOffset;
            int playheadPos = waveformView.millisecsToPixels(now);
            waveformView.setPlayback(playheadPos);
            clampScrollTarget(playheadPos - viewWidth / 2);
            if (now >= playEndPos) {
                stopPlayback();
            }
        }
        if (!dragging) {
            if (flingVelocity != 0) {
                // The view moves a thirtieth of the velocity per frame while the speed drops by
                // 80. Example: 1,000 moves 33 px and leaves 920, then 30 px and 840, until it is
                // within 80 of zero and becomes 0. Hitting either edge stops the fling at once.
                int deltaPixels = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                viewOffset += deltaPixels;
                if (viewOffset + viewWidth / 2 > waveformLength) {
                    viewOffset = waveformLength - viewWidth / 2;
                    flingVelocity = 0;
                }
                if (viewOffset < 0) {
                    viewOffset = 0;
                    flingVelocity = 0;
                }
                targetOffset = viewOffset;
            } else {
                // Eases the view toward its target by a tenth of the gap when more than 10 px
                // away, else by 1 px. Example: a gap of 250 moves 25, a gap of 7 moves 1; -25
                // moves -2, since integer division truncates toward zero.
                int delta = targetOffset - viewOffset;
                if (delta > 10) {
                    viewOffset += delta / 10;
                } else if (delta > 0) {
                    viewOffset += 1;
                } else if (delta < -10) {
                    viewOffset += delta / 10;
                } else if (delta < 0) {
                    viewOffset -= 1;
                }
            }
        }
        waveformView.setParameters(startPos, endPos, viewOffset);

        try {
            // Example: pixelsToTimeString giving "1.25" becomes "1250". A parse failure is printed
            // and leaves the previous string.
            startTimeMs = "" + (long) (Double.parseDouble(pixelsToTimeString(startPos)) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            endTimeMs = "" + (long) (Double.parseDouble(pixelsToTimeString(endPos)) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        waveformView.invalidate();
        startMarker.setContentDescription("start_marker " + pixelsToTimeString(startPos));
        endMarker.setContentDescription("end_marker " + pixelsToTimeString(endPos));
        // The start marker's left edge sits its inset to the left of its pixel. Once the marker is
        // wholly off the left of the view it is hidden and parked at x 0; showing it again is
        // posted to handler and runs after this pass.
        int startX = startPos - viewOffset - startMarkerInset;
        if (startX + startMarker.getWidth() < 0) {
            if (startMarkerVisible) {
                startMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!startMarkerVisible) {
                final Runnable runnable = new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(255);
                    }
                };
                handler.postDelayed(runnable, 0);

            }
        }
        // The end marker is placed by its right side, shifted by its inset; it is hidden and
        // parked at x 0 only when its right edge is left of the view.
        int endX = endPos - viewOffset - endMarker.getWidth() + endMarkerInset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                final Runnable runnable = new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(255);
                    }
                };
                handler.postDelayed(runnable, 0);

            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        }
        // The start marker is pinned to the top margin and the end marker to the bottom of the
        // waveform minus its height and margin.
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        startX,
                        markerTopMargin);
        startMarker.setLayoutParams(params);
        params =
                new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        endX,
                        waveformView.getMeasuredHeight()
                                - endMarker.getHeight()
                                - markerBottomMargin);
        endMarker.setLayoutParams(params);
    }

    /**
     * Adds up hours, minutes, seconds and milliseconds, stopping at the first empty field.
     * Example: "00", "01", "05", "250" give (0 + 60 + 5) x 1000 + 250 = 65,250. An empty hour or
     * any parse error returns 0.
     */
    public double parseTimeMs(String hh, String mm, String ss, String mmmm) {
        int millis = 0;
        try {
            if (!hh.equals("")) {
                int hour = Integer.parseInt(hh);
                int totalMs;
                if (!mm.equals("")) {
                    int minute = Integer.parseInt(mm);
                    if (!ss.equals("")) {
                        int second = Integer.parseInt(ss);
                        if (!mmmm.equals("")) {
                            millis = Integer.parseInt(mmmm);
                        }
                        totalMs = (hour * 3600 + minute * 60 + second) * 1000 + millis;
                    } else {
                        totalMs = (hour * 3600 + minute * 60) * 1000;
                    }
                } else {
                    totalMs = hour * 3600 * 1000;
                }
                return totalMs;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public boolean startMarkerVisible;
    public boolean endMarkerVisible;

    /**
     * Returns "0" until the waveform exists and is initialized, so callers that parse it get 0
     * seconds.
     */
    public String pixelsToTimeString(final int pixels) {
        return (waveformView != null && waveformView.isInitialized() ? formatSeconds(waveformView
                .pixelsToSeconds(pixels)) : "0");
    }

    /**
     * Splits milliseconds into hh:mm:ss:mmm with two-digit hours, minutes and seconds and
     * three-digit milliseconds. Example: 3,725,045 ms is 1 h, 2 min, 5 s and 45 ms, giving
     * "01:02:05:045".
     */
    public String formatMillis(long ms) {

        int hours = (int) (ms / (60 * 60 * 1000));
        long restPart = ms % (60 * 60 * 1000);
        int minutes = (int) (restPart / (60 * 1000));
        restPart = restPart % (60 * 1000);
        int seconds = (int) (restPart / 1000);
        ms = restPart % 1000;
        String hourS = "" + hours;
        String minutesS = "" + minutes;
        String secondsS = "" + seconds;

        if (hours < 10) {
            hourS = "0" + hourS;
        }
        if (minutes < 10) {
            minutesS = ":0" + minutesS;
        } else
            minutesS = ":" + minutesS;

        if (seconds < 10) {
            secondsS = ":0" + secondsS;
        } else
            secondsS = ":" + secondsS;
        if (ms < 10) {
            secondsS = secondsS + ":00" + ms;
        } else if (ms < 100) {
            secondsS = secondsS + ":0" + ms;
        } else {
            secondsS = secondsS + ":" + ms;
        }

        return hourS + minutesS + secondsS;

    }

    private Button zoomInButton;
    private Button zoomOutButton;

    /**
     * Reads song_path, sets up the views and handler, fills the type list, wires the reset, time
     * picker, zoom and save controls, starts updateTask, starts loading unless recording, and
     * registers the call listener.
     */
    @Override
    public void onCreate(Bundle instanceState) {

        super.onCreate(instanceState);
        tempFilePath = null;
        tempUri = null;
        mediaPlayer = null;
        isPlaying = false;
        // Index 0 is the first spinner item, so a new session starts with that type selected.
        ListActivity.selectedType = 0;
        inputPath = getIntent().getStringExtra("song_path");
        audioPath = inputPath;
        soundFile = null;

        markerDragging = false;

        // The path "record" opens the system recorder and skips loading, since there is no file
        // yet: onActivityResult loads the recording.
        if (audioPath.equals("record")) {
            try {
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                startActivityForResult(intent, 1);
            } catch (Exception e) {
            }
        }

        // handler is made before initViews and loadFile, since code run from both may post to it.
        handler = new Handler();

        initViews();

        ((MyTracker) getApplication()).getTracker(MyTracker.TrackerId.APP_TRACKER);

        RingtoneHelper.promoShown = false;

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The order here is the spinner order; the save path uses the selected position as an
        // index into RingtoneHelper.typeNames.
        spinnerItems.add(getString(R.string.music_text));
        spinnerItems.add(getString(R.string.defoult_ringtone_text));
        spinnerItems.add(getString(R.string.defoult_alarm_text));
        spinnerItems.add(getString(R.string.defoult_notifcation_text));
        // The reset icon stops playback, zeroes AudioCutBroadcastRecever.receiveCount and opens
        // the cut/copy/paste/reset dialog.
        resetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopPlayback();
                AudioCutBroadcastRecever.receiveCount = 0;
                showCopyPasteDialog();
            }
        });

        // Without a song from the list, the title is the path's last part with four characters
        // removed when it is longer than five. Example: "/music/song.mp3" gives "song".
        if (ListActivity.selectedSong != null) {
            titleText.setText(ListActivity.selectedSong.getTitle());
        } else {
            try {
                String name = "";
                String[] separatedMyField = audioPath.split("/");
                name = separatedMyField[separatedMyField.length - 1];

                if (name.length() > 5) {
                    name = name.substring(0, name.length() - 4);
                }
                titleText.setText(name);
            } catch (Exception e) {
            }
        }

        // Opens a picker filled from the start label split on ":", so the label must hold the
        // four-part form written by formatMillis; each field has a range filter.
        startTimeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(RingdroidEditActivity.this, R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.timepicker);
                String[] timeString = startTimeText.getText().toString().split(":");
                final EditText hour = (EditText) dialog.findViewById(R.id.hour);
                hour.setFilters(new InputFilter[]{new TimeRangeFilter("0", "23")});
                hour.setText(timeString[0]);
                final EditText minute = (EditText) dialog.findViewById(R.id.minute);
                minute.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                minute.setText(timeString[1]);
                final EditText second = (EditText) dialog.findViewById(R.id.second);
                second.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                second.setText(timeString[2]);
                final EditText millisecond = (EditText) dialog.findViewById(R.id.millisecond);
                millisecond.setFilters(new InputFilter[]{new TimeRangeFilter("0", "999")});
                millisecond.setText(timeString[3]);
                Button okButton = (Button) dialog.findViewById(R.id.pick_ok);
                Button cancelButton = (Button) dialog.findViewById(R.id.pick_cancel);
                TextView title = (TextView) dialog.findViewById(R.id.picker_title);
                title.setText(R.string.enter_start_time_text);
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        double startTime = parseTimeMs(hour.getText().toString(), minute.getText().toString(), second.getText().toString(), millisecond.getText().toString());
                        long audioLenMs = 0;
                        try {
                            // The file length comes from the formatted seconds, which has two
                            // decimals; example: 65.43 gives 65,430 ms.
                            double audioLen = Double.parseDouble(pixelsToTimeString(waveformLength));
                            audioLenMs = (long) (audioLen * 1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // A start equal to or past the file's length is refused with a toast and
                        // the picker stays open.
                        if (startTime == audioLenMs) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_time_equal_s_len, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                            toast.show();
                        } else if (startTime > audioLenMs) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.start_time_larger_s_len, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                            toast.show();
                        } else {
                            // The typed seconds are stored as an override so updateTask keeps
                            // showing them exactly, then the start marker moves to the matching
                            // pixel.
                            double startSeconds = startTime / 1000;
                            startSecondsOverride = startSeconds;
                            startOverridden = true;
                            startPos = waveformView.secondsToPixels(startSeconds);
                            startTimeText.setText("" + formatMillis((long) startTime));
                            updateUi();
                            dialog.dismiss();
                        }

                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });
        // Opens a picker for the end time filled from the end label, with the same four-field form
        // and range filters as the start picker.
        endTimeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(RingdroidEditActivity.this, R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.timepicker);
                String[] timeString = endTimeText.getText().toString().split(":");
                final EditText hour = (EditText) dialog.findViewById(R.id.hour);
                hour.setFilters(new InputFilter[]{new TimeRangeFilter("0", "23")});
                hour.setText(timeString[0]);
                final EditText minute = (EditText) dialog.findViewById(R.id.minute);
                minute.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                minute.setText(timeString[1]);
                final EditText second = (EditText) dialog.findViewById(R.id.second);
                second.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
                second.setText(timeString[2]);
                final EditText millisecond = (EditText) dialog.findViewById(R.id.millisecond);
                millisecond.setFilters(new InputFilter[]{new TimeRangeFilter("0", "999")});
                millisecond.setText(timeString[3]);
                Button okButton = (Button) dialog.findViewById(R.id.pick_ok);
                Button cancelButton = (Button) dialog.findViewById(R.id.pick_cancel);
                TextView title = (TextView) dialog.findViewById(R.id.picker_title);
                title.setText(R.string.enter_end_time_text);
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        double endTime = parseTimeMs(hour.getText().toString(), minute.getText().toString(), second.getText().toString(), millisecond.getText().toString());
                        long audioLenMs = 0;
                        try {
                            double audioLen = Double.parseDouble(pixelsToTimeString(waveformLength));
                            audioLenMs = (long) (audioLen * 1000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Zero and values past the file's length are refused; whether the end lies
                        // after the start is checked only when the save dialog opens.
                        if (endTime == 0) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.end_time_zero, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                            toast.show();
                        } else if (endTime > audioLenMs) {
                            Toast toast = Toast.makeText(RingdroidEditActivity.this, R.string.end_time_larger_s_len, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                            toast.show();
                        } else {
                            double endSeconds = endTime / 1000;
                            endPos = waveformView.secondsToPixels(endSeconds);
                            endSecondsOverride = endSeconds;
                            endOverridden = true;
                            endTimeText.setText("" + formatMillis((long) endTime));
                            updateUi();
                            dialog.dismiss();
                        }

                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        });

        // The zoom buttons call the same handlers as the waveform's zoom gestures.
        zoomInButton = (Button) findViewById(R.id.zoomin);
        zoomOutButton = (Button) findViewById(R.id.zoomout);
        zoomInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onWaveformZoomIn();
            }
        });
        zoomOutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onWaveformZoomOut();
            }
        });


        // Set here so progress dialogs and onFileLoaded can reach this activity.
        instance = this;

        ((RelativeLayout) findViewById(R.id.trim_layout)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                stopPlayback();

                final Dialog dialog = new Dialog(
                        RingdroidEditActivity.this, R.style.CustomStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.trim_saveas_dialog);

                mergeOkButton = (Button) dialog.findViewById(R.id.merge_ok);
                cancelButton = (Button) dialog.findViewById(R.id.merge_cancel);
                fileNameEdit = (EditText) dialog
                        .findViewById(R.id.merge_filename);


                fileNameEdit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(fileNameEdit,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                // Default file name: the song title plus " AETrim" and the current time in
                // milliseconds, or just "AETrim" and the time.
                if (ListActivity.selectedSong != null) {
                    fileNameEdit.setText(ListActivity.selectedSong.getTitle() + " AETrim"
                            + System.currentTimeMillis());
                } else {
                    fileNameEdit.setText("AETrim" + System.currentTimeMillis());
                }

                typeSpinner = (Spinner) dialog
                        .findViewById(R.id.select_type);

                typeSpinner
                        .setAdapter(new TypeSpinnerAdapter(RingdroidEditActivity.this, R.layout.spinner_rows,
                                spinnerItems));

                typeSpinner
                        .setOnItemSelectedListener(new OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView,
                                                       View view, int position, long id) {

                                // On API 23 and up, choosing an item with a nonzero id without
                                // write-settings permission asks for it and sets settingsChanged
                                // so onResume can check the result.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (id != 0) {
                                        if (!Settings.System.canWrite(RingdroidEditActivity.this)) {
                                            pendingPermissionType = (int) id;
                                            RingtoneHelper.requestWriteSettings(pendingPermissionType, RingdroidEditActivity.this);
                                            settingsChanged = true;
                                        }
                                    }
                                }
                                ListActivity.selectedType = (short) position;
                                view.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
                                view.findViewById(R.id.icon).setVisibility(View.GONE);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                mergeOkButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is trimmed; an empty name or one starting with a dot is refused
                        // with a toast.
                        ringtoneType = typeSpinner.getSelectedItem().toString();
                        songName = fileNameEdit.getText().toString().trim();
                        songName = songName.trim();
                        if (songName.length() <= 0) {
                            Toast.makeText(RingdroidEditActivity.this,
                                    R.string.filename_input_alert,
                                    Toast.LENGTH_SHORT).show();
                        } else if (songName.charAt(0) == '.') {
                            Toast.makeText(RingdroidEditActivity.this, R.string.filename_special_char_alert,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // A file of the same name in the Trimmed folder leads to a confirm
                            // dialog; confirming starts the same trim as the normal path.
                            boolean fileAlreadyPresent = MainActivity.fileExists(
                                    "Trimmed", songName);
                            if (fileAlreadyPresent) {
                                final Dialog confirm = new Dialog(
                                        RingdroidEditActivity.this,
                                        R.style.CustomStyle);
                                confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                confirm
                                        .setContentView(R.layout.alert);
                                Button cf_ok = (Button) confirm
                                        .findViewById(R.id.cf_ok);
                                Button cf_cancel = (Button) confirm
                                        .findViewById(R.id.cf_cancel);

                                cf_ok.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        // The free-space check runs first; when it fails, the
                                        // memory dialog appears and nothing starts.
                                        checkFreeSpace();
                                        if (hasFreeSpace) {
                                            Intent intent = new Intent(
                                                    RingdroidEditActivity.this,
                                                    servicestart.class);

                                            intent.putExtra("startTime",
                                                    "" + startTimeMs);
                                            intent.putExtra("endTime",
                                                    "" + endTimeMs);
                                            intent.putExtra("audioUrl",
                                                    audioPath);
                                            intent.putExtra("song_name",
                                                    songName);
                                            intent.putExtra("flag", "trim");

                                            try {
                                                ringtoneType = null;
                                                // ringtoneType is replaced by the
                                                // RingtoneHelper.typeNames entry at the selected
                                                // position.
                                                ringtoneType = RingtoneHelper.typeNames[ListActivity.selectedType];

                                                // On API 26 and up the trim service is started as a
                                                // foreground service.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    startForegroundService(intent);
                                                } else {
                                                    startService(intent);
                                                }
                                                confirm.dismiss();
                                                confirm.dismiss();
                                                // The list screen and this editor both finish once
                                                // the trim service has been started.
                                                ListActivity.instance.finish();
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                cf_cancel
                                        .setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                confirm.dismiss();
                                            }
                                        });
                                confirm.show();
                            } else {
                                checkFreeSpace();
                                if (hasFreeSpace) {
                                    Intent intent = new Intent(
                                            RingdroidEditActivity.this,
                                            servicestart.class);

                                    intent.putExtra("startTime", ""
                                            + startTimeMs);
                                    intent.putExtra("endTime", "" + endTimeMs);
                                    intent.putExtra("audioUrl", audioPath);
                                    intent.putExtra("song_name", songName);
                                    intent.putExtra("flag", "trim");

                                    try {
                                        startService(intent);
                                        dialog.dismiss();
                                        ListActivity.instance.finish();
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // The times are read again from the labels, so typed overrides and dragged markers
                // are both taken as shown.
                String[] timeString = startTimeText.getText().toString().split(":");
                startTimeMs = "" + (long) (parseTimeMs(timeString[0], timeString[1], timeString[2], timeString[3]));
                timeString = endTimeText.getText().toString().split(":");
                endTimeMs = "" + (long) (parseTimeMs(timeString[0], timeString[1], timeString[2], timeString[3]));
                long startMs = 0;
                try {
                    startMs = Long.parseLong(startTimeMs);
                } catch (Exception ex) {

                }
                long endMs = 0;
                try {
                    endMs = Long.parseLong(endTimeMs);
                } catch (Exception ex) {

                }
                double maxTime = 0;
                long maxTimeLong = 0;
                try {
                    maxTime = Double.parseDouble(pixelsToTimeString(waveformLength));
                    maxTimeLong = (long) (maxTime * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog opens only if start is before end, both are within the file and the
                // selection is at least 100 ms. Example: start 1,000 and end 1,050 is 50 ms, so a
                // toast is shown instead.
                if (startMs < endMs && endMs <= maxTimeLong && startMs <= maxTimeLong) {
                    if (endMs - startMs < 100) {
                        Toast toast = Toast
                                .makeText(
                                        RingdroidEditActivity.this,
                                        R.string.selected_duration_very_less,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    } else {
                        dialog.show();
                    }

                } else {
                    // Failures are reported in this order: start after end, start equal to end,
                    // start past the file, end past the file; anything else gets the
                    // short-duration message.
                    if (startMs > endMs) {
                        Toast toast = Toast
                                .makeText(
                                        RingdroidEditActivity.this,
                                        R.string.start_greater_end_time,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    } else if (startMs == endMs) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this,
                                R.string.start_equal_end_time, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    } else if (startMs > maxTimeLong) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this,
                                R.string.start_time_larger_audio_len,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    } else if (endMs > maxTimeLong) {
                        Toast toast = Toast.makeText(RingdroidEditActivity.this,
                                R.string.end_time_larger_s_len,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    } else {
                        Toast toast = Toast
                                .makeText(
                                        RingdroidEditActivity.this,
                                        R.string.selected_duration_very_less,
                                        Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (screenHeight / 2));
                        toast.show();
                    }
                }
            }
        });

        // Watch the duration timer and update the start and end time params
        handler.postDelayed(updateTask, 100);
        // With "record" there is no file yet; onActivityResult calls loadFile for the recording.
        if (!inputPath.equals("record")) {
            loadFile();
        }
        // Pauses playback when a call rings and resumes it once the line is idle, but only if this
        // listener paused it.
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
                        mediaPlayer.start();
                    }
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;
    public int lastStartPos;
    public int lastEndPos;
    /**
     * Last pixel of the waveform at the current zoom, and the upper bound for markers and offsets.
     */
    public int waveformLength;
    public MediaPlayer mediaPlayer;
    public WaveformView waveformView;
    public TextView infoText;
    /**
     * Marker positions in waveform pixels at the current zoom.
     */
    public int startPos;
    public int endPos;
    public boolean isPlaying;
    /**
     * Playback bounds in milliseconds of file time, set by playSelection; seeks and the stop check
     * in updateUi compare against them.
     */
    public int playEndPos;
    private ImageButton playButton;
    public int playStartPos;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public TextView startTimeText;
    public TextView endTimeText;
    private long touchDownTime;
    /**
     * Set only when a ringing call paused playback, so the return to idle resumes only that
     * playback.
     */
    public boolean resumeAfterCall = false;

    /**
     * Request 33 stores the returned contact URI; request 1 looks up the recorder's media row,
     * takes its DATA path and loads it; other results with a contact pick pending clear it and
     * reset the spinner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 33 && resultCode == RESULT_OK) {
            contactUri = intent.getData();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The recorder returns the recording's media row, whose file is then loaded.
            Cursor row = getContentResolver().query(intent.getData(), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // An empty cursor leaves the editor without a file; the cursor is closed either way.
            if (row.moveToFirst()) {
                inputPath = audioPath = row.getString(0);
                loadFile();
            }
            row.close();
        } else if (contactPickPending) {
            contactUri = null;
            contactPickPending = false;
            typeSpinner.setSelection(0);
            Toast.makeText(this,
                    "You haven't assinged Ringtone to any Contact.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // The timer and the call listener end, and the player is stopped and released, before
        // the activity goes away. A temp file, when one was set, is deleted along with its content
        // row.
        handler.removeCallbacks(updateTask);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;

        // A failed delete or a SecurityException shows the failure dialog.
        if (tempFilePath != null) {
            try {

                if (!new File(tempFilePath).delete()) {
                    showResultDialog(new Exception(), "");
                }
                getContentResolver().delete(tempUri, null, null);
            } catch (SecurityException e) {
                showResultDialog(e, "");
            }
        }

        // The superclass runs before the promo event, which is last.
        super.onDestroy();
        PromoManager.onUnusedEvent("ondestroy", this);
    }

    @Override
    public void onBackPressed() {

        // A promo is scheduled before the normal back handling closes the activity.
        PromoManager.scheduleFinishPromo(this, 316, false, "back_waveActivity");
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onMarkerDraw() {
    }
}
