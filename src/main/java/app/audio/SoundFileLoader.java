package app.audio;

import media.sound.codec.SoundFile;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class SoundFileLoader extends SoundFile {
    public static SoundFileLoader loadSoundFile(String path, ProgressListener listener) throws java.io.IOException {
        return null;
    }

    public String getFiletype() {
        return getFormat();
    }

    public int getAvgBitrateKbps() {
        return getBitrate();
    }
}
