package com.dorsalia.audioeditor;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The merge screen, and the files of ffmpeg's concat list. The cut and paste workers run these
 * in their own processes, so every path comes from the external storage alone.
 */
public class MergeActivity extends Activity {

    static File mergeFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioEditorCutter/.Merge");
        folder.mkdirs();
        return folder;
    }

    public static String getMergeListPath() {
        return new File(mergeFolder(), "list.txt").getAbsolutePath();
    }

    /**
     * The concat list is the merge's log too: servicestart empties it after a merge.
     */
    public static String getMergeLogPath() {
        return getMergeListPath();
    }

    public static String getMergeTempFilePath() {
        return new File(mergeFolder(), "temp.mp3").getAbsolutePath();
    }

    /**
     * Writes the concat list, e.g. "file '/a.mp3'\nfile '/b.mp3'\n".
     */
    public static void writeMergeList(String text) {
        try {
            FileWriter writer = new FileWriter(getMergeListPath());
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
