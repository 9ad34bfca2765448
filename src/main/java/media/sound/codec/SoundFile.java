/*
 * Decodes an audio file into per-frame loudness for the waveform view. create checks the
 * extension, then has ffmpeg, through Videokit, write a mono 16-bit WAV to the temp folder.
 * readWav walks that file's RIFF chunks to find the sample rate and the data, and reduces each
 * 1024-sample frame to the root mean square of its samples. read then derives the format name and
 * an average bitrate from the source file's size; the getters only return what read stored.
 */
package media.sound.codec;

import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.ffmpeg.Videokit;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A decoded audio file for the waveform: ffmpeg decodes it to 16-bit mono PCM in a WAV file in the
 * editors' temp folder, which is read and deleted at once. The waveform is kept as one gain (the
 * RMS of its samples) per frame of SAMPLES_PER_FRAME samples.
 */
public class SoundFile {
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Frame length in samples; each frame is 2048 bytes of 16-bit PCM.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    static final List<String> EXTENSIONS = Arrays.asList("mp3", "wav", "m4a", "aac", "3gp", "3gpp", "amr", "ogg",
            "flac", "wma");

    private String format;
    private int sampleRate;
    private int bitrate;
    private long fileSize;
    private int numFrames;
    private int[] frameGains;

    /**
     * Null for an extension the editors do not open; throws when the file can't be read. When the
     * listener returns false, decoding stops and the frames read so far are kept.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        SoundFile soundFile = new SoundFile();
        return soundFile.read(path, listener) ? soundFile : null;
    }

    protected boolean read(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        // Takes the text after the last dot; a path with no dot yields the whole path, which
        // matches no entry.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        // Checked before existence, so a missing file with an unsupported extension gives null
        // rather than an exception.
        if (!EXTENSIONS.contains(extension)) {
            return false;
        }
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        // The nanosecond time keeps each decode's temp name distinct.
        File wav = new File(RingtoneHelper.getTempFolderPath(), "decode" + System.nanoTime() + ".wav");
        try {
            // -vn drops any video stream, -ac 1 mixes down to one channel and -y overwrites,
            // giving the PCM layout readWav expects.
            if (!Videokit.getInstance().runCommand(new String[]{"-i", path, "-vn", "-ac", "1", "-c:a", "pcm_s16le",
                    "-y", wav.getPath()})) {
                throw new IOException("ffmpeg could not decode " + path);
            }
            readWav(wav, listener);
        } finally {
            // The temp WAV is removed whether decoding succeeded, failed or threw.
            wav.delete();
        }
        format = extension.toUpperCase();
        fileSize = file.length();
        double seconds = (double) numFrames * SAMPLES_PER_FRAME / sampleRate;
        // Kilobits per second of the source file: 1,000,000 bytes over 2000 frames at 44100 Hz
        // (about 46.44 s) give 172; a zero length gives 0.
        bitrate = seconds > 0 ? (int) (fileSize * 8 / seconds / 1000) : 0;
        return true;
    }

    private void readWav(File wav, ProgressListener listener) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wav)));
        try {
            // Skips the 12-byte RIFF header and then reads chunk headers until the data chunk;
            // position counts the bytes consumed, so the data length can be derived.
            in.skipBytes(12);
            long position = 12;
            while (true) {
                String chunk = "" + (char) in.readByte() + (char) in.readByte() + (char) in.readByte() + (char) in.readByte();
                // WAV sizes are little-endian while DataInputStream reads big-endian, hence the
                // byte reversal.
                int size = Integer.reverseBytes(in.readInt());
                position += 8;
                if (chunk.equals("data")) {
                    break;
                }
                // Chunks are padded to an even length, so an odd size skips one extra byte.
                int skip = size + (size & 1);
                if (chunk.equals("fmt ")) {
                    // Passes the 2-byte format tag and 2-byte channel count to reach the sample
                    // rate; the 8 bytes read are taken off the skip.
                    in.skipBytes(4);
                    sampleRate = Integer.reverseBytes(in.readInt());
                    skip -= 8;
                }
                in.skipBytes(skip);
                position += size + (size & 1);
            }
            byte[] buffer = new byte[SAMPLES_PER_FRAME * 2];
            // The data length is whatever follows the data header up to the end of the file, not
            // the chunk's declared size.
            long bytes = wav.length() - position;
            // Rounded up, so a partial last frame counts: 5000 bytes make 3 frames, the last of
            // 904 bytes.
            numFrames = (int) ((bytes + buffer.length - 1) / buffer.length);
            frameGains = new int[numFrames];
            for (int i = 0; i < numFrames; i++) {
                // The last frame reads only what is left, rounded down to whole samples.
                int length = (int) Math.min(buffer.length, bytes - (long) i * buffer.length) & ~1;
                in.readFully(buffer, 0, length);
                double sum = 0;
                for (int j = 0; j < length; j += 2) {
                    // Little-endian: the low byte is masked unsigned and the high byte keeps the
                    // sign.
                    int sample = (short) ((buffer[j] & 0xff) | (buffer[j + 1] << 8));
                    sum += sample * sample;
                }
                // RMS over length / 2 samples, hence sum * 2 / length.
                frameGains[i] = length > 0 ? (int) Math.sqrt(sum * 2 / length) : 0;
                if (listener != null && !listener.reportProgress((i + 1.0) / numFrames)) {
                    // A cancel keeps the frames read so far; frameGains keeps its full length, but
                    // only the first numFrames entries count.
                    numFrames = i + 1;
                    break;
                }
            }
        } finally {
            in.close();
        }
    }

    public String getFormat() {
        return format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Average kbps: file size over length.
     */
    public int getBitrate() {
        return bitrate;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * Where the frame starts in the original file, taken in proportion to its size.
     */
    public int getFrameByteOffset(int frame) {
        // Computes fileSize times frame over numFrames in long arithmetic, and frames past the end
        // clamp to the file size. With 1,000,000 bytes and 2000 frames, frame 500 starts at
        // 250,000.
        return numFrames == 0 ? 0 : (int) (fileSize * Math.min(frame, numFrames) / numFrames);
    }
}
