/*
 * Static entry points for transport controls acting on PlayerState. pause and play post a string
 * command to serviceHandler and swallow any failure. playNext and playPrevious run only while
 * SongService is reported running. They move currentIndex through currentList() with wrap-around,
 * post an empty message to playerHandler, scroll the player activity's pager to the new index and
 * clear isPaused.
 */
package com.dorsalia.audioplayer.control;

import android.content.Context;

import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.service.SongService;

public class PlaybackController {

    public static void pause(Context context) {
        sendCommand("Pause");
    }

    public static void play(Context context) {
        sendCommand("play");
    }

    public static void playNext(Context context) {
        if (MediaUtils.isServiceRunning(SongService.class.getName(), context)) {
            try {
                // The index moves only when playlist is non-empty; the pager update and the
                // isPaused reset below run either way.
                if (PlayerState.playlist.size() > 0) {
                    // Wraps at the end: with 5 songs, index 2 goes to 3 and index 4 goes to 0.
                    if (PlayerState.currentIndex < PlayerState.currentList().size() - 1) {
                        PlayerState.currentIndex++;
                        // The message carries no what or obj values, and it is posted after
                        // currentIndex has changed.
                        if (PlayerState.playerHandler != null)
                            PlayerState.playerHandler.sendMessage(PlayerState.playerHandler
                                    .obtainMessage());
                    } else {
                        PlayerState.currentIndex = 0;
                        if (PlayerState.playerHandler != null)
                            PlayerState.playerHandler.sendMessage(PlayerState.playerHandler
                                    .obtainMessage());
                    }
                }
                // Both statics must be set, meaning the player screen exists; the pager then
                // scrolls smoothly to the new index.
                if (AudioPlayerActivity.viewPager != null && AudioPlayerActivity.instance != null)
                    AudioPlayerActivity.viewPager.setCurrentItem(PlayerState.currentIndex, true);
                PlayerState.isPaused = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void playPrevious(Context context) {
        if (MediaUtils.isServiceRunning(SongService.class.getName(), context)) {
            try {
                if (PlayerState.playlist.size() > 0) {
                    if (PlayerState.currentIndex > 0) {
                        PlayerState.currentIndex--;
                        if (PlayerState.playerHandler != null)
                            PlayerState.playerHandler.sendMessage(PlayerState.playerHandler
                                    .obtainMessage());
                    } else {
                        // Index 0 wraps to the last entry, for example 4 with 5 songs.
                        PlayerState.currentIndex = PlayerState.currentList().size() - 1;
                        if (PlayerState.playerHandler != null)
                            PlayerState.playerHandler.sendMessage(PlayerState.playerHandler
                                    .obtainMessage());
                    }
                }
                if (AudioPlayerActivity.viewPager != null && AudioPlayerActivity.instance != null)
                    AudioPlayerActivity.viewPager.setCurrentItem(PlayerState.currentIndex,
                            true);
                PlayerState.isPaused = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * obtainMessage(0, command) puts the string in obj with what set to 0. A null serviceHandler
     * throws, the empty catch swallows it, and the command is lost.
     */
    private static void sendCommand(String command) {
        try {
            PlayerState.serviceHandler.sendMessage(PlayerState.serviceHandler
                    .obtainMessage(0, command));
        } catch (Exception e) {

        }

    }
}
