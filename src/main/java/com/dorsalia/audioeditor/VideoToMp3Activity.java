/*
 * Screen that turns a video's sound track into an audio file. onCreate reads the path, fills the
 * title and quality choices and measures the video to build a millisecond range bar. It then
 * registers the codec receiver, shows the shared progress dialog and starts the probe service.
 * convert reads the probe's result from VideoAudioCodecBroadcast.audio_codec, checks the inputs,
 * starts servicestart with string extras and closes the screen. The receiver registered in
 * onCreate is unregistered in onDestroy, so the two must stay paired.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.ffmpeg.CheckAudioCodecInsideVideo;
import com.dorsalia.ffmpeg.VideoAudioCodecBroadcast;
import com.dorsalia.ffmpeg.servicestart;
import com.dorsalia.seekbar.RangeSeekBar;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.Arrays;

/**
 * Converts the sound track of the video whose path comes as "videouri". The codec probe runs
 * first and tells whether the stream can be copied as it is; the user picks the range, the title
 * and an MP3 quality or the copy, and servicestart runs the job (flag "videotomp3").
 */
public class VideoToMp3Activity extends Activity {

    String videoPath;
    RangeSeekBar<Long> rangeSeekBar;
    TextView startText, endText;
    EditText titleEdit;
    RadioButton copyRadio;
    Spinner qualitySpinner;
    String[] qualityValues;
    VideoAudioCodecBroadcast codecReceiver = new VideoAudioCodecBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_mp3);
        // The extra holds a file path, and File and setDataSource both use it as a path.
        videoPath = getIntent().getStringExtra("videouri");
        String name = new File(videoPath).getName();
        ((TextView) findViewById(R.id.video_name_text)).setText(name);
        startText = (TextView) findViewById(R.id.video_start_text);
        endText = (TextView) findViewById(R.id.video_end_text);
        titleEdit = (EditText) findViewById(R.id.video_title_edit);
        // The default title drops the extension only when a dot follows the first character:
        // "clip.mp4" gives "clip", while ".mp4" is kept whole.
        titleEdit.setText(name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        copyRadio = (RadioButton) findViewById(R.id.video_copy_radio);

        // video_quality_values and video_quality_labels are read by the same position: the spinner
        // shows the label and convert sends the value at that index.
        qualityValues = getResources().getStringArray(R.array.video_quality_values);
        qualitySpinner = (Spinner) findViewById(R.id.video_quality_spinner);
        ArrayAdapter<CharSequence> qualityAdapter = ArrayAdapter.createFromResource(this,
                R.array.video_quality_labels, android.R.layout.simple_spinner_item);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(qualityAdapter);
        // 128k_CBR is the initial choice, found by its index in the values array.
        qualitySpinner.setSelection(Arrays.asList(qualityValues).indexOf("128k_CBR"));

        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Duration stays in milliseconds here, unlike the mix form's seconds. A missing or
            // unreadable value leaves it at 0, so the bar spans 0 to 0 and convert refuses the job
            // because start equals end.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bar's values are milliseconds, and they go to the job unchanged as sTime and eTime.
        rangeSeekBar = new RangeSeekBar<>(0L, duration, this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Long selectedMinValue, Long selectedMaxValue, boolean isLastEvent) {
                showRange(selectedMinValue, selectedMaxValue);
            }
        });
        ((LinearLayout) findViewById(R.id.video_range_layout)).addView(rangeSeekBar);
        showRange(0, duration);

        findViewById(R.id.video_convert_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convert();
            }
        });

        // The probe's broadcast has no package, so only a receiver registered here gets it. The
        // codec of an earlier video must not stand for this one.
        VideoAudioCodecBroadcast.audio_codec = null;
        registerReceiver(codecReceiver, new IntentFilter("com.dorsalia.videoToAudioCodecBroadcast"));
        RingtoneHelper.progressDialog = new ProgressDialog(this);
        RingtoneHelper.progressDialog.setMessage(getString(R.string.progress_dialog_loading));
        RingtoneHelper.progressDialog.show();
        // The probe runs as a service given only the video path; its answer arrives later through
        // the broadcast registered above.
        Intent probe = new Intent(this, CheckAudioCodecInsideVideo.class);
        probe.putExtra("videopath", videoPath);
        startService(probe);
    }

    void showRange(long start, long end) {
        startText.setText(RingtoneHelper.formatTime(start));
        endText.setText(RingtoneHelper.formatTime(end));
    }

    /**
     * Starts the job. The copy is refused when the probe found no stream that can be copied.
     */
    void convert() {
        String title = titleEdit.getText().toString().trim();
        // The checks run in this order, and each one stops the job with a toast: an empty title,
        // then copy without a copyable stream, then an empty or reversed range.
        if (title.length() == 0) {
            Toast.makeText(this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
            return;
        }
        String codec = VideoAudioCodecBroadcast.audio_codec;
        // A null codec means the probe has not answered yet for this video, so copy is refused
        // until it has.
        if (copyRadio.isChecked() && (codec == null || codec.equals("copy_not_allow"))) {
            Toast.makeText(this, R.string.video_copy_not_allowed, Toast.LENGTH_SHORT).show();
            return;
        }
        long start = rangeSeekBar.getSelectedMinValue();
        long end = rangeSeekBar.getSelectedMaxValue();
        // Equal ends are refused too, so the 0 to 0 range from an unreadable duration stops here.
        if (start >= end) {
            Toast.makeText(this, R.string.start_equal_end_time, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, servicestart.class);
        intent.putExtra("flag", "videotomp3");
        intent.putExtra("inputpath", videoPath);
        intent.putExtra("title", title);
        // quality is sent in both modes, taken from the spinner's current position.
        intent.putExtra("audiocodec", copyRadio.isChecked() ? "Copy" : "mp3");
        intent.putExtra("quality", qualityValues[qualitySpinner.getSelectedItemPosition()]);
        intent.putExtra("sTime", "" + start);
        intent.putExtra("eTime", "" + end);
        // From Android O a service started this way must become a foreground service, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(codecReceiver);
    }
}
