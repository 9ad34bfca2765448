/*
 * Builds the mix form for two songs and turns it into a "mixing" job request. The constructor
 * wires two range bars from addRange, two volume bars, a longest/shortest choice and a name field.
 * On OK it packs them as string extras of one Intent and hands that to the list activity's
 * startJob. Ranges are picked in whole seconds and sent in milliseconds, so the seconds scale in
 * addRange and the times-1000 in the OK handler must change together.
 */
package com.dorsalia.audioeditor;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsalia.seekbar.RangeSeekBar;
import com.videotomp3.converter.mp3converter.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The mix form of the song list: for each of the two files its part (a range in whole seconds, as
 * the mixing worker takes its times) and its volume (percent), then how long the mix lasts and its
 * name, for the "mixing" job.
 */
public class MixDialog extends Dialog {

    public MixDialog(final ListActivity activity, final AlbumArtCache first, final AlbumArtCache second) {
        super(activity, R.style.CustomStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mix_dialog);
        final RangeSeekBar<Integer> range1 = addRange(first, R.id.mix_first_name, R.id.mix_first_range, R.id.mix_first_time);
        final RangeSeekBar<Integer> range2 = addRange(second, R.id.mix_second_name, R.id.mix_second_range, R.id.mix_second_time);
        final SeekBar volume1 = (SeekBar) findViewById(R.id.mix_first_volume);
        final SeekBar volume2 = (SeekBar) findViewById(R.id.mix_second_volume);
        final RadioGroup duration = (RadioGroup) findViewById(R.id.mix_duration);
        final EditText name = (EditText) findViewById(R.id.mix_name);
        // The default name is the first song's title plus the current time in milliseconds, so
        // repeated mixes from one song differ by the time part.
        name.setText(first.getTitle() + " AEMix" + System.currentTimeMillis());
        findViewById(R.id.mix_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.mix_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both the job's title and its outputpath extra; the extra
                // carries only the name, with no folder or extension.
                String title = name.getText().toString().trim();
                ArrayList<String> paths = new ArrayList<>();
                paths.add(first.getPath());
                paths.add(second.getPath());
                Intent intent = new Intent();
                intent.putExtra("flag", "mixing");
                intent.putStringArrayListExtra("path", paths);
                // Volume bars report their progress as an int, which is sent as a decimal string,
                // e.g. 75 becomes "75".
                intent.putExtra("firstsongvolume", "" + volume1.getProgress());
                intent.putExtra("secondsongvolume", "" + volume2.getProgress());
                // Seconds become milliseconds here: a selection of 5 to 30 s is sent as start
                // "5000" and end "30000".
                intent.putExtra("start_time1", "" + range1.getSelectedMinValue() * 1000);
                intent.putExtra("end_time1", "" + range1.getSelectedMaxValue() * 1000);
                intent.putExtra("start_time2", "" + range2.getSelectedMinValue() * 1000);
                intent.putExtra("end_time2", "" + range2.getSelectedMaxValue() * 1000);
                // Any checked id other than mix_longest, including -1 when nothing is checked,
                // sends "shortest".
                intent.putExtra("mix_according_duration",
                        duration.getCheckedRadioButtonId() == R.id.mix_longest ? "longest" : "shortest");
                intent.putExtra("outputpath", title);
                // The dialog closes only when startJob returns true, so a refused job leaves the
                // form open with its values.
                if (activity.startJob(title, intent)) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Shows a file's name and a range bar over its whole seconds, with the chosen part as text.
     */
    RangeSeekBar<Integer> addRange(AlbumArtCache song, int nameId, int rangeId, int timeId) {
        ((TextView) findViewById(nameId)).setText(song.getTitle());
        int length = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(song.getPath());
            // METADATA_KEY_DURATION is in milliseconds, and integer division drops the fraction,
            // so 185400 ms gives a 185 s bar. If the file cannot be read or has no duration, the
            // exception keeps length at 0 and the bar spans 0 to 0.
            length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView time = (TextView) findViewById(timeId);
        RangeSeekBar<Integer> range = new RangeSeekBar<>(0, length, getContext());
        range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer min, Integer max, boolean isLastEvent) {
                showTime(time, min, max);
            }
        });
        ((ViewGroup) findViewById(rangeId)).addView(range);
        // The text starts with the whole file selected, matching the bar's initial full range.
        showTime(time, 0, length);
        return range;
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device language; 5 and 30 show as "5 s - 30
     * s".
     */
    static void showTime(TextView time, int start, int end) {
        time.setText(String.format(Locale.US, "%d s - %d s", start, end));
    }
}
