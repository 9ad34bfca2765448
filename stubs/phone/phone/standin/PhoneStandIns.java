/*
 * Stands in for the parts of the phone Robolectric leaves empty, installed by one call: install() registers the
 * media provider (MediaStoreStandIn) and the contacts provider (ContactsStandIn), and has MediaPlayer take its
 * durations from the real files; MediaMetadataRetriever reads them through RetrieverShadow (robolectric.properties)
 * once install() ran; the services the app starts get their processes (AppProcesses). Tests and the start command
 * call install(), each test anew (Robolectric resets all of it after a test); the app never calls it.
 */
package phone.standin;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PhoneStandIns {
    private static final String FD = "fd:";

    private PhoneStandIns() {
    }

    /** Installs the stand-ins for the current test; a second call in the same test does nothing. */
    public static synchronized void install() {
        if (isInstalled()) {
            return;
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        DataSource.setFileDescriptorTransform(PhoneStandIns::fdKey);
        ShadowMediaPlayer.setMediaInfoProvider(PhoneStandIns::mediaInfo);
        AppProcesses.reset();
    }

    static boolean isInstalled() {
        return ShadowContentResolver.getProvider(MediaStore.AUTHORITY_URI) instanceof MediaStoreStandIn;
    }

    /** The file a player or retriever source reads, or null when it is no file. */
    static File fileOf(DataSource source) {
        String key = keyOf(source);
        if (key == null) {
            return null;
        } else if (key.startsWith(FD)) {
            return new File(key.substring(key.indexOf(':', FD.length()) + 1));
        } else if (key.startsWith("/")) {
            return new File(key);
        }
        Uri uri = Uri.parse(key);
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if ("content".equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                return cursor != null && cursor.moveToFirst() ? new File(cursor.getString(0)) : new File(key);
            }
        }
        return null;
    }

    private static String keyOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A file descriptor source as "fd:<offset>:<path of the open file>" (Robolectric's own key otherwise). */
    private static String fdKey(FileDescriptor fd, long offset) {
        try {
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            int number = unsafe.getInt(fd, unsafe.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd")));
            return FD + offset + ":" + Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number));
        } catch (Exception e) {
            return fd.toString() + offset;
        }
    }

    /**
     * MediaPlayer's answer for a source: the file's duration (from its offset on, in proportion to the bytes
     * left, for a descriptor with an offset). A missing or unreadable file throws an IOException as on a phone.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        File file = fileOf(source);
        if (file == null) {
            return null;
        } else if (!file.isFile()) {
            throw sneaky(new FileNotFoundException(file + " (No such file or directory)"));
        }
        MediaProbe probe = MediaProbe.of(file);
        if (probe == null || probe.durationMs < 0) {
            throw sneaky(new IOException("setDataSource failed.: status=0x80000000"));
        }
        String key = keyOf(source);
        // For a descriptor with an offset, the duration is scaled by the bytes left. For example,
        // 60000 ms over 1000 bytes from offset 250 gives 60000 * 750 / 1000 = 45000 ms. A phone's
        // MediaPlayer parses the media found from that offset instead.
        long offset = key.startsWith(FD)
                ? Long.parseLong(key.substring(FD.length(), key.indexOf(':', FD.length()))) : 0;
        long length = Math.max(file.length(), 1);
        return new ShadowMediaPlayer.MediaInfo((int) (probe.durationMs * Math.max(length - offset, 0) / length), 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
