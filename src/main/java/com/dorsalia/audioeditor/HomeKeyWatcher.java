/*
 * Turns the system's close-system-dialogs broadcast into HomeKeyCallback calls for the home key
 * and the recent-apps key. setListener creates the receiver, so register and unregister do nothing
 * until it has run. After that, register and unregister attach the receiver to the stored context
 * and detach it again.
 */
package com.dorsalia.audioeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyWatcher {

    public HomeKeyCallback listener;
    private Context context;
    private IntentFilter filter;
    private SystemDialogReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Each call makes a new receiver, so call unregister before replacing the listener, or the
     * registered receiver can no longer be removed.
     */
    public void setListener(HomeKeyCallback listener) {
        this.listener = listener;
        receiver = new SystemDialogReceiver();
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so pair this with a previous register.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the "homekey" and "recentapps" reasons reach the listener; a missing reason or
            // a null listener is ignored, and the listener is read when each broadcast arrives.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");

                if (reason != null) {

                    if (listener != null) {

                        if (reason.equals("homekey")) {
                            listener.onHomeKey();
                        } else if (reason.equals("recentapps")) {
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
