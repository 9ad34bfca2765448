// Stand-in for the support library's ActivityCompat, handing on to the framework Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Calls the framework directly, with none of the library's fallback below API 23.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
