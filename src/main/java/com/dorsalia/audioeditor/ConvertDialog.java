/*
 * Shows the convert form for one song and, on OK, packs the source path, the chosen format and the
 * trimmed name into a job intent for ListActivity.startJob. The form stays open when startJob
 * rejects the name, and closes once the job has started.
 */
package com.dorsalia.audioeditor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.videotomp3.converter.mp3converter.R;

/**
 * The convert form of the song list: the output format and name of one file, for the
 * "convertformate" job.
 */
public class ConvertDialog extends Dialog {

    public ConvertDialog(final ListActivity activity, final AlbumArtCache song) {
        super(activity, R.style.CustomStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.convert_dialog);
        ((TextView) findViewById(R.id.convert_file)).setText(song.getTitle());
        final RadioGroup format = (RadioGroup) findViewById(R.id.convert_format);
        final EditText name = (EditText) findViewById(R.id.convert_name);
        // The name field starts as the song's title, which is also shown above it.
        name.setText(song.getTitle());
        findViewById(R.id.convert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.convert_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so a name of only spaces counts as empty.
                String title = name.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("flag", "convertformate");
                intent.putExtra("audiopath", song.getPath());
                // The extension convertAudioFormat picks its codec by: m4a, aac or mp3.
                intent.putExtra("formate", ((RadioButton) findViewById(format.getCheckedRadioButtonId())).getText().toString());
                intent.putExtra("title", title);
                // startJob returns false after its toast for a bad name, leaving the form open for
                // correction.
                if (activity.startJob(title, intent)) {
                    dismiss();
                }
            }
        });
    }
}
