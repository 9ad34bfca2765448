package com.dorsalia.audioplayer;

import com.dorsalia.audioplayer.playback.PlayerState;

/**
 * The playback state under another name: its static fields are PlayerState's own.
 */
public class PlayerUtils extends PlayerState {
}
