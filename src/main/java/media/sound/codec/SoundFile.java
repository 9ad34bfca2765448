package media.sound.codec;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class SoundFile {
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    public static SoundFile create(String path, ProgressListener listener) throws java.io.IOException {
        return null;
    }

    public String getFormat() {
        return null;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getBitrate() {
        return 0;
    }

    public int getFrameByteOffset(int frame) {
        return -1;
    }
}
