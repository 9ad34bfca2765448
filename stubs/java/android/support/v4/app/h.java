// Stand-in for the support library's FragmentManager (ProGuard name h): wraps the activity's
// framework FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class h {
    final FragmentManager fragmentManager;

    h(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
