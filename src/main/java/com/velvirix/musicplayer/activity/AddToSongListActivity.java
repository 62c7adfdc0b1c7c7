/*
 * Lets the user pick songs from the application-wide song list to add to one playlist, whose id
 * arrives as an Intent extra. onCreate runs setup in a fixed order: fields, screen size,
 * dimensions derived from the screen size, views, then loading; initViews needs the computed
 * dimensions and loadSongs needs the views. A background task refills the shared songs list, the
 * same list object handed to the adapter, and disables songs already in the playlist, while the
 * screen shows a progress bar and then the list or an alert. The count of ticked rows lives in
 * selectedCount, is changed by row callbacks and the select-all box, and the done button writes
 * the ticked songs to the playlist database.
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
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.AddToSongsAdapter;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

public class AddToSongListActivity extends Activity implements View.OnClickListener {
    String TAG = "AddToSongActivity";
    public static String PLAYLIST_ID_KEY="playlist_id";
    /**
     * Stays 0 unless loadSongs reads a playlist id from the launching Intent's extras.
     */
    private int playlistId = 0;
    /**
     * Same list object passed to the adapter, so refilling it and calling notifyDataSetChanged is
     * how new data reaches the rows.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private AddToSongsAdapter songAdapter;
    private FastScrollRecyclerView songsList;
    private TextView selectedCountText,doneButton,alertText;
    private CheckBox selectAllCheckBox;
    /**
     * Number of rows currently ticked; the done button relies on it to know when to stop scanning
     * the list.
     */
    private int selectedCount = 0;
    private ProgressBar loadingProgress;
    private Activity activity;
    private Resources resources;
    private PlaylistDatabase playlistDb;
    private Typeface titleTypeface,alertTypeface;
    private LinearLayout headerLayout;
    private AdView adView;

    //scale dimensions
    private int screenWidth, screenHeight;
    private int marginSmall,paddingMedium,paddingLarge;
    private int verticalPaddingSmall,verticalPaddingMedium,verticalPaddingLarge;
    private int checkBoxSize,progressSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so the sizes computed once from the screen never need recomputing
        // for rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_add_to_song_list);
        initFields();
        // Must run before computeDimensions, which reads screenWidth and screenHeight.
        readScreenSize();
        computeDimensions();
        initViews();
        loadSongs();
    }

    private void initFields() {
        activity = this;
        resources  = getResources();

        playlistDb = new PlaylistDatabase(activity);
        titleTypeface = DialogHelper.loadMediumBoldFont(activity);
        alertTypeface = DialogHelper.loadRegularFont(activity);

        // Resets state in case the same instance is set up again, so counts never carry over.
        songs.clear();
        selectedCount = 0;

    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize needs API 13 or later, so older devices fall back to the deprecated
        // getWidth and getHeight.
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

    private void computeDimensions() {

        //vertical padding
        verticalPaddingSmall = (int)(screenHeight * 1.042 / 100.0);
        verticalPaddingMedium = (int)(screenHeight * 2.083 / 100.0);
        verticalPaddingLarge = (int)(screenHeight * 4.166 / 100.0);

        //horizontal padding
        marginSmall = (int)(screenWidth * 1.563 / 100.0);
        paddingMedium = (int)(screenWidth * 3.125 / 100.0);
        paddingLarge = (int)(screenWidth * 4.688 / 100.0);

        //icons size
        checkBoxSize = (int)(screenWidth * 11.875 / 100.0);
        progressSize = (int)(screenWidth * 15.625 / 100.0);

    }


    private void initViews() {

        //header layout
        headerLayout = (LinearLayout)findViewById(R.id.layout_header);
        headerLayout.setPadding(paddingLarge,verticalPaddingSmall,0,verticalPaddingSmall);

        selectAllCheckBox = (CheckBox) findViewById(R.id.check_all_tracks);
        selectAllCheckBox.getLayoutParams().height = checkBoxSize;
        selectAllCheckBox.setOnClickListener(this);

        selectedCountText = (TextView) findViewById(R.id.txt_selected_songs);
        selectedCountText.setPadding(paddingMedium,0,0,0);
        selectedCountText.setTypeface(titleTypeface);

        doneButton = (TextView) findViewById(R.id.btn_done);
        doneButton.setPadding(paddingLarge,verticalPaddingMedium,paddingLarge,verticalPaddingMedium);
        doneButton.setTypeface(titleTypeface);
        doneButton.setOnClickListener(this);

        loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);
        loadingProgress.getLayoutParams().height = progressSize;
        loadingProgress.getLayoutParams().width = progressSize;

        //alert text
        alertText = (TextView) findViewById(R.id.txt_alert);
        alertText.setPadding(paddingLarge,0,paddingLarge,0);
        alertText.setTypeface(alertTypeface);
        // Hidden until loading finishes and finds no songs.
        alertText.setVisibility(View.GONE);

        //songs list
        songsList = (FastScrollRecyclerView) findViewById(R.id.list_songs);
        songsList.setPadding(paddingLarge,0,paddingLarge,0);
        // The fast-scroll track is inset from the top by twice the large vertical padding, for
        // example 158 pixels on a 1920-pixel-high screen.
        songsList.setFastScrollPadding(marginSmall,verticalPaddingLarge * 2,marginSmall,verticalPaddingMedium);
        songsList.setBubbleSize(paddingLarge * 3,paddingLarge * 3);
        songsList.setBubbleTextTypeface(titleTypeface);
        songsList.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable
                (activity, R.drawable.recycle_divider));
        songsList.addItemDecoration(dividerItemDecoration);

        // The activity passes itself as the last argument, giving the adapter a way to reach
        // onSongCheckedChanged.
        songAdapter = new AddToSongsAdapter(songs,activity,resources,screenHeight,screenWidth,
                titleTypeface,alertTypeface,
                this);
        songsList.setAdapter(songAdapter);

        //ads
        adView = (AdView) findViewById(R.id.adView);
        // The ad view becomes visible only once an ad has actually loaded.
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private class LoadSongsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            songs.clear();
            // Every song starts enabled and unticked, then any song whose id matches a playlist
            // entry is disabled so it cannot be added twice.
            songs.addAll(GlobalApplication.getSongs());

            ArrayList<Song> existingSongs = playlistDb.getPlaylistSongs(playlistId,
                    5);
            for (int i =0;i<songs.size();i++) {
                songs.get(i).setEnabled(true);
                songs.get(i).setSelected(false);
                for (int j = 0; j < existingSongs.size(); j++) {
                    if (songs.get(i).getId() == existingSongs.get(j).getId()) {
                        songs.get(i).setEnabled(false);
                        // Removing the matched entry shrinks later scans and lets each playlist
                        // entry disable at most one song; if the global list holds the same id
                        // twice and the playlist once, only the first copy is disabled.
                        existingSongs.remove(j);
                        break;
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground, so views are touched only here.
            songAdapter.notifyDataSetChanged();
            if (songs.size() > 0) {
                songsList.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            } else {
                alertText.setVisibility(View.VISIBLE);
                songsList.setVisibility(View.GONE);
            }

            loadingProgress.setVisibility(View.GONE);

        }

    }

    private void loadSongs() {
        try {
            // If the Intent has no extras, or anything else throws, the exception is swallowed and
            // playlistId keeps its current value.
            playlistId = getIntent().getExtras().getInt(AddToSongListActivity.PLAYLIST_ID_KEY);
        } catch (Exception e) {}

        songs.clear();
        updateSelectedCountText();
        // Progress stays visible, with list and alert hidden, until onPostExecute chooses which
        // one to show.
        loadingProgress.setVisibility(View.VISIBLE);
        alertText.setVisibility(View.GONE);
        songsList.setVisibility(View.GONE);

        new LoadSongsTask().execute();
    }


    private void updateSelectedCountText() {
        // With nothing ticked the header shows the select prompt; with 3 ticked it shows "3 "
        // followed by the tracks title string.
        selectedCountText.setText(selectedCount == 0 ?
                resources.getString(R.string.header_select_tracks) :
                selectedCount + " " + resources.getString(R.string.tracks_title));
    }

    private void closeActivity() {
        activity.finish();
        // Must come right after finish so the slide animation replaces the default exit
        // transition.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Public callback that moves the count by exactly one per call, so every tick and untick must
     * be reported once.
     */
    public void onSongCheckedChanged(boolean isChecked) {

        if (isChecked) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        // The select-all box is ticked only when the count equals songs.size().
        if (selectedCount == songs.size()) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        updateSelectedCountText();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View view) {
        if (view == doneButton) {
            // With nothing ticked the database is untouched and the screen simply closes.
            if (selectedCount > 0) {

                int addedCount = 0;
                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i).isSelected()) {

                        playlistDb.addSongToPlaylist(songs.get(i),playlistId);
                        addedCount++;
                    }

                    // Each visited row is unticked whether or not it was added, so the shared Song
                    // objects leave with no selection.
                    songs.get(i).setSelected(false);

                    // Stops at the last ticked row; with 2 ticked at indices 1 and 4 the loop
                    // visits 0 to 4 and stops.
                    if (addedCount == selectedCount) {
                        break;
                    }

                }

                // Raised only when songs were added, as a flag for the playlist screen to read on
                // its next load.
                PlaylistSongsActivity.reshuffleOnLoad = true;

            }
            closeActivity();
        }
        if (view == selectAllCheckBox) {
            // Holds the state the click has already toggled, which all enabled rows then copy.
            boolean isChecked = selectAllCheckBox.isChecked();
            // Only enabled rows may be ticked, so only they are ticked and counted.
            selectedCount = 0;
            for (int i =0;i<songs.size();i++) {
                if (songs.get(i).isEnabled()) {
                    songs.get(i).setSelected(isChecked);
                    if (isChecked)
                        selectedCount++;
                }
            }


            updateSelectedCountText();
            // A full refresh redraws every row with its new ticked state.
            songAdapter.notifyDataSetChanged();

        }
    }

    //admob listener
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }
    };

}
