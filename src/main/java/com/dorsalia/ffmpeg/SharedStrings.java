package com.dorsalia.ffmpeg;

/**
 * Process-wide mutable strings: the running job's input and output paths; inputPath starts null and
 * the others start empty.
 */
public class SharedStrings {

    public static String inputPath = null;
    public static String outputPath = "";
    public static String tag = "";
}
