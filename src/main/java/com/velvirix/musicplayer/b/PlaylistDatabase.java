package com.velvirix.musicplayer.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.f.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This Class is used to handle all
 * playlist releated database operation
 *
 */

public class PlaylistDatabase extends SQLiteOpenHelper {

    /**
     * Each public method opens the helper's database, works, and closes it in finally. The
     * database field is overwritten by every call, so one method that calls another gets its
     * handle closed underneath it.
     */
    static String logTag = "DBHelper";
    Context context;
    SQLiteDatabase database;
    AppPreferences preferences;

    public PlaylistDatabase(Context context) {
        // Database "music_db", schema version 1; onUpgrade runs only when this number is raised.
        super(context, "music_db", null, 1);
        this.context = context;
        this.preferences = new AppPreferences(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /*******
         * Queries for creating data tables
         * #############################################
         * tbl_playlist (
         * playlist_id - int
         * playlist_name - text
         * playlist_type - int
         * created_at - long
         * updated_at - long
         * )
         * #################################################
         * tbl_playlist_song (
         * playlist_song_id - int
         * playlist_id - int
         * song_id - long
         * title - text
         * artist - text
         * data_path - text
         * song_image - text
         * song_position - int
         * added_at - long
         * updated_at - long
         * )
         */
        String playlistTable = "CREATE Table IF NOT EXISTS tbl_playlist ( "
                + "playlist_id integer PRIMARY KEY AUTOINCREMENT,"
                + "playlist_name text ,"
                + "playlist_type integer(1) ,"
                + "created_at long ,"
                + "updated_at long )";

        // The ON DELETE CASCADE below works only because onOpen enables foreign keys.
        String songTable = "CREATE Table IF NOT EXISTS tbl_playlist_song ( "
                + "playlist_song_id integer PRIMARY KEY AUTOINCREMENT,"
                + "playlist_id integer ,"
                + "song_id long ,"
                + "title text ,"
                + "artist text ,"
                + "data_path text ,"
                + "song_image text ,"
                + "song_position integer DEFAULT 0 ,"
                + "added_at long ,"
                + "updated_at long , FOREIGN KEY(playlist_id) REFERENCES tbl_playlist(playlist_id) ON DELETE CASCADE)";

        String recentTable = "CREATE Table IF NOT EXISTS tbl_playlist_recent ( "
                + "playlist_recent_id integer PRIMARY KEY AUTOINCREMENT,"
                + "song_id long ,"
                + "title text ,"
                + "artist text ,"
                + "data_path text ,"
                + "song_image text ,"
                + "no_of_times_views integer ,"
                + "viewed_at long ,"
                + "added_at long ,"
                + "updated_at long )";
        db.execSQL(playlistTable);
        db.execSQL(songTable);
        db.execSQL(recentTable);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            // SQLite leaves foreign keys off on each new connection. Without this, deleting a
            // playlist would leave its tbl_playlist_song rows behind instead of cascading. A
            // failure here is ignored.
            db.execSQL("PRAGMA foreign_keys=ON;");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the playlist table
        db.execSQL("Drop table IF EXISTS tbl_playlist");
    }

    /*******
     * Used to store the playlist details
     * to the database
     *
     * @param - Playlist playlist
     * @return id of the inserted playlist
     */
    public int insertPlaylist(Playlist playlist) {
        int playlistId = 0;
        try {

            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("playlist_name", playlist.getName());
            values.put("playlist_type", playlist.getType());
            values.put("created_at", System.currentTimeMillis());
            values.put("updated_at", System.currentTimeMillis());

            // insert returns -1 on failure, so only a positive id is accepted and 0 is returned
            // otherwise.
            long insertId = database.insert("tbl_playlist", null, values);
            if (insertId > 0) {
                playlistId = (int) insertId;
                // Type 4 is the favourites playlist
                if (playlist.getType() == 4) {
                    // Favourites methods read this stored id back, so they target the right
                    // playlist only after the favourites row has been inserted.
                    preferences.setFavoritePlaylistId((int) insertId);
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return playlistId;
    }

    /*******
     * Used to get the image path of a song
     * in the playlist
     *
     * @param - id of the playlist
     * @return path of the song image
     */
    public String getPlaylistImage(int playlistId, int type) {
        String playlistImage = "";
        // Type 2 takes the newest recent play, type 3 the top entry with at least 5 plays, and
        // type 5 the lowest song position. Other types take the first matching row in no set
        // order. An empty result returns "".
        String query = "SELECT song_image FROM tbl_playlist_song WHERE playlist_id = " + playlistId +
                " LIMIT 0,1";
        if (type == 2) {
            query = "SELECT song_image FROM tbl_playlist_recent ORDER BY viewed_at DESC LIMIT 0, 1";
        } else if (type == 3) {
            query = "SELECT song_image FROM tbl_playlist_recent WHERE no_of_times_views >= 5 ORDER BY "
                    + "no_of_times_views DESC , viewed_at DESC LIMIT 0, 1";
        } else if (type == 5) {
            query = "SELECT song_image FROM tbl_playlist_song WHERE playlist_id = " + playlistId
                    + " ORDER BY song_position ASC LIMIT 0,1";
        }
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                playlistImage = cursor.getString(cursor.getColumnIndex("song_image"));
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return playlistImage;
    }

    /*******
     * Used to get the list of playlist
     * from the database
     *
     * @param - void
     * @return ArrayList<Playlist> : list of playlists
     */
    public ArrayList<Playlist> getPlaylists() {
        return queryPlaylists(true);
    }

    /*******
     * Used to get the list of playlist
     * from the database
     *
     * @param showEmptyDefault : true for all playlists, false for user created ones only
     * @return ArrayList<Playlist> : list of playlists
     */
    public ArrayList<Playlist> queryPlaylists(boolean showEmptyDefault) {

        ArrayList<Playlist> playlists = new ArrayList<>();
        // With showEmptyDefault false, only type 5 playlists are returned.
        String query = "SELECT * FROM tbl_playlist";
        if (!showEmptyDefault)
            query += " WHERE playlist_type = 5";
        Cursor cursor = null;
        try {
            database = getWritableDatabase();
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Playlist playlist = new Playlist();
                playlist.setId(cursor.getInt(cursor.getColumnIndex("playlist_id")));
                playlist.setName(cursor.getString(cursor.getColumnIndex("playlist_name")));
                playlist.setType(cursor.getInt(cursor.getColumnIndex("playlist_type")));
                playlist.setDateAdded(cursor.getLong(cursor.getColumnIndex("created_at")));
                // The position field carries the song count and the description carries an image
                // path. Type 1 uses the in-memory library size and the newest song's art instead of
                // the database.
                playlist.setPosition((playlist.getType() == 1)
                        ? GlobalApplication.getSongs().size() : getSongCount(playlist.getId(), playlist.getType()));
                playlist.setDescription((playlist.getType() == 1)
                        ? GlobalApplication.getLatestArtPath()
                        : getPlaylistImage(playlist.getId(), playlist.getType()));
                playlists.add(playlist);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null && database.isOpen())
                database.close();
        }
        return playlists;
    }

    /*******
     * Used to delete the given playlist
     *
     * @param playlistId : id of playlist
     * @return boolean true/false
     */
    public boolean deletePlaylist(int playlistId) {
        // Returns false both when no row matched and when an exception was thrown.
        boolean isDeleted = true;
        try {
            database = getWritableDatabase();
            final long rows = database.delete("tbl_playlist", "playlist_id = ?", new String[]{String.valueOf(playlistId)});
            if (rows <= 0) isDeleted = false;
        } catch (Exception e) {
            isDeleted = false;
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isDeleted;
    }

    /*******
     * Used to check whether the song is in the given playlist
     *
     * @param playlistId : id of playlist
     * @param songId : id of song
     * @return boolean true/false
     */
    public boolean isSongInPlaylist(int playlistId, long songId) {
        boolean isPresent = false;
        String query = "SELECT * FROM tbl_playlist_song WHERE playlist_id = " + playlistId +
                " AND song_id = " + songId;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                isPresent = true;
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isPresent;
    }

    /*******
     * Used to delete song from the given playlist
     *
     * @param playlistSongId : id of song entry
     * @return boolean true/false
     */
    public boolean deleteSongEntry(int playlistSongId, SQLiteDatabase database) {
        // Uses the caller's database and does not close it, so it can run while the caller still
        // holds an open cursor on it.
        try {
            final long rows = database.delete("tbl_playlist_song", "playlist_song_id = ? ",
                    new String[]{String.valueOf(playlistSongId)});
            if(rows <= 0) return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /*******
     * Used to delete song from the recently played list
     *
     * @param playlistRecentId : id of recent entry
     * @return boolean true/false
     */
    public boolean deleteRecentEntry(int playlistRecentId, SQLiteDatabase database) {
        // Same ownership rule as deleteSongEntry: the caller opens and closes the database.
        try {
            final long rows = database.delete("tbl_playlist_recent", "playlist_recent_id = ? ",
                    new String[]{String.valueOf(playlistRecentId)});
            if(rows <= 0) return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*******
     * Used to change the given playlist name
     *
     * @param playlistId : id of playlist
     * @param title : Name of playlist
     * @return boolean true/false
     */
    public boolean renamePlaylist(int playlistId, String title) {
        boolean isRenamed = true;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("playlist_name", title);
            values.put("updated_at", System.currentTimeMillis());

            final long rows = database.update("tbl_playlist", values, "playlist_id = ?", new String[]{String.valueOf(playlistId)});
            if (rows <= 0) isRenamed = false;
        } catch (Exception e) {
            isRenamed = false;
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isRenamed;
    }

    /*******
     * Used to remove song from Favourites
     *
     * @param songId : id of song to be removed
     * @return boolean : true/false
     */
    public boolean removeSongFromFavorites(long songId) {
        boolean isSongRemoved = true;
        try {
            database = getWritableDatabase();
            // Removes every row for this song in the favourites playlist whose id is stored in
            // preferences.
            final long rows = database.delete("tbl_playlist_song", "song_id = ? AND playlist_id = "
                    + preferences.getFavoritePlaylistId(), new String[]{String.valueOf(songId)});
            if (rows <= 0) isSongRemoved = false;
        } catch (Exception e) {
            isSongRemoved = false;
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isSongRemoved;
    }

    /*******
     * Used to add song in Favourites
     *
     * @param song : Song to be added to Favourites
     * @return boolean : true/false
     */
    public boolean addSongToFavorites(Song song) {
        boolean isSongAdded = true;

        // An existing entry is not duplicated, and true is returned as if it had been added.
        // song_position is left at its default of 0.
        if (!isSongInFavorites(song.getId())) {
            try {
                database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("playlist_id", preferences.getFavoritePlaylistId());
                values.put("song_id", song.getId());
                values.put("title", song.getTitle());
                values.put("artist", song.getArtist());
                values.put("data_path", song.getAlbum());
                values.put("song_image", song.getPath());
                values.put("added_at", System.currentTimeMillis());
                values.put("updated_at", System.currentTimeMillis());

                final long rows = database.insert("tbl_playlist_song", null, values);
                if (rows <= 0) isSongAdded = false;
            } catch (Exception e) {
                isSongAdded = false;
            } finally {
                if (database != null && database.isOpen())
                    database.close();
            }
        }
        return isSongAdded;
    }

    /*******
     * Used to add song to the given playlist
     *
     * @param song : Song to be added
     * @param playlistId : id of the playlist
     * @return boolean : true/false
     */
    public boolean addSongToPlaylist(Song song, int playlistId) {
        boolean isSongAdded = false;

        // Read before opening the database, because getLastSongPosition closes the shared handle
        // when it finishes. The new song goes one past the highest position: last position 3 gives
        // 4, and an empty playlist gives 1.
        final int lastSongPosition = getLastSongPosition(playlistId);

        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistId);
            values.put("song_id", song.getId());
            values.put("title", song.getTitle());
            values.put("artist", song.getArtist());
            values.put("data_path", song.getAlbum());
            values.put("song_image", song.getPath());
            values.put("song_position", lastSongPosition + 1);
            values.put("added_at", System.currentTimeMillis());
            values.put("updated_at", System.currentTimeMillis());

            final long rows = database.insert("tbl_playlist_song", null, values);
            if (rows > 0) isSongAdded = true;
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isSongAdded;
    }

    /*******
     * Used to get the position of last added song
     *
     * @param playlistId : id of the playlist
     * @return int position
     */
    public int getLastSongPosition(int playlistId) {
        // Returns 0 when the playlist has no songs or the query fails.
        int position = 0;
        String query = "SELECT song_position FROM tbl_playlist_song WHERE playlist_id = " + playlistId
                + " ORDER BY song_position DESC LIMIT 0,1";
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                position = cursor.getInt(cursor.getColumnIndex("song_position"));
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return position;
    }

    /*******
     * Used to get the total number of songs
     * in the given playlist
     *
     * @param playlistId : id of the playlist
     * @return int song count
     */
    public int getSongCount(int playlistId, int type) {
        int songCount = 0;
        String query = "SELECT COUNT(*) FROM tbl_playlist_song WHERE playlist_id = " + playlistId;
        if (type == 2) {
            query = "SELECT COUNT(*) FROM (SELECT * FROM tbl_playlist_recent ORDER BY viewed_at DESC LIMIT 0, 50)";
        } else if (type == 3) {
            query = "SELECT COUNT(*) FROM (SELECT * FROM tbl_playlist_recent WHERE no_of_times_views >= 5 ORDER BY "
                    + "no_of_times_views DESC , viewed_at DESC LIMIT 0, 50)";
        }
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                songCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return songCount;
    }

    /*******
     * Used to check for playlists in db
     *
     * @param void
     * @return booleans true/false
     */
    public boolean hasPlaylists() {
        // True when at least one playlist row exists. An error reads as false, which makes the
        // application insert the default playlists.
        boolean isPresent = false;
        String query = "SELECT * FROM tbl_playlist";
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                isPresent = true;
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isPresent;
    }

    /*******
     * Used to check for song in Favourites
     *
     * @param songId : id of the song to be checked
     * @return booleans true/false
     */
    public boolean isSongInFavorites(long songId) {
        boolean isPresent = false;
        String query = "SELECT * FROM tbl_playlist_song WHERE playlist_id = " + preferences.getFavoritePlaylistId() +
                " AND song_id = " + songId;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                isPresent = true;
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isPresent;
    }

    /*******
     * Used to record song play for drawing
     * most played and recently played playlists
     *
     * @param song : Song object of the song
     * @return boolean : true/false
     */
    public boolean recordSongPlay(Song song) {
        boolean isRecorded = true;
        // Read before opening the database for the same reason, since getPlayCount closes the
        // handle. A count of 0 inserts a full row with count 1; a count of 3 updates only the
        // count to 4 and the timestamps.
        int playCount = getPlayCount(song.getId());
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (playCount <= 0) {
                values.put("song_id", song.getId());
                values.put("title", song.getTitle());
                values.put("artist", song.getArtist());
                values.put("data_path", song.getAlbum());
                values.put("song_image", song.getPath());
                values.put("added_at", System.currentTimeMillis());
            }
            values.put("no_of_times_views", playCount + 1);
            values.put("viewed_at", System.currentTimeMillis());
            values.put("updated_at", System.currentTimeMillis());

            final long rows = (playCount > 0) ? database.update("tbl_playlist_recent", values, "song_id = ? ",
                    new String[]{String.valueOf(song.getId())})
                    : database.insert("tbl_playlist_recent", null, values);
            if (rows <= 0) isRecorded = false;
        } catch (Exception e) {
            isRecorded = false;
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isRecorded;
    }

    /*******
     * Used to get play count of the given song
     *
     * @param songId : id of the song
     * @return int : play count of the song
     */
    public int getPlayCount(long songId) {
        int playCount = 0;
        String query = "SELECT no_of_times_views FROM tbl_playlist_recent WHERE song_id = " + songId;
        try {
            database = getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                playCount = cursor.getInt(cursor.getColumnIndex("no_of_times_views"));
            }
            cursor.close();
        } catch (Exception ignored) {
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return playCount;
    }

    /*******
     * Used to create default playlists in db
     *
     * @param void
     * @return void
     */
    public void createDefaultPlaylists() {
        // Playlist type codes: 1 Recently Added, 2 Recently Played, 3 Most Played, 4 Favourites.
        // queryPlaylists treats type 5 as user-created. Inserting type 4 also stores the
        // favourites id.
        insertPlaylist(new Playlist("Recently Added", 1));
        insertPlaylist(new Playlist("Recently Played", 2));
        insertPlaylist(new Playlist("Most Played", 3));
        insertPlaylist(new Playlist("Favourites", 4));
    }

    /*******
     * Used to remove song entry from the database
     *
     * @param playlistSongId : int id of the database entry
     * @return boolean : true/false
     */
    public boolean deletePlaylistSong(int playlistSongId) {
        boolean isDeleted = true;
        try {
            database = getWritableDatabase();
            final long rows = database.delete("tbl_playlist_song", "playlist_song_id = ? ", new String[]{String.valueOf(playlistSongId)});
            if (rows <= 0) isDeleted = false;
        } catch (Exception e) {
            isDeleted = false;
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isDeleted;
    }

    /*******
     * Used to set position of given song entry
     *
     * @param playlistSongId int : id of song entry in playlist
     * @param position int : position of song entry
     * @return boolean : true/false
     */
    public boolean setSongPosition(int playlistSongId, int position) {
        boolean isPositionSet = true;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("song_position", position);
            values.put("updated_at", System.currentTimeMillis());

            final long rows = database.update("tbl_playlist_song", values, "playlist_song_id = ? ", new String[]{String.valueOf(playlistSongId)});
            if (rows <= 0) isPositionSet = false;
        } catch (Exception e) {
            isPositionSet = false;
        } finally {
            if (database != null && database.isOpen())
                database.close();
        }
        return isPositionSet;
    }

    /*******
     * Used to get song entries in a playlist
     *
     * @param playlistId int : id of the playlist
     * @param type int : type of the playlist
     * @return ArrayList<Song> - song list for playlist
     */
    public ArrayList<Song> getPlaylistSongs(int playlistId, int type) {
        ArrayList<Song> songList = new ArrayList<>();
        // Type 1 comes from the in-memory library, not the database, sorted longest first:
        // durations 200 and 300 give 300 then 200.
        if (type == 1) {
            songList.addAll(GlobalApplication.getSongs());
            Collections.sort(songList, new Comparator<Song>() {
                @Override
                public int compare(Song o1, Song o2) {
                    return compareByDuration(o1, o2);
                }

                public int compareByDuration(Song music, Song music2) {
                    return (music2.getDuration() > music.getDuration()) ? 1 : (music2.getDuration() < music.getDuration()) ? -1 : 0;
                }
            });
            return songList;
        }

        String query = "SELECT * FROM tbl_playlist_song WHERE playlist_id = " + playlistId + " ORDER BY song_position ASC";
        if (type == 2) {
            // Recently Played and Most Played hold at most 50 entries; Most Played needs at least
            // 5 plays per song.
            query = "SELECT * FROM tbl_playlist_recent ORDER BY viewed_at DESC LIMIT 0, 50";
        } else if (type == 3) {
            query = "SELECT * FROM tbl_playlist_recent WHERE no_of_times_views >= 5 ORDER BY "
                    + "no_of_times_views DESC , viewed_at DESC LIMIT 0, 50";
        } else if (type == 4) {
            // Favourites are read in no set order.
            query = "SELECT * FROM tbl_playlist_song WHERE playlist_id = " + playlistId;
        }
        Cursor cursor = null;
        try {
            database = getWritableDatabase();
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Song song = new Song();
                // The queue position carries the row id of the source table, playlist_recent_id or
                // playlist_song_id, so the entry can be found again.
                if (type == 2 || type == 3) {
                    song.setQueuePosition(cursor.getInt(cursor.getColumnIndex("playlist_recent_id")));
                } else {
                    song.setQueuePosition(cursor.getInt(cursor.getColumnIndex("playlist_song_id")));
                }
                // The album id field carries the playlist id here.
                song.setAlbumId(playlistId);
                song.setId(cursor.getLong(cursor.getColumnIndex("song_id")));
                song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                song.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                song.setAlbum(cursor.getString(cursor.getColumnIndex("data_path")));
                song.setPath(cursor.getString(cursor.getColumnIndex("song_image")));

                // For user playlists the play count field carries song_position.
                if (type == 5)
                    song.setPlayCount(cursor.getInt(cursor.getColumnIndex("song_position")));

                songList.add(song);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null && database.isOpen())
                database.close();
        }
        return songList;
    }

    /*******
     * Used to remove entries whose files
     * no longer exist on the device
     */
    public void removeMissingFiles() {
        Cursor cursor = null;
        try {
            database = getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM tbl_playlist_recent", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("playlist_recent_id"));
                String dataPath = cursor.getString(cursor.getColumnIndex("data_path"));
                boolean isExists = false;
                if (!dataPath.equals("")) {
                    dataPath = dataPath.replace("file://", "");
                    File f = new File(dataPath);
                    if (f.exists()) isExists = true;
                }
                // Deletes through the same open handle while the cursor is still iterating.
                if (!isExists) deleteRecentEntry(id, database);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null && database.isOpen())
                database.close();
        }

        // Second pass over playlist songs on a freshly opened handle, after the first one was
        // closed.
        try {
            database = getWritableDatabase();
            cursor = database.rawQuery("SELECT * FROM tbl_playlist_song", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("playlist_song_id"));
                String dataPath = cursor.getString(cursor.getColumnIndex("data_path"));
                boolean isExists = false;
                if (!dataPath.equals("")) {
                    dataPath = dataPath.replace("file://", "");
                    File f = new File(dataPath);
                    if (f.exists()) isExists = true;
                }
                if (!isExists) deleteSongEntry(id, database);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null && database.isOpen())
                database.close();
        }
    }
}
