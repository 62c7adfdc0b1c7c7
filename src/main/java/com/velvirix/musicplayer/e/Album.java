/*
 * Serializable album value that travels in intents; its fields are set by the constructors and
 * only read through the getters.
 */
package com.velvirix.musicplayer.e;

import java.io.Serializable;

/**
 * One album of the device's library. Sorting compares by name only, ignoring case.
 */
public class Album implements Serializable, Comparable {

    long id;
    String name;
    String albumArt;
    String artist;
    String description;
    int songCount;

    public Album() {

    }

    public Album(long id, String name, String albumArt, String artist, String description, int songCount) {
        this.id = id;
        this.name = name;
        this.albumArt = albumArt;
        this.artist = artist;
        this.description = description;
        this.songCount = songCount;
    }

    /**
     * Leaves name null, so an album made this way cannot take part in sorting.
     */
    public Album(long id, String albumArt) {
        this.id = id;
        this.albumArt = albumArt;
    }

    @Override
    public int compareTo(Object o) {
        // Upper-cases both names, so "abba" and "ABBA" compare equal; because Comparable is raw, a
        // non-Album argument throws ClassCastException.
        return this.name.toUpperCase().compareTo(((Album) o).getName().toUpperCase());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getArtist() {
        return artist;
    }

    public String getDescription() {
        return description;
    }

    public int getSongCount() {
        return songCount;
    }
}
