package com.dorsalia.audioeditor;

import android.app.Activity;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class VideoToMp3Activity extends Activity {
}
