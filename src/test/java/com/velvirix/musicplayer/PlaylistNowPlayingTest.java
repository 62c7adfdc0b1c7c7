/*
 * Drives Now playing and the add-to-playlist dialog in a running app and checks the results in
 * PlaylistDatabase. Setup creates the user playlist Road Trip, taps the first row of the Songs tab
 * and follows the mini player into Now playing, so every test works on 7 Bridges as the playing
 * song. The favourites list's id comes from AppPreferences, and its songs are read with type 4.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.PlaylistDialogActivity;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.f.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistNowPlayingTest {

    Host host;
    Activity nowPlaying;
    PlaylistDatabase db;

    /** Starts the app, plays "7 Bridges" from the Songs tab and opens Now playing from the mini player. */
    @Before
    public void start() throws Exception {
        host = new Host(true);
        Activity home = Library.home(host);
        db = new PlaylistDatabase(home);
        // Inserted before Now playing opens, so it is the only user playlist the add dialog can
        // list.
        db.insertPlaylist(new Playlist("Road Trip", 5));
        ((RecyclerView) home.findViewById(R.id.list_songs)).getChildAt(0).findViewById(R.id.layout_main).performClick();
        // Lets 300 pass so the tapped song is playing before the mini player is used.
        host.run(300);
        home.findViewById(R.id.layout_bottom).performClick();
        nowPlaying = host.follow(home);
    }

    private int favourites() {
        return new AppPreferences(nowPlaying).getFavoritePlaylistId();
    }

    @Test
    public void favouriteToggleAddsAndRemovesThePlayingSongAndTheIconFollows() {
        ImageView favourite = nowPlaying.findViewById(R.id.img_favorite);
        // The outline icon shows while the song is not a favourite.
        assertEquals(R.drawable.favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        List<Song> songs = db.getPlaylistSongs(favourites(), 4);
        assertEquals(1, songs.size());
        assertEquals("7 Bridges", songs.get(0).getTitle());
        // The icon switches to the filled drawable once the song is stored.
        assertEquals(R.drawable.favorite_fill, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // A second tap removes the song and restores the outline.
        favourite.performClick();
        assertTrue(db.getPlaylistSongs(favourites(), 4).isEmpty());
        assertEquals(R.drawable.favorite, shadowOf(favourite.getDrawable()).getCreatedFromResId());
    }

    private Activity openAdd() {
        nowPlaying.findViewById(R.id.img_add).performClick();
        // follow returns the activity that the tap started.
        return host.follow(nowPlaying);
    }

    @Test
    public void addListsOnlyUserPlaylistsAndATapAddsThePlayingSongOnce() {
        int roadTrip = db.queryPlaylists(false).get(0).getId();
        // Two rounds show that tapping Road Trip again does not add the song a second time.
        for (int i = 0; i < 2; i++) {
            Activity add = openAdd();
            assertTrue(add instanceof PlaylistDialogActivity);
            ListView list = add.findViewById(R.id.list_playlists);
            // The adapter holds only Road Trip; Create playlist is shown but is not an adapter
            // row.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(List.of("Road Trip", "Create playlist"), Host.visibleTexts(add));
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Choosing a playlist closes the dialog.
            assertTrue(add.isFinishing());
            List<Song> songs = db.getPlaylistSongs(roadTrip, 5);
            assertEquals(1, songs.size());
            assertEquals("7 Bridges", songs.get(0).getTitle());
        }
    }

    @Test
    public void createMakesAPlaylistHoldingThePlayingSong() {
        Activity add = openAdd();
        add.findViewById(R.id.btn_create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_playlist_name)).setText("Evening");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(add.isFinishing());
        // Index 1, after Road Trip from setup.
        Playlist evening = db.queryPlaylists(false).get(1);
        assertEquals("Evening", evening.getName());
        // The new playlist starts out holding the playing song.
        assertEquals("7 Bridges", db.getPlaylistSongs(evening.getId(), 5).get(0).getTitle());
    }
}
