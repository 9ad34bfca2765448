/*
 * Lists the device's audio for the job chosen on the home screen and routes a tapped or picked
 * song by the static mode: mix collects two taps for MixDialog, metadata opens TagDialog, convert
 * opens ConvertDialog, and any other mode opens the waveform editor. The list is reloaded on every
 * resume, and the dialogs call back into startJob, which checks the output name and starts
 * servicestart. Static fields carry the mode, the last song and this instance between screens.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.NewFilePicker.NewFilePicker;
import com.dorsalia.ffmpeg.servicestart;
import com.videotomp3.converter.mp3converter.R;

import java.util.List;

/**
 * The device's songs for the job chosen on the home screen (mode); a tap opens the song in the
 * job's screen. Songs can also be picked by folder.
 */
public class ListActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no list screen exists.
     */
    public static ListActivity instance;
    /**
     * The mode: "trim", "mix", "metadata", "convert", or "merge" for the merge screen's picker.
     */
    public static String mode = "trim";
    /**
     * The last song passed to open, in any mode.
     */
    public static AlbumArtCache selectedSong;
    /**
     * The save-type spinner position of each editor.
     */
    public static short selectedType, selectedTypeIndex;

    static final int PICK_FILE = 1;
    /**
     * Answered in onActivityResult by handing the picked Uri to the open tag dialog.
     */
    static final int PICK_COVER = 2;

    List<AlbumArtCache> songs;
    ArrayAdapter<AlbumArtCache> adapter;
    /**
     * The first file of a mix until the second one is picked.
     */
    AlbumArtCache mixFirst;
    /**
     * The last tag dialog opened, kept so a picked cover can reach it.
     */
    TagDialog tagDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        instance = this;
        ListView listView = (ListView) findViewById(R.id.song_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listEffect(view);
                // The position indexes songs, the same list the adapter shows.
                open(songs.get(position));
            }
        });
        findViewById(R.id.pick_folder_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ListActivity.this, NewFilePicker.class), PICK_FILE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so files saved by a job show up; the full list goes to
        // RingtoneHelper before the metadata filter replaces it.
        songs = AudioFileLoader.loadAudioFiles(this);
        RingtoneHelper.audioFiles = songs;
        if ("metadata".equals(mode)) {
            // A second query, limited to mp3 files, so tapping and picking in metadata mode see
            // only those.
            songs = AlbumArtCache.mp3Files(this);
        }
        adapter = new ArrayAdapter<AlbumArtCache>(this, R.layout.song_row, songs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DetailRowHolder holder;
                // Rows are recycled: the holder built at inflation is kept in the view's tag, and
                // only its texts and position change.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_row, parent, false);
                    holder = new DetailRowHolder();
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.row_icon);
                    holder.titleText = (TextView) convertView.findViewById(R.id.row_title);
                    holder.artistText = (TextView) convertView.findViewById(R.id.row_subtitle);
                    convertView.setTag(holder);
                } else {
                    holder = (DetailRowHolder) convertView.getTag();
                }
                holder.position = position;
                holder.titleText.setText(songs.get(position).getTitle());
                holder.artistText.setText(songs.get(position).getPath());
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.song_list)).setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("file_path");
            // The returned path is matched by exact string against the shown list; a path not in
            // it opens nothing.
            for (AlbumArtCache song : songs) {
                if (song.getPath().equals(path)) {
                    open(song);
                    return;
                }
            }
        } else if (requestCode == PICK_COVER && resultCode == RESULT_OK && tagDialog != null) {
            tagDialog.setCover(data.getData());
        }
    }

    /**
     * Opens the song in the screen of the current mode.
     */
    void open(AlbumArtCache song) {
        selectedSong = song;
        if ("mix".equals(mode)) {
            // Two taps make a mix: the first song is stored, and the second opens MixDialog with
            // both and clears the store, so tapping A then B gives MixDialog(A, B).
            if (mixFirst == null) {
                mixFirst = song;
                Toast.makeText(this, R.string.mix_pick_second_text, Toast.LENGTH_SHORT).show();
            } else {
                new MixDialog(this, mixFirst, song).show();
                mixFirst = null;
            }
        } else if ("metadata".equals(mode)) {
            tagDialog = new TagDialog(this, song);
            tagDialog.show();
        } else if ("convert".equals(mode)) {
            new ConvertDialog(this, song).show();
        } else {
            Intent intent = new Intent(this, com.dorsalia.waveformseekbar.RingdroidEditActivity.class);
            intent.putExtra("song_path", song.getPath());
            startActivity(intent);
        }
    }

    /**
     * Starts the job a form filled, under the editors' rule for output names; true once started.
     */
    boolean startJob(String name, Intent job) {
        // Empty or leading-dot names are refused with a toast and false, so the calling form stays
        // open.
        if (name.length() == 0) {
            Toast.makeText(this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
            return false;
        } else if (name.charAt(0) == '.') {
            Toast.makeText(this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
            return false;
        }
        job.setClass(this, servicestart.class);
        // On Android 8.0 and later the service is started as a foreground service, which must then
        // call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(job);
        } else {
            startService(job);
        }
        // The list closes once the job is handed to the service.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * A short fade on a tapped row or button.
     */
    public static void listEffect(View view) {
        // Fades from full to 40% opacity over 150 ms; without fillAfter the view returns to full
        // opacity when the fade ends.
        AlphaAnimation animation = new AlphaAnimation(1f, 0.4f);
        animation.setDuration(150);
        view.startAnimation(animation);
    }
}
