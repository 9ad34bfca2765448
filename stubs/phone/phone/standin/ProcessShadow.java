/*
 * Stands in for the phone's Process.killProcess under Robolectric: the call is recorded as Robolectric does, and a pid
 * of one of the app's service processes ends that process (AppProcesses). Listed in
 * src/test/resources/robolectric.properties.
 */
package phone.standin;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(Process.class)
public class ProcessShadow extends ShadowProcess {

    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        AppProcesses.kill(pid);
    }
}
