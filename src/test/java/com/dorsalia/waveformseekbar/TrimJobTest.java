/*
 * Tests the editors and their jobs end to end. One test trims from the home screen, through the
 * progress screen, to a clip set as the ringtone. Another cancels a long format conversion and
 * then runs a trim to the end. Others cover the checks before saving, the SoundFile decoder,
 * TimeRangeFilter, marker moves and timer teardown. Each test starts from phone(), and the waits
 * use EditorSteps.runUntil, so the looper clock moves on with the polling.
 */
package com.dorsalia.waveformseekbar;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.EditText;
import android.provider.MediaStore;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.ffmpeg.TrimSegments;
import com.dorsalia.ffmpeg.progressShowActivity;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import media.sound.codec.SoundFile;

import static com.dorsalia.waveformseekbar.EditorSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimJobTest {

    @Before
    public void setUp() {
        phone();
    }

    @Test
    public void trimFromHomeScreenSavesClipAsDefaultRingtone() throws Exception {
        File song = AndroidHost.tone("Music/song.mp3", 10, "Song");
        Activity editor = openFromHome(song);
        // A positive maxPos shows that the waveform was built from the decoded file.
        assertTrue(((RingdroidEditActivity) editor).waveformView.maxPos() > 0);
        // The duration must print with two decimals and start with 10 for the 10 s tone. On
        // failure, the message argument shows the real line.
        assertTrue(text(editor, R.id.info), text(editor, R.id.info).matches("MP3, 44100 Hz, \\d+ kbps, 10\\.\\d\\d seconds"));
        typeTime(editor, R.id.starttext, 2);
        typeTime(editor, R.id.endtext, 5);
        // Save type 1 is the ringtone choice, as the default-ringtone check at the end shows.
        save(editor, "clip", 1);
        final Activity progress = next();
        assertTrue(progress instanceof progressShowActivity);
        assertTrue(runUntil(progress::isFinishing));
        // Destroying the finished progress screen must release its wake lock.
        new Instrumentation().callActivityOnDestroy(progress);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        File clip = AndroidHost.external("AudioEditorCutter/Trimmed/clip.mp3");
        // Trimming 2 s to 5 s leaves 3 s.
        assertEquals(3, AndroidHost.duration(clip), 0.2);
        // The TrimSegments service must end by stopping itself.
        assertTrue(AndroidHost.stoppedItself(TrimSegments.class));
        Cursor tone = editor.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(editor,
                RingtoneManager.TYPE_RINGTONE), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(tone.moveToFirst());
        assertEquals(clip.getPath(), tone.getString(0));
    }

    @Test
    public void cancelEndsTheConversionAndItsWorkerAndTheNextTrimRunsToDone() throws Exception {
        // A 600 s file keeps the conversion running long enough to cancel it partway.
        File song = AndroidHost.tone("Music/long.wav", 600, "Long");
        pickFromHome(R.id.main_convert_button, song);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.convert_mp3).performClick();
        ((EditText) form.findViewById(R.id.convert_name)).setText("long");
        form.findViewById(R.id.convert_ok).performClick();
        Activity progress = next();
        // Waits until the progress value reaches 15, so the cancel lands on a running job.
        assertTrue(runUntil(() -> progressShowActivity.progressValue >= 15));
        progress.findViewById(R.id.nbtnCancel).performClick();
        // Looks at the test JVM's real child processes: within 1000 ms, no process whose command
        // ends in /ffmpeg may be left.
        assertTrue(AndroidHost.runUntil(() -> ProcessHandle.current().descendants()
                .noneMatch(p -> p.info().command().orElse("").endsWith("/ffmpeg")), 1000));
        File output = AndroidHost.external("AudioEditorCutter/Format Conversion/long.mp3");
        assertTrue(runUntil(() -> workersGone(progress)));

        Activity editor = openFromHome(song);
        typeTime(editor, R.id.endtext, 2);
        save(editor, "after", 0);
        Activity trimProgress = next();
        // The trim after the cancel must still finish. Its cancel button gets the tag "play" once
        // it is done.
        assertTrue(runUntil(() -> "play".equals(trimProgress.findViewById(R.id.nbtnCancel).getTag())));
        assertEquals(2, AndroidHost.duration(AndroidHost.external("AudioEditorCutter/Trimmed/after.wav")), 0.1);
        assertTrue(runUntil(() -> workersGone(trimProgress)));
        // The partial conversion output is deleted and has no row in the media store.
        assertFalse(output.exists());
        try (Cursor row = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{output.getPath()}, null)) {
            assertEquals(0, row.getCount());
        }
        // Only the running worker's pid was found: no other kill went to pid 0, the caller's own process group.
        assertFalse(ShadowProcess.wasKilled(0));
    }

    /** No worker service runs in a process of its own, and no "in progress" notification (id 200) is left. */
    static boolean workersGone(Activity activity) {
        // getRunningServices(100) asks for at most 100 entries; any running one fails the check.
        return ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100).isEmpty()
                && shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200) == null;
    }

    @Test
    public void saveRefusesEndBeforeStartAndEmptyName() throws Exception {
        Activity editor = openFromHome(AndroidHost.tone("Music/rules.mp3", 4, "Rules"));
        // Drains earlier service starts, so the final check counts only this test's taps.
        startedServices();
        typeTime(editor, R.id.starttext, 3);
        typeTime(editor, R.id.endtext, 1);
        editor.findViewById(R.id.trim_layout).performClick();
        // A start of 3 s after an end of 1 s is refused with a toast.
        assertEquals(editor.getString(R.string.start_greater_end_time), ShadowToast.getTextOfLatestToast());
        typeTime(editor, R.id.starttext, 0);
        // A name of just a space counts as empty.
        save(editor, " ", 0);
        assertEquals(editor.getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), startedServices());
    }

    @Test
    public void decoderRefusesOtherFilesAndStopsWhenTheListenerSaysSo() throws Exception {
        File song = AndroidHost.tone("Music/decode.mp3", 3, "Decode");
        // A .txt path gives null without throwing, while a missing .mp3 throws IOException.
        assertNull(SoundFile.create(AndroidHost.external("Music/notes.txt").getPath(), null));
        assertThrows(IOException.class, () -> SoundFile.create(AndroidHost.external("Music/gone.mp3").getPath(), null));
        final int[] calls = {0};
        // The listener returns ++calls < 2. The first call gives 1 < 2, true, and the second gives
        // 2 < 2, false. Decoding stops there with 2 frames read.
        SoundFile cancelled = SoundFile.create(song.getPath(), fraction -> ++calls[0] < 2);
        assertEquals(2, calls[0]);
        assertEquals(2, cancelled.getNumFrames());
        // Without a listener, the whole 3 s file decodes to more than 100 frames.
        assertTrue(SoundFile.create(song.getPath(), null).getNumFrames() > 100);
        // Neither run, whether stopped or complete, may leave files in the temp folder.
        assertEquals(0, new File(RingtoneHelper.getTempFolderPath()).list().length);
    }

    @Test
    public void timeFieldsTakeOnlyNumbersInTheirRange() {
        EditText field = new EditText(AndroidHost.app());
        field.setFilters(new InputFilter[]{new TimeRangeFilter("0", "59")});
        field.setText("6");
        // Appending 1 to 6 would give 61, which is above 59, so the filter drops it and the text
        // stays 6.
        field.append("1");
        assertEquals("6", field.getText().toString());
        field.setText("5");
        field.append("9");
        // Putting 1 in front of 59 would give 159, so it is refused and the text stays 59.
        field.getText().insert(0, "1");
        assertEquals("59", field.getText().toString());
        field.getText().clear();
        assertEquals("", field.getText().toString());
    }

    /**
     * Both editors: mark end while playing moves the end marker; a time typed before gives way to
     * the marker's own time once the marker moves by button or key.
     */
    @Test
    public void markEndAndMarkerKeysMoveTheTimeFieldsTheSaveReads() throws Exception {
        Intent intent = new Intent().putExtra("song_path", AndroidHost.tone("Music/marks.mp3", 10, "Marks").getPath());
        // Both editor classes run the same steps with the same intent, since they share view ids.
        for (Class<? extends Activity> type : Arrays.asList(RingdroidEditActivity.class, com.dorsalia.wave2.RingdroidEditActivity.class)) {
            Activity editor = loaded(Robolectric.buildActivity(type, intent).setup().get());
            typeTime(editor, R.id.starttext, 1);
            typeTime(editor, R.id.endtext, 8);
            editor.findViewById(R.id.play).performClick();
            // Two seconds of playback from the start at 1 s puts the playhead near 3 s, so mark
            // end should set the end field to about 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            editor.findViewById(R.id.mark_end).performClick();
            assertTrue(runUntil(() -> Math.abs(seconds(editor, R.id.endtext) - 3) < 0.1));
            assertEquals("00:00:01:000", text(editor, R.id.starttext));
            // DPAD_RIGHT on the start marker moves it. The start field must then show the marker's
            // time instead of the typed 1 s.
            editor.findViewById(R.id.startmarker).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNotEquals("00:00:01:000", text(editor, R.id.starttext));
        }
    }

    static double seconds(Activity editor, int field) {
        String[] time = text(editor, field).split(":");
        // Parses "HH:MM:SS:mmm" and ignores the hour field. For example, "00:00:03:050" gives 3 +
        // 50 / 1000.0 = 3.05.
        return Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]) + Integer.parseInt(time[3]) / 1000.0;
    }

    @Test
    public void leavingEitherEditorEndsItsTimer() throws Exception {
        Intent intent = new Intent().putExtra("song_path", AndroidHost.tone("Music/leave.mp3", 3, "Leave").getPath());
        ActivityController<RingdroidEditActivity> main = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup();
        ActivityController<com.dorsalia.wave2.RingdroidEditActivity> wave2 = Robolectric.buildActivity(com.dorsalia.wave2.RingdroidEditActivity.class, intent).setup();
        loaded(main.get());
        loaded(wave2.get());
        main.pause().stop().destroy();
        wave2.pause().stop().destroy();
        // After destroy, neither editor's handler may still hold its repeating runnable.
        assertFalse(main.get().handler.hasCallbacks(main.get().updateTask));
        assertFalse(wave2.get().handler.hasCallbacks(wave2.get().timerRunnable));
    }

    @Test
    public void editorOpenedToRecordLoadsTheRecording() throws Exception {
        File voice = AndroidHost.tone("Music/voice.mp3", 3, "Voice");
        // The value "record" in song_path makes the editor start the system recorder for a result
        // instead of loading a file.
        Activity editor = Robolectric.buildActivity(RingdroidEditActivity.class, new Intent().putExtra("song_path", "record")).setup().get();
        Intent recorder = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.getAction());
        Cursor row = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                MediaStore.MediaColumns.DATA + "=?", new String[]{voice.getPath()}, null);
        assertTrue(row.moveToFirst());
        // The recorder's answer is a media-store content URI. It is built from voice.mp3's row id,
        // and loaded then shows that the editor decoded that file.
        shadowOf(editor).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0))));
        loaded(editor);
    }
}
