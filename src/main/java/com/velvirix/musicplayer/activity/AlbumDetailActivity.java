/*
 * Shows one album's detail screen: a header with cover art, name, artist and description, the
 * album's songs from the device media store, a play-all bar, a mini player bar and a banner ad.
 * onCreate runs a fixed chain. It stores the activity, measures the screen, turns screen
 * percentages into pixel sizes, then sizes and binds views. It then fills the header from the
 * Album in the launching intent and starts a background query that fills the shared song list. The
 * list's bottom padding is kept at mini player height plus ad height, and refreshMiniPlayer and
 * the ad listener each rewrite it as soon as either height is measured.
 */
package com.velvirix.musicplayer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.AlbumSongsAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("NewApi")
public class AlbumDetailActivity extends SeekBarActivity implements
        OnClickListener {

    private Resources resources;
    private Typeface regularFont, lightFont;

    /**
     * Static so the static refreshMiniPlayer can use them; onCreate overwrites them, so they hold
     * the sizes from the most recently created instance.
     */
    private static int screenWidth, screenHeight, sidePadding;
    private int smallPadding, headerPadding,
            iconPadding, tinyPadding, buttonSize, progressSize,
            shadowHeight, coverHeight;

    private Toolbar toolbar;
    private LinearLayout headerLayout, headerBottomLayout, playLayout;
    private View shadowView;
    private ImageView backButton, coverImage;
    private TextView albumNameText, descText, artistsText, playAllButton,
            alertText;
    private ProgressBar progressBar;

    /**
     * Key under which the launching intent carries the Serializable Album that populateHeader
     * reads.
     */
    public static String EXTRA_ALBUM = "album";
    private Album album;

    /**
     * The same list instance is handed to the adapter in bindViews, so LoadSongsTask only has to
     * add to it and call notifyDataSetChanged.
     */
    private ArrayList<Song> songs = new ArrayList<Song>();
    /**
     * Static so HomeActivity.refreshAll can notify it without holding this activity.
     */
    public static AlbumSongsAdapter songAdapter;
    private static RecyclerView songList;

    private static View bottomView;

    /**
     * Measured pixel heights of the mini player bar and the banner ad; 0 means not measured yet.
     * Once bottomOffset is nonzero, later refreshes reuse it without measuring again.
     */
    private static int bottomOffset = 0;
    private static int adOffset = 0;

    private static MiniPlayerBar miniPlayer;
    private static Activity activity;

    String tag = "AlbumDetailActivity";

    /**
     * Builds a new MiniPlayerBar over bottomView on every call. The bar is shown only when the
     * service exists and its current song has a nonzero id. The list padding is then recomputed;
     * for example a 120 px bar and a 150 px ad give a bottom padding of 270.
     */
    @SuppressLint("NewApi")
    public static void refreshMiniPlayer() {

        miniPlayer = new MiniPlayerBar(screenHeight, screenWidth, activity,
                bottomView, activity) {};

        if (MusicService.getInstance() != null
                && MusicService.getInstance().getCurrentSong() != null
                && MusicService.getInstance().getCurrentSong().getId() != 0) {
            bottomView.setVisibility(View.VISIBLE);
            if (bottomOffset == 0) {
                // Before the first layout getHeight returns 0, so the height is read in a posted
                // runnable that runs after the bar is laid out.
                bottomView.post(new Runnable() {
                    @Override
                    public void run() {
                        bottomOffset = bottomView.getHeight();
                        songList.setPadding(sidePadding, 0, sidePadding,
                                bottomOffset + adOffset);
                    }

                });
            } else {
                songList.setPadding(sidePadding, 0, sidePadding, bottomOffset
                        + adOffset);
            }
        } else {
            // With the bar gone, only the ad height is reserved below the list.
            bottomView.setVisibility(View.GONE);
            songList.setPadding(sidePadding, 0, sidePadding, adOffset);
        }

    }

    /**
     * Queries audio rows flagged as music with this album's id, ordered by title, and builds one
     * Song per row. Any exception is printed and the list keeps the rows read so far; the cursor
     * is closed in finally, and onPostExecute still runs on the UI thread.
     */
    private class LoadSongsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cursor = null;
            try {

                // The album id is concatenated into the selection as a number, so no selection
                // arguments are passed.
                String where = Media.IS_MUSIC
                        + "= 1" + " AND " + Media.ALBUM_ID + " = "
                        + album.getId();

                String[] projection = { Media._ID, Media.TITLE,
                        Media.ARTIST, Media.DATA, Media.DURATION,
                        Media.ALBUM_ID };

                cursor = activity.getContentResolver().query(
                        Media.EXTERNAL_CONTENT_URI, projection, where, null,
                        Media.TITLE + " ASC");

                if ((cursor != null) && (cursor.moveToFirst())) {
                    do {
                        // _ID and ALBUM_ID are read as strings and parsed with Long.valueOf; every
                        // Song gets the album's art path rather than a per-row value.
                        songs.add(new Song(Long.valueOf(cursor
                                .getString(cursor.getColumnIndex(Media._ID))), Long.valueOf(
                                cursor.getString(cursor
                                        .getColumnIndex(Media.ALBUM_ID))), cursor.getString(cursor
                                .getColumnIndexOrThrow(Media.TITLE)), cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(Media.ARTIST)),
                                cursor.getString(cursor
                                        .getColumnIndexOrThrow(Media.DATA)),
                                cursor.getString(cursor
                                        .getColumnIndexOrThrow(Media.DURATION)),
                                album.getAlbumArt()));
                    } while (cursor.moveToNext());

                    // Final order follows Song's own compareTo, not only the query's title
                    // ordering.
                    Collections.sort(songs);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            songAdapter.notifyDataSetChanged();
            if (songs.size() > 0) {
                songList.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.VISIBLE);
                songList.setVisibility(View.GONE);
                playLayout.setVisibility(View.INVISIBLE);
            }

            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * The static activity is set first because later steps, the adapter and LoadSongsTask all use
     * it. A blank Album is kept as fallback in case populateHeader cannot read the intent extra.
     */
    private void initContext() {

        activity = this;
        resources = getResources();
        regularFont = DialogHelper.loadMediumBoldFont(activity);
        lightFont = DialogHelper.loadRegularFont(activity);

        songs.clear();
        album = new Album();

    }

    /**
     * Sizes are in pixels and static so refreshMiniPlayer can use them. getSize is used from API
     * 16, with the older getters before that.
     */
    private void initScreenSize() {

        // get screen dimensions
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
     * Each size is a fixed percentage of screen height or width, truncated to int. For example, a
     * height of 1920 gives coverHeight (int)(1920*41.667/100) = 800, and a width of 1080 gives
     * sidePadding (int)(50.63) = 50.
     */
    private void computeDimensions() {

        smallPadding = (int) ((screenHeight * 0.416) / 100);
        tinyPadding = (int) ((screenHeight * 2.083) / 100);
        shadowHeight = (int) ((screenHeight * 10.412) / 100);
        coverHeight = (int) ((screenHeight * 41.667) / 100);

        headerPadding = (int) ((screenWidth * 1.563) / 100);
        iconPadding = (int) ((screenWidth * 3.125) / 100);
        sidePadding = (int) ((screenWidth * 4.688) / 100);
        buttonSize = (int) ((screenWidth * 10.938) / 100);
        progressSize = (int) ((screenWidth * 15.625) / 100);

    }

    /**
     * Must run after computeDimensions, because layout params and paddings are set from those
     * pixel sizes before the first layout pass.
     */
    private void bindViews() {
        coverImage = (ImageView) findViewById(R.id.img_icon);
        coverImage.getLayoutParams().height = coverHeight;

        headerBottomLayout = (LinearLayout) findViewById(R.id.layout_header_bottom);
        headerBottomLayout.setPadding(sidePadding, tinyPadding, sidePadding,
                tinyPadding);

        artistsText = (TextView) findViewById(R.id.txt_artists);
        artistsText.setTypeface(lightFont);

        descText = (TextView) findViewById(R.id.txt_desc);
        descText.setTypeface(lightFont);
        descText.setPadding(0, smallPadding, 0, 0);

        shadowView = findViewById(R.id.view_shadow);
        shadowView.getLayoutParams().height = shadowHeight;

        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(headerPadding, tinyPadding, headerPadding,
                tinyPadding);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.getLayoutParams().width = buttonSize;
        backButton.getLayoutParams().height = buttonSize;
        backButton.setPadding(iconPadding, iconPadding, iconPadding,
                iconPadding);
        backButton.setOnClickListener(this);

        albumNameText = (TextView) findViewById(R.id.txt_album_name);
        albumNameText.setTypeface(regularFont);
        albumNameText.setPadding(iconPadding, 0, iconPadding, 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar height is the button size plus tinyPadding above and below it.
        toolbar.getLayoutParams().height = buttonSize + tinyPadding * 2;

        playLayout = (LinearLayout) findViewById(R.id.layout_play);
        playLayout.setPadding(sidePadding, tinyPadding, sidePadding,
                tinyPadding);

        playAllButton = (TextView) findViewById(R.id.btn_play_all);
        playAllButton.setTypeface(regularFont);
        playAllButton.setPadding(iconPadding, smallPadding, iconPadding,
                smallPadding);
        playAllButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = progressSize;
        progressBar.getLayoutParams().width = progressSize;

        alertText = (TextView) findViewById(R.id.txt_alert);
        alertText.setPadding(sidePadding, 0, sidePadding, 0);
        alertText.setTypeface(lightFont);
        alertText.setVisibility(View.GONE);

        // song list
        songList = (RecyclerView) findViewById(R.id.list_album_songs);
        // Bottom padding is set later by refreshMiniPlayer and the ad listener.
        songList.setPadding(sidePadding, 0, sidePadding, 0);
        songList.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration divider = new DividerItemDecoration(
                activity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat
                .getDrawable(activity, R.drawable.recycle_divider));
        songList.addItemDecoration(divider);

        // The adapter gets the live songs list plus the screen sizes and fonts it needs to lay out
        // rows.
        songAdapter = new AlbumSongsAdapter(songs, activity,
                resources, screenHeight, screenWidth, regularFont, lightFont,
                false, 1);

        songList.setAdapter(songAdapter);

        // bottomView must be bound before refreshMiniPlayer runs.
        bottomView = findViewById(R.id.layout_bottom);

        // The load is asynchronous; adListener handles showing the banner and the list padding
        // once an ad arrives.
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

    }

    /**
     * When an ad loads, the banner is made visible and its height is read after layout. The
     * padding is then recomputed with whatever bottomOffset is stored at that moment.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adOffset = adView.getHeight();
                    songList.setPadding(sidePadding, 0, sidePadding, bottomOffset
                            + adOffset);
                }

            });

        }
    };

    private AdView adView;

    /**
     * Puts the screen into a loading state before reading the Album. If reading the extra throws,
     * the blank Album from initContext is used. An empty description also falls back to the
     * artist_unknown string; otherwise " | N songs" is appended when the count is nonzero, so
     * "Rock" with 12 songs reads "Rock | 12 songs". The method ends by starting LoadSongsTask.
     */
    private void populateHeader() {

        songs.clear();

        progressBar.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
        songList.setVisibility(View.GONE);
        playLayout.setVisibility(View.INVISIBLE);

        try {
            album = (Album) getIntent().getExtras()
                    .getSerializable(EXTRA_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        albumNameText.setText(album.getName());

        String artist = album.getArtist();

        artistsText.setText((artist == null || artist.equals("")) ? resources
                .getString(R.string.artist_unknown) : artist);

        String desc = album.getDescription();

        desc = (desc == null || desc.equals("")) ? resources
                .getString(R.string.artist_unknown)
                : (desc
                + (album.getSongCount() == 0 ? "" : (" | " + album
                .getSongCount() + " songs")));
        descText.setText(desc);

        String art = album.getAlbumArt();
        // A literal "null" string is treated like a missing art path.
        if (art == null || art.equalsIgnoreCase("null") || art.equalsIgnoreCase("")) {
            coverImage.setImageResource(R.drawable.large_no_image);
        } else {
            Glide.with(activity)
                    .load(art)
                    .placeholder(R.drawable.large_no_image).into(coverImage);
        }

        new LoadSongsTask().execute();

    }

    /**
     * Finishes with a slide-right transition, the reverse of the slide-in used when screens are
     * opened from the home screen.
     */
    private void closeActivity() {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; closeActivity then applies the slide-out
        // transition.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            closeActivity();
        }
        // Play-all does nothing while the list is empty, which also guards songs.get(0).
        if (v == playAllButton && songs.size() > 0) {
            DialogHelper.playFromList(0, 1,
                    songs, false);

            Song song = songs.get(0);

            // A new Song built from the first track is set as the service's current song before
            // play is called with that song's album and id.
            MusicService.getInstance().setCurrentSong(
                    new Song(song.getId(), song.getTitle(),
                            song.getArtist(), song.getAlbum(), song.getPath(), 0,
                            3));
            MusicService.getInstance().play(song.getAlbum(), song.getId());

        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked before setContentView, so the sizes computed below always come from
        // the portrait screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_album_detail);

        // Order matters: each step uses values from the previous one, and refreshMiniPlayer needs
        // bottomView and songList bound.
        initContext();
        initScreenSize();
        computeDimensions();
        bindViews();
        populateHeader();
        refreshMiniPlayer();
    }

}
