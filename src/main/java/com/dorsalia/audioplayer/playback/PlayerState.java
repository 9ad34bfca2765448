/*
 * Global playback state kept in static fields and shared by the controller, the adapters and the
 * service. It holds two song lists, the current index into whichever list useSecondaryList
 * selects, the pause flag, and the handlers that receive commands and track changes.
 */
package com.dorsalia.audioplayer.playback;

import android.os.Handler;

import java.util.ArrayList;

public class PlayerState {

    public static boolean isInitialized;
    public static ArrayList<Song> allSongs = new ArrayList<Song>();
    public static ArrayList<Song> playlist = new ArrayList<Song>();
    public static int currentIndex = 0;
    public static boolean isPaused = true;
    public static int repeatMode = 0;
    public static boolean useSecondaryList;
    public static Handler serviceHandler;
    public static Handler playerHandler;

    /**
     * The list currentIndex points into.
     */
    public static ArrayList<Song> currentList() {
        return useSecondaryList ? allSongs : playlist;
    }
}
