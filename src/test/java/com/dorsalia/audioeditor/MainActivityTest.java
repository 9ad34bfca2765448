/*
 * Checks that the app's launcher intent opens MainActivity and that the home screen it builds
 * shows a labelled entry for every feature. It also checks the static fields MainActivity fills on
 * creation, which other screens read.
 */
package com.dorsalia.audioeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.videotomp3.converter.mp3converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensHomeScreenWithItsEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declared no launcher activity, this would be null and the next line
        // would throw instead of failing the assertion.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the views inflated in
        // onCreate can be found.
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] entries = {R.id.main_video_button, R.id.main_trim_button, R.id.main_merge_button, R.id.main_mix_button,
                R.id.main_tag_button, R.id.main_convert_button, R.id.main_myfiles_button};
        for (int id : entries) {
            // The cast needs each entry to be a TextView or a subclass such as Button. Non-empty
            // text shows that a label was bound.
            assertTrue(((TextView) home.findViewById(id)).getText().length() > 0);
        }
        // instance must be this very activity, not one left from an earlier build.
        assertTrue(MainActivity.instance == home && MainActivity.playerLayout != null);
    }
}
