package com.velvirix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.SongListAdapter;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Songs tab shown as a vertical list with dividers. It follows the same load and visibility flow
 * as the albums tab.
 */
public class SongsFragment extends Fragment {

    /**
     * Static, so it always points to the adapter of the most recently bound view. The load task
     * reaches the adapter only through this field.
     */
    public static SongListAdapter songAdapter;

    private FastScrollRecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView alertText;

    /**
     * Cleared and refilled in place, never reassigned, so the instance passed to the adapter stays
     * the one being filled.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    private Activity activity;
    private Resources resources;

    private HomeActivity homeActivity;

    private int screenHeight;
    private int screenWidth;

    //computed margins
    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private int progressSize;
    private int textPadding;

    //fonts used
    private Typeface bubbleTypeface; //typeface for RecycleView Bubble.
    private Typeface alertTypeface; //typeface for alert text

    /*default constructor*/
    public SongsFragment() {
    }

    /*3 param constructor*/
    @SuppressLint("ValidFragment")
    public SongsFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        // Screen size and homeActivity are set here. With the empty constructor initResources
        // reads them from the attached activity.
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    /*collect activity, resources and typefaces*/
    private void initResources() {
        activity = getActivity();
        resources = activity.getResources();
        // Made again by the system with the empty constructor: the screen size and HomeActivity
        // come from the activity that it is attached to.
        if (homeActivity == null) {
            homeActivity = (HomeActivity) activity;
            screenWidth = resources.getDisplayMetrics().widthPixels;
            screenHeight = resources.getDisplayMetrics().heightPixels;
        }
        bubbleTypeface = DialogHelper.loadMediumBoldFont(activity);
        alertTypeface = DialogHelper.loadRegularFont(activity);
        songs.clear();//clear song list if previously filled
    }

    //create a new instance of this fragment
    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new SongsFragment(width, height, homeActivity);
    }

    /*compute sizes depending on phone screen size*/
    private void computeSizes() {
        // Truncating percentages of the screen. At 1080 width, textPadding is 1080 * 4.688 / 100 =
        // 50.63, stored as 50, and sidePadding is 16. At 1920 height, topPadding is 79.
        bottomPadding = (int) (screenHeight * 2.083 / 100);
        topPadding = (int) (screenHeight * 4.166 / 100);
        sidePadding = (int) (screenWidth * 1.563 / 100);
        textPadding = (int) (screenWidth * 4.688 / 100);
        progressSize = (int) (screenWidth * 15.625/100);
    }

    /*initiate song data load task*/
    private void loadSongs() {
        songs.clear();//clear song list
        progressBar.setVisibility(View.VISIBLE);//show progress bar
        alertText.setVisibility(View.GONE);//hide alert text
        recyclerView.setVisibility(View.GONE);//hide recycleview
        new SongsLoadTask().execute();
    }

    /*bind views to apply necessary settings to them*/
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = progressSize;//set proportional height depending on screen size
        progressBar.getLayoutParams().width = progressSize;//set proportional width depending on screen size

        alertText = (TextView) view.findViewById(R.id.txt_alert);
        alertText.setPadding(textPadding, 0, textPadding, 0);
        alertText.setTypeface(alertTypeface);
        alertText.setVisibility(View.GONE);

        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list_songs);
        // Horizontal list padding uses textPadding, for example 50 px at 1080 width, not the
        // narrower sidePadding.
        recyclerView.setPadding(textPadding, 0, textPadding, 0);
        recyclerView.setFastScrollPadding(sidePadding, topPadding*2, sidePadding, bottomPadding);
        recyclerView.setBubbleSize(textPadding * 3, textPadding*3);
        recyclerView.setBubbleTextTypeface(bubbleTypeface);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
        recyclerView.addItemDecoration(itemDecoration);

        songAdapter = new SongListAdapter(songs, activity, resources, screenHeight, screenWidth,
                bubbleTypeface, alertTypeface, 0);
        recyclerView.setAdapter(songAdapter);
    }

    /*Inflate the layout and begin the process*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_all_tracks, container, false);
        // Order matters. Sizes and typefaces feed bindViews, and loadSongs needs the views and
        // songAdapter it creates.
        initResources();
        computeSizes();
        bindViews(view);
        loadSongs();
        return view;
    }

    /*Songs load task to perform load action thread*/
    private class SongsLoadTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<Song> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and copies the songs held by GlobalApplication; the list
            // that the adapter reads is replaced on the UI thread below.
            loaded.addAll(GlobalApplication.getSongs());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            songs.clear();
            songs.addAll(loaded);
            songAdapter.notifyDataSetChanged();//update rv
            // Runs on the UI thread. An empty list shows the alert text and hides the list, and
            // the progress bar is hidden either way.
            if (songs.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);//show rv
                alertText.setVisibility(View.GONE);//hide alert text
            } else {
                alertText.setVisibility(View.VISIBLE);//show alert text
                recyclerView.setVisibility(View.GONE);//hide rv
            }
            progressBar.setVisibility(View.GONE);//hide progress bar
        }
    }
}
