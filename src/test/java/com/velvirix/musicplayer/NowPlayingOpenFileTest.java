/*
 * Opens the now-playing screen from an ACTION_VIEW file intent, as another app would send it. It
 * checks that only file Uris are offered to this app, that the named file plays, and that a second
 * intent to the open screen switches songs. A file that exists on storage but is not in the
 * library ends in the error toast and a finishing screen. Files are named relative to
 * Robolectric's external storage directory.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Builds a file: Uri under the external storage root, which the screen matches by path.
     */
    private static Intent view(String file) {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), file)));
    }

    @Test
    public void audioFileFromAnotherAppPlaysInNowPlayingAlsoWhileItIsOnTop() {
        // Offered for file paths only: content: Uris are not looked up.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent highway = view("Music/Lena Hart/Amber Roads/02 Highway Psalm.mp3");
        for (Uri uri : List.of(highway.getData(), Uri.parse("content://media/external/audio/media/204"))) {
            Intent offer = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg");
            // The file: Uri resolves to exactly one activity and the content: Uri to none.
            assertEquals(uri.getScheme().equals("file") ? 1 : 0, packages.queryIntentActivities(offer, 0).size());
        }

        // Built through its controller so the same instance can later receive a new intent.
        ActivityController<MusicDetailActivity> controller = Robolectric.buildActivity(MusicDetailActivity.class, highway).setup();
        host.run(0); // the service starts
        // 600 ms lets the service prepare and start the file.
        host.run(600);
        Activity now = controller.get();
        assertTrue(Host.visibleTexts(now).containsAll(List.of("Highway Psalm", "Lena Hart")));
        // Highway Psalm is id 102 in the library.
        assertEquals(102, MusicService.getInstance().getCurrentSong().getId());
        assertTrue(MusicService.getInstance().getMediaPlayer().isPlaying());

        // This intent goes to the screen that is already open, which must switch to id 101 and
        // update its texts.
        controller.newIntent(view("Music/Lena Hart/Amber Roads/01 Dust on the Dashboard.mp3"));
        host.run(600);
        assertEquals(101, MusicService.getInstance().getCurrentSong().getId());
        assertTrue(Host.visibleTexts(now).contains("Dust on the Dashboard"));
    }

    @Test
    public void fileNotInTheLibraryGivesTheToast() throws Exception {
        File stray = new File(Environment.getExternalStorageDirectory(), "Download/stray.mp3");
        // The file is made real, so the failure comes from the library lookup and not from a
        // missing file.
        stray.getParentFile().mkdirs();
        stray.createNewFile();
        Activity now = host.launch(MusicDetailActivity.class, view("Download/stray.mp3"));
        host.run(600);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(now.isFinishing());
    }
}
