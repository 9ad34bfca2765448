/*
 * Lets the user pick an audio file in two steps: a list of folders, then a grid of the files
 * inside the chosen folder. The static ListActivity.mode decides what is listed ("metadata" shows
 * MP3 folders and files, other modes show audio) and whether the chosen file's extension is
 * checked ("trim"). A folder tap fills the shared files list and swaps the list for the grid, so
 * the grid listener can only run after a folder has been chosen. Picking a file returns its path
 * in extra "file_path" with RESULT_OK and closes the activity.
 */
package com.dorsalia.audioeditor.NewFilePicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import app.promo.PromoManager;
import com.dorsalia.audioeditor.AlbumArtCache;
import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MyTracker;
import com.videotomp3.converter.mp3converter.R;

import java.util.List;
import java.util.Map;

public class NewFilePicker extends Activity {

    Button backButton;
    ListView folderListView;
    GridView fileGridView;
    FolderAdapter folderAdapter;
    FileGridAdapter fileAdapter;
    /**
     * Built once in onCreate; the folder adapter's folders list is what click positions index
     * into.
     */
    Map<String, Integer> folderMap;
    /**
     * Replaced on every folder tap and read by the grid listener by position, so it must be the
     * same list the grid adapter was built from.
     */
    List<AlbumArtCache> files;


    @Override
    public void onBackPressed() {

        // A visible grid means the user is inside a folder, so back returns to the folder list
        // instead of leaving.
        if (fileGridView.getVisibility() == View.VISIBLE) {

            fileGridView.setVisibility(View.GONE);
            folderListView.setVisibility(View.VISIBLE);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_file_picker);

        ((MyTracker) this.getApplication()).getTracker(MyTracker.TrackerId.APP_TRACKER);

        PromoManager.scheduleFinishPromo(this, 128, true, "filePicker_Activity");


        backButton = (Button) findViewById(R.id.back_from_file);
        folderListView = (ListView) findViewById(R.id.file_picker_listview);
        fileGridView = (GridView) findViewById(R.id.file_picher_second_level);


        // The mode is read once here; the folder list is not rebuilt if it changes while this
        // screen is open.
        if ("metadata".equals(ListActivity.mode))
            folderMap = AlbumArtCache.mp3Folders(this);
        else
            folderMap = AlbumArtCache.audioFolders(this);

        folderAdapter = new FolderAdapter(folderMap, this);

        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's folders list, which must keep the same order
                // as the rows shown.
                if ("metadata".equals(ListActivity.mode))
                    files = AlbumArtCache.mp3FilesIn(NewFilePicker.this, folderAdapter.folders.get(position));
                else
                    files = AlbumArtCache.audioFilesIn(NewFilePicker.this, folderAdapter.folders.get(position));
                // A new adapter is made for each folder tap, replacing the previous folder's grid.
                fileAdapter = new FileGridAdapter(NewFilePicker.this, files);
                folderListView.setVisibility(View.GONE);
                fileGridView.setVisibility(View.VISIBLE);
                fileGridView.setAdapter(fileAdapter);
            }
        });


        fileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if ("trim".equals(ListActivity.mode)) {
                    // Trimming only accepts these audio formats
                    String songPath = files.get(position).getPath();
                    // Takes the text after the last dot of the trimmed path, e.g. "/music/a.m4a"
                    // gives "m4a"; a path with no dot gives lastIndexOf -1, so the whole trimmed
                    // path is used.
                    String extension = songPath.trim().substring(songPath.trim().lastIndexOf(".") + 1, songPath.trim().length());
                    // The comparison is case-sensitive, so only these exact lowercase extensions
                    // are accepted.
                    if (extension.equals("3gpp") || extension.equals("3gp") || extension.equals("mp3") || extension.equals("aac") || extension.equals("amr") || extension.equals("m4a") || extension.equals("wav")) {
                        Intent resultIntent = new Intent();
                        // The untrimmed path is returned, not the trimmed one used for the check.
                        resultIntent.putExtra("file_path", files.get(position).getPath());
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        // The picker stays open so another file can be chosen.
                        Toast.makeText(NewFilePicker.this, R.string.msg_when_audioformat_not_support, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Other modes return any listed file without an extension check.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("file_path", files.get(position).getPath());
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-level behaviour as onBackPressed; finishing without setResult gives the
                // caller RESULT_CANCELED.
                if (fileGridView.getVisibility() == View.VISIBLE) {

                    fileGridView.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);

                } else {
                    finish();
                }

            }
        });

    }
}
