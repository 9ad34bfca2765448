/*
 * Tests turning videos into audio. It covers the gallery's folder and video pages,
 * VideoToMp3Activity's codec probe, the MP3 and stream-copy jobs, and the My files and song lists
 * that show the results, checking real files with ffmpeg and ffprobe. video makes inputs, pick
 * taps a grid item and waits for the probe's dialog to close, and convert sets the name, range and
 * mode, then waits for the job and its progress screen. Static fields of several classes carry
 * state between screens and are reset before each test.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.gallery.Gallery_activity;
import com.dorsalia.ffmpeg.SuccessFlagStore;
import com.dorsalia.ffmpeg.SucessFlagGetService;
import com.dorsalia.ffmpeg.VideoAudioCodecBroadcast;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoToMp3ActivityTest {

    @Before
    public void setUp() {
        PhoneStandIns.install();
        // These static fields outlive a test, so a value left by an earlier test could otherwise
        // steer this one.
        MainActivity.context = null;
        ListActivity.selectedSong = null;
        com.dorsalia.waveformseekbar.RingdroidEditActivity.ringtoneType = null;
        Gallery_activity.currentPage = 0;
        VideoAudioCodecBroadcast.audio_codec = null;
    }

    @Test
    public void videoPickedInTheGalleryBecomesA3sMp3ThenACopiedAacStream() throws Exception {
        video("Movies/clip.mp4", true);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_video_button).performClick();
        Activity gallery = AndroidHost.openNextActivity();
        ((ViewGroup) ((ViewGroup) gallery.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(1).performClick();
        View videoPage = page(gallery, R.id.viewpager, 1);
        assertEquals(View.VISIBLE, videoPage.getVisibility());

        // Keeping 1 s to 4 s of the 6 s clip gives 3 s, encoded as MP3 at 128000 bit/s.
        File mp3 = convert(pick(videoPage, 0), false, "song.mp3");
        assertEquals(3.0, AndroidHost.duration(mp3), 0.1);
        assertEquals("mp3,128000", stream(mp3));
        home.findViewById(R.id.main_myfiles_button).performClick();
        // Page 0 of My files lists the VideoToAudio folder. The MP3 is the only file there, so it
        // is item 0.
        AdapterView<?> videoToAudio = page(AndroidHost.openNextActivity(), R.id.pager, 0).findViewById(R.id.trimfile_list);
        assertEquals(mp3.getAbsolutePath(), ((AudioItem) videoToAudio.getAdapter().getItem(0)).getPath());

        // The same video is picked again in copy mode. The sound stream is copied, so the codec
        // stays AAC.
        File m4a = convert(pick(videoPage, 0), true, "song.m4a");
        assertEquals("aac", stream(m4a).split(",")[0]);
        assertEquals(3.0, AndroidHost.duration(m4a), 0.1);
    }

    @Test
    public void threeGpVideosWithAmrOrAacSoundAreVideosThatConvertAndCopyAndA3gpOfSoundOnlyIsASong() throws Exception {
        // This builds a raw AMR file: the text header, then 300 frames, each one header byte
        // followed by 31 random bytes. The fixed seed makes the file the same on every run.
        File frames = File.createTempFile("voice", ".amr");
        byte[] payload = new byte[31];
        java.util.Random random = new java.util.Random(1);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(frames)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < 300; i++) {
                random.nextBytes(payload);
                out.write(0x3c);
                out.write(payload);
            }
        }
        File aac = video("Movies/aac.3gp", true);
        File amr = AndroidHost.external("Movies/amr.3gp");
        // -c:a copy puts the AMR frames into the 3gp unchanged, and -shortest ends the file with
        // the shorter stream.
        AndroidHost.run("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "testsrc=duration=6:size=176x144", "-i",
                frames.getAbsolutePath(), "-c:v", "mpeg4", "-c:a", "copy", "-shortest", "-y", amr.getAbsolutePath());
        // aac.3gp is made a minute older than amr.3gp. The outputs table assumes the grid lists
        // amr at position 0 and aac at 1.
        aac.setLastModified(amr.lastModified() - 60000);
        // A 3gp with sound only, in Music. The grid count of 2 below shows it is not taken for a
        // video.
        File voice = AndroidHost.external("Music/voice.3gp");
        voice.getParentFile().mkdirs();
        AndroidHost.run("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=duration=3", "-c:a", "aac", "-y",
                voice.getAbsolutePath());

        Activity gallery = Robolectric.buildActivity(Gallery_activity.class).setup().get();
        View videoPage = page(gallery, R.id.viewpager, 1);
        assertEquals(2, ((AdapterView<?>) videoPage.findViewById(R.id.gallery_video_grid)).getCount());
        // Each row holds the MP3 output name, the copy output name and the codec the copy must
        // keep.
        String[][] outputs = {{"amr.mp3", "amr.amr", "amr_nb"}, {"aac.mp3", "aac.m4a", "aac"}};
        for (int i = 0; i < 2; i++) {
            assertEquals("mp3", stream(convert(pick(videoPage, i), false, outputs[i][0])).split(",")[0]);
            assertEquals(outputs[i][2], stream(convert(pick(videoPage, i), true, outputs[i][1])).split(",")[0]);
        }
        // The trim entry opens the song list, where voice.3gp must appear as a song.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_trim_button).performClick();
        AdapterView<?> songs = AndroidHost.openNextActivity().findViewById(R.id.song_list);
        boolean listed = false;
        for (int i = 0; i < songs.getCount(); i++) {
            listed |= ((AlbumArtCache) songs.getItemAtPosition(i)).getPath().equals(voice.getPath());
        }
        assertTrue(listed);
    }

    @Test
    public void copyIsRefusedUnlessTheProbeOfThisVideoFoundASoundStream() throws Exception {
        // No sound: the probe answers that nothing can be copied.
        VideoToMp3Activity converter = open(video("Movies/silent.mp4", false));
        // With no sound stream, the probe finishes and closes its dialog. Only then is the refusal
        // tested.
        assertTrue(AndroidHost.runUntil(() -> !RingtoneHelper.progressDialog.isShowing(), 30000));
        assertRefused(converter);

        // A type the probe does not try gets no answer: the codec found for an earlier video must
        // not stand for this one.
        VideoAudioCodecBroadcast.audio_codec = "aac";
        converter = open(video("Movies/clip.ts", true));
        AndroidHost.runUntil(() -> true, 0);
        // No probe answer comes for this type, so the dialog is cancelled here instead of waited
        // for.
        RingtoneHelper.progressDialog.cancel();
        assertRefused(converter);
    }

    @Test
    public void folderPageOpensAFolderAndBackReturnsToTheFoldersThenClosesTheGallery() throws Exception {
        video("Movies/a.mp4", false);
        video("Movies/b.mp4", false);
        // Two videos in Movies and one in DCIM/Camera make two folders. Item 1 must be the Movies
        // folder, the one that holds two videos.
        video("DCIM/Camera/c.mp4", false);
        Activity gallery = Robolectric.buildActivity(Gallery_activity.class).setup().get();
        View folderPage = page(gallery, R.id.viewpager, 0);
        AdapterView<?> folders = folderPage.findViewById(R.id.gallery_folder_list);
        AdapterView<?> videos = folderPage.findViewById(R.id.gallery_video_grid);
        assertEquals(2, folders.getAdapter().getCount());
        shadowOf(folders).performItemClick(1);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(2, videos.getAdapter().getCount());

        // The first back press returns from the videos to the folder list and keeps the gallery
        // open. The second press finishes it.
        gallery.onBackPressed();
        // Idling runs the work the back press posted before any visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }

    /**
     * A 6 s video made with ffmpeg, with AAC sound or none; the container follows the extension.
     */
    static File video(String relativePath, boolean sound) throws Exception {
        File file = AndroidHost.external(relativePath);
        file.getParentFile().mkdirs();
        // Without sound, no second input is given, so the file holds video only.
        String[] audio = sound ? new String[]{"-f", "lavfi", "-i", "sine=duration=6", "-c:a", "aac"} : new String[0];
        String[] command = new String[]{"ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120"};
        // The order is logging option, video input, optional audio input, then codec, -y to
        // overwrite, and the output path.
        command = concat(concat(command, audio), new String[]{"-c:v", "mpeg4", "-y", file.getAbsolutePath()});
        AndroidHost.run(command);
        return file;
    }

    static String[] concat(String[] a, String[] b) {
        // copyOf pads the array with nulls, and arraycopy then fills those slots with b.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * The codec and bit rate of the file's first sound stream, as "codec,bitrate".
     */
    static String stream(File file) throws Exception {
        // a:0 picks the first sound stream. csv=p=0 prints bare values, for example "mp3,128000".
        return AndroidHost.run("ffprobe", "-v", "quiet", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,bit_rate", "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    static View page(Activity activity, int pagerId, int position) {
        // The tag has the form "android:switcher:<pager id>:<position>", which a framework
        // FragmentPagerAdapter gives its fragments. The page must already be created, or
        // findFragmentByTag gives null.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position).getView();
    }

    static VideoToMp3Activity open(File video) {
        // The "videouri" extra carries a plain file path.
        Intent intent = new Intent(AndroidHost.app(), VideoToMp3Activity.class).putExtra("videouri", video.getAbsolutePath());
        return Robolectric.buildActivity(VideoToMp3Activity.class, intent).setup().get();
    }

    /**
     * Taps a video of the gallery page and waits for the codec probe to answer.
     */
    static VideoToMp3Activity pick(View galleryPage, int position) throws Exception {
        shadowOf((AdapterView<?>) galleryPage.findViewById(R.id.gallery_video_grid)).performItemClick(position);
        VideoToMp3Activity converter = (VideoToMp3Activity) AndroidHost.openNextActivity();
        // The probe shows RingtoneHelper.progressDialog while it runs, so the dialog hiding means
        // the probe has answered.
        assertTrue(AndroidHost.runUntil(() -> !RingtoneHelper.progressDialog.isShowing(), 30000));
        return converter;
    }

    /**
     * Converts 1 s to 4 s under the output's name (MP3 at the default 128k, or a copy), waits for the job to end
     * and for the progress screen to show it done, and gives the output file.
     */
    static File convert(VideoToMp3Activity converter, boolean copy, String outputName) throws Exception {
        // Only the part before the first dot is typed. The activity adds the extension, so
        // outputName's extension must match what the chosen mode writes.
        converter.titleEdit.setText(outputName.substring(0, outputName.indexOf('.')));
        // The bounds are in milliseconds: 1000 to 4000 keeps 3 s.
        converter.rangeSeekBar.setSelectedMinValue(1000L);
        converter.rangeSeekBar.setSelectedMaxValue(4000L);
        converter.findViewById(copy ? R.id.video_copy_radio : R.id.video_mp3_radio).performClick();
        // started is not cleared here, so the count taken before the tap keeps a flag service from
        // an earlier conversion in the same test from meeting the wait.
        long flagsBefore = AndroidHost.started.stream().filter(s -> s instanceof SucessFlagGetService).count();
        converter.findViewById(R.id.video_convert_button).performClick();
        assertTrue(AndroidHost.runUntil(() -> AndroidHost.started.stream().filter(s -> s instanceof SucessFlagGetService).count() > flagsBefore
                && SuccessFlagStore.getInstance(AndroidHost.app()).getFlag() == 1, 60000));
        Activity progress = AndroidHost.openNextActivity();
        // The progress screen marks the job as done by tagging nbtnCancel "play".
        assertTrue(AndroidHost.runUntil(() -> "play".equals(progress.findViewById(R.id.nbtnCancel).getTag()), 10000));
        File output = AndroidHost.external("AudioEditorCutter/VideoToAudio/" + outputName);
        assertTrue(output.exists());
        return output;
    }

    static void assertRefused(VideoToMp3Activity converter) {
        converter.findViewById(R.id.video_copy_radio).performClick();
        converter.findViewById(R.id.video_convert_button).performClick();
        assertEquals(converter.getString(R.string.video_copy_not_allowed), ShadowToast.getTextOfLatestToast());
        // The refusal must come before any service starts.
        assertNull(shadowOf(AndroidHost.app()).peekNextStartedService());
    }
}
