/*
 * Stores the total duration string from each start intent in static totalTime, where other code
 * can read it, then stops itself at once.
 */
package com.dorsalia.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class progressService extends Service {
	public static String totalTime;
	public int onStartCommand(Intent intent, int flag, int startId) {
		totalTime = intent.getStringExtra("totaltime");
    	stopSelf();
		return Service.START_NOT_STICKY;
	} 
    public IBinder onBind(Intent intent) {
        return null;
    }
}
