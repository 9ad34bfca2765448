// Stand-in for the support library's AppCompatActivity, on the framework Activity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar actionBar;

    public AppCompatActivity() {
    }

    /**
     * Never null, so it may be called after FEATURE_NO_TITLE.
     */
    public ActionBar getSupportActionBar() {
        // The support library's getSupportActionBar gives null when the window has no action bar.
        if (actionBar == null) {
            actionBar = new ActionBar(this);
        }
        return actionBar;
    }
}
