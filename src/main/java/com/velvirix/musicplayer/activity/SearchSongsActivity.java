/*
 * Shows a searchable list of the songs the application holds, with a mini player bar for the
 * current track. onCreate reads resources, measures the display, sizes the views as percentages of
 * it and binds them and the adapter. It then starts LoadSongsTask, which copies the song list on a
 * worker thread and updates the adapter and the empty-state views when it finishes. Typing in the
 * search field runs the adapter's filter and shows or hides the clear button. Several fields are
 * static, so refreshMiniPlayer can be called without an instance and always acts on whichever
 * instance ran onCreate last.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.SongsAdapter;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

public class SearchSongsActivity extends SeekBarActivity implements View.OnClickListener

{

    String logTag = "SearchSongsActivity";
    private ImageView backButton, searchIcon, clearButton;
    private ProgressBar loadingBar;
    /**
     * These fields are static so the static refreshMiniPlayer can reach them. Each onCreate
     * overwrites them with the newest instance's values.
     */
    private static View bottomLayout;
    private FastScrollRecyclerView songList;
    private static int screenWidth, screenHeight;
    /**
     * Public and static so it can be reached through the class; initViews replaces it with a new
     * adapter built on the songs list below.
     */
    public static SongsAdapter songsAdapter;
    private LinearLayout headerLayout, searchLayout;
    private EditText searchEdit;
    private TextView alertText;
    private int vSpaceXs, vSpaceS, vSpaceM, vSpaceL;
    private int hSpaceXs, hSpaceS, hSpaceM, hSpaceL, hSpaceXl, hSpaceXxl;
    private int iconSize, backIconSize, progressSize;
    private static Activity activity;
    private Typeface iconTypeface, textTypeface;
    private Resources resources;
    /**
     * Shared by LoadSongsTask, which fills it, the adapter, which receives it in initViews, and
     * updateEmptyState, which checks its size.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private AdView adView;

    /**
     * Banner listener that makes the ad view visible only after an ad has loaded.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {

            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search_songs);
        // The order matters. Sizes need the screen size, views need the sizes, and loading needs
        // the views and the adapter. refreshMiniPlayer needs the static bottomLayout set in initViews.
        initResources();
        initScreenSize();
        initDimensions();
        initViews();
        loadSongs(true);
        refreshMiniPlayer();
    }


    /**
     * Replaced on every refreshMiniPlayer call; the anonymous subclass created there adds no
     * members.
     */
    private static MiniPlayerBar bottomPlayer;

    /**
     * Builds a new MiniPlayerBar from the static sizes, activity and bottomLayout, so onCreate of
     * some instance must have run first, or bottomLayout is still null. Example: a service whose
     * current song has id 0 counts as having no song, so the bar is hidden.
     */
    public static void refreshMiniPlayer()
    {

        bottomPlayer = new MiniPlayerBar(screenHeight, screenWidth, activity, bottomLayout, activity)
        {

        };

        // The bottom player is shown only while the service has a loaded song
        if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null
                && MusicService.getInstance().getCurrentSong().getId() != 0L)
        {
            bottomLayout.setVisibility(View.VISIBLE);
        } else
        {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    /**
     * With isLoading true, the spinner replaces the list and alert before the task starts; with
     * false, the views stay as they are while the list is fetched again. The list is emptied
     * before the task runs.
     */
    private void loadSongs(boolean isLoading)
    {
        songs.clear();

        if (isLoading)
        {
            loadingBar.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
        }
        new LoadSongsTask().execute();
    }

    /**
     * Sets the static activity first, because the later init steps use it as a Context and
     * refreshMiniPlayer and closeActivity reach it through this field.
     */
    private void initResources()
    {
        activity = this;
        resources = getResources();
        iconTypeface = DialogHelper.loadMediumBoldFont(activity);
        textTypeface = DialogHelper.loadRegularFont(activity);
        songs.clear();
    }


    /**
     * doInBackground fills songs from the application-wide list on a worker thread; onPostExecute
     * runs on the main thread, where touching the adapter and views is allowed.
     */
    private class LoadSongsTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            songs.clear();
            songs.addAll(GlobalApplication.getSongs());
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Order: the adapter is notified of the new rows first, then updateEmptyState chooses
            // list or alert, and only after that is the spinner hidden.
            songsAdapter.notifyDataSetChanged();
            updateEmptyState();
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the default display's size in pixels in the static fields; API 16 and later fill a
     * Point, and earlier versions use the deprecated getters.
     */
    private void initScreenSize()
    {
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else
        {
            //noinspection deprecation
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Each size is a percentage of the screen, truncated to int. Example on 1080x1920: vSpaceS =
     * 1920*1.042/100 = 20.0 -> 20, hSpaceXl = 1080*4.688/100 = 50.6 -> 50, iconSize =
     * 1080*7.813/100 = 84.4 -> 84.
     */
    private void initDimensions()
    {
        vSpaceXs = (int) ((screenHeight * 0.416) / 100.0);
        vSpaceS = (int) ((screenHeight * 1.042) / 100.0);
        vSpaceM = (int) ((screenHeight * 2.083) / 100.0);
        vSpaceL = (int) ((screenHeight * 4.166) / 100.0);

        hSpaceXs = (int) ((screenWidth * 0.625) / 100.0);
        hSpaceS = (int) ((screenWidth * 1.563) / 100.0);
        hSpaceM = (int) ((screenWidth * 2.188) / 100.0);
        hSpaceL = (int) ((screenWidth * 3.125) / 100.0);
        hSpaceXl = (int) ((screenWidth * 4.688) / 100.0);
        hSpaceXxl = (int) ((screenWidth * 5.313) / 100.0);

        iconSize = (int) ((screenWidth * 7.813) / 100.0);
        backIconSize = (int) ((screenWidth * 11.875) / 100.0);
        progressSize = (int) ((screenWidth * 15.625) / 100.0);
    }


    private void initViews()
    {


        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        headerLayout.setPadding(hSpaceS, vSpaceS, hSpaceXl, vSpaceS);

        backButton = (ImageView) findViewById(R.id.img_back);
        // Width is hSpaceS more than height; at 1080 wide the height is 128 and the width is 128 +
        // 16 = 144.
        backButton.getLayoutParams().width = backIconSize + hSpaceS;
        backButton.getLayoutParams().height = backIconSize;
        backButton.setPadding(hSpaceL, hSpaceL, hSpaceXl, hSpaceL);
        backButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findViewById(R.id.layout_search_edit);
        searchLayout.setPadding(0, 0, hSpaceS, 0);

        searchIcon = (ImageView) findViewById(R.id.img_search_edit);
        // Height is iconSize plus three hSpaceXs, and width is iconSize plus one; at 1080 wide
        // that is 84+6+6+6 = 102 tall by 90 wide.
        searchIcon.getLayoutParams().height = iconSize + hSpaceXs + hSpaceXs + hSpaceXs;
        searchIcon.getLayoutParams().width = iconSize + hSpaceXs;
        searchIcon.setPadding(hSpaceM + hSpaceXs, hSpaceS, hSpaceS, hSpaceS);


        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.setTypeface(textTypeface);
        searchEdit.setPadding(hSpaceS, vSpaceS + vSpaceXs, hSpaceS, vSpaceS + vSpaceXs);
        searchEdit.addTextChangedListener(searchTextWatcher);
        // On the keyboard's Done action the keyboard is hidden; returning false leaves the action
        // to default handling as well.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    DialogHelper.hideKeyboard(searchEdit, activity);
                }
                return false;
            }
        });

        clearButton = (ImageView) findViewById(R.id.img_search_text_clear);
        clearButton.getLayoutParams().height = iconSize;
        clearButton.getLayoutParams().width = iconSize;
        clearButton.setPadding(hSpaceS, hSpaceS, hSpaceS, hSpaceS);
        clearButton.setOnClickListener(this);


        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
        loadingBar.getLayoutParams().height = progressSize;
        loadingBar.getLayoutParams().width = progressSize;

        alertText = (TextView) findViewById(R.id.txt_alert);
        alertText.setPadding(hSpaceXl, 0, hSpaceXl, 0);
        alertText.setTypeface(textTypeface);
        alertText.setVisibility(View.GONE);

        songList = (FastScrollRecyclerView) findViewById(R.id.list_songs);
        songList.setPadding(hSpaceXl, 0, hSpaceXl, 0);
        songList.setFastScrollPadding(hSpaceS, vSpaceL * 2, hSpaceS, vSpaceM);
        songList.setBubbleVisibility(false);
        songList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        songList.addItemDecoration(dividerDecoration);

        songsAdapter = new SongsAdapter(songs, activity, resources, screenHeight, screenWidth,
                iconTypeface, textTypeface, 3, songList, alertText);
        songList.setAdapter(songsAdapter);


        bottomLayout = findViewById(R.id.layout_bottom);


        // The banner request starts here, and adListener reveals the view when the request
        // succeeds.
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    TextWatcher searchTextWatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The clear button shows only while the field holds at least one character; every
            // change, including one that leaves the field empty, runs the adapter's filter again
            // with the new text.
            if (searchEdit.getText().toString().length() > 0)
            {
                clearButton.setVisibility(View.VISIBLE);
            } else
            {
                clearButton.setVisibility(View.GONE);
            }
            songsAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * Looks at the full loaded list, not the filtered rows, so once songs are loaded the list
     * stays visible whatever the search text. When songs exist, the no-results message is put into
     * the hidden alert view; when none exist, the alert shows whatever text it already holds.
     */
    private void updateEmptyState()
    {
        if (songs.size() > 0)
        {
            songList.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.GONE);
            alertText.setText(resources.getString(R.string.msg_no_search_results));
        } else
        {
            alertText.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
        }
    }

    /**
     * overridePendingTransition takes effect only when it is called right after finish, so the two
     * calls must stay in this order.
     */
    private void closeActivity()
    {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Default back handling runs first, then closeActivity adds the slide transition.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v)
    {
        if (v == backButton)
        {
            closeActivity();
        }

        // Setting empty text goes through searchTextWatcher, which hides the clear button and
        // filters with an empty string.
        if (v == clearButton)
        {
            searchEdit.setText("");
        }
    }

}
