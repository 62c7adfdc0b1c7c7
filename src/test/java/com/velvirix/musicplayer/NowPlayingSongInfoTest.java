/*
 * Checks the song-info screen: the header and value rows for the playing song, the size and path
 * formats, and the case with no song id. rows reads every row by scrolling to it, because a
 * RecyclerView only keeps view holders for rows on screen. A song is chosen either through Now
 * Playing's info button or by launching with SONG_ID_EXTRA.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.SongDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingSongInfoTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host(true);
    }

    /** Each row's header and value, scrolling the list to reach each. */
    private Map<String, String> rows(Activity info) {
        RecyclerView list = info.findViewById(R.id.list_detail);
        // Keyed by header. The comparison below checks contents only, because Map equality ignores
        // order.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Lets the list lay out after the scroll so a view holder for i exists; without this,
            // findViewHolderForAdapterPosition can return null.
            host.run(0);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            rows.put(((TextView) row.itemView.findViewById(R.id.txt_header)).getText().toString(),
                    ((TextView) row.itemView.findViewById(R.id.txt_value)).getText().toString());
        }
        return rows;
    }

    private Activity info(long id) {
        return host.launch(SongDetailActivity.class,
                new Intent().putExtra(SongDetailActivity.SONG_ID_EXTRA, id));
    }

    @Test
    public void infoInNowPlayingListsThePlayingSongsTags() {
        // Index 0 of the sorted Songs tab is "7 Bridges".
        Activity now = NowPlayingTest.openNowPlaying(host, 0);
        now.findViewById(R.id.img_info).performClick();
        Activity info = host.follow(now);

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Artist", "The Tidewater Band");
        expected.put("Album artist", "The Tidewater Band");
        expected.put("Title", "7 Bridges");
        expected.put("Album", "Blue Harbour");
        // The track length is shown as minutes:seconds.
        expected.put("Track length", "5:12");
        expected.put("Genre", "Rock");
        expected.put("Year", "2016");
        expected.put("Track number", "3");
        expected.put("Format", "audio/mpeg");
        expected.put("Size", "7.14 MB");
        // The external storage root is shown as /My Device.
        expected.put("Path", "/My Device/Music/The Tidewater Band/Blue Harbour/03 7 Bridges.mp3");
        assertEquals(expected, rows(info));
    }

    @Test
    public void sizeAndPathFollowTheirUnitsAndStorage() {
        // Song 106 sits on a removable volume, so its path starts with /SD Card.
        Map<String, String> card = rows(info(106));
        assertTrue(card.get("Path"), card.get("Path").endsWith("/SD Card/Music/Oskar Vale/Northern Lights/01 Everglow.flac"));
        assertEquals("29.75 MB", card.get("Size"));
        SongDetailActivity interlude = (SongDetailActivity) info(108);
        assertEquals("191.41 KB", rows(interlude).get("Size"));
        // 1024 bytes still shows in B, so the step to KB comes only above 1024.
        assertEquals("1000 B", interlude.formatFileSize(1000));
        assertEquals("1024 B", interlude.formatFileSize(1024));

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Paths under the external storage root become /My Device, /storage/<volume> paths become
        // /SD Card, and any other path is returned unchanged.
        assertEquals("/My Device/Music/a.mp3", SongDetailActivity.toDisplayPath(root + "/Music/a.mp3"));
        assertEquals("/SD Card/Music/a.mp3", SongDetailActivity.toDisplayPath("/storage/1A2B-3C4D/Music/a.mp3"));
        assertEquals("/mnt/usb/a.mp3", SongDetailActivity.toDisplayPath("/mnt/usb/a.mp3"));
    }

    @Test
    public void noSongIdGivesTheToast() {
        // With no SONG_ID_EXTRA, the screen shows the toast and leaves the list empty.
        Activity info = host.launch(SongDetailActivity.class, new Intent());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) info.findViewById(R.id.list_detail)).getAdapter().getItemCount());
    }
}
