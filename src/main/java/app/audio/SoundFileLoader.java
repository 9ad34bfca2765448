/*
 * Wraps the codec's SoundFile for the editor: loadSoundFile decodes a path while reporting to the
 * listener, and returns the decoder, or null when read reports false; the two getters rename
 * format and bitrate.
 */
package app.audio;

import media.sound.codec.SoundFile;

/**
 * The wave2 editor's name for the decoder: the same full decode, under its getter names.
 */
public class SoundFileLoader extends SoundFile {
    public static SoundFileLoader loadSoundFile(String path, ProgressListener listener) throws java.io.IOException {
        SoundFileLoader soundFile = new SoundFileLoader();
        return soundFile.read(path, listener) ? soundFile : null;
    }

    public String getFiletype() {
        return getFormat();
    }

    public int getAvgBitrateKbps() {
        return getBitrate();
    }
}
