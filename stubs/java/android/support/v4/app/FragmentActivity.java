// Stand-in for the support library's FragmentActivity, on the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    public FragmentActivity() {
    }

    /**
     * The activity's framework FragmentManager, wrapped.
     */
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }
}
