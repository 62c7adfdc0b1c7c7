/*
 * Checks how the playback service moves through the queue: what follows a song's completion under
 * each repeat setting, the order kept when shuffle is on, manual next and previous at the ends of
 * the list, and a skip with no current song. Each test opens Home on a fresh Host and taps rows
 * with PlaybackTest.tap. It then lets a song's length pass so the song completes. Repeat and
 * shuffle are set through AppPreferences before the tap they must affect.
 */
package com.velvirix.musicplayer;

import static com.velvirix.musicplayer.PlaybackTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.f.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

/** The queue rules: completion with repeat and shuffle, manual skips, no current song. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackQueueTest {

    Host host;
    Activity home;
    MusicService service;
    AppPreferences prefs;

    @Before
    public void start() throws Exception {
        host = new Host(true);
        home = Library.home(host);
        service = MusicService.getInstance();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails unless the player is playing, then returns the current title.
     */
    String playing() {
        assertTrue(service.getMediaPlayer().isPlaying());
        return service.getCurrentSong().getTitle();
    }

    /**
     * Clicks a mini-player button, and run(0) lets the change it queues take place.
     */
    void button(int id) {
        home.findViewById(R.id.layout_bottom).findViewById(id).performClick();
        host.run(0);
    }

    @Test
    public void completionPlaysTheNextSongAndTheQueueEndFollowsRepeat() {
        tap(host, home, "Interlude");
        // Interlude lasts 12000 ms, so running that long completes it and the next queue entry,
        // Morning Static, starts.
        host.run(12000);
        assertEquals("Morning Static", playing());

        tap(host, home, "saltwater");
        // saltwater is the last of the 8 songs and ends within 198000 ms. With the default repeat,
        // playback stops there and saltwater stays current.
        host.run(198000);
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals("saltwater", service.getCurrentSong().getTitle());
        // The assertions expect getTrackNumber to read 3 once playback has stopped at the end.
        assertEquals(3, service.getCurrentSong().getTrackNumber());

        // Repeat 2 wraps from the last song to the first, "7 Bridges".
        prefs.setRepeat(2);
        tap(host, home, "saltwater");
        host.run(198000);
        assertEquals("7 Bridges", playing());

        // Repeat 3 restarts the same song, so Interlude plays again from near position 0.
        prefs.setRepeat(3);
        tap(host, home, "Interlude");
        host.run(12000);
        assertEquals("Interlude", playing());
        assertTrue(service.getMediaPlayer().getCurrentPosition() < 1000);
    }

    @Test
    public void withShuffleOnTheShuffledQueueIsFollowed() {
        prefs.setShuffle(true);
        prefs.setRepeat(2);
        tap(host, home, "Interlude");
        List<String> shuffled = new ArrayList<>();
        for (Song song : service.getShuffledQueue()) shuffled.add(song.getTitle());
        // The shuffled order is read after the tap, so Interlude's place in it is known.
        int at = shuffled.indexOf("Interlude");

        host.run(12000);
        // Completion and next both follow the shuffled order and wrap with % 8. If Interlude were
        // at 7, the next song would come from index 0.
        assertEquals(shuffled.get((at + 1) % 8), playing());
        button(R.id.img_play_next);
        assertEquals(shuffled.get((at + 2) % 8), playing());
        // Two previous steps go back from at + 2 to Interlude.
        button(R.id.img_play_prev);
        button(R.id.img_play_prev);
        assertEquals("Interlude", playing());
    }

    @Test
    public void manualNextAndPreviousAlwaysWrap() {
        // saltwater is last, and next still goes to the first song with repeat off, unlike
        // completion.
        tap(host, home, "saltwater");
        button(R.id.img_play_next);
        assertEquals("7 Bridges", playing());
        button(R.id.img_play_prev);
        assertEquals("saltwater", playing());
    }

    @Test
    public void withNoCurrentSongNothingPlaysAndTheMiniPlayerStaysHidden() {
        View bar = home.findViewById(R.id.layout_bottom);
        assertEquals(View.GONE, bar.getVisibility());
        // With nothing playing, the bar is hidden and its next button is disabled.
        assertFalse(bar.findViewById(R.id.img_play_next).isEnabled());

        // A skip with no current song must leave the current id at 0, set no data source, and keep
        // the bar hidden.
        service.skipTrack(true, false);
        host.run(0);

        assertEquals(0, service.getCurrentSong().getId());
        assertNull(shadowOf(service.getMediaPlayer()).getDataSource());
        assertEquals(View.GONE, bar.getVisibility());
    }
}
