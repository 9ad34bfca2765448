/*
 * Handles the result broadcasts that the copy, cut and paste services send, and acts only on the
 * first one, because the static receiveCount is raised on entry. A failure dismisses
 * RingtoneHelper's progress dialog and shows the FFmpeg error toast. A copy success stores the
 * output path in RingtoneHelper and hands it to handleOutputFile. Any other success also hands the
 * path over, then reopens an editor on it: the wave2 editor for wav files and the waveformseekbar
 * editor for other types.
 */
package com.dorsalia.ffmpeg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.wave2.RingdroidEditActivity;
import com.videotomp3.converter.mp3converter.R;

public class AudioCutBroadcastRecever extends BroadcastReceiver {
    /**
     * Static count of results handled; while it is above 0, no later broadcast in this process is
     * acted on.
     */
    public static int receiveCount;

    public void onReceive(Context context, Intent intent) {
        if (receiveCount == 0) {
            receiveCount++;
            String flag = intent.getStringExtra("flag");
            String status = intent.getStringExtra("status");
            String newPath = intent.getStringExtra("input_path");
            // The part after the last dot of the result path decides which editor opens below.
            String extension = newPath.trim().substring(newPath.trim().lastIndexOf(".") + 1, newPath.trim().length());
            if (status.equalsIgnoreCase("success")) {
                // Copy results only record the path, and their exceptions are dropped so that no
                // editor is opened for them.
                if (flag.equalsIgnoreCase("copy")) {
                    try {
                        if (RingtoneHelper.progressDialog != null) {
                            RingtoneHelper.progressDialog.dismiss();
                        }
                        RingtoneHelper.copiedAudioPath = newPath;
                        RingtoneHelper.handleOutputFile(RingtoneHelper.copiedAudioPath);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // Failures in handleOutputFile are ignored, so the editor still opens on the new
                // file.
                try {
                    RingtoneHelper.handleOutputFile(newPath);
                } catch (Exception e2) {
                }
                try {
                    // The running wav editor is finished first so that only one copy stays open on
                    // the new file. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                    // started from a receiver's context rather than from an activity.
                    if (extension.equals("wav")) {
                        if (RingdroidEditActivity.currentInstance != null) {
                            RingdroidEditActivity.currentInstance.finish();
                        }
                        Intent editorIntent = new Intent(context, RingdroidEditActivity.class);
                        editorIntent.putExtra("song_path", newPath);
                        editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(editorIntent);
                    } else {
                        com.dorsalia.waveformseekbar.RingdroidEditActivity.instance.finish();
                        Intent editorIntent = new Intent(context, com.dorsalia.waveformseekbar.RingdroidEditActivity.class);
                        editorIntent.putExtra("song_path", newPath);
                        editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(editorIntent);
                    }
                    RingtoneHelper.progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                RingtoneHelper.progressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.ffmpeg_error_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
