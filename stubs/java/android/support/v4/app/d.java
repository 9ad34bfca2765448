// Stand-in for the support library's FragmentActivity (ProGuard name d), on the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class d extends Activity {
    private h fragmentManager;

    public d() {
    }

    /**
     * getSupportFragmentManager(): the activity's framework FragmentManager, wrapped.
     */
    public h b() {
        if (fragmentManager == null) {
            fragmentManager = new h(getFragmentManager());
        }
        return fragmentManager;
    }
}
