/*
 * Drives the file picker from the home screen's trim entry. Three tones are written into two
 * folders, and the folder list must show each folder with its file count. A tapped folder fills
 * the file grid, and an ogg file is refused with a toast in this mode. The chosen mp3's path is
 * handed back to the song list as an activity result and must end up in the editor intent's
 * song_path extra.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.NewFilePicker.NewFilePicker;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    /** The texts of a row of the picker's folder list or file grid. */
    static String row(AbsListView view, int position) {
        View row = view.getAdapter().getView(position, null, view);
        // The folder list and the file grid use different row layouts, told apart by the list's
        // id.
        int[] ids = view.getId() == R.id.file_picker_listview ? new int[]{R.id.folder_name, R.id.folder_count}
                : new int[]{R.id.file_name, R.id.file_duration};
        return ((TextView) row.findViewById(ids[0])).getText() + " " + ((TextView) row.findViewById(ids[1])).getText();
    }

    static void tap(AbsListView view, int position) {
        // Builds a fresh row view for the click; the position doubles as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void listsFoldersThenTheirFilesAndReturnsThePickedPathButNoUnsupportedFormatInTrimMode() throws Exception {
        PhoneStandIns.install();
        // Clears the static selection so a song from an earlier test cannot leak in.
        ListActivity.selectedSong = null;
        File song = AndroidHost.tone("Music/one.mp3", 1, "One");
        AndroidHost.tone("Music/two.wav", 1, "Two");
        AndroidHost.tone("Ringtones/ring.ogg", 1, "Ring");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_trim_button).performClick();
        ListActivity list = (ListActivity) AndroidHost.openNextActivity();
        list.findViewById(R.id.pick_folder_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        NewFilePicker picker = Robolectric.buildActivity(NewFilePicker.class, request.intent).setup().get();
        AbsListView folders = (AbsListView) picker.findViewById(R.id.file_picker_listview);
        AbsListView files = (AbsListView) picker.findViewById(R.id.file_picher_second_level);
        assertEquals(2, folders.getAdapter().getCount());
        // Rows read name then count: Music holds two tones, Ringtones one.
        assertEquals("Music 2", row(folders, 0));
        assertEquals("Ringtones 1", row(folders, 1));

        tap(folders, 1);
        // The file row shows the tone's title tag and its extension.
        assertEquals("Ring ogg", row(files, 0));
        tap(files, 0);
        assertEquals(picker.getString(R.string.msg_when_audioformat_not_support), ShadowToast.getTextOfLatestToast());
        // A refused file leaves the picker open.
        assertFalse(picker.isFinishing());

        picker.findViewById(R.id.back_from_file).performClick();
        tap(folders, 0);
        assertEquals(2, files.getAdapter().getCount());
        // The grid order of the two Music files is not fixed, so the mp3 row is found by its text.
        int one = row(files, 0).endsWith("mp3") ? 0 : 1;
        tap(files, one);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed to the song list by hand, which then starts the editor.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(song.getAbsolutePath(), editor.getStringExtra("song_path"));
    }
}
