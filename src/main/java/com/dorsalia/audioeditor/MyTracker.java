/*
 * Application class whose tracker lookup keeps nothing: getTracker returns the id it was given.
 */
package com.dorsalia.audioeditor;

import android.app.Application;

/**
 * The application. Analytics is a service the app can't reach here: its tracker records nothing
 * outside the app.
 */
public class MyTracker extends Application {

    public enum TrackerId {
        APP_TRACKER
    }

    public TrackerId getTracker(TrackerId trackerId) {
        return trackerId;
    }
}
