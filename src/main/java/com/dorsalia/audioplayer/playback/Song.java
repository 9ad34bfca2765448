/*
 * Holds one list row: either a track, whose display name, title, artist, path, duration and album
 * id are set through setters, or an ad row built with the two-argument constructor.
 */
package com.dorsalia.audioplayer.playback;

public class Song {

    boolean isAd;
    String displayName;
    long duration;
    String path;
    String title;
    String artist;
    long albumId;

    /**
     * Only the flag is stored; all other fields keep their defaults, so an ad row has a null path
     * and a null display name.
     */
    public Song(Object nativeContentAd, boolean isAd) {
        this.isAd = isAd;

    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;

    }

    public boolean isAd() {
        return isAd;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // The list adapter shows this value as the row title; for ad rows it is null.
        return displayName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public Song() {
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }



}
