/*
 * Checks the now-playing screen reached as a user would: Home, a tap on a Songs-tab row, then the
 * mini player. openAnchorSong opens it on Anchor Song before every test and keeps it in now. The
 * tests press its controls and read back the service's MediaPlayer, icon resource ids, text views,
 * the queue panel, the volume bar and the equalizer start. view searches the controller row first,
 * and drag turns a fraction of a SeekBar's track into a touch position. openNowPlaying and text
 * are also used by the song-info tests.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    /**
     * A fresh Host for each test. run(ms) lets that much playback and delayed work pass, as the
     * position checks show.
     */
    private Host host;
    private Activity now;

    /** From the start: Home, tap the song at index in the Songs tab, then the mini player. */
    static Activity openNowPlaying(Host host, int index) {
        Activity home = Library.home(host);
        RecyclerView songs = home.findViewById(R.id.list_songs);
        songs.findViewHolderForAdapterPosition(index).itemView.performClick();
        host.run(300);
        home.findViewById(R.id.layout_bottom).performClick();
        return host.follow(home);
    }

    /** A view of the screen; the controls first from their row, as queue rows reuse img_play. */
    private View view(int id) {
        // findViewById returns the first match in the tree, which could be an img_play inside a
        // queue row. Searching layout_controller first avoids that, and the fallback covers ids
        // outside that row.
        View control = now.findViewById(R.id.layout_controller).findViewById(id);
        return control != null ? control : now.findViewById(id);
    }

    private int icon(int id) {
        // Reads which drawable resource the ImageView was set from, so icon state is compared by
        // resource id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Touches the bar at the given fraction of its track, as a finger would. */
    static void drag(SeekBar bar, float fraction) {
        // x is the padding on the left plus the fraction of the width between the paddings. With
        // width 500 and paddings of 20, 0.5 gives 20 + 0.5 × 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, at half the bar's height, make the SeekBar jump
        // there.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private void tap(int id) {
        view(id).performClick();
        // 400 ms lets the click's effect, such as a song change, finish before state is read.
        host.run(400);
    }

    @Before
    public void openAnchorSong() throws Exception {
        // Each test is a fresh process: no service from an earlier test.
        host = new Host(true);
        // Index 1 of the sorted Songs tab is Anchor Song.
        now = openNowPlaying(host, 1);
    }

    @Test
    public void showsThePlayingSongAndItsControlsAct() throws Exception {
        assertTrue(now instanceof MusicDetailActivity);
        assertTrue(Host.visibleTexts(now).containsAll(List.of("Anchor Song", "The Tidewater Band")));
        Drawable art = ((ImageView) now.findViewById(R.id.img_icon)).getDrawable();
        // The art is a TransitionDrawable whose second layer holds the loaded album bitmap.
        assertTrue(((TransitionDrawable) art).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);
        MediaPlayer player = MusicService.getInstance().getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.row_pause, icon(R.id.img_play));

        tap(R.id.img_play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.row_play, icon(R.id.img_play));
        tap(R.id.img_play);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.row_pause, icon(R.id.img_play));

        // Next from Anchor Song is Dust on the Dashboard, and previous comes back.
        tap(R.id.img_play_next);
        assertEquals("Dust on the Dashboard", text(now, R.id.txt_song_name));
        tap(R.id.img_play_prev);
        assertEquals("Anchor Song", text(now, R.id.txt_song_name));

        SeekBar bar = now.findViewById(R.id.seekbar);
        drag(bar, 0.5f);
        host.run(0);
        int position = player.getCurrentPosition();
        // After the seek, the bar's progress must match the player to within 100 ms.
        assertEquals(bar.getProgress(), position, 100);
        // Half of the 245000 ms track is 122500 ms, so a position above one minute shows the seek
        // took effect.
        assertTrue(position > 60000);
        // Gives mm:ss of the position; for example, 122500 ms gives "02:02".
        String start = String.format("%02d:%02d", position / 60000, position / 1000 % 60);
        // The seek bar's task ticks once a second.
        for (int i = 0; i < 60 && !start.equals(text(now, R.id.seek_start)); i++) {
            Thread.sleep(50);
            host.run(0);
        }
        assertEquals(start, text(now, R.id.seek_start));
        assertEquals("04:05", text(now, R.id.seek_end)); // 245000 ms
    }

    @Test
    public void shuffleTogglesAndRepeatCyclesOffAllOneOff() {
        assertEquals(R.drawable.shuffle_off, icon(R.id.img_shuffle));
        tap(R.id.img_shuffle);
        assertEquals(R.drawable.shuffle, icon(R.id.img_shuffle));
        tap(R.id.img_shuffle);
        assertEquals(R.drawable.shuffle_off, icon(R.id.img_shuffle));

        // Starting from off, three taps must go to on, then single, then back to off.
        int[] cycle = {R.drawable.repeat_on, R.drawable.repeat_single, R.drawable.repeat_off};
        assertEquals(R.drawable.repeat_off, icon(R.id.img_repeat));
        for (int expected : cycle) {
            tap(R.id.img_repeat);
            assertEquals(expected, icon(R.id.img_repeat));
        }
    }

    @Test
    public void volumeButtonShowsTheBarThatSetsTheMusicVolume() {
        AudioManager audio = (AudioManager) now.getSystemService(Context.AUDIO_SERVICE);
        View bar = now.findViewById(R.id.layout_volume);
        // The volume bar starts hidden and appears after the volume button is pressed.
        assertEquals(View.GONE, bar.getVisibility());
        tap(R.id.img_volume);
        assertEquals(View.VISIBLE, bar.getVisibility());

        drag(now.findViewById(R.id.seekbar_volume), 1f);
        // Dragging to the end sets STREAM_MUSIC to its maximum and shows the plain volume icon.
        // Dragging to 0 below sets the volume to 0 and shows volume_off.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume, icon(R.id.img_volume));
        drag(now.findViewById(R.id.seekbar_volume), 0f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_off, icon(R.id.img_volume));
        // After 5000 ms with no touch, the bar hides again.
        host.run(5000);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void queueOpensOverTheSongTapPlaysAndBackClosesQueueThenScreen() {
        tap(R.id.img_queue);
        View queue = now.findViewById(R.id.frame_list);
        assertEquals(View.VISIBLE, queue.getVisibility());
        // The queue panel replaces the detail layout while it is open.
        assertEquals(View.GONE, now.findViewById(R.id.layout_detail).getVisibility());
        RecyclerView list = now.findViewById(R.id.list_current_queue);
        // All 8 songs are in the queue. Row 5 is Interlude, which is scrolled into view so its
        // view holder exists before the click.
        assertEquals(8, list.getAdapter().getItemCount());
        list.scrollToPosition(5);
        host.run(0);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        host.run(400);
        assertEquals("Interlude", MusicService.getInstance().getCurrentSong().getTitle());
        assertTrue(MusicService.getInstance().getMediaPlayer().isPlaying());

        // The first back closes only the queue, leaving it INVISIBLE and the screen open. The
        // second back finishes the screen.
        now.onBackPressed();
        host.run(400);
        assertEquals(View.INVISIBLE, queue.getVisibility());
        assertFalse(now.isFinishing());
        // A song without artist or art: "Unknown" and the placeholder.
        assertTrue(Host.visibleTexts(now).containsAll(List.of("Interlude", "Unknown")));
        assertEquals(R.drawable.large_no_image, icon(R.id.img_icon));
        now.onBackPressed();
        assertTrue(now.isFinishing());
    }

    @Test
    public void aScreenClosedByTheSystemStopsItsSeekBarTask() throws Exception {
        ActivityController<MusicDetailActivity> other =
                Robolectric.buildActivity(MusicDetailActivity.class, new Intent()).setup();
        host.run(0);
        other.pause().stop().destroy();
        // Captured before the 5000 ms of playback below, so a task still running for the closed
        // screen would change this text.
        String shown = text(other.get(), R.id.seek_start);
        host.run(5000);
        // The seek bar's task ticks once a second: the open screen's shows the time, then the
        // closed one's would have had a second more to tick.
        for (int i = 0; i < 60 && !text(now, R.id.seek_start).endsWith("05"); i++) {
            Thread.sleep(50);
            host.run(0);
        }
        // 1.1 s of real time gives the closed screen's task room for at least one more tick.
        Thread.sleep(1100);
        host.run(0);
        // The open screen's text has reached 00:05, while the closed one still shows what it had
        // when destroyed.
        assertEquals("00:05", text(now, R.id.seek_start));
        assertEquals(shown, text(other.get(), R.id.seek_start));
    }

    @Test
    public void equalizerShowsItsToastOrOpensTheSystemPanel() {
        tap(R.id.img_equalizer);
        // With no activity for the equalizer action, the button only shows a toast.
        assertEquals("No equalizer found on this device.", ShadowToast.getTextOfLatestToast());

        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "com.android.musicfx";
        panel.activityInfo.name = "com.android.musicfx.Panel";
        Intent action = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Registers a panel for the action so the next tap can resolve it.
        shadowOf(now.getPackageManager()).addResolveInfoForIntent(action, panel);
        tap(R.id.img_equalizer);
        // The panel is started for a result and must carry the MediaPlayer's audio session id in
        // EXTRA_AUDIO_SESSION; -1 would mean the extra is missing.
        Intent started = shadowOf(now).getNextStartedActivityForResult().intent;
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.getAction());
        assertEquals(MusicService.getInstance().getMediaPlayer().getAudioSessionId(),
                started.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));
    }
}
