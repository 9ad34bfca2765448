/*
 * Gives the editor tests shared user steps, imported statically. phone() resets the device and
 * static app state. openFromHome and pickFromHome drive the home screen to an editor, and
 * typeTime, edit and save work the editors' dialogs. runUntil moves the main looper's clock on
 * while it polls, so loaded and next can wait for timers and delayed posts. Tests pass an editor
 * through loaded before typing times into it.
 */
package com.dorsalia.waveformseekbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.AlbumArtCache;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.ffmpeg.AudioCutBroadcastRecever;
import com.videotomp3.converter.mp3converter.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does in either editor (both use the same view ids), and the phone they do it on.
 */
class EditorSteps {

    /**
     * A phone with free space (Robolectric's lets the app write its settings already), and no
     * state left from another test.
     */
    static void phone() {
        PhoneStandIns.install();
        // Registers external storage with 100000 blocks, all free and available, so free-space
        // checks before a save pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // These app statics carry over between tests in the same run, so each one is cleared here.
        RingdroidEditActivity.ringtoneType = null;
        com.dorsalia.wave2.RingdroidEditActivity.currentInstance = null;
        RingtoneHelper.copiedAudioPath = RingtoneHelper.copyAudioPath = null;
        AudioCutBroadcastRecever.receiveCount = 0;
    }

    /**
     * Home screen, trim entry, the song's row in the list: the editor it opens, once loaded.
     */
    static Activity openFromHome(File song) throws Exception {
        pickFromHome(R.id.main_trim_button, song);
        return loaded(AndroidHost.openNextActivity());
    }

    /**
     * Home screen, the given entry, the song's row in the list.
     */
    static void pickFromHome(int button, File song) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(button).performClick();
        ListView rows = (ListView) AndroidHost.openNextActivity().findViewById(R.id.song_list);
        // Clicks every row whose path matches the song; if none matches, no row is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((AlbumArtCache) rows.getItemAtPosition(i)).getPath().equals(song.getPath())) {
                shadowOf(rows).performItemClick(i);
            }
        }
    }

    static Activity loaded(final Activity editor) throws Exception {
        // An editor counts as loaded once its info line has text and its end field shows a time
        // containing ':'.
        assertTrue(runUntil(() -> text(editor, R.id.info).length() > 0 && text(editor, R.id.endtext).contains(":")));
        return editor;
    }

    /**
     * AndroidHost.runUntil with the main looper's clock moving on as time passes, so the editors'
     * timers and the progress screen's delayed steps run as on a phone.
     */
    static boolean runUntil(final Callable<Boolean> done) throws Exception {
        return AndroidHost.runUntil(() -> {
            // Each poll first moves the main looper's clock 50 ms, so posted timers run while the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        }, 30000);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Types whole seconds into the picker of the start or end time.
     */
    static void typeTime(Activity editor, int field, int seconds) {
        editor.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.second)).setText("" + seconds);
        ((EditText) picker.findViewById(R.id.millisecond)).setText("0");
        picker.findViewById(R.id.pick_ok).performClick();
    }

    /**
     * Taps cut, copy, paste or reset in the editor's edit dialog.
     */
    static void edit(Activity editor, int row) {
        // The edit dialog opens from the reset_trimtime view, and the chosen row is tapped in it.
        editor.findViewById(R.id.reset_trimtime).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    /**
     * Save: a file name and a type in the save dialog, then OK.
     */
    static void save(Activity editor, String name, int type) {
        editor.findViewById(R.id.trim_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.merge_filename)).setText(name);
        ((Spinner) dialog.findViewById(R.id.select_type)).setSelection(type, false);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.merge_ok).performClick();
    }

    /**
     * The services the app asked to start since the last call.
     */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each call takes the started-service queue until it is empty, so a second call returns
        // only starts made after the first.
        for (Intent intent; (intent = shadowOf(AndroidHost.app()).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getShortClassName());
        }
        return names;
    }

    /**
     * Lets the app run until it opens its next screen, and opens it.
     */
    static Activity next() throws Exception {
        // The wait's result is ignored, and openNextActivity is called even if nothing started in
        // time.
        runUntil(() -> shadowOf(AndroidHost.app()).peekNextStartedActivity() != null);
        return AndroidHost.openNextActivity();
    }
}
