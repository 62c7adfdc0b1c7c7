/*
 * Pairs a header with its value, both set in the constructor and only read through the getters
 * here.
 */
package com.velvirix.musicplayer.e;

/**
 * One header and value pair of a song's details.
 */
public class SongDetail {

    String header;
    String value;

    public SongDetail(String header, String value) {
        this.header = header;
        this.value = value;
    }

    public String getHeader() {
        return header;
    }

    public String getValue() {
        return value;
    }
}
