/*
 * Stands in for the phone's MediaMetadataRetriever under Robolectric: once PhoneStandIns.install() ran, a file
 * source answers extractMetadata() (duration, title, artist, album, bitrate, mime type, has audio / video, ...)
 * and getEmbeddedPicture() from the real file through ffprobe / ffmpeg; a missing file fails in setDataSource as on
 * a phone. Listed in src/test/resources/robolectric.properties; Robolectric's own answers otherwise.
 */
package phone.standin;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@Implements(MediaMetadataRetriever.class)
public class RetrieverShadow extends ShadowMediaMetadataRetriever {
    private MediaProbe probe;

    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        probe = null;
        File file = PhoneStandIns.isInstalled() ? PhoneStandIns.fileOf(dataSource) : null;
        if (file == null) {
            return;
        } else if (!file.isFile()) {
            throw new IllegalArgumentException("No such file: " + file);
        }
        probe = MediaProbe.of(file);
        if (probe == null) {
            throw new RuntimeException("setDataSource failed: status = 0x80000000");
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = probe == null ? null : probe.keys.get(keyCode);
        return value != null ? value : super.extractMetadata(keyCode);
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return probe == null ? null : probe.cover();
    }
}
