/*
 * A gallery entry whose identity is its int id alone: two items with the same id are equal and
 * hash alike whatever their title or path. A null title becomes an empty string, and the boolean
 * argument is not kept.
 */
package com.dorsalia.audioeditor.gallery;

public class GalleryItem {

    public String path = null;
    public int id;
    public String title;

    public GalleryItem(int id, String title, String path, boolean flag) {
        this.id = id;
        this.title = nullToEmpty(title);
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GalleryItem)) return false;
        return id == ((GalleryItem) other).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
