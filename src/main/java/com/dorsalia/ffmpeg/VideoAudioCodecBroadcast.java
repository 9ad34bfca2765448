/*
 * Receiver that stores the "audio_codec" extra in a static field when status equals "sucess" (case
 * ignored) and leaves it null otherwise. In both cases it dismisses RingtoneHelper's shared
 * progress dialog if one is set.
 */
package com.dorsalia.ffmpeg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorsalia.audioeditor.RingtoneHelper;

public class VideoAudioCodecBroadcast extends BroadcastReceiver {

    public static String audio_codec = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("status");
        audio_codec = null;
        if (status.equalsIgnoreCase("sucess")) {
            audio_codec = intent.getStringExtra("audio_codec");
            ProgressDialog dialog = RingtoneHelper.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            ProgressDialog dialog = RingtoneHelper.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
