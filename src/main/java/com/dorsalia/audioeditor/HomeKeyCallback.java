/*
 * HomeKeyWatcher calls this when a close-system-dialogs broadcast names home or recent apps.
 */
package com.dorsalia.audioeditor;

public interface HomeKeyCallback {
    void onHomeKey();

    void onRecentApps();
}
