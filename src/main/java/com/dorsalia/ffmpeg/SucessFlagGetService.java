/*
 * Short-lived service that stores the int "flag" extra (0 when absent) in SuccessFlagStore's
 * shared preferences and then stops itself.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SucessFlagGetService extends Service {

    public SucessFlagGetService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int flag = intent.getIntExtra("flag", 0);
        SuccessFlagStore.getInstance(this).setFlag(flag);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
