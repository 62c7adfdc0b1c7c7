package com.velvirix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.AlbumsAdapter;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Albums tab shown as a three-column grid. Its album list and the visibility of the progress bar,
 * grid and alert text are driven by loadAlbums and its task.
 */
public class AlbumsFragment extends Fragment {

    private AlbumsAdapter adapter;

    /**
     * Cleared and refilled in place, never reassigned, so the instance handed to the adapter stays
     * the one being filled.
     */
    private ArrayList<Album> albums = new ArrayList<>();

    private Activity activity;
    private Resources resources;

    private FastScrollRecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView alertText;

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
    public AlbumsFragment() {
    }

    /*3 param constructor*/
    @SuppressLint("ValidFragment")
    public AlbumsFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        // Screen size and homeActivity are set here. A fragment made with the empty constructor
        // reads them from the attached activity in initResources.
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
        albums.clear();//clear previous entries from album list if any
    }

    //create new instance of this object
    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new AlbumsFragment(width, height, homeActivity);
    }

    /*compute sizes of views depending on screen size*/
    private void computeSizes() {
        // Sizes are percentages of the screen, truncated by the int cast. At 1920 height,
        // bottomPadding is 1920 * 2.083 / 100 = 39.99, stored as 39, and topPadding is 79. At 1080
        // width, sidePadding is 16, textPadding 50 and progressSize 168.
        bottomPadding = (int) (screenHeight * 2.083 / 100);
        topPadding = (int) (screenHeight * 4.166 / 100);
        sidePadding = (int) (screenWidth * 1.563 / 100);
        textPadding = (int) (screenWidth * 4.688 / 100);
        progressSize = (int) (screenWidth * 15.625/100);
    }

    /*initiates album loading and show progress bar*/
    private void loadAlbums() {
        albums.clear();//clear album list
        progressBar.setVisibility(View.VISIBLE);//show progress bar
        alertText.setVisibility(View.GONE);//hide alert text
        recyclerView.setVisibility(View.GONE);//hide recycleview
        // The progress bar stays the only visible view until the task finishes.
        new AlbumsLoadTask().execute();
    }

    /*initiate views and apply necessary settings to them*/
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_loading);
        progressBar.getLayoutParams().height = progressSize;//set proportional height depending on screen size
        progressBar.getLayoutParams().width = progressSize;//set proportional width depending on screen size

        alertText = (TextView) view.findViewById(R.id.txt_alert);
        alertText.setPadding(textPadding, 0, textPadding, 0);
        alertText.setTypeface(alertTypeface);
        alertText.setVisibility(View.GONE);

        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list_albums);
        recyclerView.setPadding(sidePadding, 0, sidePadding, 0);
        recyclerView.setFastScrollPadding(sidePadding, topPadding*2, sidePadding, bottomPadding);
        recyclerView.setBubbleSize(textPadding * 3, textPadding*3);
        recyclerView.setBubbleTextTypeface(bubbleTypeface);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));//display in grid format
        adapter = new AlbumsAdapter(albums, activity, resources, screenHeight, screenWidth,
                bubbleTypeface, alertTypeface, homeActivity);
        recyclerView.setAdapter(adapter);
    }

    /*Inflate layout view and set things in motion*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // Order matters. Typefaces and sizes must exist before bindViews applies them, and
        // loadAlbums touches the views and adapter that bindViews creates.
        initResources();
        computeSizes();
        bindViews(view);
        loadAlbums();
        return view;
    }

    /*Albums load task to perform load action threaded*/
    private class AlbumsLoadTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<Album> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and copies the albums held by GlobalApplication; the list
            // that the adapter reads is replaced on the UI thread below.
            loaded.addAll(GlobalApplication.getAlbums());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            albums.clear();
            albums.addAll(loaded);
            adapter.notifyDataSetChanged();//update rv
            // Runs on the UI thread. Exactly one of grid and alert text ends visible, so an empty
            // result shows the alert instead of an empty grid.
            if (albums.size() > 0) {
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
