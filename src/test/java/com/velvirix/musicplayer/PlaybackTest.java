/*
 * Checks playback started from Home's Songs tab and the controls outside Now Playing. These are
 * the mini player, the service's notification and its broadcast actions, media-button intents,
 * audio focus changes, and the lock screen opened on screen-on. Each test opens Home on a fresh
 * Host and reads the MusicService singleton. tap finds a row by its title, and the assertions read
 * the MediaPlayer, PlaylistDatabase, notification views and the activities started. tap is also
 * used by the queue tests.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.LockScreenActivity;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

/** Playing from the Songs tab, the mini player, the notification, media keys, focus, lock screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The application id. Broadcasts are addressed to it so that only this app's receivers get
     * them.
     */
    static final String PKG = "com.marjitcreations.mmusicplayer";
    final Application app = RuntimeEnvironment.getApplication();
    Host host;
    Activity home;
    MusicService service;

    @Before
    public void start() throws Exception {
        host = new Host(true);
        home = Library.home(host);
        service = MusicService.getInstance();
    }

    /** Taps the row of the Songs tab with this title and waits out the ripple delay. */
    static void tap(Host host, Activity home, String title) {
        // Scrolls one position at a time, because only rows on screen have view holders. A title
        // that no row shows ends the test with an AssertionError naming it.
        RecyclerView list = home.findViewById(R.id.list_songs);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.run(0);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.txt_song_name)).getText().toString())) {
                row.findViewById(R.id.layout_main).performClick();
                host.run(200);
                return;
            }
        }
        throw new AssertionError(title);
    }

    static int drawable(ImageView view) {
        // Returns the resource id the drawable was created from, used to tell icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    String playing() {
        assertTrue(service.getMediaPlayer().isPlaying());
        return service.getCurrentSong().getTitle();
    }

    void broadcast(String action) {
        // run(0) lets the app handle the broadcast before state is read.
        app.sendBroadcast(new Intent(action).setPackage(PKG));
        host.run(0);
    }

    void key(int code) {
        // Only a key-down event is sent, and the tests expect that alone to act.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(PKG)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        host.run(0);
    }

    @Test
    public void tappingASongPlaysItsFileWithThatListAsQueue() {
        tap(host, home, "Interlude");

        assertEquals("Interlude", playing());
        // The player's source Uri is the song's file in the Quiet Rooms album folder.
        assertTrue(shadowOf(service.getMediaPlayer()).getSourceUri().getPath().endsWith("Quiet Rooms/02 Interlude.mp3"));
        List<String> queue = new ArrayList<>();
        for (Song song : service.getQueue()) queue.add(song.getTitle());
        // The whole tapped list becomes the queue in the tab's sorted order, with "7 Bridges"
        // first and lower-case "saltwater" last.
        assertEquals(List.of("7 Bridges", "Anchor Song", "Dust on the Dashboard", "Everglow", "Highway Psalm",
                "Interlude", "Morning Static", "saltwater"), queue);
        View bar = home.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Interlude", ((TextView) bar.findViewById(R.id.txt_song_name)).getText().toString());
        // Interlude has no artist, so "Unknown" is shown.
        assertEquals("Unknown", ((TextView) bar.findViewById(R.id.txt_artist)).getText().toString());
        assertEquals(R.drawable.row_pause, drawable(bar.findViewById(R.id.img_play)));

        host.run(5000);
        SeekBar seek = bar.findViewById(R.id.seekbar);
        int position = service.getMediaPlayer().getCurrentPosition();
        // The bar's own loop ticks once a second: wait at most one tick for it.
        for (int i = 0; i < 60 && seek.getProgress() < position; i++) {
            host.run(0);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(position >= 5000);
        assertTrue(seek.getProgress() >= position);
        assertTrue(seek.getProgress() <= service.getMediaPlayer().getCurrentPosition());
        // The bar's maximum is Interlude's length, 12000 ms.
        assertEquals(12000, seek.getMax());
    }

    @Test
    public void miniPlayerButtonsActOnTheServiceAndATapOpensNowPlaying() {
        tap(host, home, "Anchor Song");
        View bar = home.findViewById(R.id.layout_bottom);

        // Pause and play take effect on the click itself with no run, while next and previous
        // below need run(0).
        bar.findViewById(R.id.img_play).performClick();
        assertFalse(service.getMediaPlayer().isPlaying());
        // The assertions expect getTrackNumber to read 2 while paused.
        assertEquals(2, service.getCurrentSong().getTrackNumber());
        assertEquals(R.drawable.row_play, drawable(bar.findViewById(R.id.img_play)));
        bar.findViewById(R.id.img_play).performClick();
        assertEquals("Anchor Song", playing());

        bar.findViewById(R.id.img_play_next).performClick();
        host.run(0);
        assertEquals("Dust on the Dashboard", playing());
        assertEquals("Dust on the Dashboard", ((TextView) bar.findViewById(R.id.txt_song_name)).getText().toString());
        bar.findViewById(R.id.img_play_prev).performClick();
        host.run(0);
        assertEquals("Anchor Song", playing());

        // A click on the bar itself opens MusicDetailActivity.
        bar.performClick();
        assertEquals(MusicDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSongThatStartsIsRecordedForRecentlyAndMostPlayed() {
        PlaylistDatabase db = new PlaylistDatabase(app);
        tap(host, home, "saltwater");
        // Each pass taps "7 Bridges" again, and it must head Recently Played (type 2) each time.
        // Most Played (type 3) must stay empty through the first four plays.
        for (int plays = 1; plays <= 5; plays++) {
            assertEquals(0, db.getPlaylistSongs(0, 3).size());
            tap(host, home, "7 Bridges");
            assertEquals("7 Bridges", db.getPlaylistSongs(0, 2).get(0).getTitle());
        }
        // Recently Played holds 2 songs, saltwater and 7 Bridges, with no duplicates for repeated
        // plays.
        assertEquals(2, db.getPlaylistSongs(0, 2).size());
        List<Song> most = db.getPlaylistSongs(0, 3);
        // After the fifth play 7 Bridges is in Most Played, while saltwater, played once, is not.
        assertEquals(1, most.size());
        assertEquals("7 Bridges", most.get(0).getTitle());
    }

    @Test
    public void aFileThatIsGoneStopsAndNowPlayingSaysSo() {
        tap(host, home, "Anchor Song");
        home.findViewById(R.id.layout_bottom).performClick();
        Activity nowPlaying = host.follow(home);
        // Deletes the file at the path getAlbum returns for queue entry 2, the song after Anchor
        // Song.
        assertTrue(new File(service.getQueue().get(2).getAlbum()).delete());
        // As Android's MediaPlayer: prepareAsync without a data source fails.
        shadowOf(service.getMediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Next moves to the deleted song, which cannot be prepared.
        nowPlaying.findViewById(R.id.img_play_next).performClick();
        host.run(0);

        assertEquals("Dust on the Dashboard", service.getCurrentSong().getTitle());
        assertFalse(service.getMediaPlayer().isPlaying());
        // The player stays stopped with getTrackNumber reading 3, and the toast shows
        // msg_error_no_song.
        assertEquals(3, service.getCurrentSong().getTrackNumber());
        assertEquals(app.getString(R.string.msg_error_no_song), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsWork() throws Exception {
        tap(host, home, "Highway Psalm");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses notification id 123. Applying its RemoteViews into a throwaway FrameLayout gives
        // real views to read.
        View small = shadowOf(manager).getNotification(123).contentView.apply(app, new FrameLayout(app));
        assertEquals("Highway Psalm", ((TextView) small.findViewById(R.id.txt_song_name)).getText().toString());
        assertEquals("Lena Hart", ((TextView) small.findViewById(R.id.txt_artist)).getText().toString());
        // The album's art file, not the placeholder.
        assertNotEquals(R.drawable.notification_no_image, drawable(small.findViewById(R.id.img_pic)));
        assertEquals(R.drawable.row_pause, drawable(small.findViewById(R.id.img_play)));

        // Each action is sent only to this package. Play/pause toggles, so the second send resumes
        // playback.
        broadcast("com.laadictiva.app.ACTION_PLAY_PAUSE");
        assertFalse(service.getMediaPlayer().isPlaying());
        broadcast("com.laadictiva.app.ACTION_PLAY_PAUSE");
        broadcast("com.laadictiva.app.ACTION_NEXT");
        assertEquals("Interlude", playing());
        Notification notification = shadowOf(manager).getNotification(123);
        small = notification.contentView.apply(app, new FrameLayout(app));
        View big = notification.bigContentView.apply(app, new FrameLayout(app));
        // Interlude has no artist and no art, so both layouts show their placeholders.
        assertEquals("Unknown", ((TextView) big.findViewById(R.id.txt_artist)).getText().toString());
        assertEquals(R.drawable.notification_no_image, drawable(small.findViewById(R.id.img_pic)));
        assertEquals(R.drawable.row_no_image, drawable(big.findViewById(R.id.img_pic)));
        broadcast("com.laadictiva.app.ACTION_PREV");
        assertEquals("Highway Psalm", playing());
        // The notification's content intent opens Now Playing.
        shadowOf(manager).getNotification(123).contentIntent.send();
        host.run(0);
        assertEquals(MusicDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Cancel stops the player, empties the queue, sets the current id to 0, leaves the
        // foreground, removes notification 123 and hides the mini player.
        broadcast("com.laadictiva.app.ACTION_CANCEL");
        assertFalse(service.getMediaPlayer().isPlaying());
        assertTrue(service.getQueue().isEmpty());
        assertEquals(0, service.getCurrentSong().getId());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(manager).getNotification(123));
        assertEquals(View.GONE, home.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void mediaButtonsControlPlayback() {
        tap(host, home, "Anchor Song");
        // HEADSETHOOK and PLAY_PAUSE toggle playback, while PAUSE and PLAY set the state directly.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(service.getMediaPlayer().isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("Anchor Song", playing());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(2, service.getCurrentSong().getTrackNumber());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(1, service.getCurrentSong().getTrackNumber());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Dust on the Dashboard", playing());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Anchor Song", playing());
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() {
        tap(host, home, "Anchor Song");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss pauses with getTrackNumber reading 2, and a gain resumes with it back
        // at 1.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals(2, service.getCurrentSong().getTrackNumber());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Anchor Song", playing());
        assertEquals(1, service.getCurrentSong().getTrackNumber());
    }

    @Test
    public void screenOnWhilePlayingOpensTheLockScreenAndItsControlClosesIt() {
        tap(host, home, "Highway Psalm");
        // Playback is paused before screen-on, so no lock screen starts.
        home.findViewById(R.id.layout_bottom).findViewById(R.id.img_play).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With playback running again, screen-on starts LockScreenActivity.
        home.findViewById(R.id.layout_bottom).findViewById(R.id.img_play).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // The intent the app sent is launched to get the lock screen itself.
        Activity lock = host.launch(LockScreenActivity.class, started);
        assertTrue(Host.visibleTexts(lock).containsAll(List.of("Highway Psalm", "Lena Hart")));
        lock.findViewById(R.id.img_play_next).performClick();
        // 200 ms lets the next song start, and the lock screen then shows "Interlude".
        host.run(200);
        assertTrue(Host.visibleTexts(lock).contains("Interlude"));
        // The close button finishes the lock screen.
        lock.findViewById(R.id.btn_close_lock).performClick();
        assertTrue(lock.isFinishing());
    }
}
