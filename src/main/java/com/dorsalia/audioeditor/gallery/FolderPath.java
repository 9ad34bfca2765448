/*
 * Holds a folder path string; the constructor's int argument is not kept.
 */
package com.dorsalia.audioeditor.gallery;

public class FolderPath {

    private String path;
    public FolderPath(String path, int value) {
        this.path=path;

    }

    public String getPath() {
        return path;
    }
}
