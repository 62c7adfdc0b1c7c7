/*
 * Runs music playback in a background service that holds one MediaPlayer, a play queue and a
 * shuffled copy of it, and mirrors playback state into an ongoing notification. Callers reach the
 * running service through getInstance, hand it queues and a current song, then call play.
 * Preparation finishes asynchronously; the prepared callback then starts audio, takes audio focus
 * and records the play. Notification buttons, hardware media keys and song completion all route
 * track changes through skipTrack. Every state change passes through updatePlaybackState, which
 * stores the state on the current song, tells the listener, rebuilds the notification and
 * refreshes the home screen.
 */
package com.velvirix.musicplayer.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.activity.LockScreenActivity;
import com.velvirix.musicplayer.activity.MusicDetailActivity;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.d.PositionCallback;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.f.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Background player class with notification wrapper
 **/

public class MusicService extends Service {
    /**
     * Static so RemoteControlReceiver, which holds no service reference, can check it before
     * calling getInstance. It is set only in startForegroundIfNeeded and cleared by the cancel
     * action and onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Assigned in onCreate, so getInstance returns null until the service has been created.
     */
    private static MusicService instance = null;
    /**
     * startForeground, notify and cancel all use this id, so each rebuilt notification replaces
     * the foreground one in place rather than adding another.
     */
    private int notificationId = 123;
    private MediaPlayer mediaPlayer = null;
    private ActionReceiver actionReceiver;
    /**
     * skipTrack recomputes this from the current song's id before moving, so a value set from
     * outside only lasts until the next skip.
     */
    private int queueIndex = 0;
    private int shuffledIndex = 0;
    /**
     * lastPosition, position and sourceType are only stored and handed back by this class; nothing
     * here reads them.
     */
    private int lastPosition;
    private int sourceType = 0;
    private long position;
    /**
     * setQueue and setShuffledQueue refill these lists instead of replacing them, so getQueue and
     * getShuffledQueue return the same list objects for the service's whole life.
     */
    private ArrayList<Song> queue = new ArrayList<>();
    private ArrayList<Song> shuffledQueue = new ArrayList<>();

    /**
     * Its track number carries the playback state described at notifyPlaybackState. An id of 0
     * marks the placeholder made by initPlayer and by the cancel action, and skipTrack does
     * nothing for it.
     */
    private Song currentSong;

    private PositionCallback listener;
    private PlaylistDatabase playHistory;

    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private Context context;
    private AppPreferences playbackSettings;

    /**
     * Both kinds of gain resume and both kinds of loss pause, through the variants that also
     * refresh state and notification; any other focus change falls through the switch untouched.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            resumeWithFocus();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            resumeWithFocus();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            pauseForFocusLoss();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            pauseForFocusLoss();
                            break;
                    }
                }
            };

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * Builds the small or the expanded layout from currentSong, which must not be null.
     * buildNotification calls this twice, once per layout, so the receiver is re-registered twice
     * per notification.
     */
    private RemoteViews buildNotificationViews(boolean bigView) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.laadictiva.app.ACTION_PLAY_PAUSE");
        filter.addAction("com.laadictiva.app.ACTION_CANCEL");
        filter.addAction("com.laadictiva.app.ACTION_OPEN_APP");
        filter.addAction("com.laadictiva.app.ACTION_NEXT");
        filter.addAction("com.laadictiva.app.ACTION_PREV");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registration happens whenever views are built, before any button can fire; the earlier
        // registration is dropped first, or each broadcast would arrive once per build. From Android
        // 13 the flag keeps the receiver closed to other apps; the button intents name this
        // package, so they still arrive.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }

        // The small layout is always made first and is simply replaced when bigView is true.
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_layout);

        if (bigView) {
            remoteViews = new RemoteViews(getPackageName(),
                    R.layout.notification_big_layout);
        }

        //Title and Artist
        remoteViews.setTextViewText(R.id.txt_song_name, currentSong.getTitle());

        // The resource string is the fallback whenever the song's artist is null or empty.
        String artist = context.getResources().getString(R.string.artist_unknown);

        if (currentSong.getArtist() != null && !currentSong.getArtist().equals("")) {
            artist = currentSong.getArtist();
        }

        remoteViews.setTextViewText(R.id.txt_artist, artist);

        // The literal text "null" counts as a missing path too, so the placeholder drawable is
        // used; which placeholder depends on the layout.
        if (currentSong.getPath() != null
                && !currentSong.getPath().equalsIgnoreCase("null")
                && !currentSong.getPath().equalsIgnoreCase("")) {
            remoteViews.setImageViewUri(R.id.img_pic, Uri.parse(currentSong.getPath()));
        } else {
            if (bigView) {
                remoteViews.setImageViewResource(R.id.img_pic, R.drawable.row_no_image);
            } else {
                remoteViews.setImageViewResource(R.id.img_pic, R.drawable.notification_no_image);
            }
        }

        //Play or Pause
        if (currentSong.getTrackNumber() == 1) {
            remoteViews.setImageViewResource(R.id.img_play, R.drawable.row_pause);
        } else {
            remoteViews.setImageViewResource(R.id.img_play, R.drawable.row_play);
        }

        //Button onClick handlers
        Intent playpauseIntent = new Intent("com.laadictiva.app.ACTION_PLAY_PAUSE");
        playpauseIntent.setPackage(getPackageName());
        // All buttons share request code 100, but their intents carry different actions, so the
        // system keeps them as separate PendingIntents instead of one replacing another.
        PendingIntent playpausePendingIntent =
                PendingIntent.getBroadcast(context, 100, playpauseIntent, 0);

        remoteViews.setOnClickPendingIntent(R.id.img_play, playpausePendingIntent);

        Intent cancelIntent = new Intent("com.laadictiva.app.ACTION_CANCEL");
        cancelIntent.setPackage(getPackageName());
        PendingIntent cancelPendingIntent =
                PendingIntent.getBroadcast(context, 100, cancelIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.img_cross, cancelPendingIntent);

        Intent prevIntent = new Intent("com.laadictiva.app.ACTION_PREV");
        prevIntent.setPackage(getPackageName());
        PendingIntent prevPendingIntent =
                PendingIntent.getBroadcast(context, 100, prevIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.img_play_prev, prevPendingIntent);

        Intent nextIntent = new Intent("com.laadictiva.app.ACTION_NEXT");
        nextIntent.setPackage(getPackageName());
        PendingIntent nextPendingIntent =
                PendingIntent.getBroadcast(context, 100, nextIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.img_play_next, nextPendingIntent);


        return remoteViews;

    }

    // Playback state kept on the current song: 1 playing, 2 paused, 3 stopped
    private void notifyPlaybackState(int state, int status) {
        updatePlaybackState(state, status, true);
    }

    /**
     * Only the cancel action passes false, so the notification is not re-posted just before it is
     * removed. Each of the three steps has its own try, so a failure in one, for example the home
     * screen refresh, does not stop the others.
     */
    private void updatePlaybackState(int state, int status, boolean notifyNotification) {

        // The state is written onto the current song object itself, so getCurrentSong must not be
        // null here.
        this.getCurrentSong().setTrackNumber(state);

        try {
            if (listener != null) {
                listener.onPlaybackChanged(status);
            }
        } catch (Exception e) { }

        if (notifyNotification) {
            try {
                Notification notification = buildNotification();

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        // Creating a channel whose id already exists does not add a second
                        // channel, so repeating this on every update is allowed. The id must match
                        // the one given to the builder in buildNotification.
                        NotificationChannel channel = new NotificationChannel("music_notification", "Music Player notification", importance);
                        channel.setShowBadge(false);
                        channel.setSound(null, null);
                        notificationManager.createNotificationChannel(channel);
                    }
                } catch (Exception ignored) { }

                notificationManager.notify(notificationId, notification);
            } catch (Exception e) { }
        }

        try {
            HomeActivity.refreshAll();
        } catch (Exception e) { }

    }

    /**
     * NEW_TASK is needed because the context comes from a broadcast receiver, not an activity;
     * SINGLE_TOP keeps a second copy off the stack if the lock screen is already on top.
     */
    private void launchLockScreen(Context context) {
        Intent intentLockScreen = new Intent(context, LockScreenActivity.class);
        intentLockScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentLockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentLockScreen);
    }

    /**
     * Runs only while no player exists, that is at onCreate and after releasePlayer. Each run also
     * resets currentSong to the placeholder and makes a new ActionReceiver, which
     * buildNotificationViews registers later.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            currentSong = new Song(0, "", "",
                    "", "", 0,
                    3);

            mediaPlayer = new MediaPlayer();
            // The stream type must be set before the player is prepared, so it is set once here on
            // the fresh player.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            actionReceiver = new ActionReceiver();
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }

    /**
     * The content intent is a broadcast, not an activity start; the OPEN_APP branch of
     * ActionReceiver turns it into a MusicDetailActivity launch.
     */
    private Notification buildNotification() {
        Intent openAppIntent = new Intent("com.laadictiva.app.ACTION_OPEN_APP");
        openAppIntent.setPackage(getPackageName());
        PendingIntent openAppPendingIntent =
                PendingIntent.getBroadcast(context, 100, openAppIntent, 0);

        // Ongoing and not auto-cancel, so a tap or swipe cannot remove the notification; only the
        // cancel button removes it.
        Notification notification = new NotificationCompat.Builder(context, "music_notification")
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification_icon)
                .setCustomContentView(buildNotificationViews(false))
                .setCustomBigContentView(buildNotificationViews(true))
                .setContentIntent(openAppPendingIntent)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification.priority = 5;
        } else {
            notification.priority = Notification.PRIORITY_MAX;
        }

        return notification;
    }

    public void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public PositionCallback getListener() {
        return listener;
    }

    public void setListener(PositionCallback listener, int type) {
        this.listener = listener;
        sourceType = type;
    }

    public void setCurrentSong(Song currentSong) {
        this.currentSong = currentSong;
    }

    public void play(String path, long id) {
        // initPlayer rebuilds the player if it was released, and startForegroundIfNeeded posts the
        // notification only on the first play of a run, reading currentSong, so callers set the
        // song first.
        initPlayer();
        startForegroundIfNeeded();

        if (mediaPlayer != null) {
            // Returns the player to its idle state, so setDataSource below is accepted even while
            // the previous track is still loaded or playing.
            stopAndReset();

            // Each play call replaces all three listeners, so they always belong to the latest
            // track.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    acquireAudioFocus();

                    MusicService.this.notifyPlaybackState(1, 0);
                    try {
                        playHistory.recordSongPlay(MusicService.this.getCurrentSong());
                    } catch (Exception dbg) {
                    }
                }
            });

            // Returning true marks the error as handled, so MediaPlayer does not follow it with
            // onCompletion, which would otherwise skip to the next track.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return true;
                }
            });

            // Completion passes forward and finishedPlaying as true, so the repeat preferences
            // apply; manual skips pass finishedPlaying as false.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MusicService.this.skipTrack(true, true);
                }
            });


            try {
                boolean fileExists = false;

                if (!path.equals("")) {
                    fileExists = new File(path.replace("file://", "")).exists();
                }

                if (fileExists) {
                    mediaPlayer.setDataSource(context, Uri.parse(path));
                    // Returns at once; audio starts only in onPrepared above.
                    mediaPlayer.prepareAsync();
                } else {
                    // Nothing starts and onPrepared never runs. The listener is given 2 here
                    // rather than 0.
                    notifyPlaybackState(3, 2);
                }
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                // A file that exists but cannot be opened: stopped, and the listener is given 1.
                notifyPlaybackState(3, 1);
            }
        }
    }

    public void setQueue(ArrayList<Song> queue) {
        // Copies the caller's songs in, so later changes to the caller's own list do not reach the
        // service.
        this.queue.clear();
        this.queue.addAll(queue);
    }

    // Repeat preference: 3 repeats the current song, 2 repeats the whole queue
    public void skipTrack(boolean forward, boolean finishedPlaying) {
        // The placeholder song, with id 0, turns the whole method into a no-op.
        if (getCurrentSong() != null && getCurrentSong().getId() != 0) {
            if (playbackSettings.getRepeat() == 3
                    && finishedPlaying) {
                // On a finished player, start plays again from the beginning, so this repeats the
                // current song.
                resume();
                notifyPlaybackState(1, 0);
            } else if (finishedPlaying
                    && getQueue().size() <= 1
                    && playbackSettings.getRepeat() == 2) {
                // With repeat 2 and at most one song in the plain queue, the same song is replayed
                // instead of looked up.
                resume();
                notifyPlaybackState(1, 0);
            } else if (playbackSettings.isShuffle()) {
                // The shuffle branch mirrors the plain one below, but walks shuffledQueue with
                // shuffledIndex.
                shuffledIndex = 0;

                // The last matching id wins; if no entry matches, the index stays at 0 from the
                // line above.
                for (int i = 0; i < getShuffledQueue().size(); i++) {
                    if (getCurrentSong().getId() == getShuffledQueue().get(i).getId()) {
                        setShuffledIndex(i);
                    }
                }

                if (getShuffledQueue().size() <= 1
                        && (playbackSettings.getRepeat() == 3
                        || playbackSettings.getRepeat() == 2)
                        && finishedPlaying) {
                    resume();
                    notifyPlaybackState(1, 0);
                } else {
                    boolean skipped = true;

                    // Example: shuffled ids [5, 8, 2] with current 2 gives index 2. A manual next,
                    // or repeat 2, wraps to 0 and plays 5; natural completion without repeat 2
                    // sets skipped to false.
                    if (forward) {
                        if (getShuffledIndex() < getShuffledQueue().size() - 1) {
                            setShuffledIndex(getShuffledIndex() + 1);
                        } else if (!finishedPlaying
                                || playbackSettings.getRepeat() == 2) {
                            setShuffledIndex(0);
                        } else {
                            skipped = false;
                        }
                    } else if (getShuffledIndex() > 0) {
                        setShuffledIndex(getShuffledIndex() - 1);
                    } else if (!finishedPlaying
                            || playbackSettings.getRepeat() == 2) {
                        setShuffledIndex(getShuffledQueue().size() - 1);
                    } else {
                        skipped = false;
                    }

                    if (skipped) {
                        Song nextTrack = getShuffledQueue().get(getShuffledIndex());

                        // A fresh Song copy becomes current, so the state later written onto it
                        // leaves the queue entry unchanged. It must be set before play, whose
                        // notification and prepared callback read currentSong.
                        setCurrentSong(new Song(nextTrack.getId(),
                                nextTrack.getTitle(),
                                nextTrack.getArtist(),
                                nextTrack.getAlbum(),
                                nextTrack.getPath(),
                                0,
                                3));

                        // The value from getAlbum is what play checks on disk and opens.
                        play(nextTrack.getAlbum(), nextTrack.getId());
                    } else {
                        // The end of the list was reached without repeat, so the state becomes
                        // stopped and nothing new is loaded.
                        notifyPlaybackState(3, 0);
                    }
                }
            } else {
                // Example: queue ids [7, 9, 4] with current 9 gives index 1; next moves to 2 and
                // plays 4, and previous moves to 0 and plays 7.
                queueIndex = 0;

                for (int i = 0; i < getQueue().size(); i++) {
                    if (getCurrentSong().getId() == getQueue().get(i).getId()) {
                        setQueueIndex(i);
                    }
                }

                // A single-song queue with either repeat mode replays the song after it finishes
                // instead of stepping.
                if (getQueue().size() <= 1
                        && (playbackSettings.getRepeat() == 3
                        || playbackSettings.getRepeat() == 2)
                        && finishedPlaying) {
                    resume();
                    notifyPlaybackState(1, 0);
                } else {
                    boolean skipped = true;

                    // Same stepping and wrap rules as the shuffle branch, applied to the plain
                    // queue.
                    if (forward) {
                        if (getQueueIndex() < getQueue().size() - 1) {
                            setQueueIndex(getQueueIndex() + 1);
                        } else if (!finishedPlaying
                                || playbackSettings.getRepeat() == 2) {
                            setQueueIndex(0);
                        } else {
                            skipped = false;
                        }
                    } else if (getQueueIndex() > 0) {
                        setQueueIndex(getQueueIndex() - 1);
                    } else if (!finishedPlaying
                            || playbackSettings.getRepeat() == 2) {
                        setQueueIndex(getQueue().size() - 1);
                    } else {
                        skipped = false;
                    }

                    if (skipped) {
                        Song nextTrack = getQueue().get(getQueueIndex());

                        setCurrentSong(new Song(nextTrack.getId(),
                                nextTrack.getTitle(),
                                nextTrack.getArtist(),
                                nextTrack.getAlbum(),
                                nextTrack.getPath(),
                                0,
                                3));

                        play(nextTrack.getAlbum(), nextTrack.getId());
                    } else {
                        // Stops at the end of the queue when it finished on its own and repeat is
                        // not 2.
                        notifyPlaybackState(3, 0);
                    }
                }
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setShuffledIndex(int shuffledIndex) {
        this.shuffledIndex = shuffledIndex;
    }

    public void setShuffledQueue(ArrayList<Song> shuffledQueue) {
        this.shuffledQueue.clear();
        this.shuffledQueue.addAll(shuffledQueue);
    }

    public ArrayList<Song> getQueue() {
        return queue;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public ArrayList<Song> getShuffledQueue() {
        return shuffledQueue;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public int getShuffledIndex() {
        return shuffledIndex;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public long getPosition() {
        return position;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * An inner class, so it reaches the service's fields directly. It is registered only at run
     * time by buildNotificationViews, which is also the only way it can get screen on and off
     * broadcasts, since receivers declared in the manifest do not receive those.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String actionName = intent.getAction();
            if (actionName.equalsIgnoreCase("com.laadictiva.app.ACTION_PLAY_PAUSE")) {

                togglePlayPause();

            } else if (actionName.equalsIgnoreCase("com.laadictiva.app.ACTION_CANCEL")) {

                // Cancel swaps in the placeholder and empties both queues first, so later skips do
                // nothing until new queues and a new song are set.
                currentSong = new Song(0, "", "",
                        "", "", 0,
                        3);

                queue.clear();
                shuffledQueue.clear();

                // False so no notification is re-posted just before the cancel below; the stopped
                // state lands on the new placeholder.
                MusicService.this.updatePlaybackState(3, 0, false);
                try {
                    stopForeground(true);
                    // Cleared so the next play calls startForeground again.
                    isRunning = false;
                } catch (Exception e) {
                }

                try {
                    abandonAudioFocus();
                } catch (Exception e) {
                }

                try {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                } catch (Exception e) {
                }

                pause();

                //Unregister
                try {
                    // After this, screen-on events and button taps are ignored until the next
                    // notification build registers the receiver again.
                    unregisterReceiver(actionReceiver);
                } catch (Exception e) {
                }

            } else if (actionName.equalsIgnoreCase("com.laadictiva.app.ACTION_OPEN_APP")) {
                Intent detailIntent = new Intent(context, MusicDetailActivity.class);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(detailIntent);
            } else if (actionName.equalsIgnoreCase("com.laadictiva.app.ACTION_PREV")) {

                try {
                    skipTrack(false, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (actionName.equalsIgnoreCase("com.laadictiva.app.ACTION_NEXT")) {

                try {
                    skipTrack(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // The lock screen opens only while audio is actually playing.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    launchLockScreen(context);
                }
            }
        }
    }

    /**
     * The flag makes startForeground run once per run, until cancel or onDestroy clears it.
     */
    void startForegroundIfNeeded() {
        if (!isRunning) {
            isRunning = true;
            startForeground(notificationId, buildNotification());
        }
    }

    /**
     * Unlike resumeWithFocus, this does not report a state change; skipTrack follows it with
     * notifyPlaybackState itself.
     */
    public void resume() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                acquireAudioFocus();
            }
        }
    }

    /**
     * Abandons focus as well, so no later focus gain will resume playback; pauseForFocusLoss keeps
     * focus instead.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                abandonAudioFocus();
            }
        }
    }

    /**
     * Any not-playing case, including a paused player or one with nothing loaded, goes through
     * resume and is reported as playing.
     */
    public void togglePlayPause() {
        int playbackState;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pause();
            playbackState = 2;
        } else {
            resume();
            playbackState = 1;
        }

        notifyPlaybackState(playbackState, 0);
    }

    /**
     * Stop is skipped when not playing, but reset always runs, moving the player back to idle for
     * the next setDataSource.
     */
    public void stopAndReset() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; other components reach the service through getInstance.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        playbackSettings = new AppPreferences(context);
        playHistory = new PlaylistDatabase(context);
        // Set before initPlayer, so getInstance works as soon as the player exists.
        instance = this;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Points at the static RemoteControlReceiver below; initPlayer and acquireAudioFocus
        // register it for media buttons.
        mediaButtonReceiver = new ComponentName(getApplicationContext(),
                RemoteControlReceiver.class);

        initPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so RemoteControlReceiver stops calling into the service while it shuts
        // down.
        isRunning = false;

        try {
            this.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
        }

        // Releases the player before focus and media buttons are given up.
        releasePlayer();
        abandonAudioFocus();

        try {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system restarts the service after killing it; the start intent is not
        // read here.
        return START_STICKY;
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Set to null so the next play makes initPlayer build a new player.
            mediaPlayer = null;
        }
    }

    /**
     * Unlike resume, also stores the playing state and rebuilds the notification; it is used for
     * focus gain and the media play key.
     */
    public void resumeWithFocus() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlaybackState(1, 0, true);
                acquireAudioFocus();
            }
        }
    }

    /**
     * Keeps the focus listener registered, so a later AUDIOFOCUS_GAIN can resume playback; pause
     * abandons it instead.
     */
    public void pauseForFocusLoss() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlaybackState(2, 0, true);
            }
        }
    }


    void abandonAudioFocus() {
        // Removes the focus listener, so no focus changes arrive until acquireAudioFocus requests
        // focus again.
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Acquire audio focus
     *
     * @return result of audio request
     */
    private boolean acquireAudioFocus() {
        boolean focusAcquired = true;
        int response = audioManager.requestAudioFocus(audioFocusListener,
                /* Association of audio data with a logical use case */
                AudioManager.STREAM_MUSIC,

                /* Hint to the audio system that focus is expected for a possibly long duration */
                AudioManager.AUDIOFOCUS_GAIN
        );

        // Only a granted request re-registers the media button receiver; a denied one just returns
        // false.
        if (response != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusAcquired = false;
        } else {
            try {
                // Unregistering first and then registering makes this receiver the most recently
                // registered one, which is the one the platform sends media buttons to.
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            } catch (Exception e) {
            }

            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        }

        return focusAcquired;
    }

    /**
     * Static, so the system can create it by the ComponentName from onCreate without a service
     * instance. It calls into the service only while isRunning is set.
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && MusicService.isRunning) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // A key press arrives as a down and an up event; acting only on down makes each
                // press count once.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyEvent.getKeyCode()) {
                        MusicService.getInstance().togglePlayPause();
                    } else if (KeyEvent.KEYCODE_HEADSETHOOK == keyEvent.getKeyCode()) {
                        // The headset hook button is handled the same way as play/pause.
                        MusicService.getInstance().togglePlayPause();
                    } else if (KeyEvent.KEYCODE_MEDIA_PLAY == keyEvent.getKeyCode()) {
                        // The play and pause keys use the variants that also update the state and
                        // the notification.
                        MusicService.getInstance().resumeWithFocus();
                    } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyEvent.getKeyCode()) {
                        MusicService.getInstance().pauseForFocusLoss();
                    } else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyEvent.getKeyCode()) {
                        try {
                            MusicService.getInstance().skipTrack(false, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (KeyEvent.KEYCODE_MEDIA_NEXT == keyEvent.getKeyCode()) {
                        try {
                            MusicService.getInstance().skipTrack(true, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

}
