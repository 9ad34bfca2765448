/*
 * Builds a merge job: the screen collects audio paths from the file picker, lets rows be
 * reordered, checks the output name, and hands the ordered list to servicestart. When every file
 * shares the first one's extension and no cross-fade is asked for, it writes an ffmpeg concat list
 * into the hidden .Merge folder and asks for a plain join; otherwise it asks for a re-encode.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.NewFilePicker.NewFilePicker;
import com.dorsalia.audioeditor.dynamicgrid.DynamicGridAdapter;
import com.dorsalia.ffmpeg.servicestart;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The merge screen, and the files of ffmpeg's concat list. The cut and paste workers run these
 * in their own processes, so every path comes from the external storage alone.
 */
public class MergeActivity extends Activity {

    /**
     * Request code for the file picker; only its OK results add a file.
     */
    static final int PICK_FILE = 1;

    ListView listView;
    MergeAdapter adapter;
    EditText nameEdit;
    CheckBox crossfadeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        listView = (ListView) findViewById(R.id.merge_list);
        adapter = new MergeAdapter(new ArrayList<String>());
        listView.setAdapter(adapter);
        nameEdit = (EditText) findViewById(R.id.merge_filename);
        // The default name is "AEMerge" followed by the current time in milliseconds, so each
        // opening proposes a new name.
        nameEdit.setText("AEMerge" + System.currentTimeMillis());
        crossfadeBox = (CheckBox) findViewById(R.id.merge_crossfade);
        findViewById(R.id.merge_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode but "trim" and "metadata": the picker returns any audio file.
                ListActivity.mode = "merge";
                startActivityForResult(new Intent(MergeActivity.this, NewFilePicker.class), PICK_FILE);
            }
        });
        findViewById(R.id.merge_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMerge();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE && resultCode == RESULT_OK) {
            // The adapter takes its items once: a picked file makes a new one over the current order.
            ArrayList<String> files = files();
            // The new file goes to the end; files() is read first, so rows already moved keep
            // their order.
            files.add(data.getStringExtra("file_path"));
            adapter = new MergeAdapter(files);
            listView.setAdapter(adapter);
        }
    }

    /**
     * The files in the order shown.
     */
    ArrayList<String> files() {
        ArrayList<String> files = new ArrayList<String>();
        // Reads the adapter by index, so moves made with the row buttons are reflected.
        for (int i = 0; i < adapter.getCount(); i++) {
            files.add((String) adapter.getItem(i));
        }
        return files;
    }

    void startMerge() {
        final ArrayList<String> files = files();
        // Trimmed, so spaces alone count as empty.
        final String name = nameEdit.getText().toString().trim();
        // The checks run in order and the first failing one shows its toast; at least two files
        // are needed.
        if (files.size() < 2) {
            Toast.makeText(this, R.string.merge_two_files_alert, Toast.LENGTH_SHORT).show();
        } else if (name.length() <= 0) {
            Toast.makeText(this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
        } else if (name.charAt(0) == '.') {
            Toast.makeText(this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
        } else if (MainActivity.fileExists("Merged", name)) {
            final Dialog confirm = new Dialog(this, R.style.CustomStyle);
            confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirm.setContentView(R.layout.alert);
            confirm.findViewById(R.id.cf_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirm.dismiss();
                    start(files, name);
                }
            });
            confirm.findViewById(R.id.cf_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirm.dismiss();
                }
            });
            confirm.show();
        } else {
            start(files, name);
        }
    }

    /**
     * Files of one extension are joined as they are (flag "merge", through the concat list); other
     * files, or a cross-fade, are re-encoded to MP3 (flag "dmerge").
     */
    void start(ArrayList<String> files, String name) {
        // Extensions compare exactly and by case: a.mp3 and b.mp3 join plainly with mext "mp3",
        // while a.mp3 with b.MP3 or b.m4a is re-encoded.
        String ext = extension(files.get(0));
        boolean sameExtension = true;
        for (String file : files) {
            sameExtension = sameExtension && extension(file).equals(ext);
        }
        Intent intent = new Intent(this, servicestart.class);
        // Both kinds of job receive the ordered paths.
        intent.putStringArrayListExtra("audiolist", files);
        if (sameExtension && !crossfadeBox.isChecked()) {
            StringBuilder list = new StringBuilder();
            for (String file : files) {
                // A quote inside a quoted name is written as '\''.
                list.append("file '").append(file.replace("'", "'\\''")).append("'\n");
            }
            // The list is written before the service starts, since the worker reads it from the
            // path sent in filepath.
            writeMergeList(list.toString());
            intent.putExtra("flag", "merge");
            intent.putExtra("song_name", name);
            intent.putExtra("filepath", getMergeListPath());
            intent.putExtra("mext", ext);
        } else {
            intent.putExtra("flag", "dmerge");
            intent.putExtra("transition", crossfadeBox.isChecked() ? "crossfade" : "none");
            // The re-encode job gets the bare name under outputpath, with no folder or extension.
            intent.putExtra("outputpath", name);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // The screen closes once the job is started.
        finish();
    }

    static String extension(String path) {
        // Everything after the last dot: "/a/b.mp3" gives "mp3"; with no dot, lastIndexOf is -1
        // and the whole path comes back.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * The picked files in merge order; a row's Up and Down buttons move it.
     */
    class MergeAdapter extends DynamicGridAdapter {

        MergeAdapter(List<String> files) {
            super(MergeActivity.this, files, 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is final, so the button listeners, set once at inflation, read the
            // position of whatever row the view shows now.
            final DetailRowHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.merge_row, parent, false);
                holder = new DetailRowHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.row_title);
                holder.artistText = (TextView) convertView.findViewById(R.id.row_subtitle);
                convertView.findViewById(R.id.merge_up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // moveItem checks only that the target is before the end.
                        if (holder.position > 0) {
                            moveItem(holder.position, holder.position - 1);
                        }
                    }
                });
                convertView.findViewById(R.id.merge_down).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveItem(holder.position, holder.position + 1);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (DetailRowHolder) convertView.getTag();
            }
            // Updated on every bind, since recycled views keep their listeners but change rows.
            holder.position = position;
            File file = new File((String) getItem(position));
            // The title is the file name and the subtitle its folder.
            holder.titleText.setText(file.getName());
            holder.artistText.setText(file.getParent());
            return convertView;
        }
    }

    static File mergeFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioEditorCutter/.Merge");
        // Created on each call, so callers need not check; the leading dot marks the folder hidden
        // on Unix-like systems.
        folder.mkdirs();
        return folder;
    }

    /**
     * The concat list is the merge's log too: servicestart empties it after a merge.
     */
    public static String getMergeListPath() {
        return new File(mergeFolder(), "list.txt").getAbsolutePath();
    }

    public static String getMergeTempFilePath() {
        // A fixed name in the same folder, so each call returns the same path.
        return new File(mergeFolder(), "temp.mp3").getAbsolutePath();
    }

    /**
     * Writes the concat list, e.g. "file '/a.mp3'\nfile '/b.mp3'\n".
     */
    public static void writeMergeList(String text) {
        try {
            // FileWriter replaces any earlier contents, so the list holds only the current merge.
            FileWriter writer = new FileWriter(getMergeListPath());
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told and continues.
            e.printStackTrace();
        }
    }
}
