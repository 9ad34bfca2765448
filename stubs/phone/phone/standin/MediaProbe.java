/*
 * Stands in for the phone's media parser (what the media scanner, MediaMetadataRetriever and MediaPlayer read
 * from a file) under Robolectric: Debian's ffprobe reads the real file, ffmpeg copies out its cover picture.
 * Answers are cached by path, modification time and size. Used by the other stand-ins only.
 */
package phone.standin;

import android.media.MediaMetadataRetriever;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MediaProbe {
    /** Extension -> mime type of the files the phone counts as media; what the file holds decides audio or video. */
    private static final Map<String, String> MIME = new HashMap<>();
    private static final Map<String, MediaProbe> CACHE = new ConcurrentHashMap<>();
    private static final MediaProbe NONE = new MediaProbe(null);

    static {
        String[] table = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "amr", "audio/amr", "3gp", "audio/3gpp", "3gpp", "audio/3gpp",
                "flac", "audio/flac", "wma", "audio/x-ms-wma", "mp4", "video/mp4", "m4v", "video/x-m4v",
                "mkv", "video/x-matroska", "avi", "video/avi", "mov", "video/quicktime", "mpeg", "video/mpeg",
                "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf"};
        for (int i = 0; i < table.length; i += 2) {
            MIME.put(table[i], table[i + 1]);
        }
    }

    final File file;
    /** The mime type: video/ when a video stream that is no cover picture is found, else audio/ when sound is. */
    String mime;
    long durationMs = -1;
    String title;
    String artist;
    String album;
    /** MediaMetadataRetriever's answers, by METADATA_KEY_*. */
    final Map<Integer, String> keys = new HashMap<>();
    private int coverStream = -1;

    private MediaProbe(File file) {
        this.file = file;
    }

    /** The mime type the phone gives a file of this name, or null when it is no audio or video file. */
    static String mimeOf(String name) {
        return MIME.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    /** What ffprobe reads from the file, or null when the file is missing or holds no media. */
    static MediaProbe of(File file) {
        String key = file.getAbsolutePath() + "|" + file.lastModified() + "|" + file.length();
        MediaProbe probe = CACHE.get(key);
        if (probe == null) {
            probe = file.isFile() ? read(file) : NONE;
            CACHE.put(key, probe);
        }
        return probe == NONE ? null : probe;
    }

    private static MediaProbe read(File file) {
        byte[] out = run("ffprobe", "-v", "quiet", "-print_format", "json", "-show_format", "-show_streams",
                file.getAbsolutePath());
        try {
            JSONObject json = new JSONObject(new String(out == null ? new byte[0] : out, "UTF-8"));
            JSONObject format = json.getJSONObject("format");
            JSONArray streams = json.optJSONArray("streams");
            MediaProbe probe = new MediaProbe(file);
            Map<String, String> tags = new HashMap<>();
            for (int i = streams == null ? -1 : streams.length() - 1; i >= 0; i--) {
                JSONObject stream = streams.getJSONObject(i);
                addTags(tags, stream.optJSONObject("tags"));
                String type = stream.optString("codec_type");
                JSONObject disposition = stream.optJSONObject("disposition");
                if ("video".equals(type) && disposition != null && disposition.optInt("attached_pic") == 1) {
                    probe.coverStream = stream.getInt("index");
                } else if ("video".equals(type)) {
                    probe.keys.put(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    probe.keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, stream.optString("width"));
                    probe.keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, stream.optString("height"));
                    // Rotation is always reported as 0 here, whereas MediaMetadataRetriever on a
                    // phone reports the angle the file records for the video track (0, 90, 180 or
                    // 270), so a clip recorded sideways reads as unrotated.
                    probe.keys.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
                } else if ("audio".equals(type)) {
                    probe.keys.put(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    probe.keys.put(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, stream.optString("sample_rate"));
                }
            }
            addTags(tags, format.optJSONObject("tags"));
            String duration = format.optString("duration", "");
            if (!duration.isEmpty()) {
                probe.durationMs = Math.round(Double.parseDouble(duration) * 1000);
                probe.keys.put(MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(probe.durationMs));
            }
            probe.title = tags.get("title");
            probe.artist = tags.get("artist");
            probe.album = tags.get("album");
            put(probe, MediaMetadataRetriever.METADATA_KEY_TITLE, probe.title);
            put(probe, MediaMetadataRetriever.METADATA_KEY_ARTIST, probe.artist);
            put(probe, MediaMetadataRetriever.METADATA_KEY_ALBUM, probe.album);
            put(probe, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, tags.get("album_artist"));
            put(probe, MediaMetadataRetriever.METADATA_KEY_COMPOSER, tags.get("composer"));
            put(probe, MediaMetadataRetriever.METADATA_KEY_GENRE, tags.get("genre"));
            put(probe, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, tags.get("track"));
            String date = tags.get("date");
            put(probe, MediaMetadataRetriever.METADATA_KEY_YEAR, date != null && date.matches("\\d{4}.*")
                    ? date.substring(0, 4) : null);
            put(probe, MediaMetadataRetriever.METADATA_KEY_BITRATE, format.optString("bit_rate", null));
            put(probe, MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS, format.optString("nb_streams", null));
            String kind = probe.keys.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) ? "video"
                    : probe.keys.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) ? "audio" : null;
            probe.mime = mimeOf(file.getName());
            if (probe.mime != null && kind != null) {
                probe.mime = kind + probe.mime.substring(probe.mime.indexOf('/'));
            }
            put(probe, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, probe.mime);
            return probe;
        } catch (Exception e) {
            return NONE;
        }
    }

    private static void addTags(Map<String, String> tags, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String name = it.next();
            tags.put(name.toLowerCase(Locale.ROOT), from.optString(name));
        }
    }

    private static void put(MediaProbe probe, int key, String value) {
        if (value != null && !value.isEmpty()) {
            probe.keys.put(key, value);
        }
    }

    /** The attached cover picture's bytes, or null when the file has none. */
    byte[] cover() {
        if (coverStream < 0) {
            return null;
        }
        byte[] picture = run("ffmpeg", "-v", "quiet", "-i", file.getAbsolutePath(), "-map", "0:" + coverStream,
                "-c", "copy", "-frames:v", "1", "-f", "image2pipe", "-");
        return picture == null || picture.length == 0 ? null : picture;
    }

    /** Standard output of the command, or null when it fails. */
    private static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            byte[] out;
            try (InputStream in = process.getInputStream()) {
                out = in.readAllBytes();
            }
            return process.waitFor() == 0 ? out : null;
        } catch (Exception e) {
            return null;
        }
    }
}
