/*
 * Tests the editors' cut, copy and paste end to end with the EditorSteps helpers. Cut and paste
 * run a worker and reopen an editor on the result, whose length is compared with the one before. A
 * wav cut is checked to reopen in the wave2 editor, whose save then sets the alarm tone. setUp
 * calls phone(), so copied paths and receive counts from an earlier test cannot carry over.
 */
package com.dorsalia.waveformseekbar;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static com.dorsalia.waveformseekbar.EditorSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CutCopyPasteJobTest {

    @Before
    public void setUp() {
        phone();
    }

    static double length(Activity editor) throws Exception {
        // Reads the length of the file that this editor was opened on, taken from its "song_path"
        // extra, so each reopened screen measures its own input.
        return AndroidHost.duration(new File(editor.getIntent().getStringExtra("song_path")));
    }

    /**
     * The workers keep all of what follows the range.
     */
    @Test
    public void cutCopyPasteReopenTheEditorOnTheResult() throws Exception {
        Activity editor = openFromHome(AndroidHost.tone("Music/song.mp3", 10, "Song"));
        typeTime(editor, R.id.starttext, 2);
        typeTime(editor, R.id.endtext, 4);
        edit(editor, R.id.cut_liner);
        Activity cut = loaded(next());
        // Cutting 2 s to 4 s from a 10 s song removes 2 s, which leaves about 8 s; 0.2 s is the
        // allowed error.
        assertEquals(length(editor) - 2, length(cut), 0.2);
        typeTime(cut, R.id.endtext, 1);
        edit(cut, R.id.copy_liner);
        // Copy opens no screen, so the test waits for RingtoneHelper.copyAudioPath to be set
        // instead.
        assertTrue(runUntil(() -> RingtoneHelper.copyAudioPath != null));
        typeTime(cut, R.id.endtext, 5);
        edit(cut, R.id.paste_liner);
        Activity pasted = loaded(next());
        // Pasting the 1 s copied earlier adds one second to the cut file's length.
        assertEquals(length(cut) + 1, length(pasted), 0.2);
        typeTime(pasted, R.id.endtext, 1);
        edit(pasted, R.id.cut_liner);
        assertEquals(length(pasted) - 1, length(loaded(next())), 0.2);

        editor = openFromHome(AndroidHost.tone("Music/song.wav", 10, "Wave"));
        typeTime(editor, R.id.starttext, 2);
        typeTime(editor, R.id.endtext, 4);
        edit(editor, R.id.cut_liner);
        Activity wave2 = loaded(next());
        // Cutting a wav reopens the result in the wave2 editor class, which the steps below drive
        // with the same view ids.
        assertTrue(wave2 instanceof com.dorsalia.wave2.RingdroidEditActivity);
        typeTime(wave2, R.id.starttext, 1);
        typeTime(wave2, R.id.endtext, 3);
        // Save type 2 makes the clip the default alarm, as the query at the end checks.
        save(wave2, "wave clip", 2);
        Activity progress = next();
        assertTrue(runUntil(progress::isFinishing));
        File clip = AndroidHost.external("AudioEditorCutter/Trimmed/wave clip.wav");
        assertEquals(2, AndroidHost.duration(clip), 0.2);
        Cursor alarm = wave2.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(wave2,
                RingtoneManager.TYPE_ALARM), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(alarm.moveToFirst());
        assertEquals(clip.getPath(), alarm.getString(0));
    }

    @Test
    public void pasteWithNothingCopiedAndCutOfTheWholeFileStartNothing() throws Exception {
        Activity editor = openFromHome(AndroidHost.tone("Music/short.mp3", 3, "Short"));
        // Drains services started earlier, so the final empty-list check sees only what these taps
        // start.
        startedServices();
        edit(editor, R.id.paste_liner);
        assertEquals(editor.getString(R.string.without_copy_paste_msg), ShadowToast.getTextOfLatestToast());
        edit(editor, R.id.cut_liner);
        // Cutting with the range left at the whole 3 s file shows the cut-all dialog rather than
        // starting a job.
        assertEquals(editor.getString(R.string.cut_all_song_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_text)).getText().toString());
        assertEquals(Collections.emptyList(), startedServices());
    }
}
