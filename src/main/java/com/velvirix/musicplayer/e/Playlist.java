package com.velvirix.musicplayer.e;

public class Playlist {

    int id;
    String name, description;
    int type;
    long dateAdded;
    int position;

    public Playlist() {

    }

    /**
     * The id stays 0 until setId is called; the dialog code treats ids above 0 as existing
     * playlists to rename.
     */
    public Playlist(String name, int type) {
        this.id = 0;
        this.name = name;
        this.type = type;
        this.dateAdded = 0;
        this.position = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDateAdded(long date) {
        dateAdded = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
