/*
 * Covers the screen that shows one playlist's songs and the screen for adding library songs to it.
 * Setup builds the user playlist Mix from the first three library songs. open reaches a playlist
 * through the home screen's playlists tab and follows the tap into PlaylistSongsActivity, while
 * titles reads Mix's stored order straight from the database, so tests can compare what the screen
 * did with what was saved. AddToSongListActivity is reached either through the img_add button or
 * launched with the playlist id as an extra.
 */
package com.velvirix.musicplayer;

import static com.velvirix.musicplayer.PlaylistsTabTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.activity.PlaylistSongsActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSongsTest {

    Host host;
    Activity home;
    PlaylistDatabase db;
    int mix;
    List<Song> library;

    @Before
    public void start() throws Exception {
        host = new Host(true);
        home = Library.home(host);
        db = new PlaylistDatabase(home);
        library = GlobalApplication.getSongs(); // by title: 7 Bridges, Anchor Song, Dust on the Dashboard, ...
        mix = db.insertPlaylist(new Playlist("Mix", 5));
        // Stored at positions 1, 2 and 3 in library order.
        for (int i = 0; i < 3; i++) db.addSongToPlaylist(library.get(i), mix);
    }

    private Activity open(String playlist) {
        PlaylistsTabTest.showTab(host, home, 2);
        RecyclerView grid = home.findViewById(R.id.list_playlists);
        List<Playlist> all = db.getPlaylists();
        // Scrolls to the row's index in getPlaylists so the row is bound before it is searched
        // for; this relies on the grid showing playlists in that same order.
        for (int i = 0; i < all.size(); i++) if (all.get(i).getName().equals(playlist)) grid.scrollToPosition(i);
        // Runs pending work so the scroll takes effect.
        host.run(0);
        // rowWith returns null if the row is not among the bound children, and the click would
        // then fail.
        rowWith(grid, playlist).findViewById(R.id.layout_main).performClick();
        return host.follow(home);
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (Song s : db.getPlaylistSongs(mix, 5)) out.add(s.getTitle());
        return out;
    }

    private static String title(RecyclerView songs, int row) {
        // Reads the bound child at row, so only rows on screen can be read.
        return ((TextView) songs.getChildAt(row).findViewById(R.id.txt_song_name)).getText().toString();
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.list_songs);
    }

    @Test
    public void userPlaylistShowsItsSongsPlaysAllAndPlaysATappedSong() {
        Activity screen = open("Mix");
        List<String> shown = Host.visibleTexts(screen);
        // On failure the message lists everything that was shown.
        assertTrue(shown.toString(), shown.containsAll(List.of("Mix", "3 tracks", "7 Bridges", "Anchor Song", "Dust on the Dashboard")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_edit).getVisibility());

        screen.findViewById(R.id.btn_play_all).performClick();
        host.run(0);
        // Play all starts from the first song by position, library.get(0).
        assertEquals(library.get(0).getId(), MusicService.getInstance().getCurrentSong().getId());

        // Row 2 is Dust on the Dashboard, library.get(2).
        list(screen).getChildAt(2).findViewById(R.id.layout_main).performClick();
        host.run(300);
        assertEquals(library.get(2).getId(), MusicService.getInstance().getCurrentSong().getId());
    }

    @Test
    public void defaultPlaylistsShowNoAddOrEditAndRecentlyAddedIsNewestFirst() {
        Activity screen = open("Recently Added");
        assertEquals(View.GONE, screen.findViewById(R.id.img_add).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.img_edit).getVisibility());
        RecyclerView songs = list(screen);
        // Recently Added lists the whole library of eight songs.
        assertEquals(8, songs.getAdapter().getItemCount());
        // Newest first, so Everglow leads.
        assertEquals("Everglow", title(songs, 0));
        assertEquals("Highway Psalm", title(songs, 1));
    }

    @Test
    public void editModeSelectsAllOrSomeAndDeletesTheTickedAfterConfirmingAndBackLeavesItFirst() {
        Activity screen = open("Mix");
        screen.findViewById(R.id.img_edit).performClick();
        // Runs 1000 so the list rebinds with its check boxes.
        host.run(1000);
        CheckBox all = screen.findViewById(R.id.check_all_tracks);
        all.performClick();
        host.run(0);
        // The header box ticks all three rows.
        for (int i = 0; i < 3; i++) assertTrue(((CheckBox) list(screen).getChildAt(i).findViewById(R.id.check_tracks)).isChecked());
        // A second click clears them again before the partial selection below.
        all.performClick();
        host.run(0);

        list(screen).getChildAt(0).findViewById(R.id.check_tracks).performClick();
        // Ticks 7 Bridges and Dust on the Dashboard, leaving Anchor Song.
        list(screen).getChildAt(2).findViewById(R.id.check_tracks).performClick();
        screen.findViewById(R.id.img_delete).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // Nothing is deleted until the dialog is confirmed.
        assertEquals(3, titles().size());
        alert.findViewById(R.id.btn_ok).performClick();
        host.run(1000);
        assertEquals(List.of("Anchor Song"), titles());
        // The screen's list shrinks along with the stored playlist.
        assertEquals(1, list(screen).getAdapter().getItemCount());

        screen.findViewById(R.id.img_edit).performClick();
        host.run(1000);
        // The first back press only leaves edit mode.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertFalse(((PlaylistSongsActivity) screen).songAdapter.isEditMode());
        // The second back press finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void draggingARowOverTheNextSwapsTheirStoredPositions() throws Exception {
        Activity screen = open("Mix");
        screen.findViewById(R.id.img_edit).performClick();
        host.run(1000);
        // The callback is a private field, so reflection reads it from the live activity.
        Field field = PlaylistSongsActivity.class.getDeclaredField("itemTouchCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(screen);
        RecyclerView songs = list(screen);
        // Dragging row 0 over row 1 reports a move.
        assertTrue(callback.onMove(songs, songs.findViewHolderForAdapterPosition(0), songs.findViewHolderForAdapterPosition(1)));
        List<Song> stored = db.getPlaylistSongs(mix, 5);
        assertEquals("Anchor Song", stored.get(0).getTitle());
        // The stored positions are exchanged: Anchor Song goes from 2 to 1 and 7 Bridges from 1 to
        // 2.
        assertEquals(1, stored.get(0).getPlayCount());
        assertEquals("7 Bridges", stored.get(1).getTitle());
        assertEquals(2, stored.get(1).getPlayCount());
    }

    @Test
    public void addSongsListsTheLibraryWithThePlaylistsSongsTickedAndDisabledAndDoneAddsTheTickedLast() {
        Activity screen = open("Mix");
        screen.findViewById(R.id.img_add).performClick();
        Activity add = host.follow(screen);
        assertTrue(add instanceof AddToSongListActivity);
        RecyclerView rows = add.findViewById(R.id.list_songs);
        // Ticks row 3 on a first visit only.
        rows.getChildAt(3).findViewById(R.id.layout_main).performClick();
        add.onBackPressed(); // the tick is dropped with the visit

        screen.findViewById(R.id.img_add).performClick();
        add = host.follow(screen);
        rows = add.findViewById(R.id.list_songs);
        // All eight library songs are listed, including those already in Mix.
        assertEquals(8, rows.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Each row's own box uses the check_all_tracks id.
            CheckBox tick = rows.getChildAt(i).findViewById(R.id.check_all_tracks);
            // Rows 0 to 2 are Mix's songs, shown ticked but disabled; row 3 is unticked because
            // the earlier tick was not kept.
            assertEquals(i < 3, tick.isChecked());
            assertEquals(i >= 3, tick.isEnabled());
        }
        // Row 4 may not be bound yet, so it is scrolled into view first.
        rows.scrollToPosition(4);
        host.run(0);
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.layout_main).performClick();
        // Done stores the ticked song and closes the screen.
        add.findViewById(R.id.btn_done).performClick();
        assertTrue(add.isFinishing());
        List<Song> stored = db.getPlaylistSongs(mix, 5);
        assertEquals(4, stored.size());
        assertEquals(library.get(4).getId(), stored.get(3).getId());
        // Appended after the highest position, 3, so it goes to 4.
        assertEquals(4, stored.get(3).getPlayCount());
    }

    @Test
    public void selectAllTicksOnlyTheSongsNotYetInThePlaylistAndEveryRowOfAnotherPlaylist() {
        // Launched directly with Mix's id rather than through the playlist screen.
        Activity add = host.launch(AddToSongListActivity.class, new Intent(home, AddToSongListActivity.class)
                .putExtra(AddToSongListActivity.PLAYLIST_ID_KEY, mix));
        add.findViewById(R.id.check_all_tracks).performClick();
        // Select all counts only the five songs not yet in Mix.
        assertTrue(Host.visibleTexts(add).contains("5 tracks"));
        add.findViewById(R.id.btn_done).performClick();
        // Mix now holds all eight songs; the set and list sizes agree, so no song was added twice.
        assertEquals(8, new HashSet<>(titles()).size());
        assertEquals(8, titles().size());

        // A playlist with no songs, so no row is locked.
        int empty = db.insertPlaylist(new Playlist("Empty", 5));
        Intent intent = new Intent(home, AddToSongListActivity.class).putExtra(AddToSongListActivity.PLAYLIST_ID_KEY, empty);
        add = host.launch(AddToSongListActivity.class, intent);
        add.findViewById(R.id.check_all_tracks).performClick();
        host.run(0);
        RecyclerView rows = add.findViewById(R.id.list_songs);
        // Only the bound rows are checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox tick = rows.getChildAt(i).findViewById(R.id.check_all_tracks);
            assertTrue(tick.isChecked() && tick.isEnabled());
        }
        assertTrue(Host.visibleTexts(add).contains("8 tracks"));
        add.findViewById(R.id.btn_done).performClick();
        // Done adds all eight songs to the empty playlist.
        assertEquals(8, db.getPlaylistSongs(empty, 5).size());
    }
}
