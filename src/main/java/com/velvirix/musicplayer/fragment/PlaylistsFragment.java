package com.velvirix.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.PlaylistsAdapter;
import com.velvirix.musicplayer.activity.AddToSongListActivity;
import com.velvirix.musicplayer.activity.HomeActivity;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.d.PlaylistCallback;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Playlists tab shown as a two-column grid with a create button. Playlists come from
 * PlaylistDatabase, not GlobalApplication.
 */
public class PlaylistsFragment extends Fragment implements View.OnClickListener {

    private PlaylistsAdapter adapter;

    private ArrayList<Playlist> playlists = new ArrayList<>();

    private FastScrollRecyclerView recyclerView;
    private LinearLayout createPlaylistLayout;
    private TextView createPlaylistButton;

    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;

    private Activity activity;
    private Resources resources;
    private PlaylistDatabase playlistRepository;
    private HomeActivity homeActivity;

    /**
     * Becomes true at the end of bindViews and is not cleared here. Until then refreshPlaylists
     * does nothing, because adapter and views do not exist yet.
     */
    private boolean viewCreated = false;

    private int screenHeight;
    private int screenWidth;

    //computed margins
    private int buttonPaddingV;
    private int containerPaddingV;
    private int buttonSidePadding;
    private int containerSidePadding;
    private int recyclerTopPadding;
    private int recyclerSidePadding;
    private int listSidePadding;

    /*default constructor*/
    public PlaylistsFragment() {
    }

    /*3 param constructor*/
    @SuppressLint("ValidFragment")
    public PlaylistsFragment(int screenWidth, int screenHeight, HomeActivity homeActivity) {
        // Screen size and homeActivity are set here. The dialog callbacks call homeActivity, so
        // with the empty constructor initResources reads both from the attached activity.
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.homeActivity = homeActivity;
    }

    /*create a new instance of this object*/
    public static Fragment newInstance(int width, int height, HomeActivity homeActivity) {
        return new PlaylistsFragment(width, height, homeActivity);
    }

    /*initialize resources like database bindings and fonts*/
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
        playlistRepository = new PlaylistDatabase(activity);
        primaryTypeface = DialogHelper.loadMediumBoldFont(activity);
        secondaryTypeface = DialogHelper.loadRegularFont(activity);
        playlists.clear();//remove previous playlist entries for fresh insert
    }

    /*compute sizes of layouts depending on phones screen size*/
    private void computeSizes() {
        // Truncating percentages of the screen. At 1920 height, buttonPaddingV is 1920 * 0.416 /
        // 100 = 7.98, stored as 7, containerPaddingV is 39 and recyclerTopPadding 79. At 1080
        // width, side paddings are 16, 23, 33 and 50.
        buttonPaddingV = (int) (screenHeight * 0.416 / 100);
        containerPaddingV =  (int) (screenHeight * 2.083 / 100);
        recyclerTopPadding = (int) (screenHeight * 4.166 / 100);

        recyclerSidePadding = (int) (screenWidth * 1.563 / 100);
        listSidePadding = (int) (screenWidth * 2.188 / 100);
        buttonSidePadding = (int) (screenWidth * 3.125 / 100);
        containerSidePadding = (int) (screenWidth * 4.688 / 100);
    }

    /*bind views to create and save playlist functionality*/
    private void bindViews(View view) {
        createPlaylistLayout = (LinearLayout) view.findViewById(R.id.layout_create_playlist);
        createPlaylistLayout.setPadding(containerSidePadding, containerPaddingV, containerSidePadding,
                containerPaddingV);

        createPlaylistButton = (TextView) view.findViewById(R.id.btn_create_playlist);
        createPlaylistButton.setTypeface(primaryTypeface);
        createPlaylistButton.setPadding(buttonSidePadding, buttonPaddingV, buttonSidePadding, buttonPaddingV);
        createPlaylistButton.setOnClickListener(this);

        recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.list_playlists);
        recyclerView.setPadding(listSidePadding, 0, listSidePadding, 0);
        recyclerView.setFastScrollPadding(recyclerSidePadding, recyclerTopPadding *2, recyclerSidePadding,
                containerPaddingV);
        // No fast-scroll bubble on this grid.
        recyclerView.setBubbleVisibility(false);

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        adapter = new PlaylistsAdapter(playlists, activity, resources, screenHeight, screenWidth,
                primaryTypeface, secondaryTypeface, homeActivity);
        recyclerView.setAdapter(adapter);
        viewCreated = true;
    }

    /*refresh playlist data and update playlist display*/
    public void refreshPlaylists() {
        // A call made before the view exists is ignored, not queued.
        if (viewCreated) {//if views are created do something.
            playlists.clear();
            adapter.notifyDataSetChanged();
            new PlaylistsLoadTask().execute();
        }
    }

    /*Inflate view and create the fragment using it*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other tabs, nothing is loaded here. The grid fills only through
        // refreshPlaylists, called from the override below and after a playlist is created.
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        initResources();
        computeSizes();
        bindViews(view);//do the necessary bindings
        return view;
    }

    /*Refresh the data as well*/
    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time this runs, so playlists changed elsewhere show up
        // again.
        refreshPlaylists();//refresh playlists to keep things updated
    }

    /*show the create playlist dialog when the button is clicked*/
    /*implements call back to do UI updates if neccessary*/
    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v == createPlaylistButton)//if this button was clicked
        //pass callback interface to the dialog
            DialogHelper.showCreatePlaylistDialog(activity, screenWidth, screenHeight, primaryTypeface,
                    secondaryTypeface, playlistRepository, new PlaylistCallback() {
                        @Override
                        public void onPlaylistCreated(int playlistID) {
                            // The new playlist is shown in the grid, then the song picker opens
                            // for that playlist id, with the slide transition applied right after
                            // the start.
                            refreshPlaylists();//reload playlists
                            Intent intent = new Intent(activity, AddToSongListActivity.class);
                            intent.putExtra(AddToSongListActivity.PLAYLIST_ID_KEY, playlistID);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            homeActivity.countAndShowInterstitial();
                        }

                        @Override
                        public void onPlaylistRenamed(String newName) {

                        }

                        @Override
                        public void onDialogDismissed() {
                            // Both the create and dismiss paths end by calling
                            // homeActivity.countAndShowInterstitial.
                            homeActivity.countAndShowInterstitial();
                        }
                    });
    }

    /*Perform playlist loading in seperate thread*/
    /*initiated by refreshPlaylists function*/
    private class PlaylistsLoadTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<Playlist> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Read into this task's own list; if getPlaylists throws, the exception is
                // swallowed and the grid ends up empty.
                loaded.addAll(playlistRepository.getPlaylists());
            } catch (Exception ignored) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Runs on the UI thread even after a failed load, and any exception from the
                // adapter update is swallowed.
                playlists.clear();
                playlists.addAll(loaded);
                adapter.notifyDataSetChanged();//update ui
            } catch (Exception ignored) {}
        }
    }
}
