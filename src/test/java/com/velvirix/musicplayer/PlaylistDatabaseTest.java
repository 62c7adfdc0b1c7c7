/*
 * Checks PlaylistDatabase directly against the app's scanned library, without driving any screen.
 * Each test starts the splash screen on a fresh Host so GlobalApplication holds the songs, then
 * builds a database on that activity. The tests work with user playlists of type 5 and with the
 * default lists read with ids 2, 3 and 4. Positions inside a playlist are read back through
 * getPlayCount on the returned songs.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.velvirix.musicplayer.activity.SplashActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    Host host;
    PlaylistDatabase db;
    List<Song> library;

    @Before
    public void start() throws Exception {
        host = new Host(true);
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Advances the host by 1000 before the library is read, giving the splash time to run.
        host.run(1000);
        db = new PlaylistDatabase(splash);
        library = GlobalApplication.getSongs(); // by title: 7 Bridges, Anchor Song, Dust on the Dashboard, Everglow, ...
    }

    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song s : songs) out.add(s.getTitle());
        return out;
    }

    @Test
    public void songsGoAfterTheHighestPositionAndAreReadInPositionOrder() {
        int id = db.insertPlaylist(new Playlist("Mix", 5));
        // A new playlist has no songs, so its highest position is 0 and the first added song goes
        // to 1.
        assertEquals(0, db.getLastSongPosition(id));
        for (int i = 0; i < 3; i++) db.addSongToPlaylist(library.get(i), id);
        List<Song> songs = db.getPlaylistSongs(id, 5);
        // Moves 7 Bridges from position 1 to 7, leaving Anchor Song at 2 and Dust on the Dashboard
        // at 3.
        db.setSongPosition(songs.get(0).getQueuePosition(), 7);
        // Goes after the highest position, 7, so Everglow lands at 8 rather than 4.
        db.addSongToPlaylist(library.get(3), id);
        songs = db.getPlaylistSongs(id, 5);
        // Ordered by positions 2, 3, 7 and 8, not by insertion.
        assertEquals(List.of("Anchor Song", "Dust on the Dashboard", "7 Bridges", "Everglow"), titles(songs));
        assertEquals(8, songs.get(3).getPlayCount());
        assertTrue(db.isSongInPlaylist(id, library.get(3).getId()));
    }

    @Test
    public void deletingAPlaylistRemovesItsSongsAndAnUnknownIdIsRefused() {
        int id = db.insertPlaylist(new Playlist("Mix", 5));
        db.addSongToPlaylist(library.get(0), id);
        assertTrue(db.deletePlaylist(id));
        assertTrue(db.getPlaylistSongs(id, 5).isEmpty());
        assertFalse(db.isSongInPlaylist(id, library.get(0).getId()));
        // Deleting returns true once; a second call on the same id returns false.
        assertFalse(db.deletePlaylist(id));
    }

    @Test
    public void playlistsCarryCountsAndImagesAndUserOnlyListsType5() {
        int id = db.insertPlaylist(new Playlist("Mix", 5));
        db.addSongToPlaylist(library.get(3), id);
        db.addSongToPlaylist(library.get(7), id);
        List<Playlist> all = db.getPlaylists();
        // Four default lists plus Mix.
        assertEquals(5, all.size());
        assertEquals("Recently Added", all.get(0).getName());
        // Recently Added's count is the whole library of eight songs.
        assertEquals(8, all.get(0).getPosition());
        assertEquals(library.get(3).getPath(), all.get(0).getDescription()); // Everglow is the newest
        // The list at index 3 has no songs yet.
        assertEquals(0, all.get(3).getPosition());
        // Mix holds two songs, and its image path is library.get(3)'s.
        assertEquals(2, all.get(4).getPosition());
        assertEquals(library.get(3).getPath(), all.get(4).getDescription());
        // false leaves out the default lists, so only Mix remains.
        List<Playlist> user = db.queryPlaylists(false);
        assertEquals(1, user.size());
        assertEquals("Mix", user.get(0).getName());
    }

    @Test
    public void recentlyPlayedIsNewestFirstAndMostPlayedNeedsFivePlays() {
        for (int i = 0; i < 5; i++) {
            db.recordSongPlay(library.get(1));
            // Advances the clock between plays so the plays are apart in time and the newest-first
            // order is defined.
            host.run(10);
        }
        db.recordSongPlay(library.get(0));
        host.run(10);
        // 7 Bridges was played last, so it leads, and Anchor Song appears once even though it was
        // played five times.
        assertEquals(List.of("7 Bridges", "Anchor Song"), titles(db.getPlaylistSongs(2, 2)));
        // Anchor Song has five plays; 7 Bridges, with one, is left out.
        assertEquals(List.of("Anchor Song"), titles(db.getPlaylistSongs(3, 3)));
        assertEquals(1, db.getSongCount(3, 3));
        assertEquals(5, db.getPlayCount(library.get(1).getId()));
    }

    @Test
    public void favouritesHoldASongOnceAndRemovingAnAbsentSongFails() {
        Song song = library.get(2);
        assertTrue(db.addSongToFavorites(song));
        // A second add still reports true but does not store a second row.
        assertTrue(db.addSongToFavorites(song));
        assertEquals(1, db.getPlaylistSongs(4, 4).size());
        assertTrue(db.isSongInFavorites(song.getId()));
        assertTrue(db.removeSongFromFavorites(song.getId()));
        // Removing a song that is no longer there returns false.
        assertFalse(db.removeSongFromFavorites(song.getId()));
        assertFalse(db.isSongInFavorites(song.getId()));
    }
}
