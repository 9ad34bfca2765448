// Stand-in for the support library's ActionBar: hands on to the activity's framework action bar,
// and does nothing when the window has none (e.g. after FEATURE_NO_TITLE).
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {
    private final Activity activity;

    /**
     * The support library's ActionBar is abstract; here AppCompatActivity makes this concrete one
     * around itself.
     */
    ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(showHome);
        }
    }
}
