/*
 * Checks the start-up path from the splash screen to Home: the storage-permission request and both
 * answers, a pause and resume during the splash delay, the default playlists, and pruning of
 * database entries whose audio files are gone. Host(false) starts without storage access, so the
 * splash must ask. Host(true) starts with it, and the splash goes on to load. Each test ends by
 * reading GlobalApplication's song list, the activities started, or the PlaylistDatabase the app
 * writes.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SplashActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void refusedPermissionToastsAndClosesWithoutLoading() throws Exception {
        Host host = new Host(false);
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.run(1000);
        // The splash asks with request code 21, and the answers below reuse that code so the
        // activity matches them.
        assertEquals(21, shadowOf(splash).getLastRequestedPermission().requestCode);

        splash.onRequestPermissionsResult(21, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        host.run(1000);
        // A denial must toast, finish and load no songs.
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // The only started activity is the permission request itself. The second read is null, so
        // Home was never opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(GlobalApplication.getSongs().isEmpty());
    }

    @Test
    public void permissionGrantedWhenAskedLoadsAndOpensHome() throws Exception {
        Host host = new Host(false);
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.run(1000);

        splash.onRequestPermissionsResult(21, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // run(0) is enough, because loading and opening Home follow the grant without the splash
        // delay.
        host.run(0);
        // All 8 songs in the test storage are loaded.
        assertEquals(8, GlobalApplication.getSongs().size());
        assertTrue(host.follow(splash) instanceof HomeActivity);
    }

    @Test
    public void leavingAndComingBackDuringTheDelayOpensHomeOnce() throws Exception {
        Host host = new Host(true);
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        host.run(500);
        // Leaving and coming back mid-delay must not schedule a second Home start.
        splash.pause().stop().restart().start().resume();
        host.run(2000);
        assertTrue(host.follow(splash.get()) instanceof HomeActivity);
        // After the one Home start, no second start is queued.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void defaultPlaylistsAreMadeOnceAcrossStarts() throws Exception {
        new Host(true);
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already run the application's onCreate once, so this call is a second
        // start.
        app.onCreate();

        List<String> names = new ArrayList<>();
        for (Playlist playlist : new PlaylistDatabase(app).getPlaylists()) {
            names.add(playlist.getName() + "/" + playlist.getType());
        }
        // Exactly the four defaults with types 1 to 4 remain, so the second start added none.
        assertEquals(List.of("Recently Added/1", "Recently Played/2", "Most Played/3", "Favourites/4"), names);
    }

    @Test
    public void entriesWhoseFilesAreGoneAreDropped() throws Exception {
        Host host = new Host(true);
        String file = new File(Environment.getExternalStorageDirectory(),
                "Music/Lena Hart/Amber Roads/02 Highway Psalm.mp3").getPath();
        // Song 102's path is a real file in the test storage, while song 999 points at a path with
        // no file.
        Song kept = new Song(102, "Highway Psalm", "Lena Hart", file, "", 0, 3);
        Song gone = new Song(999, "Gone", "", "/sdcard/Music/gone.mp3", "", 0, 3);
        PlaylistDatabase db = new PlaylistDatabase(RuntimeEnvironment.getApplication());
        // Type 5 marks a user playlist, and it is read back below by its id and that type.
        int playlist = db.insertPlaylist(new Playlist("Mine", 5));
        db.addSongToPlaylist(kept, playlist);
        db.addSongToPlaylist(gone, playlist);
        // Each song gets one play, so the pruning of play counts can be checked too.
        db.recordSongPlay(kept);
        db.recordSongPlay(gone);

        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Starting through the splash runs the pass that drops entries whose files are gone.
        host.run(1000);

        List<Song> songs = db.getPlaylistSongs(playlist, 5);
        assertEquals(1, songs.size());
        assertEquals(102, songs.get(0).getId());
        // Song 102 keeps its single play, while 999's count is gone and reads 0.
        assertEquals(1, db.getPlayCount(102));
        assertEquals(0, db.getPlayCount(999));
    }
}
