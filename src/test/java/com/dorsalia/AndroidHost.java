/*
 * Helpers shared by the Robolectric tests. Robolectric only queues the services and activities the
 * app starts. runUntil and startPendingServices create those services through AppProcesses and
 * record them in started, and openNextActivity builds the next queued Activity. tone, duration and
 * run call the host's ffmpeg and ffprobe, so those tools must be on the path. started is static
 * and is never cleared here; JobFormsTest.save clears it before each job it watches.
 */
package com.dorsalia;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import phone.standin.AppProcesses;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app that Robolectric only records: services the app starts are
 * created and started here, as the system would, while the test waits for a job to end.
 * Also makes test audio with ffmpeg and reads durations with ffprobe.
 */
public class AndroidHost {

    /**
     * Services started so far, in the order they were started.
     */
    public static final List<Service> started = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static File external(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /**
     * Writes a sine tone of the given length with ffmpeg; the codec follows the extension.
     */
    public static File tone(String relativePath, double seconds, String title) throws Exception {
        File file = external(relativePath);
        file.getParentFile().mkdirs();
        // lavfi's sine source gives a 440 Hz tone; the title tag is the name the picker and list
        // tests expect to see.
        run("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-metadata", "title=" + title, "-y", file.getAbsolutePath());
        return file;
    }

    /**
     * The length in seconds that ffprobe reads from the file.
     */
    public static double duration(File file) throws Exception {
        // csv=p=0 prints the bare number, and trim drops the trailing newline before parsing.
        return Double.parseDouble(run("ffprobe", "-v", "quiet", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    public static String run(String... command) throws Exception {
        // stderr is merged into stdout so reading one stream drains both and the process cannot
        // block on a full pipe; the output is returned whatever the exit code.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            out.append(line).append('\n');
        }
        process.waitFor();
        return out.toString();
    }

    /**
     * Starts every service the app has asked for, and keeps doing so while the main looper runs,
     * until done returns true or the time is up. Returns done's last answer.
     */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            startPendingServices();
            // Android destroys a service that stopped itself, which takes its foreground
            // notification away: done here for those that still show one.
            for (Service service : started) {
                if (shadowOf(service).isStoppedBySelf() && shadowOf(service).getLastForegroundNotification() != null) {
                    service.onDestroy();
                }
            }
            // Runs whatever was posted to the main thread, so service callbacks reach the app
            // before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call() || System.currentTimeMillis() > end) {
                // done is asked again, so the result reflects the state at the moment the loop
                // ends.
                return done.call();
            }
            // The pause lets work on other threads move on between rounds.
            Thread.sleep(50);
        }
    }

    public static void startPendingServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // Each intent becomes a created and started service, with the count started so far
            // passed along.
            started.add(AppProcesses.start(intent, started.size()));
        }
    }

    /**
     * Whether the last started service of this kind stops itself within 5 s.
     */
    public static boolean stoppedItself(final Class<? extends Service> type) throws Exception {
        return runUntil(() -> {
            Service last = null;
            for (Service service : started) {
                // Keeps the latest match, so an earlier service of the same kind does not count.
                last = type.isInstance(service) ? service : last;
            }
            return last != null && shadowOf(last).isStoppedBySelf();
        }, 5000);
    }

    /**
     * Opens the next Activity the app started, the way the system would.
     */
    public static Activity openNextActivity() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Resolves the class named by the intent's component; asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the Activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
