/*
 * Checks that MediaUtils.loadEditorSongs lists a file saved in the editor's folders, with its
 * path, its title tag and a duration read from the file, and that the file disappears from the
 * list once deleted.
 */
package com.dorsalia.audioplayer;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Test
    public void savedFileIsListedWithItsRealDurationAndTitleUntilDeleted() throws Exception {
        PhoneStandIns.install();
        File file = AndroidHost.tone("AudioEditorCutter/Trimmed/a.mp3", 3, "Tone");
        List<Song> songs = MediaUtils.loadEditorSongs(AndroidHost.app());
        assertEquals(1, songs.size());
        assertEquals(file.getAbsolutePath(), songs.get(0).getPath());
        assertEquals("Tone", songs.get(0).getDisplayName());
        // The tone lasts 3 s, so 3000 ms is expected, give or take 100.
        assertEquals(3000, songs.get(0).getDuration(), 100);
        assertTrue(file.delete());
        // A second load after the delete is empty, so the list is built from the files present.
        assertTrue(MediaUtils.loadEditorSongs(AndroidHost.app()).isEmpty());
    }
}
