/*
 * Stands in for the phone's ActivityManager.getRunningServices under Robolectric: what a test set with setServices,
 * then the app's services that run in processes of their own (AppProcesses). Listed in
 * src/test/resources/robolectric.properties.
 */
package phone.standin;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@Implements(ActivityManager.class)
public class ActivityManagerShadow extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        // Services of the app's main process appear only if a test set them, though a phone lists
        // those too.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(super.getRunningServices(maxNum));
        services.addAll(AppProcesses.running());
        return services.size() > maxNum ? services.subList(0, maxNum) : services;
    }
}
