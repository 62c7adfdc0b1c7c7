package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsTheLibraryAndOpensHomeOnSongs() throws Exception {
        Host host = new Host(true);
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.run(1000);
        Activity home = host.follow(splash);

        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        List<String> texts = Host.visibleTexts(home);
        assertTrue(texts.containsAll(List.of("Albums", "Songs", "Playlists", "7 Bridges", "Anchor Song")));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView songs = home.findViewById(R.id.list_songs);
        assertEquals(8, songs.getAdapter().getItemCount());
    }
}
