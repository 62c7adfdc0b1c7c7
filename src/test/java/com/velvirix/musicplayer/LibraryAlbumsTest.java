/*
 * Robolectric tests of the album grid on Home and of AlbumDetailActivity, over the data Host(true)
 * sets up: opening an album and playing from it, art versus placeholder in grid rows, the stored
 * count that starts over on every fifth album opened, and an album with no songs.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.AlbumDetailActivity;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.f.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LibraryAlbumsTest {

    /**
     * Set by home() so the tests can run and follow on the same host.
     */
    private Host host;

    private Activity home() throws Exception {
        host = new Host(true);
        return Library.home(host);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so a position
     * off screen fails here with NullPointerException.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void tapOnAnAlbumOpensItWherePlayAllAndATapPlay() throws Exception {
        Activity home = home();
        RecyclerView grid = home.findViewById(R.id.list_albums);
        row(grid, 0, R.id.layout_main).performClick();
        Activity album = host.follow(home);
        host.run(0);

        assertTrue(album instanceof AlbumDetailActivity);
        List<String> texts = Host.visibleTexts(album);
        assertTrue(texts.toString(), texts.containsAll(List.of("Amber Roads", "Lena Hart", "2018 | 2 songs",
                "Dust on the Dashboard", "Highway Psalm")));
        album.findViewById(R.id.btn_play_all).performClick();
        host.run(0);
        // Play all starts from the first song, 101, and queues both of the album's songs.
        assertEquals(101, MusicService.getInstance().getCurrentSong().getId());
        assertEquals(2, MusicService.getInstance().getQueue().size());
        row((RecyclerView) album.findViewById(R.id.list_album_songs), 1, R.id.layout_main).performClick();
        // A row tap is checked only after running the host for 200, unlike play all.
        host.run(200);
        assertEquals(102, MusicService.getInstance().getCurrentSong().getId());
    }

    @Test
    public void gridShowsArtOrThePlaceholder() throws Exception {
        RecyclerView grid = home().findViewById(R.id.list_albums);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(R.drawable.circle_cd3,
                shadowOf(row(grid, 0, R.id.view_cd2).getBackground()).getCreatedFromResId());
        // The art itself, not a cross-fade from the placeholder, which the circle view would keep.
        assertTrue(((ImageView) row(grid, 0, R.id.img_icon)).getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // Position 3 has no art: it gets the other CD background and the row_no_image drawable.
        assertEquals(R.drawable.circle_cd2,
                shadowOf(row(grid, 3, R.id.view_cd2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.row_no_image,
                shadowOf(((ImageView) row(grid, 3, R.id.img_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void everyFifthAlbumOpenedResetsTheInterstitialCount() throws Exception {
        Activity home = home();
        RecyclerView grid = home.findViewById(R.id.list_albums);
        AppPreferences prefs = new AppPreferences(home);
        // The first four opens raise the count from 1 to 4 with no host run between them, so the
        // count is written during the click.
        for (int i = 1; i <= 4; i++) {
            row(grid, 0, R.id.layout_main).performClick();
            assertEquals(i, prefs.getAdAfterClick());
        }
        // The fifth open writes 0 instead of 5.
        row(grid, 0, R.id.layout_main).performClick();
        assertEquals(0, prefs.getAdAfterClick());
    }

    @Test
    public void albumWithoutSongsShowsTheAlertAndUnknowns() throws Exception {
        Host host = new Host(true);
        // Launched straight from an intent, without Home, with songCount 0 and an empty artist and
        // description.
        Intent intent = new Intent().putExtra(AlbumDetailActivity.EXTRA_ALBUM, new Album(99, "Empty", null, "", "", 0));
        Activity album = host.launch(AlbumDetailActivity.class, intent);

        // Both empty fields read Unknown; layout_play is INVISIBLE, which keeps its space, rather
        // than GONE.
        assertEquals(List.of("Empty", "Unknown", "Unknown", "No songs found"), Host.visibleTexts(album));
        assertEquals(View.INVISIBLE, album.findViewById(R.id.layout_play).getVisibility());
    }
}
