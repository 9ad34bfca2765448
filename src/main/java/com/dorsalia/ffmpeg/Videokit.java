/*
 * Singleton wrapper around the native "videokit" library, loaded when the class initializes.
 * runCommand inserts "ffmpeg" as argument zero and returns the native run result, which callers
 * treat as success when true.
 */
package com.dorsalia.ffmpeg;

public final class Videokit {
    static {
        System.loadLibrary("videokit");
    }

    private static Videokit instance = null;

    private Videokit() {
    }

    public static Videokit getInstance() {
        if (instance == null) {
            instance = new Videokit();
        }
        return instance;

    }

    public boolean runCommand(String[] command) {
        /* Run ffmpeg command */
        String[] realCommand = new String[command.length+1];
        realCommand[0] = "ffmpeg";
        System.arraycopy(command, 0, realCommand, 1, command.length);
        return this.run(realCommand);
    }

    private native boolean run(String[] command);
}
