/*
 * End-to-end runs of the mix, tag and convert jobs. Each test writes tones with ffmpeg, presses a
 * home screen button, taps files in the song list to open the job's dialog, fills it in and saves.
 * save then steps the started services until the output exists, SuccessFlagStore reports 1 and a
 * SucessFlagGetService has started. The output is checked with ffprobe for length, codecs and
 * tags, the job's service must stop itself, and the file must appear under its tab in AudioItem's
 * lists.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsalia.AndroidHost;
import com.dorsalia.ffmpeg.MixAudioWithVolume;
import com.dorsalia.ffmpeg.SuccessFlagStore;
import com.dorsalia.ffmpeg.SucessFlagGetService;
import com.dorsalia.ffmpeg.convertAudioFormat;
import com.dorsalia.seekbar.RangeSeekBar;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.standin.PhoneStandIns;

import static com.dorsalia.AndroidHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mix, tag and convert jobs, each from its home screen button through the song list's form.
 */
@RunWith(RobolectricTestRunner.class)
public class JobFormsTest {

    MainActivity home;

    @Before
    public void setUp() {
        PhoneStandIns.install();
        // Both statics are reset so state from an earlier test does not carry over.
        MainActivity.context = null;
        ListActivity.selectedSong = null;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses a home screen entry and taps the given files in the song list; returns the list. */
    ListActivity pick(int button, File... files) throws Exception {
        home.findViewById(button).performClick();
        ListActivity list = (ListActivity) AndroidHost.openNextActivity();
        ListView view = (ListView) list.findViewById(R.id.song_list);
        for (File file : files) {
            for (int i = 0; i < view.getCount(); i++) {
                // Rows are matched by absolute path, and a file is tapped wherever it appears.
                if (((AlbumArtCache) view.getItemAtPosition(i)).getPath().equals(file.getAbsolutePath())) {
                    view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                }
            }
        }
        return list;
    }

    /** Names the output, saves the form and lets the job run until servicestart has the output and says done. */
    static File save(Dialog form, int nameField, String output) throws Exception {
        // Cleared so the wait below only sees services this job started.
        AndroidHost.started.clear();
        final File file = AndroidHost.external(output);
        ((EditText) form.findViewById(nameField)).setText(file.getName().substring(0, file.getName().indexOf('.')));
        // The OK button is chosen by the name field: mix_name, tag_title, or else the convert
        // form.
        form.findViewById(nameField == R.id.mix_name ? R.id.mix_ok : nameField == R.id.tag_title ? R.id.tag_ok
                : R.id.convert_ok).performClick();
        // Waits up to 60 s for the file to exist, the success flag to read 1 and a
        // SucessFlagGetService to be started.
        assertTrue(AndroidHost.runUntil(() -> file.exists() && SuccessFlagStore.getInstance(app()).getFlag() == 1
                && AndroidHost.started.stream().anyMatch(s -> s instanceof SucessFlagGetService), 60000));
        return file;
    }

    @SuppressWarnings("unchecked")
    static RangeSeekBar<Integer> range(Dialog form, int id) {
        // The range seek bar is the first child of the container with that id.
        return (RangeSeekBar<Integer>) ((ViewGroup) form.findViewById(id)).getChildAt(0);
    }

    static boolean listed(String tab, File file) {
        // True when the tab's item list holds the file's absolute path.
        return AudioItem.loadItems(app(), tab).stream().anyMatch(item -> item.getPath().equals(file.getAbsolutePath()));
    }

    @Test
    public void mixesTwoPartsAtTheirVolumesForTheLongerOrTheShorterPart() throws Exception {
        File first = AndroidHost.tone("Music/first.mp3", 5, "First");
        File second = AndroidHost.tone("Music/second.mp3", 5, "Second");
        for (String name : new String[]{"duo", "short"}) {
            pick(R.id.main_mix_button, first, second);
            // The latest toast must be the prompt for the second part.
            assertEquals(app().getString(R.string.mix_pick_second_text), ShadowToast.getTextOfLatestToast());
            Dialog form = ShadowDialog.getLatestDialog();
            // Before any change, the first part's label spans the whole 5 s tone.
            assertEquals("0 s - 5 s", ((TextView) form.findViewById(R.id.mix_first_time)).getText().toString());
            // First part 0–4 s, second part 1–3 s at volume 50.
            range(form, R.id.mix_first_range).setSelectedMaxValue(4);
            range(form, R.id.mix_second_range).setSelectedMinValue(1);
            range(form, R.id.mix_second_range).setSelectedMaxValue(3);
            ((SeekBar) form.findViewById(R.id.mix_second_volume)).setProgress(50);
            if (name.equals("short")) {
                // mix_shortest makes the mix as long as the shorter part.
                form.findViewById(R.id.mix_shortest).performClick();
            }
            File mixed = save(form, R.id.mix_name, "AudioEditorCutter/Mixed/" + name + ".mp3");
            // Expects 4 s for the longer first part and 2 s for the shorter second part, within
            // 0.2 s.
            assertEquals(name.equals("duo") ? 4 : 2, AndroidHost.duration(mixed), 0.2);
            assertTrue(AndroidHost.stoppedItself(MixAudioWithVolume.class));
            assertTrue(listed("Mix", mixed));
        }
    }

    @Test
    public void writesTagsAndTheCoverPickedFromThePicturesButNeedsTheCover() throws Exception {
        File song = AndroidHost.tone("Music/song.mp3", 3, "Old");
        File png = AndroidHost.external("Pictures/cover.png");
        png.getParentFile().mkdirs();
        // A 16 × 16 red PNG serves as the cover.
        AndroidHost.run("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "color=red:s=16x16", "-frames:v", "1", "-y",
                png.getAbsolutePath());
        ListActivity list = pick(R.id.main_tag_button, song);
        Dialog form = ShadowDialog.getLatestDialog();
        // The form opens with the file's current title.
        assertEquals("Old", ((EditText) form.findViewById(R.id.tag_title)).getText().toString());
        ((EditText) form.findViewById(R.id.tag_artist)).setText("Me");
        ((EditText) form.findViewById(R.id.tag_album)).setText("Al");
        ((EditText) form.findViewById(R.id.tag_year)).setText("2020");
        form.findViewById(R.id.tag_ok).performClick();
        // Without a cover, saving shows a toast and starts no service.
        assertEquals(app().getString(R.string.cover_required_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());

        form.findViewById(R.id.tag_cover_button).performClick();
        // The cover button asks for a picture with ACTION_PICK, and the result is fed back as a
        // file Uri.
        Intent chooser = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, chooser.getAction());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        File tagged = save(form, R.id.tag_title, "AudioEditorCutter/MetadataChanged/New.mp3");
        // Compact ffprobe output lists the tags and the stream codecs, so the embedded cover shows
        // as a png stream.
        String tags = AndroidHost.run("ffprobe", "-v", "quiet", "-show_entries", "format_tags:stream=codec_name",
                "-of", "compact", tagged.getAbsolutePath());
        for (String tag : new String[]{"title=New", "artist=Me", "album=Al", "date=2020", "codec_name=png"}) {
            assertTrue(tags, tags.contains(tag));
        }
        assertTrue(listed("MetadataChanged", tagged));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(tagged.getAbsolutePath());
        // MediaMetadataRetriever must also find the embedded picture.
        assertNotNull(retriever.getEmbeddedPicture());
    }

    @Test
    public void convertsToTheChosenFormatUnderAName() throws Exception {
        File wav = AndroidHost.tone("Music/wave.wav", 3, "Wave");
        for (String format : new String[]{"m4a", "mp3"}) {
            pick(R.id.main_convert_button, wav);
            Dialog form = ShadowDialog.getLatestDialog();
            form.findViewById(format.equals("m4a") ? R.id.convert_m4a : R.id.convert_mp3).performClick();
            ((EditText) form.findViewById(R.id.convert_name)).setText(" ");
            form.findViewById(R.id.convert_ok).performClick();
            assertEquals(app().getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app()).getNextStartedService());
            File converted = save(form, R.id.convert_name, "AudioEditorCutter/Format Conversion/conv." + format);
            String stream = AndroidHost.run("ffprobe", "-v", "quiet", "-show_entries", "stream=codec_name",
                    "-of", "csv=p=0", converted.getAbsolutePath()).trim();
            // m4a output must carry AAC audio, and mp3 output MP3.
            assertEquals(format.equals("m4a") ? "aac" : "mp3", stream);
            // Conversion keeps the 3 s length within 0.2 s.
            assertEquals(3, AndroidHost.duration(converted), 0.2);
            assertTrue(AndroidHost.stoppedItself(convertAudioFormat.class));
            assertTrue(listed("Format Conversion", converted));
        }
    }
}
