/*
 * Holds process-wide static music data and runs app startup. The song and album lists are single
 * static objects whose setters replace their contents in place, so any list returned by a getter
 * stays current; the playlist database reads the song list and art path for its type 1 playlist.
 * At creation, onCreate sets up crash reporting and ads, builds the playlist database, starts the
 * music service if no instance exists, empties the song list, creates the default playlists if
 * none exist and registers the lifecycle listener.
 */
package com.velvirix.musicplayer.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.e.Song;

import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;

/**
 * The Class is used to store Global Data
 *
 */
public class GlobalApplication extends Application {

    private static boolean isInitialized = false;
    /**
     * Getters hand out these live lists, so a caller's edits change the shared state that every
     * other reader sees.
     */
    private static ArrayList<Song> songs = new ArrayList<>();
    private static ArrayList<Album> albums = new ArrayList<>();
    private static String latestArtPath = "";

    private Context appContext;
    private PlaylistDatabase playlistDb;

    public static void setLatestArtPath(String latestArtPath) {
        GlobalApplication.latestArtPath = latestArtPath;
    }

    public static void setAlbums(ArrayList<Album> albums) {
        GlobalApplication.albums.clear();
        GlobalApplication.albums.addAll(albums);
    }

    public static void setInitialized(boolean initialized) {
        GlobalApplication.isInitialized = initialized;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static ArrayList<Album> getAlbums() {
        return albums;
    }

    public static void setSongs(ArrayList<Song> songs) {
        GlobalApplication.songs.clear();
        GlobalApplication.songs.addAll(songs);
    }

    public static ArrayList<Song> getSongs() {
        return songs;
    }

    public static String getLatestArtPath() {
        return latestArtPath;
    }

    private void ensureDefaultPlaylists() {
        // Fill default playlists when the database has none.
        if (!playlistDb.hasPlaylists()) {
            playlistDb.createDefaultPlaylists();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));

        appContext = this;
        // This must be assigned before ensureDefaultPlaylists runs, because that method reads it.
        playlistDb = new PlaylistDatabase(appContext);

        // Startup Music Service
        if (MusicService.getInstance() == null) {
            Intent svc=new Intent(appContext, MusicService.class);
            appContext.startService(svc);
        }

        // Empties the library at startup, so until setSongs runs, the type 1 playlist reports zero
        // songs.
        songs.clear();

        // Default playlist fill
        ensureDefaultPlaylists();

        final  LifecycleCallbacks listener=new LifecycleCallbacks(this);

        registerActivityLifecycleCallbacks(listener);
        registerComponentCallbacks(listener);
    }
}
