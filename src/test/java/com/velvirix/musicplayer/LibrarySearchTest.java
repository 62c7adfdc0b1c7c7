/*
 * Tests SearchSongsActivity as opened from Home: matching by title or artist ignoring case, a song
 * with no artist, the clear button, the no-results text, playing a found song, and a tap on a row
 * that is filtered away before its play runs. All text goes in through type, which waits for the
 * filter result published from another thread.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.SearchSongsActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LibrarySearchTest {

    private Host host;
    private Activity search;

    private void open() throws Exception {
        host = new Host(true);
        Activity home = Library.home(host);
        home.findViewById(R.id.img_search).performClick();
        search = host.follow(home);
    }

    /** Types the text and waits for the filter's own thread to publish the rows. */
    private int type(String text) throws InterruptedException {
        RecyclerView list = search.findViewById(R.id.list_songs);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // A one-element array lets the anonymous observer count changes that the method then
        // reads.
        int[] changes = new int[1];
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        adapter.registerAdapterDataObserver(observer);
        ((EditText) search.findViewById(R.id.edt_search)).setText(text);
        // Polls up to 2000 times, sleeping 1 ms and running the host's queued work each time,
        // until the first onChanged; if none comes it gives up after about two seconds and reads
        // the count as it is.
        for (int i = 0; i < 2000 && changes[0] == 0; i++) {
            Thread.sleep(1);
            host.run(0);
        }
        adapter.unregisterAdapterDataObserver(observer);
        // Lets the screen's follow-up work, such as visibility changes, run before the count is
        // read.
        host.run(20);
        return adapter.getItemCount();
    }

    @Test
    public void tapOnAFoundSongPlaysIt() throws Exception {
        open();
        assertTrue(search instanceof SearchSongsActivity);
        assertEquals(1, type("ever"));
        RecyclerView list = search.findViewById(R.id.list_songs);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_main).performClick();
        host.run(200);
        assertEquals(106, MusicService.getInstance().getCurrentSong().getId());
        // Playing a search result queues only that song.
        assertEquals(1, MusicService.getInstance().getQueue().size());
    }

    @Test
    public void aRowFilteredAwayBeforeItsTapPlaysIsNotPlayed() throws Exception {
        open();
        RecyclerView list = search.findViewById(R.id.list_songs);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_main).performClick();
        // The filter runs before the host lets the tapped row's play happen, so the play finds its
        // row gone.
        assertEquals(0, type("zzz"));
        host.run(200);
        assertEquals(0, MusicService.getInstance().getCurrentSong().getId());
    }

    @Test
    public void aSongWithoutArtistIsMatchedByTitleAndSkippedOtherwise() throws Exception {
        open();
        for (Song song : GlobalApplication.getSongs()) {
            // Changes the shared song list so one song has a null artist, which matching by title
            // must survive.
            if (song.getTitle().equals("Interlude")) song.setArtist(null);
        }
        assertEquals(1, type("ever"));
        assertEquals(1, type("interl"));
    }

    @Test
    public void filterMatchesTitleOrArtistIgnoringCaseAndClearShowsAll() throws Exception {
        open();
        View clear = search.findViewById(R.id.img_search_text_clear);
        assertEquals(3, type("TIDEWATER"));
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(1, type("SALT"));

        clear.performClick();
        // Clearing restores all 8 rows at once, with no wait, and hides the clear button again.
        assertEquals(8, ((RecyclerView) search.findViewById(R.id.list_songs)).getAdapter().getItemCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void noMatchShowsTheNoResultsText() throws Exception {
        open();
        assertEquals(0, type("zzz"));
        assertEquals(View.GONE, search.findViewById(R.id.list_songs).getVisibility());
        assertTrue(Host.visibleTexts(search).contains("No songs found."));
        type("bridges");
        // A matching query hides the no-results text again.
        assertEquals(View.GONE, search.findViewById(R.id.txt_alert).getVisibility());
    }
}
