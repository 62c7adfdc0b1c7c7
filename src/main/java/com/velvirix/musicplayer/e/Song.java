package com.velvirix.musicplayer.e;

import java.io.Serializable;

/**
 * Sorting compares by title only, ignoring case.
 */
public class Song implements Serializable, Comparable {

    long id;
    String title;
    String artist;
    String album;
    String path;
    String genre;
    long duration;
    long albumId;
    int trackNumber;

    int queuePosition;

    boolean selected = false;

    boolean enabled = true;

    int playCount = 0;

    int year;

    public Song() {

    }

    public Song(long id, long albumId, String title, String artist, String album, String genre, String path) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.path = path;
    }

    /**
     * Same as the constructor above, but this one also sets duration, which otherwise stays 0.
     */
    public Song(long id, long albumId, String title, String artist, String album, String genre, String path, long duration) {
        this.id = id;
        this.albumId= albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.path = path;
        this.duration = duration;
    }

    /**
     * This constructor leaves albumId, genre and duration at 0 or null.
     */
    public Song(long id, String title, String artist, String album, String path, int year, int trackNumber) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.year = year;
        this.trackNumber =trackNumber;
    }

    /**
     * Both titles must be non-null, or this throws. toUpperCase uses the default locale, so "abc"
     * and "ABC" compare equal.
     */
    public int compareByTitle(Song song) {
        return this.title.toUpperCase().compareTo(song.getTitle().toUpperCase());
    }

    public long getId() {
        return id;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setQueuePosition(int position) {
        queuePosition = position;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public String getTitle() {
        return title;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    @Override
    public int compareTo(Object o) {
        // Passing anything that is not a Song throws ClassCastException.
        return compareByTitle((Song)o);
    }

    public String getArtist() {
        return artist;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public int getPlayCount() {
        return playCount;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
