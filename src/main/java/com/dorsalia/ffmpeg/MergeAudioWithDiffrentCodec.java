package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class MergeAudioWithDiffrentCodec extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
