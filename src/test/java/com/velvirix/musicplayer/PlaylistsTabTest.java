/*
 * Covers the playlists tab on the home screen: listing default and user playlists with track
 * counts, creating one through a dialog, and renaming or deleting through a row's option popup.
 * Its static helpers showTab, rowWith and texts are shared with PlaylistSongsTest, which reaches a
 * playlist's screen the same way. Views are found by the texts they show, and each action's
 * outcome is checked both on screen and through PlaylistDatabase.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTabTest {

    Host host;
    Activity home;
    PlaylistDatabase db;

    @Before
    public void start() throws Exception {
        host = new Host(true);
        home = Library.home(host);
        db = new PlaylistDatabase(home);
    }

    /** Home's tab at index, once shown. */
    static void showTab(Host host, Activity home, int index) {
        ((TabLayout) home.findViewById(R.id.tab_home)).getTabAt(index).select();
        // Gives the selected page 1000 to load and bind its list.
        host.run(1000);
        RecyclerView grid = home.findViewById(R.id.list_playlists);
        // On the playlists tab, scrolls to the last row so the user playlists after the defaults
        // are bound; grid is null on a tab without that list.
        if (grid != null && index == 2) grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Applies the scroll before callers read rows.
        host.run(0);
    }

    /** The child of list whose texts include text, or null. */
    static View rowWith(ViewGroup list, String text) {
        // Only the children currently laid out are searched, so an unbound row yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Collects texts depth first into out, in child order, and returns that same list so a call
     * can feed a contains check directly.
     */
    static List<String> texts(View view, List<String> out) {
        // A TextView subclass such as a Button or EditText counts too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private int userPlaylist(String name, int songs) {
        // Type 5 marks a user playlist.
        int id = db.insertPlaylist(new Playlist(name, 5));
        // Adds the first songs of the library in order.
        for (int i = 0; i < songs; i++) db.addSongToPlaylist(GlobalApplication.getSongs().get(i), id);
        return id;
    }

    @Test
    public void tabShowsDefaultAndUserPlaylistsWithCountsAndReloadsWhenShown() {
        showTab(host, home, 2);
        List<String> shown = texts(home.findViewById(R.id.list_playlists), new ArrayList<>());
        // 0 tracks belongs to an empty default list.
        assertTrue(shown.toString(), shown.containsAll(List.of("Recently Added", "8 tracks", "Recently Played",
                "Most Played", "Favourites", "0 tracks")));
        // No user playlist exists yet.
        assertFalse(shown.contains("Road Trip"));

        userPlaylist("Road Trip", 2);
        // Switching away and back makes the tab reload and pick up the new playlist.
        showTab(host, home, 1);
        showTab(host, home, 2);
        ViewGroup grid = home.findViewById(R.id.list_playlists);
        View row = rowWith(grid, "Road Trip");
        assertTrue(texts(row, new ArrayList<>()).contains("2 tracks"));
        // Only user playlists get the option icon; the defaults hide it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_option).getVisibility());
        assertEquals(View.GONE, rowWith(grid, "Favourites").findViewById(R.id.img_option).getVisibility());
    }

    @Test
    public void createRefusesABlankNameThenCreatesAndOpensAddSongs() {
        showTab(host, home, 2);
        home.findViewById(R.id.btn_create_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_playlist_name);
        // A name of only spaces counts as blank.
        name.setText("   ");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Playlist name cannot be blank", name.getError().toString());
        // The dialog stays open and nothing is saved.
        assertTrue(dialog.isShowing());
        assertTrue(db.queryPlaylists(false).isEmpty());

        name.setText("Road Trip");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Playlist created = db.queryPlaylists(false).get(0);
        assertEquals("Road Trip", created.getName());
        // New playlists are type 5.
        assertEquals(5, created.getType());
        // Creating goes straight on to adding songs, with the new id as the extra.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AddToSongListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(created.getId(), next.getIntExtra(AddToSongListActivity.PLAYLIST_ID_KEY, 0));
    }

    private void option(String playlist, int item) {
        // Opens the row's popup and clicks its item at index; the tests below use 0 to rename and
        // 1 to delete.
        rowWith((ViewGroup) home.findViewById(R.id.list_playlists), playlist).findViewById(R.id.img_option).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lst_items);
        // getView supplies a view for the item at index, so the click does not depend on the
        // popup's list having bound children.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    @Test
    public void renameAndDeleteFromTheOptionsPopup() {
        int id = userPlaylist("Road Trip", 2);
        showTab(host, home, 2);

        option("Road Trip", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_playlist_name)).setText("Night Drive");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Lets the tab refresh after the rename.
        host.run(0);
        assertEquals("Night Drive", db.queryPlaylists(false).get(0).getName());
        assertTrue(texts(home.findViewById(R.id.list_playlists), new ArrayList<>()).contains("Night Drive"));

        // Shown again so the renamed row is bound before it is searched for.
        showTab(host, home, 2);
        option("Night Drive", 1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this playlist?", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // The playlist is still there before confirming.
        assertEquals(1, db.queryPlaylists(false).size());
        dialog.findViewById(R.id.btn_ok).performClick();
        host.run(0);
        assertTrue(db.queryPlaylists(false).isEmpty());
        // Deleting also removes the playlist's songs.
        assertTrue(db.getPlaylistSongs(id, 5).isEmpty());
        assertFalse(texts(home.findViewById(R.id.list_playlists), new ArrayList<>()).contains("Night Drive"));
    }
}
