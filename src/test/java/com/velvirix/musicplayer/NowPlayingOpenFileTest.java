package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingOpenFileTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host(true);
    }

    private Activity open(File file) {
        Activity now = host.launch(MusicDetailActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        host.run(600);
        return now;
    }

    @Test
    public void audioFileFromAnotherAppPlaysInNowPlaying() {
        Activity now = open(new File(Environment.getExternalStorageDirectory(),
                "Music/Lena Hart/Amber Roads/02 Highway Psalm.mp3"));
        assertTrue(Host.visibleTexts(now).containsAll(List.of("Highway Psalm", "Lena Hart")));
        assertEquals(102, MusicService.getInstance().getCurrentSong().getId());
        assertTrue(MusicService.getInstance().getMediaPlayer().isPlaying());
    }

    @Test
    public void fileNotInTheLibraryGivesTheToast() throws Exception {
        File stray = new File(Environment.getExternalStorageDirectory(), "Download/stray.mp3");
        stray.getParentFile().mkdirs();
        stray.createNewFile();
        Activity now = open(stray);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(now.isFinishing());
    }
}
