/*
 * Drives the Songs tab of the home screen under Robolectric. One test taps a row and checks that
 * the playback service took that song, with the whole sorted list as its queue. The other drags
 * down the fast-scroll track and reads the letter bubble. Each test builds a fresh Host and home
 * screen through home(), which keeps the Host so the test can let time pass with run.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LibrarySongsTest {

    private Host host;

    private Activity home() throws Exception {
        host = new Host(true);
        return Library.home(host);
    }

    /**
     * Sends one stand-alone touch, with equal down and event times, 20 pixels in from the list's
     * right edge. The bubble test relies on that column taking the drag.
     */
    private void touch(RecyclerView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, list.getWidth() - 20, y, 0));
    }

    @Test
    public void tapOnASongPlaysItFromTheList() throws Exception {
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.list_songs);
        // Position 1 of the sorted list is Anchor Song (id 103). The click goes to layout_main,
        // and run(200) lets the row's delayed action reach the service.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_main).performClick();
        host.run(200);

        MusicService service = MusicService.getInstance();
        assertEquals(103, service.getCurrentSong().getId());
        // All 8 library songs become the queue, and index 1 matches the tapped row.
        assertEquals(8, service.getQueue().size());
        assertEquals(1, service.getQueueIndex());
    }

    @Test
    public void fastScrollBubbleShowsTheFirstLetterOrHash() throws Exception {
        FastScrollRecyclerView list = home().findViewById(R.id.list_songs);
        int bottom = list.getHeight() - 1;

        // The drag starts mid-list so the moves that follow continue one gesture.
        touch(list, MotionEvent.ACTION_DOWN, list.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_MOVE, 0);
        // At the top the first title is "7 Bridges", and its leading digit shows as "#".
        assertEquals("#", list.getBubbleText());
        touch(list, MotionEvent.ACTION_MOVE, bottom);
        // At the bottom the last title is "saltwater", and its letter shows upper-case.
        assertEquals("S", list.getBubbleText());
        touch(list, MotionEvent.ACTION_UP, bottom);
        // Lifting the finger clears the bubble, so getBubbleText returns null.
        assertNull(list.getBubbleText());
    }
}
