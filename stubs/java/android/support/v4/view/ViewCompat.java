// Stand-in for the support library's ViewCompat: elevation only, on the framework View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    /**
     * Calls View.getElevation directly on every platform level, where the support library's
     * ViewCompat returns 0 where View has no elevation.
     */
    public static float getElevation(View view) {
        return view.getElevation();
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
