package com.dorsalia.ffmpeg;

/**
 * Process-wide mutable strings; cachedValue starts null and the others start empty.
 */
public class SharedStrings {

    public static String cachedValue = null;
    public static String lastValue = "";
    public static String tag = "";
}
