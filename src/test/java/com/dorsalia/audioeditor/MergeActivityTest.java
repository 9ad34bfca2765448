/*
 * Drives the merge screen through its UI. add answers the file picker with a path, start types the
 * output name, taps Merge and peeks at the service Intent it started, and runJob waits for that
 * real job to write its file under AudioEditorCutter/Merged. The helpers share one MergeActivity
 * and must run in that order, because start sees only the files that add has already put in the
 * list. The "flag" extra names the job: "merge" for inputs with one codec and "dmerge" for mixed
 * codecs or a crossfade.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorsalia.AndroidHost;
import com.dorsalia.ffmpeg.SuccessFlagStore;
import com.dorsalia.ffmpeg.SucessFlagGetService;
import com.dorsalia.ffmpeg.mergeAudiosamecodec;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import phone.standin.PhoneStandIns;

import static com.dorsalia.AndroidHost.external;
import static com.dorsalia.AndroidHost.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {

    @Before
    public void setUp() {
        PhoneStandIns.install();
        // runJob waits for a SucessFlagGetService in this list, so entries left by an earlier test
        // must not satisfy that wait.
        AndroidHost.started.clear();
    }

    @Test
    public void mergesSameAndDifferentCodecsFromHomeScreenIntoMergedTab() throws Exception {
        File a = tone("Music/a.mp3", 3, "A");
        File b = tone("Music/b.mp3", 4, "B");
        File c = tone("Music/c.m4a", 2, "C");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Both inputs are MP3, so the screen picks the same-codec job. The 3 s and 4 s tones give
        // about 7 s.
        assertEquals("merge", merge(openMerge(home), "both", a, b).getStringExtra("flag"));
        File both = runJob("both");
        assertEquals(7, AndroidHost.duration(both), 0.2);
        assertTrue(AndroidHost.stoppedItself(mergeAudiosamecodec.class));

        // An MP3 and an M4A differ in codec and select "dmerge". Here 3 s + 2 s gives about 5 s.
        assertEquals("dmerge", merge(openMerge(home), "other", a, c).getStringExtra("flag"));
        File other = runJob("other");
        assertEquals(5, AndroidHost.duration(other), 0.2);
        // The ffprobe csv prints album, then title: the different-codec job tags the album
        // "AudioMerge" and uses the output name as title.
        assertEquals("AudioMerge,other", AndroidHost.run("ffprobe", "-v", "quiet", "-show_entries",
                "format_tags=album,title", "-of", "csv=p=0", other.getPath()).trim());

        home.findViewById(R.id.main_myfiles_button).performClick();
        Activity myFiles = AndroidHost.openNextActivity();
        ViewGroup tabs = (ViewGroup) myFiles.findViewById(R.id.simpleTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        ViewGroup pager = (ViewGroup) myFiles.findViewById(R.id.pager);
        ListView list = null;
        // The pager also keeps neighbouring pages as children, so only the visible page's list is
        // used. If none is visible, list stays null and the loop below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                list = (ListView) pager.getChildAt(i).findViewById(R.id.trimfile_list);
            }
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            paths.add(((AudioItem) list.getAdapter().getItem(i)).getPath());
        }
        // containsAll lets other files be listed too, and the order is not checked.
        assertTrue(paths.containsAll(Arrays.asList(both.getPath(), other.getPath())));
    }

    @Test
    public void refusesOneFileOrABadNameAndAsksBeforeOverwriting() throws Exception {
        File a = tone("Music/a.mp3", 1, "A");
        // A file already named old in the Merged folder makes the output name "old" collide, which
        // must bring up the overwrite confirmation.
        tone("AudioEditorCutter/Merged/old.mp3", 1, "Old");
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        add(merge, a);
        // With one file the merge is refused before any service starts, so peekNextStartedService
        // gives null.
        assertNull(start(merge, "one"));
        assertEquals(merge.getString(R.string.merge_two_files_alert), ShadowToast.getTextOfLatestToast());
        // Adding the same file again makes two entries, so the file count passes and the name
        // checks come next.
        add(merge, a);
        assertNull(start(merge, " "));
        assertEquals(merge.getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        assertNull(start(merge, ".hidden"));
        assertEquals(merge.getString(R.string.filename_special_char_alert), ShadowToast.getTextOfLatestToast());

        // The colliding name starts nothing until the dialog's OK is tapped.
        assertNull(start(merge, "old"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cf_ok).performClick();
        // Unlike peek, getNextStartedService takes the Intent off the queue.
        Intent started = shadowOf(AndroidHost.app()).getNextStartedService();
        assertEquals("old", started.getStringExtra("song_name"));
        assertEquals("mp3", started.getStringExtra("mext"));
    }

    @Test
    public void movedFileGoesFirstAndCrossfadeOverlapsTheFiles() throws Exception {
        File a = tone("Music/a.mp3", 3, "A");
        File b = tone("Music/b.mp3", 4, "B");
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class).setup().get();
        add(merge, a);
        add(merge, b);
        ListView list = (ListView) merge.findViewById(R.id.merge_list);
        // Up on the first row and down on the last row sit at the ends of the list. Only up on row
        // 1 moves b ahead of a, which is the order the audiolist assertion expects.
        list.getAdapter().getView(0, null, list).findViewById(R.id.merge_up).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.merge_down).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.merge_up).performClick();

        // With the crossfade set, two MP3 inputs still get the "dmerge" job, as the next
        // assertions show.
        merge.findViewById(R.id.merge_crossfade).performClick();
        Intent started = start(merge, "faded");
        assertEquals("dmerge", started.getStringExtra("flag"));
        assertEquals("crossfade", started.getStringExtra("transition"));
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), started.getStringArrayListExtra("audiolist"));
        // 3 s + 4 s would be 7 s. About 6 s means the crossfade overlaps the files by about 1 s.
        assertEquals(6, AndroidHost.duration(runJob("faded")), 0.2);
    }

    static MergeActivity openMerge(Activity home) throws Exception {
        home.findViewById(R.id.main_merge_button).performClick();
        // The cast fails if the home button opened anything other than MergeActivity.
        return (MergeActivity) AndroidHost.openNextActivity();
    }

    /**
     * Adds the files with the picker, names the output and starts the merge; returns the job's Intent.
     */
    static Intent merge(MergeActivity merge, String name, File... files) {
        for (File file : files) {
            add(merge, file);
        }
        return start(merge, name);
    }

    /**
     * Taps "Add file" and returns the file as the picker does.
     */
    static void add(MergeActivity merge, File file) {
        merge.findViewById(R.id.merge_add_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(merge).getNextStartedActivityForResult();
        // The screen must set ListActivity.mode to "merge" before it opens the picker.
        assertEquals("merge", ListActivity.mode);
        // The picker's answer carries the chosen path in the "file_path" extra, the same way a
        // real pick would.
        shadowOf(merge).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
    }

    /**
     * Names the output and taps Merge; returns the Intent of the started job, or null.
     */
    static Intent start(MergeActivity merge, String name) {
        ((EditText) merge.findViewById(R.id.merge_filename)).setText(name);
        merge.findViewById(R.id.merge_start_button).performClick();
        // peek leaves the Intent queued, so a later getNextStartedService still sees the same
        // start.
        return shadowOf(AndroidHost.app()).peekNextStartedService();
    }

    /**
     * Runs the started job until the worker has reported and servicestart has finished with it.
     */
    static File runJob(final String name) throws Exception {
        // The output is always looked for as .mp3 in the Merged folder, whatever the inputs'
        // codecs.
        final File out = external("AudioEditorCutter/Merged/" + name + ".mp3");
        // After the clear, only a SucessFlagGetService started by this job can meet the condition
        // below.
        AndroidHost.started.clear();
        // All three must hold together: the file exists, the shared SuccessFlagStore flag reads 1,
        // and the flag service has started. A false result from runUntil fails the test.
        assertTrue(AndroidHost.runUntil(() -> out.exists()
                && SuccessFlagStore.getInstance(AndroidHost.app()).getFlag() == 1
                && AndroidHost.started.stream().anyMatch(s -> s instanceof SucessFlagGetService), 60000));
        return out;
    }
}
