/*
 * Stands in for the phone's processes of the app's services under Robolectric, which runs the whole app in one.
 * start() creates and starts a service the app asked for, as the system would (AndroidHost calls it). A service whose
 * manifest entry names a process of its own (android:process) runs in that process, and so do the threads it starts
 * while it is created and started: while it is started and not stopped, ActivityManager.getRunningServices lists it
 * with the process's name and pid (ActivityManagerShadow), and Process.killProcess with that pid ends the process as
 * a phone would (ProcessShadow): the ffmpeg runs libvideokit started from its threads are killed, so
 * Videokit.runCommand returns at once, and its services are destroyed, which takes their foreground notifications
 * away. PhoneStandIns.install() starts each test with none.
 */
package phone.standin;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class AppProcesses {
    /** The processes alive, by name. */
    private static final Map<String, AppProcess> ALIVE = new LinkedHashMap<>();
    private static int lastPid;

    private static final class AppProcess {
        final String name;
        final int pid;
        final List<ServiceController<? extends Service>> services = new ArrayList<>();
        final Set<Long> threads = new HashSet<>();

        AppProcess(String name, int pid) {
            this.name = name;
            this.pid = pid;
        }
    }

    private AppProcesses() {
    }

    static synchronized void reset() {
        ALIVE.clear();
        lastPid = 20000;
    }

    /** Creates the service the intent names and hands it the intent, in the process its manifest entry gives. */
    public static Service start(Intent intent, int startId) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
        AppProcess process = processFor(intent.getComponent());
        if (process == null) {
            return controller.create().startCommand(0, startId).get();
        }
        synchronized (AppProcesses.class) {
            process.services.add(controller);
        }
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller.create().startCommand(0, startId);
        synchronized (AppProcesses.class) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread)) {
                    process.threads.add(thread.getId());
                }
            }
        }
        return controller.get();
    }

    /** The process of its own the service's manifest entry names, started now if it is not alive; null for none. */
    private static synchronized AppProcess processFor(ComponentName component) throws Exception {
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(component, 0);
        if (info.processName == null || info.processName.equals(info.applicationInfo.processName)) {
            return null;
        }
        AppProcess process = ALIVE.get(info.processName);
        if (process == null) {
            process = new AppProcess(info.processName, ++lastPid);
            ALIVE.put(process.name, process);
        }
        return process;
    }

    /** What getRunningServices adds for the services in processes of their own. */
    static synchronized List<ActivityManager.RunningServiceInfo> running() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (AppProcess process : ALIVE.values()) {
            for (ServiceController<? extends Service> controller : process.services) {
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    continue;
                }
                // Fields such as activeSince, clientCount and crashCount stay at their defaults,
                // where a phone fills them.
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), controller.get().getClass());
                info.process = process.name;
                info.pid = process.pid;
                info.uid = Process.myUid();
                info.started = true;
                info.foreground = shadowOf(controller.get()).getLastForegroundNotification() != null;
                list.add(info);
            }
        }
        return list;
    }

    /** Ends the process with this pid, if it is one of the services' processes and alive. */
    static void kill(int pid) {
        final AppProcess process;
        synchronized (AppProcesses.class) {
            process = ALIVE.values().stream().filter(p -> p.pid == pid).findFirst().orElse(null);
            if (process == null) {
                return;
            }
            ALIVE.remove(process.name);
        }
        // Only the children whose VIDEOKIT_THREAD names a thread counted at start are ended, and
        // the Java threads themselves go on running, where a phone ends every thread of the killed
        // process.
        ProcessHandle.current().children().filter(child -> process.threads.contains(videokitThread(child)))
                .forEach(ProcessHandle::destroyForcibly);
        // Runs each service's onDestroy, which a service in a process killed on a phone never
        // gets.
        Runnable destroy = () -> {
            for (ServiceController<? extends Service> controller : process.services) {
                controller.destroy();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroy.run();
        } else {
            new Handler(Looper.getMainLooper()).post(destroy);
        }
    }

    /** The id of the Java thread that had libvideokit start this child, or -1 for another child. */
    private static long videokitThread(ProcessHandle child) {
        try {
            // Without a readable /proc, as on a system other than Linux, the read fails and the
            // child is kept.
            String environment = new String(Files.readAllBytes(Paths.get("/proc/" + child.pid() + "/environ")),
                    StandardCharsets.UTF_8);
            for (String variable : environment.split("\0")) {
                if (variable.startsWith("VIDEOKIT_THREAD=")) {
                    return Long.parseLong(variable.substring("VIDEOKIT_THREAD=".length()));
                }
            }
        } catch (Exception e) {
            // The child has ended, or is not the app's to read.
        }
        return -1;
    }
}
