/*
 * Starts the app from SplashActivity through Host, with the sample library installed and storage
 * access granted, then lets main-looper time pass and background work settle before it launches
 * the activity that the splash started. It checks that this is HomeActivity, that the splash is
 * finishing, and what the home screen shows. It then checks the albums and songs that
 * GlobalApplication loaded, their order, and the first playlist's description.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SplashActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsTheLibraryAndOpensHomeOnSongs() throws Exception {
        Host host = new Host(true);
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The one second of looper time and the wait for background tasks let whatever the splash
        // starts in that time be recorded before follow reads it.
        host.run(1000);
        Activity home = host.follow(splash);

        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        List<String> texts = Host.visibleTexts(home);
        assertTrue(texts.containsAll(List.of("Albums", "Songs", "Playlists", "7 Bridges", "Anchor Song")));
        // getCurrentItem counts from zero, so 1 is the ViewPager's second page.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView songs = home.findViewById(R.id.list_songs);
        assertEquals(8, songs.getAdapter().getItemCount());

        List<String> names = new ArrayList<>();
        for (Album album : GlobalApplication.getAlbums()) {
            names.add(album.getName());
        }
        // The expected names are in alphabetical order, and index 3 (Quiet Rooms) is the album
        // expected to have no art.
        assertEquals(List.of("Amber Roads", "Blue Harbour", "Northern Lights", "Quiet Rooms"), names);
        assertNull(GlobalApplication.getAlbums().get(3).getAlbumArt());
        List<String> titles = new ArrayList<>();
        for (Song song : GlobalApplication.getSongs()) {
            titles.add(song.getTitle());
            // getAlbumId() - 1 takes album ids to start at 1 and to match list positions. The
            // check expects each song's path to equal its album's art path, or the empty string
            // when that art is null.
            String art = GlobalApplication.getAlbums().get((int) song.getAlbumId() - 1).getAlbumArt();
            assertEquals(art == null ? "" : art, song.getPath());
        }
        // Case-sensitive order: the digit in "7 Bridges" sorts before every uppercase letter, and
        // lowercase "saltwater" sorts after all the uppercase titles.
        assertEquals(List.of("7 Bridges", "Anchor Song", "Dust on the Dashboard", "Everglow",
                "Highway Psalm", "Interlude", "Morning Static", "saltwater"), titles);
        // Entry 0 of a fresh PlaylistDatabase is expected to carry, as its description, the art
        // path of the third album (Northern Lights).
        Playlist recentlyAdded = new PlaylistDatabase(home).getPlaylists().get(0);
        assertEquals(GlobalApplication.getAlbums().get(2).getAlbumArt(), recentlyAdded.getDescription());
    }
}
