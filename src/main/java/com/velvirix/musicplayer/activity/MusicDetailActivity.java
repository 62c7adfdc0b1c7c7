/*
 * Shows the song held by the shared MusicService instance and lets the user control it from a
 * screen locked to portrait. onCreate loads the fields and sizes every control as a percentage of
 * the display. Once the service exists, it plays any file passed in a VIEW intent, binds the views
 * and fills them through showCurrentSong. After that the screen follows the service through two
 * channels: playbackCallback, whose onPlaybackChanged redraws the song or the play button, and a
 * ProgressTask that moves the progress bar and time labels once a second. Clicks and seek bar
 * moves go straight to the service, the stored preferences or the AudioManager, and closeScreen
 * detaches the callback and task before finishing.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.AlbumSongsAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.d.PositionCallback;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.f.AppPreferences;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Displays the now playing song with playback controls,
 * album art, progress, volume, and the playback queue.
 */
public class MusicDetailActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static reference to the latest screen, assigned in initialize each time an instance is
     * created.
     */
    private static MusicDetailActivity instance;

    /**
     * Always this activity, set in initialize. It is the Context used for queries, toasts, Glide,
     * adapters and started activities.
     */
    private Activity hostActivity;
    private Resources resources;

    /**
     * Stores the shuffle flag and the repeat mode (1, 2 or 3). Clicks change them and
     * updateShuffleIcon and updateRepeatIcon read them.
     */
    private AppPreferences playbackPrefs;
    /**
     * Looked up by song id to decide which favorite icon to show, and updated when the favorite
     * button is tapped.
     */
    private PlaylistDatabase favoriteStore;

    /**
     * Built in bindViews over the service queue. It is refreshed on every playback callback and in
     * onResume, so it tracks changes the service makes to the queue.
     */
    private AlbumSongsAdapter queueAdapter;
    private FastScrollRecyclerView queueList;

    /**
     * Ticker for the progress bar. showCurrentSong stops the previous task before it creates a new
     * one.
     */
    private ProgressTask progressTask;

    private AudioManager audioManager;
    /**
     * Shared between the UI thread and the ProgressTask loop. stopProgressTask sets it to true,
     * and showCurrentSong sets it back to false before starting a new task.
     */
    private boolean progressStopped = false;

    /**
     * Id of the song last drawn by showCurrentSong. The callback compares it with the service's
     * current id to choose between a full redraw and a play button update. The info button also
     * sends it to the detail screen.
     */
    private long currentSongId = 0;
    /**
     * True while the queue list covers the song details. It decides whether back closes the queue
     * or leaves the screen.
     */
    private boolean queueOpen = false;

    private TextView songNameText;
    private TextView artistText;
    private TextView seekStartText;
    private TextView seekEndText;
    private TextView volumeText;

    /**
     * Pixel sizes taken as percentages of screen height in computeDimensions.
     */
    private int verticalTiny, verticalSmall, verticalMedium, verticalLarge;
    /**
     * Pixel sizes taken as percentages of screen width in computeDimensions.
     */
    private int spacingTiny, spacingSmall, spacingMedium, spacingLarge;
    /**
     * Side length of the square header icons.
     */
    private int iconSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait because every size below is computed once from the width and height
        // read at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_music_detail);

        // Initialize fields
        initialize();

        // Compute screen dimensions
        computeScreenSize();
        // Must run after computeScreenSize, because every value here is derived from screenWidth
        // and screenHeight.
        computeDimensions();

        // Bind Views
        if (MusicService.getInstance() == null) {
            // bindViews and loadSongFromIntent call MusicService.getInstance() without a null
            // check. When no instance exists yet, binding is deferred by 500 ms, again and again
            // until the service is there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MusicService.getInstance() == null) {
                        // The Handler is created on the main thread, so posting this same runnable
                        // again repeats the check there.
                        new Handler().postDelayed(this, 500);
                        return;
                    }
                    // The VIEW intent is handled first so the service's current song has already
                    // been replaced when showCurrentSong reads it. bindViews must come before
                    // showCurrentSong, which writes into the views it looks up.
                    loadSongFromIntent();
                    bindViews();
                    showCurrentSong();
                }
            }, 500);
        } else {
            // Same order as the deferred path, run at once because the service already exists.
            loadSongFromIntent();
            bindViews();
            showCurrentSong();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // loadSongFromIntent reads getIntent(), so the new intent is stored first. Otherwise the
        // file from the intent that started the screen would be played again.
        setIntent(intent);
        loadSongFromIntent();
        // Bind Views
        bindViews();
        // Rerunning bindViews before this hides the queue again, builds a new adapter over the
        // service queue and requests new ads. This line then redraws the song.
        showCurrentSong();
    }

    /**
     * Initializes all the variables.
     */
    private void initialize() {
        hostActivity = this;
        // Overwritten by each new instance, so it refers to whichever screen was created last.
        instance = this;

        resources = getResources();

        playbackPrefs = new AppPreferences(hostActivity);
        favoriteStore = new PlaylistDatabase(hostActivity);

        // The fonts are loaded before bindViews because it applies them to the text views.
        titleFont = DialogHelper.loadMediumBoldFont(hostActivity);
        artistFont = DialogHelper.loadRegularFont(hostActivity);

        // The six animations are separate objects. animationListener tells them apart by reference
        // and shows or hides a different view for each one.
        fadeInAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out);
        fadeInSlowAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_in_slow);
        fadeOutSlowAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.fade_out_slow);
        growInAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.grow_in);
        growOutAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.grow_out);

        progressStopped = false;

        // Used for STREAM_MUSIC: filling the volume bar in bindViews, changing the volume from the
        // bar, and rereading it after volume keys.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        queueOpen = false;
    }

    /**
     * Compute screen size (Height & Width)
     */
    private int screenWidth, screenHeight;

    /**
     * Fills screenWidth and screenHeight in pixels. Display.getSize is used from JELLY_BEAN on,
     * and the older getWidth and getHeight below that.
     */
    private void computeScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Compute view dimensions
     */
    private void computeDimensions() {
        // Truncating casts. Example with screenHeight 1920: verticalTiny 0.416*1920/100=7.98 gives
        // 7, verticalSmall 20.006 gives 20, verticalMedium gives 60, verticalLarge 79.99 gives 79.
        verticalTiny = (int) (0.416 * screenHeight / 100);
        verticalSmall = (int) (1.042 * screenHeight / 100);
        verticalMedium = (int) (3.125 * screenHeight / 100);
        verticalLarge = (int) (4.166 * screenHeight / 100);

        // Example with screenWidth 1080: spacingTiny 16.88 gives 16, spacingSmall 33.75 gives 33,
        // spacingMedium 50.63 gives 50, spacingLarge 84.38 gives 84.
        spacingTiny = (int) (1.563 * screenWidth / 100);
        spacingSmall = (int) (3.125 * screenWidth / 100);
        spacingMedium = (int) (4.688 * screenWidth / 100);
        spacingLarge = (int) (7.813 * screenWidth / 100);

        // With width 1080: iconSize 128.25 gives 128, buttonSize gives 135, playButtonSize 202.5
        // gives 202.
        iconSize = (int) (11.875 * screenWidth / 100);
        buttonSize = (int) (12.500 * screenWidth / 100);
        playButtonSize = (int) (18.750 * screenWidth / 100);
    }

    /**
     * Loads a song from a VIEW intent.
     * Looks up the song in MediaStore by file path.
     */
    private void loadSongFromIntent() {
        // The outer try also covers failures outside the cursor block, such as building the toast,
        // so an error here never stops onCreate or onNewIntent.
        try {
            Song song = null;
            // Intents with any other action leave the service untouched, and no toast is shown for
            // them.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                String[] projection = {
                        Media._ID,
                        Media.TITLE,
                        Media.ARTIST,
                        Media.DATA,
                        Media.DURATION,
                        Media.ALBUM_ID,
                        Media.DATE_ADDED
                };

                Cursor cursor = null;

                try {
                    // Looks up music rows whose stored file path equals the path of the intent's
                    // data URI, bound as a selection argument. If the intent has no data,
                    // getData() is null, the exception lands in the catch below, song stays null
                    // and the toast appears.
                    cursor = hostActivity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection,
                            Media.IS_MUSIC + "= 1 AND " + Media.DATA + " = ?",
                            new String[] {getIntent().getData().getPath()}, Media.TITLE + " ASC");

                    if (cursor != null) {
                        // Only the first row is used, which is the first match in title order.
                        if (cursor.moveToFirst()) {

                            String songAlbumId = cursor.getString(cursor.getColumnIndex(Media.ALBUM_ID));
                            // The album id comes as a string and is parsed. A non-numeric value
                            // throws and takes the same catch path, so no song is played.
                            long songAlbumIdLong = Long.valueOf(songAlbumId);

                            // A second query on the albums table fetches the art path for that
                            // album id. The id is concatenated into the selection after being
                            // parsed to a long.
                            Cursor albumcursor = hostActivity.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                    new String[] { Media._ID, AlbumColumns.ALBUM_ART, AlbumColumns.ALBUM },
                                    Media._ID + "=" + songAlbumIdLong, null, null);

                            // Stays empty when no album row matches or the album cursor is null.
                            String albumArt = "";
                            if (albumcursor != null && albumcursor.moveToFirst()) {
                                albumArt = albumcursor.getString(albumcursor.getColumnIndexOrThrow(AlbumColumns.ALBUM_ART));
                            }
                            if (albumcursor != null) {
                                // Only the album cursor is closed here. The main cursor is closed
                                // in the finally block, so it is also closed when parsing fails.
                                albumcursor.close();
                            }

                            String songDateAdded = cursor.getString(cursor.getColumnIndex(Media.DATE_ADDED));
                            long songDateAddedLong = Long.valueOf(songDateAdded);

                            song = new Song(
                                    Long.valueOf(cursor.getString(cursor.getColumnIndex(Media._ID))),
                                    Long.valueOf(cursor.getString(cursor.getColumnIndex(Media.ALBUM_ID))),
                                    cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)),
                                    cursor.getString(cursor.getColumnIndexOrThrow(Media.DURATION)),
                                    albumArt,
                                    songDateAddedLong);

                            // The song is wrapped in a one-item list and handed to
                            // DialogHelper.playFromList at index 0. Then the service's current
                            // song is replaced and play is called with the song's album and id.
                            ArrayList<Song> songList = new ArrayList<Song>();
                            songList.add(song);

                            DialogHelper.playFromList(0, 3, songList, false);

                            MusicService.getInstance().setCurrentSong(new Song(
                                    song.getId(),
                                    song.getTitle(),
                                    song.getArtist(),
                                    song.getAlbum(),
                                    song.getPath(),
                                    0,
                                    3));
                            MusicService.getInstance().play(song.getAlbum(), song.getId());
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed. song may still be null, which triggers the toast
                    // below.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Reached only for VIEW intents. It reports that no row matched or that a step
                // failed before the Song was built.
                if (song == null) {
                    Toast.makeText(hostActivity, resources.getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views from user interface.
     */
    private Typeface titleFont, artistFont;

    /**
     * Needs initialize and computeDimensions to have run, and a non-null MusicService for the
     * adapter. Sizes are written into the existing layout params of views from
     * activity_music_detail.
     */
    private void bindViews() {
        // Header
        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(spacingTiny, verticalSmall, spacingTiny, verticalSmall);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = iconSize;
        backButton.getLayoutParams().height = iconSize;
        // The padding shrinks the drawn icon inside its square. With iconSize 128 and spacingSmall
        // 33, the image gets 128-66=62 px.
        backButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        backButton.setOnClickListener(this);

        headerText = (TextView) findViewById(R.id.txt_header);
        headerText.setTypeface(titleFont);
        headerText.setPadding(spacingTiny, 0, 0, 0);

        equalizerButton = (ImageView) findViewById(R.id.img_equalizer);
        equalizerButton.getLayoutParams().width = iconSize;
        equalizerButton.getLayoutParams().height = iconSize;
        equalizerButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        equalizerButton.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.img_add);
        addButton.getLayoutParams().width = iconSize;
        addButton.getLayoutParams().height = iconSize;
        addButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        addButton.setOnClickListener(this);

        infoButton = (ImageView) findViewById(R.id.img_info);
        infoButton.getLayoutParams().width = iconSize;
        infoButton.getLayoutParams().height = iconSize;
        infoButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        infoButton.setOnClickListener(this);

        // Song Detail
        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);

        songDetailLayout = (LinearLayout) findViewById(R.id.layout_song_detail);
        songDetailLayout.setPadding(spacingLarge, 0, spacingLarge, 0);

        albumArtView = (ImageView) findViewById(R.id.img_icon);

        songNameText = (TextView) findViewById(R.id.txt_song_name);
        songNameText.setTypeface(titleFont);
        songNameText.setPadding(0, verticalSmall, 0, verticalTiny);

        artistText = (TextView) findViewById(R.id.txt_artist);
        artistText.setTypeface(artistFont);
        artistText.setPadding(0, 0, 0, verticalTiny);

        actionLayout = (LinearLayout) findViewById(R.id.layout_action);
        actionLayout.setPadding(spacingMedium, 0, spacingMedium, 0);

        queueButton = (ImageView) findViewById(R.id.img_queue);
        queueButton.getLayoutParams().width = buttonSize;
        queueButton.getLayoutParams().height = buttonSize;
        queueButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        queueButton.setOnClickListener(this);

        favoriteButton = (ImageView) findViewById(R.id.img_favorite);
        favoriteButton.getLayoutParams().width = buttonSize;
        favoriteButton.getLayoutParams().height = buttonSize;
        favoriteButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        favoriteButton.setOnClickListener(this);

        volumeButton = (ImageView) findViewById(R.id.img_volume);
        volumeButton.getLayoutParams().width = buttonSize;
        volumeButton.getLayoutParams().height = buttonSize;
        volumeButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        volumeButton.setOnClickListener(this);

        volumeLayout = (LinearLayout) findViewById(R.id.layout_volume);
        volumeLayout.getLayoutParams().height = buttonSize;
        // The volume row fills the width beside the volume button. With width 1080 it is
        // 1080-135-50-33=862 px.
        volumeLayout.getLayoutParams().width = screenWidth - buttonSize - spacingMedium - spacingSmall;

        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_volume);
        // The bar runs from 0 to the stream maximum, so a bar value can be passed directly to
        // setStreamVolume in onProgressChanged.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(this);

        volumeText = (TextView) findViewById(R.id.txt_volume);
        volumeText.setTypeface(titleFont);
        volumeText.setPadding(spacingMedium, 0, spacingLarge, 0);
        // Concatenating with an empty string turns the int into text.
        volumeText.setText("" + volumeSeekBar.getProgress());

        // At volume 0 the muted icon is shown. onProgressChanged and updateVolumeIcon repeat the
        // same rule.
        if (volumeSeekBar.getProgress() <= 0) {
            volumeButton.setImageResource(R.drawable.volume_off);
        } else {
            volumeButton.setImageResource(R.drawable.volume);
        }

        // Bottom Controller
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        bottomLayout.setPadding(spacingMedium, verticalMedium, spacingMedium, 0);

        progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // Its maximum is not set here. Each ProgressTask tick sets it to the track duration in
        // milliseconds.
        progressSeekBar.setOnSeekBarChangeListener(this);

        seekStartText = (TextView) findViewById(R.id.seek_start);
        seekStartText.setTypeface(artistFont);
        seekStartText.setPadding(spacingSmall, verticalSmall, 0, 0);

        seekEndText = (TextView) findViewById(R.id.seek_end);
        seekEndText.setTypeface(artistFont);
        seekEndText.setPadding(0, verticalSmall, spacingSmall, 0);

        controllerLayout = (LinearLayout) findViewById(R.id.layout_controller);
        // With the example sizes: top 60-20=40 px, bottom 79*2=158 px.
        controllerLayout.setPadding(spacingMedium, verticalMedium - verticalSmall, spacingMedium, verticalLarge * 2);

        shuffleButton = (ImageView) findViewById(R.id.img_shuffle);
        // Shuffle and repeat are one spacingTiny smaller than the other buttons, for example
        // 135-16=119 px.
        shuffleButton.getLayoutParams().width = buttonSize - spacingTiny;
        shuffleButton.getLayoutParams().height = buttonSize - spacingTiny;
        shuffleButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        shuffleButton.setOnClickListener(this);

        prevButton = (ImageView) findViewById(R.id.img_play_prev);
        prevButton.getLayoutParams().width = buttonSize;
        prevButton.getLayoutParams().height = buttonSize;
        prevButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        prevButton.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.img_play);
        // Play button side 202-16=186 px. With 50 px padding on each side the icon gets 86 px.
        playButton.getLayoutParams().width = playButtonSize - spacingTiny;
        playButton.getLayoutParams().height = playButtonSize - spacingTiny;
        playButton.setPadding(spacingMedium, spacingMedium, spacingMedium, spacingMedium);
        playButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.img_play_next);
        nextButton.getLayoutParams().width = buttonSize;
        nextButton.getLayoutParams().height = buttonSize;
        nextButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        nextButton.setOnClickListener(this);

        repeatButton = (ImageView) findViewById(R.id.img_repeat);
        repeatButton.getLayoutParams().width = buttonSize - spacingTiny;
        repeatButton.getLayoutParams().height = buttonSize - spacingTiny;
        repeatButton.setPadding(spacingSmall, spacingSmall, spacingSmall, spacingSmall);
        repeatButton.setOnClickListener(this);

        // Current playing queue
        listFrame = (FrameLayout) findViewById(R.id.frame_list);
        queueList = (FastScrollRecyclerView) findViewById(R.id.list_current_queue);
        queueList.setPadding(spacingMedium, 0, spacingMedium, 0);
        // Fast-scroll insets leave verticalLarge*2 at the top and verticalSmall*2 at the bottom
        // free of the scroller.
        queueList.setFastScrollPadding(spacingTiny, verticalLarge * 2, spacingTiny, verticalSmall * 2);
        queueList.setBubbleVisibility(false);
        queueList.setLayoutManager(new LinearLayoutManager(hostActivity));
        DividerItemDecoration divider = new DividerItemDecoration(hostActivity, LinearLayoutManager.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(hostActivity, R.drawable.recycle_divider));
        queueList.addItemDecoration(divider);
        // The adapter gets the service queue and last position directly. This is why binding is
        // deferred in onCreate until getInstance() is not null.
        queueAdapter = new AlbumSongsAdapter(MusicService.getInstance().getQueue(),
                hostActivity, resources,
                screenHeight, screenWidth,
                titleFont, artistFont, true,
                MusicService.getInstance().getLastPosition());
        queueList.setAdapter(queueAdapter);

        // Starts INVISIBLE rather than GONE. growInAnim makes it visible when it starts, and
        // growOutAnim sets INVISIBLE again when it ends.
        listFrame.setVisibility(View.INVISIBLE);
        queueOpen = false;

        // A single listener serves all six animations and dispatches by comparing the animation
        // object.
        fadeInAnim.setAnimationListener(animationListener);
        fadeOutAnim.setAnimationListener(animationListener);
        fadeInSlowAnim.setAnimationListener(animationListener);
        fadeOutSlowAnim.setAnimationListener(animationListener);
        growInAnim.setAnimationListener(animationListener);
        growOutAnim.setAnimationListener(animationListener);

        // Banner Ad View
        adView = (AdView) findViewById(R.id.adView);
        // adListener makes the banner visible only after an ad has loaded.
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Large Ad View
        largeAdView = (AdView) findViewById(R.id.adLargeView);
        // A large ad is requested now. updatePlayButton sets adPending once the ad is shown on
        // pause and requests a new one on the next play.
        adPending = false;
        AdRequest adLargeRequest = new AdRequest.Builder().build();
        largeAdView.loadAd(adLargeRequest);
    }

    /**
     *Ad Listener
     */
    private boolean adPending = false;
    /**
     * Package-private listener that reveals the banner when its ad finishes loading.
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }

    };

    /**
     * onClick listener
     */
    @Override
    public void onClick(View view) {
        // Header
        if (view == backButton) {
            // The checks below are separate ifs, but a click matches at most one button because
            // each compares with a different view.
            closeScreen();
        }

        if (view == equalizerButton) {
            try {
                // Opens the system audio effect panel for the service's media player session,
                // tagged as music and with this app's package name.
                final Intent audioEffectIntent = new Intent(
                        AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

                audioEffectIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
                        hostActivity.getPackageName());
                audioEffectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                        MusicService.getInstance().getMediaPlayer().getAudioSessionId());
                audioEffectIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE,
                        AudioEffect.CONTENT_TYPE_MUSIC);

                // resolveActivity returns null when no installed app handles the panel, and the
                // user gets the no-equalizer toast instead.
                if (audioEffectIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(audioEffectIntent, 1);
                } else {
                    Toast.makeText(hostActivity, resources.getString(R.string.msg_no_equalizer), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure, for example from the service or its player, becomes the generic
                // error toast.
                Toast.makeText(hostActivity, resources.getString(R.string.msg_something_wrong), Toast.LENGTH_LONG).show();
            }
        }

        if (view == addButton) {
            Intent intent = new Intent(hostActivity, PlaylistDialogActivity.class);
            // The current song object is passed to the playlist dialog.
            intent.putExtra(PlaylistDialogActivity.SONG_EXTRA, MusicService.getInstance().getCurrentSong());
            hostActivity.startActivity(intent);
        }

        if (view == infoButton) {
            Intent intent = new Intent(hostActivity, SongDetailActivity.class);
            // Sends the id of the song this screen last drew.
            intent.putExtra(SongDetailActivity.SONG_ID_EXTRA, currentSongId);
            hostActivity.startActivity(intent);
            hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        // Action
        if (view == queueButton) {
            // queueOpen is set before the animations run. growInAnim's start shows the list and
            // removes the volume row, and fadeOutSlowAnim's end sets the details to GONE.
            queueOpen = true;
            listFrame.startAnimation(growInAnim);
            detailLayout.startAnimation(fadeOutSlowAnim);
        }

        if (view == favoriteButton) {
            // The service's current song id is the key for the favorite lookup and its removal.
            long id = MusicService.getInstance().getCurrentSong().getId();

            if (favoriteStore.isSongInFavorites(id)) {
                boolean removed = favoriteStore.removeSongFromFavorites(id);
                // removeSongFromFavorites reports success, so the icon stays filled when
                // removal fails.
                updateFavoriteIcon(!removed);
            } else {
                // The icon shows filled only if the add reported success.
                boolean added = favoriteStore.addSongToFavorites(MusicService.getInstance().getCurrentSong());
                updateFavoriteIcon(added);
            }
        }

        // Taps are ignored while the volume row is visible, so each showing has one hide timer.
        if (view == volumeButton && volumeLayout.getVisibility() != View.VISIBLE) {
            volumeLayout.startAnimation(fadeInAnim);
            // 5000 ms after showing, fadeOutAnim runs, and its end sets the row to GONE, which
            // allows the next tap.
            volumeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeLayout.startAnimation(fadeOutAnim);
                }
            }, 5000);
        }

        // Bottom Controller
        if (view == shuffleButton) {
            // The stored flag is flipped first, and the icon is then redrawn from the stored
            // value.
            playbackPrefs.setShuffle(!playbackPrefs.isShuffle());
            updateShuffleIcon();
        }

        if (view == prevButton) {
            // The first argument is false here and true for the next button, so it selects the
            // direction.
            MusicService.getInstance().skipTrack(false, false);
        }

        if (view == playButton) {
            MusicService.getInstance().togglePlayPause();
        }

        if (view == nextButton) {
            MusicService.getInstance().skipTrack(true, false);
        }

        // Repeat modes cycle 1 (off) -> 2 (all) -> 3 (single) -> 1
        if (view == repeatButton) {
            // Each value is read fresh and there is no final else. A stored value outside 1 to 3
            // stays as it is and shows the off icon through updateRepeatIcon's default.
            if (playbackPrefs.getRepeat() == 1) {
                playbackPrefs.setRepeat(2);
            } else if (playbackPrefs.getRepeat() == 2) {
                playbackPrefs.setRepeat(3);
            } else if (playbackPrefs.getRepeat() == 3) {
                playbackPrefs.setRepeat(1);
            }
            updateRepeatIcon();
        }
    }

    /**
     * Updates shuffle icon
     */
    private void updateShuffleIcon() {
        if (playbackPrefs.isShuffle()) {
            shuffleButton.setImageResource(R.drawable.shuffle);
        } else {
            shuffleButton.setImageResource(R.drawable.shuffle_off);
        }
    }

    /**
     * Updates repeat icon
     */
    private void updateRepeatIcon() {
        // Any value other than 2 or 3 shows the off icon.
        switch (playbackPrefs.getRepeat()) {
            case 1:
                repeatButton.setImageResource(R.drawable.repeat_off);
                break;

            case 2:
                repeatButton.setImageResource(R.drawable.repeat_on);
                break;

            case 3:
                repeatButton.setImageResource(R.drawable.repeat_single);
                break;

            default:
                repeatButton.setImageResource(R.drawable.repeat_off);
                break;

        }
    }

    /**
     * Updates favorite icon
     */
    private void updateFavoriteIcon(boolean isFavorite) {
        // SRC_ATOP tints only the icon's opaque pixels, with the blue color when filled and the
        // plain color otherwise.
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.favorite_fill);
            favoriteButton.setColorFilter(resources.getColor(R.color.colorimageblue), PorterDuff.Mode.SRC_ATOP);
        } else {
            favoriteButton.setImageResource(R.drawable.favorite);
            favoriteButton.setColorFilter(resources.getColor(R.color.colorimage), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Closes the queue if it is open, otherwise leaves the screen
     */
    @Override
    public void onBackPressed() {
        // Reverses the queue opening. growOutAnim's end makes the list INVISIBLE, and
        // fadeInSlowAnim's start shows the details.
        if (queueOpen) {
            listFrame.startAnimation(growOutAnim);
            detailLayout.startAnimation(fadeInSlowAnim);
            queueOpen = false;
        } else {
            // super.onBackPressed finishes the activity. closeScreen then detaches the callback,
            // stops the progress task and replaces the exit transition.
            super.onBackPressed();
            closeScreen();
        }
    }

    /**
     * Handles media playback callback messages
     */
    PositionCallback playbackCallback = new PositionCallback() {

        @Override
        public void onPlaybackChanged(int status) {
            // Status 0 with no current song, or one with id 0, means nothing is left to show.
            if (status == 0 &&
                    (MusicService.getInstance() == null ||
                            MusicService.getInstance().getCurrentSong() == null ||
                            MusicService.getInstance().getCurrentSong().getId() == 0)) {
                // Nothing left to show, finish the activity
                try {
                    // closeScreen dereferences MusicService.getInstance(), which may already be
                    // null on this branch, so exceptions are ignored here.
                    closeScreen();
                } catch (Exception e) {
                }
            } else {
                // When a different song is current, showCurrentSong redraws everything and
                // restarts the ticker. For the same song only the play button changes, with the
                // large ad allowed.
                if (currentSongId != MusicService.getInstance().getCurrentSong().getId()) {
                    showCurrentSong();
                } else {
                    updatePlayButton(true);
                }

                // Refreshed on every non-closing status, so queue changes show without rebinding.
                queueAdapter.notifyDataSetChanged();

                // Statuses 1 and 2 add an error toast after the refresh. Other values only
                // refresh.
                if (status == 1) {
                    Toast.makeText(hostActivity,
                            resources.getString(R.string.msg_error_while_playing_song),
                            Toast.LENGTH_LONG).show();
                } else if (status == 2) {
                    Toast.makeText(hostActivity,
                            resources.getString(R.string.msg_error_no_song),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    };

    // Sizes and Animation
    private int buttonSize, playButtonSize;

    /**
     * Views looked up in bindViews. They are null until it runs.
     */
    private LinearLayout headerLayout, detailLayout, songDetailLayout;
    private LinearLayout actionLayout, bottomLayout, controllerLayout;
    private LinearLayout volumeLayout;

    private TextView headerText;

    private ImageView backButton, equalizerButton, infoButton, albumArtView;
    private ImageView queueButton, favoriteButton, volumeButton, addButton;

    private SeekBar progressSeekBar, volumeSeekBar;

    private ImageView shuffleButton, prevButton, playButton, nextButton, repeatButton;

    private FrameLayout listFrame;

    /**
     * Banner and large ad views, loaded in bindViews. The large one is shown or hidden by
     * updatePlayButton.
     */
    AdView adView, largeAdView;

    private Animation fadeInAnim, fadeOutAnim, fadeInSlowAnim, fadeOutSlowAnim;
    private Animation growInAnim, growOutAnim;

    /**
     * Start handlers make the views visible so the animation can be seen. End handlers hide views
     * only after a fade or shrink has finished.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation == fadeInAnim) {
                volumeLayout.setVisibility(View.VISIBLE);
            }
            if (animation == fadeInSlowAnim) {
                detailLayout.setVisibility(View.VISIBLE);
            }
            if (animation == growInAnim) {
                listFrame.setVisibility(View.VISIBLE);
                // Opening the queue also drops the volume row, whose pending fade-out only sets it
                // to GONE again.
                volumeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == fadeOutAnim) {
                volumeLayout.setVisibility(View.GONE);
            }
            if (animation == fadeOutSlowAnim) {
                detailLayout.setVisibility(View.GONE);
            }
            if (animation == growOutAnim) {
                listFrame.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Shows the media file in the user interface
     */
    private void showCurrentSong() {
        // Same test as the callback's closing branch. With no service, no current song, or an id
        // of 0, the screen closes instead of drawing.
        if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null &&
                MusicService.getInstance().getCurrentSong().getId() != 0) {

            currentSongId = MusicService.getInstance().getCurrentSong().getId();

            // Working with the seekbar
            progressSeekBar.setProgress(0);
            // The labels are reset until the first ProgressTask tick fills in the real times.
            seekStartText.setText("00:00");
            seekEndText.setText("00:00");

            // Set callback
            MusicService.getInstance().setListener(playbackCallback, 1);

            // Album art
            if (MusicService.getInstance().getCurrentSong().getPath() == null ||
                    MusicService.getInstance().getCurrentSong().getPath().equalsIgnoreCase("null") ||
                    MusicService.getInstance().getCurrentSong().getPath().equalsIgnoreCase("")) {
                // A null path, the literal text null, or an empty path shows the placeholder
                // without calling Glide.
                albumArtView.setImageResource(R.drawable.large_no_image);
            } else {
                // Glide loads the current song's path into the art view and shows the placeholder
                // while it loads or if it fails.
                Glide.with(hostActivity).load(MusicService.getInstance().getCurrentSong().getPath()).placeholder(R.drawable.large_no_image).into(albumArtView);
            }

            // Song Name
            songNameText.setText(MusicService.getInstance().getCurrentSong().getTitle());
            // The marquee only scrolls while the view is selected and single-line, which is why
            // all three are set.
            songNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            songNameText.setSelected(true);
            songNameText.setSingleLine(true);

            // Artist
            artistText.setText((MusicService.getInstance().getCurrentSong().getArtist() == null ||
                    MusicService.getInstance().getCurrentSong().getArtist().equals("")) ?
                    resources.getString(R.string.artist_unknown) :
                    MusicService.getInstance().getCurrentSong().getArtist());

            // Update play button
            updatePlayButton(false);

            // Update shuffle and repeat icon
            updateShuffleIcon();
            updateRepeatIcon();

            // Update favorite icon
            long id = MusicService.getInstance().getCurrentSong().getId();
            // The favorite icon is refreshed for each new song.
            updateFavoriteIcon(favoriteStore.isSongInFavorites(id));

            // Start the progress task
            stopProgressTask();
            // The flag goes back to false after stopProgressTask set it to true. The old task
            // still exits because cancel(true) makes its isCancelled() true.
            progressStopped = false;
            progressTask = new ProgressTask();
            // The thread pool executor lets the endless loop run without holding the serial
            // AsyncTask executor.
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            closeScreen();
        }
    }

    /**
     * Updates the play button to play or pause
     */
    private void updatePlayButton(boolean displayAd) {
        // 1 is playing, 2 and 3 are not playing
        switch (MusicService.getInstance().getCurrentSong().getTrackNumber()) {
            // Stopped states show the play icon. With displayAd true, the large ad appears and
            // adPending records that it was shown.
            case 2:
                playButton.setImageResource(R.drawable.row_play);
                if (displayAd) {
                    adPending = true;
                    largeAdView.setVisibility(View.VISIBLE);
                }
                break;

            case 3:
                playButton.setImageResource(R.drawable.row_play);
                if (displayAd) {
                    adPending = true;
                    largeAdView.setVisibility(View.VISIBLE);
                }
                break;

            // While playing, the large ad is hidden. If one was shown since the last load, a new
            // ad is requested for the next pause. Values other than 1 to 3 leave the button as it
            // is.
            case 1:
                playButton.setImageResource(R.drawable.row_pause);
                largeAdView.setVisibility(View.GONE);
                if (adPending) {
                    AdRequest adLargeRequest = new AdRequest.Builder().build();
                    largeAdView.loadAd(adLargeRequest);
                    adPending = false;
                }
                break;
        }
    }

    /**
     * Detaches the playback callback, stops the progress task and finishes the activity
     */
    private void closeScreen() {
        // Dropping the field means that, after this, onDestroy compares the service listener with
        // null.
        playbackCallback = null;
        MusicService.getInstance().setListener(null, 1);
        stopProgressTask();
        hostActivity.finish();
        // Called right after finish, so it replaces the exit transition with a slow fade in and a
        // slide down.
        hostActivity.overridePendingTransition(
                R.anim.fade_in_slow,
                R.anim.slide_out_bottom);
    }

    /**
     * Progress task to track the progress of the current song
     */
    private class ProgressTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs until stopProgressTask raises the flag or the task is cancelled, and publishes
            // once about every 1000 ms.
            while (!progressStopped && !isCancelled()) {
                // onProgressUpdate runs on the UI thread, so the views are touched only there.
                publishProgress();
                sleepMillis(1000);
            }
            return null;
        }

        void sleepMillis(int milliseconds) {
            try {
                // cancel(true) interrupts this sleep. The exception is ignored and the loop ends
                // on isCancelled().
                Thread.sleep(milliseconds);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            // Any exception from the service or player skips this tick. The next tick tries again.
            try {
                if (MusicService.getInstance().getMediaPlayer() != null) {

                    // The bar maximum follows the player duration in milliseconds, so the position
                    // below maps directly onto it.
                    progressSeekBar.setMax(MusicService.getInstance().getMediaPlayer().getDuration());

                    // Example: duration 245000 ms gives 245000/60000=4 minutes and
                    // 245000/1000%60=5 seconds, shown as 04:05.
                    int minutes = (MusicService.getInstance().getMediaPlayer().getDuration() / 60000) % 60;
                    int seconds = ((MusicService.getInstance().getMediaPlayer().getDuration() / 1000) % 60);

                    seekEndText.setText(new DecimalFormat("00").format(minutes) + ":" + new DecimalFormat("00").format(seconds));
                    // This programmatic update reaches onProgressChanged with fromUser false, so
                    // it does not seek.
                    progressSeekBar.setProgress(MusicService.getInstance().getMediaPlayer().getCurrentPosition());

                    minutes = (MusicService.getInstance().getMediaPlayer().getCurrentPosition() / 60000) % 60;
                    seconds = ((MusicService.getInstance().getMediaPlayer().getCurrentPosition() / 1000) % 60);

                    seekStartText.setText(new DecimalFormat("00").format(minutes) + ":" + new DecimalFormat("00").format(seconds));

                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Stops the progress task
     */
    private void stopProgressTask() {
        // The flag is raised first, so the loop ends even if cancel is never reached or fails.
        progressStopped = true;

        try {
            // Finished tasks are skipped. Running or pending ones are cancelled with interruption.
            if (progressTask != null && progressTask.getStatus() != AsyncTask.Status.FINISHED) {
                progressTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed by a path other than back (which has done this already): the callback and the
        // progress task must not outlive the screen. A newer screen's callback stays.
        if (MusicService.getInstance() != null && MusicService.getInstance().getListener() == playbackCallback) {
            MusicService.getInstance().setListener(null, 1);
        }
        // Stops the ticker even if the listener now belongs to another screen.
        stopProgressTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null &&
                    MusicService.getInstance().getCurrentSong().getId() != 0) {

                // A source type of 1 skips the full redraw, but the callback is still registered
                // again below.
                if (MusicService.getInstance().getSourceType() != 1) {
                    showCurrentSong();
                }

                // Registers again for callbacks that may have been replaced while this screen was
                // in the background, then refreshes the queue list.
                MusicService.getInstance().setListener(playbackCallback, 1);
                queueAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * SeekBar Listener
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player. Updates from ProgressTask and updateVolumeIcon
        // pass fromUser false and are ignored.
        if (seekBar == progressSeekBar) {
            if (fromUser) {
                if (MusicService.getInstance().getMediaPlayer() != null) {
                    MusicService.getInstance().getMediaPlayer().seekTo(seekBar.getProgress());
                }
            }
        } else if (seekBar == volumeSeekBar) {
            if (fromUser) {
                // Flag 0 changes the volume without showing the system volume UI. The text and
                // icon are then kept in step by hand.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if (volumeText != null) {
                    volumeText.setText("" + progress);
                }

                if (progress <= 0) {
                    volumeButton.setImageResource(R.drawable.volume_off);
                } else {
                    volumeButton.setImageResource(R.drawable.volume);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Key press listener. Listens for volume key presses
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the system apply the key. After 500 ms the bar is read again to
        // show the resulting volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                volumeSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeIcon();
                    }
                }, 500);
            } catch (Exception ignored) {

            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Syncs the volume bar, text and icon with the music stream volume
     */
    private void updateVolumeIcon() {
        // Setting the bar in code leaves fromUser false, so onProgressChanged does not write the
        // volume back.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeText.setText("" + volumeSeekBar.getProgress());

        if (volumeSeekBar.getProgress() <= 0) {
            volumeButton.setImageResource(R.drawable.volume_off);
        } else {
            volumeButton.setImageResource(R.drawable.volume);
        }
    }

}
