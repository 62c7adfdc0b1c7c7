package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.PlaylistSongsAdapter;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.d.ConfirmCallback;
import com.velvirix.musicplayer.d.ViewHolderCallback;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;
import com.velvirix.musicplayer.widget.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistSongsActivity extends SeekBarActivity implements View.OnClickListener, ViewHolderCallback {

	/** The Constant activity. */
	private static Activity activity;

	/**
	 * Keys used to store and retrieve values from
	 * the intent bundle.
	 */
	public static String EXTRA_PLAYLIST_ID = "playlist_id";
	public static String EXTRA_PLAYLIST_TYPE = "playlist_type";
	public static String EXTRA_PLAYLIST_NAME = "playlist_name";
	
	/** The reshuffle on load. */
	public static boolean reshuffleOnLoad = false;

	/** The mini player. */
	private static MiniPlayerBar miniPlayer;

	/** The bottom layout. */
	private static View bottomLayout;

	/** The song adapter. */
	public static PlaylistSongsAdapter songAdapter;

	/** The screen width. */
	private static int screenWidth;

	/** The screen height. */
	private static int screenHeight;

	/** The resources. */
	private Resources resources;

	/** The playlist db. */
	private PlaylistDatabase playlistDb;

	/** The title font. */
	private Typeface titleFont;

	/** The alert font. */
	private Typeface alertFont;

	/** The ad view. */
	private AdView adView;

	/** The side margin. */
	private int sideMargin;

	/** The icon padding. */
	private int iconPadding;

	/** The side padding. */
	private int sidePadding;

	/** The icon size. */
	private int iconSize;

	/** The progress size. */
	private int progressSize;

	/** The button padding v. */
	private int buttonPaddingV;

	/** The header padding v. */
	private int headerPaddingV;

	/** The footer padding v. */
	private int footerPaddingV;

	/** The list top spacing. */
	private int listTopSpacing;

	/** The header fade in. */
	private Animation headerFadeIn;

	/** The header fade out. */
	private Animation headerFadeOut;

	/** The delete fade in. */
	private Animation deleteFadeIn;

	/** The delete fade out. */
	private Animation deleteFadeOut;

	/** The header layout. */
	private LinearLayout headerLayout;

	/** The delete header layout. */
	private LinearLayout deleteHeaderLayout;

	/** The play all layout. */
	private LinearLayout playAllLayout;

	/** The back button. */
	private ImageView backButton;

	/** The add button. */
	private ImageView addButton;

	/** The edit button. */
	private ImageView editButton;

	/** The delete button. */
	private ImageView deleteButton;

	/** The select all check box. */
	private CheckBox selectAllCheckBox;

	/** The loading progress. */
	private ProgressBar loadingProgress;

	/** The playlist name text. */
	private TextView playlistNameText;

	/** The alert text. */
	private TextView alertText;

	/** The selected songs text. */
	private TextView selectedSongsText;

	/** The total songs text. */
	private TextView totalSongsText;
	
	/** The play all button. */
	private TextView playAllButton;
	
	/** The song list. */
	private FastScrollRecyclerView songList;
	
	/** The TAG. */
	String TAG = "PlaylistSongsActivity";
	
	/** The playlist id. */
	private int playlistId = 0;
	
	/** The playlist type. */
	private int playlistType = 0;
	
	/** The playlist name. */
	private String playlistName = "";
	
	/** The songs. */
	private ArrayList<Song> songs = new ArrayList<Song>();
	
	/** The reload on resume. */
	private boolean reloadOnResume = false;

	/** The item touch helper. */
	private ItemTouchHelper itemTouchHelper = null;

	/** The selected count. */
	private int selectedCount = 0;

	/**
	 * Creates the mini player and shows the bottom
	 * layout only when a song is loaded in the service.
	 */
	public static void refreshMiniPlayer() {
		// Relies on the static activity and bottomLayout set by initialize and bindViews, so
		// onCreate calls it last. A new bar is built on every call.
		miniPlayer = new MiniPlayerBar(screenHeight, screenWidth, activity,
				bottomLayout, activity) {
		};

		// The bottom bar shows only when the service exists and holds a song with a non-zero id.
		if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null
				&& MusicService.getInstance().getCurrentSong().getId() != 0) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Initialize.
	 */
	private void initialize() {
		activity = this;
		resources = getResources();

		playlistDb = new PlaylistDatabase(activity);
		titleFont = DialogHelper.loadMediumBoldFont(activity);
		alertFont = DialogHelper.loadRegularFont(activity);

		// These fields are reset on every create, including the static reshuffle flag.
		songs.clear();
		reloadOnResume = false;
		reshuffleOnLoad = false;
		selectedCount = 0;

		headerFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		headerFadeIn.setAnimationListener(animationListener);
		headerFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		headerFadeOut.setAnimationListener(animationListener);
		deleteFadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		deleteFadeIn.setAnimationListener(animationListener);
		deleteFadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		deleteFadeOut.setAnimationListener(animationListener);
	}

	/**
	 * Loads the songs from database and
	 * updates the layout.
	 */
	private void loadSongs(boolean initializeOnLoad) {
		songs.clear();
		songAdapter.notifyDataSetChanged();
		updateSelectionText();
		// Only the first load hides the list and shows the spinner. A reload on resume keeps the
		// current views until the task finishes.
		if (initializeOnLoad) {
			loadingProgress.setVisibility(View.VISIBLE);
			alertText.setVisibility(View.GONE);
			songList.setVisibility(View.GONE);
			playAllLayout.setVisibility(View.INVISIBLE);
		}
		PlaylistLoadTask playlistLoadTask = new PlaylistLoadTask();
		playlistLoadTask.execute();
	}

	/**
	 * Read screen size.
	 */
	private void readScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		// Older releases use the deprecated getWidth and getHeight.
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
	 * Compute dimensions.
	 */
	private void computeDimensions() {
		// Sizes scale with the screen, and the cast truncates. For a 1920 by 1080 screen,
		// headerPaddingV is 20, listTopSpacing 79, iconSize 128 and iconPadding 33.
		buttonPaddingV = (int) (screenHeight * 0.416 / 100);
		headerPaddingV = (int) (screenHeight * 1.042 / 100);
		footerPaddingV = (int) (screenHeight * 2.083 / 100);
		listTopSpacing = (int) (screenHeight * 4.166 / 100);

		sideMargin = (int) (screenWidth * 1.563 / 100);
		iconPadding = (int) (screenWidth * 3.125 / 100);
		sidePadding = (int) (screenWidth * 4.688 / 100);
		iconSize = (int) (screenWidth * 11.875 / 100);
		progressSize = (int) (screenWidth * 15.625 / 100);
	}

	/**
	 * Bind views.
	 */
	private void bindViews() {
		headerLayout = (LinearLayout) findViewById(R.id.layout_header);
		headerLayout.setPadding(sideMargin, headerPaddingV, 0, headerPaddingV);
		
		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.getLayoutParams().width = iconSize;
		backButton.getLayoutParams().height = iconSize;
		backButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
		backButton.setOnClickListener(this);
		
		playlistNameText = (TextView) findViewById(R.id.txt_playlist_name);
		playlistNameText.setPadding(iconPadding, 0, 0, 0);
		playlistNameText.setTypeface(titleFont);
		playlistNameText.setText(playlistName);
		
		addButton = (ImageView) findViewById(R.id.img_add);
		addButton.getLayoutParams().width = iconSize;
		addButton.getLayoutParams().height = iconSize;
		addButton.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
		addButton.setOnClickListener(this);
		
		editButton = (ImageView) findViewById(R.id.img_edit);
		editButton.getLayoutParams().width = iconSize;
		editButton.getLayoutParams().height = iconSize;
		editButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		editButton.setOnClickListener(this);
		
		deleteHeaderLayout = (LinearLayout) findViewById(R.id.layout_header_delete);
		deleteHeaderLayout.setPadding(sidePadding, headerPaddingV, 0, headerPaddingV);
		
		selectAllCheckBox = (CheckBox) findViewById(R.id.check_all_tracks);
		selectAllCheckBox.setOnClickListener(this);
		
		selectedSongsText = (TextView) findViewById(R.id.txt_selected_songs);
		selectedSongsText.setPadding(iconPadding, 0, 0, 0);
		selectedSongsText.setTypeface(titleFont);
		
		deleteButton = (ImageView) findViewById(R.id.img_delete);
		deleteButton.getLayoutParams().width = iconSize;
		deleteButton.getLayoutParams().height = iconSize;
		deleteButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		deleteButton.setOnClickListener(this);
		
		playAllLayout = (LinearLayout) findViewById(R.id.layout_play_all);
		playAllLayout.setPadding(sidePadding, footerPaddingV, sidePadding, footerPaddingV);
		
		totalSongsText = (TextView) findViewById(R.id.txt_total_songs);
		totalSongsText.setTypeface(titleFont);
		
		playAllButton = (TextView) findViewById(R.id.btn_play_all);
		playAllButton.setTypeface(titleFont);
		playAllButton.setPadding(iconPadding, buttonPaddingV, iconPadding, buttonPaddingV);
		playAllButton.setOnClickListener(this);
		
		loadingProgress = (ProgressBar) findViewById(R.id.progress_loading);
		loadingProgress.getLayoutParams().height = progressSize;
		loadingProgress.getLayoutParams().width = progressSize;
		
		alertText = (TextView) findViewById(R.id.txt_alert);
		alertText.setPadding(sidePadding, 0, sidePadding, 0);
		alertText.setTypeface(alertFont);
		alertText.setVisibility(View.GONE);
		
		songList = (FastScrollRecyclerView) findViewById(R.id.list_songs);
		songList.setPadding(sidePadding, 0, sidePadding, 0);
		// The top scrollbar inset is twice the list spacing, 158 on a 1920-high screen.
		songList.setFastScrollPadding(sideMargin, listTopSpacing * 2, sideMargin, footerPaddingV);
		songList.setBubbleVisibility(false);
		songList.setLayoutManager(new LinearLayoutManager(activity));

		// Adds a vertical divider for the list
		DividerItemDecoration itemDecoration = new DividerItemDecoration
				(activity, DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.recycle_divider));
		songList.addItemDecoration(itemDecoration);

		// The adapter gets the same list object as songs. The field is never reassigned; loading,
		// deleting and reordering all change it in place, so a refresh is enough for the adapter
		// to show the result.
		songAdapter = new PlaylistSongsAdapter(songs, activity, resources, screenHeight, screenWidth, titleFont,
				alertFont, 2, this, this);
		songList.setAdapter(songAdapter);
		
		// Shows the add and edit controls for custom playlists
		setupDragMode();
		
		bottomLayout = findViewById(R.id.layout_bottom);
		
		// Requests a banner ad
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(adListener);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Update song count.
	 */
	private void updateSongCount() {
		// The play-all bar goes INVISIBLE rather than GONE, so it keeps its space when the
		// playlist is empty.
		if (songs.size() > 0) {
			songList.setVisibility(View.VISIBLE);
			playAllLayout.setVisibility(View.VISIBLE);
			alertText.setVisibility(View.GONE);
		} else {
			alertText.setVisibility(View.VISIBLE); 
			songList.setVisibility(View.GONE);
			playAllLayout.setVisibility(View.INVISIBLE);
		}
		totalSongsText.setText(songs.size() + " " + resources.getString(R.string.tracks_title));
	}

	/**
	 * Closes this activity.
	 */
	private void closeActivity() {
		activity.finish();
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	
	/**
	 * Updates the text count when tracks
	 * are selected or deselected.
	 */
	private void updateSelectionText() {
		// A count of zero shows the selection prompt instead of "0 tracks".
		selectedSongsText.setText((selectedCount == 0 ? resources.getString(R.string.header_select_tracks) : 
			selectedCount + " " + resources.getString(R.string.tracks_title)));
	}
	
	/**
	 * Restores to the previous state
	 * when exiting selection mode.
	 */
	private void exitSelectionMode() {
		headerLayout.startAnimation(headerFadeIn);
		deleteHeaderLayout.startAnimation(deleteFadeOut);
		songAdapter.setEditMode(false);
		songAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Initializes the full 
	 * featured drag mode
	 * visually.
	 */
	private void setupDragMode() {
		// Only playlist type 5 gets the add and edit buttons and drag reordering. Other types
		// leave itemTouchHelper null, so onStartDrag does nothing.
		if (playlistType == 5) {
			addButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			deleteHeaderLayout.setVisibility(View.GONE);
			itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
			itemTouchHelper.attachToRecyclerView(songList);
		} else {
			addButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			deleteHeaderLayout.setVisibility(View.GONE);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.velvirix.musicplayer.d.ViewHolderCallback#onStartDrag(android.support.v7.widget.RecyclerView.ViewHolder)
	 */
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		if (itemTouchHelper != null) {
			itemTouchHelper.startDrag(viewHolder);
		}
	}
	
	/**
	 * Updates the selection count when a song
	 * is checked or unchecked.
	 */
	public void onSongSelectionChanged(boolean isChecked) {
	    if (isChecked) {
	    	selectedCount++;
	    } else {
	    	selectedCount--;
	    }
	    
	    // The select-all box follows the count, which assumes each check and uncheck is reported
	    // exactly once.
	    if (selectedCount == songs.size()) {
	    	selectAllCheckBox.setChecked(true);
	    } else {
	    	selectAllCheckBox.setChecked(false);
	    }
	    updateSelectionText();
	}
	
	// Adds / removes header and delete header views with animation
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// A fade-in makes its header visible at the start so the fade can be seen. A fade-out
			// hides it only at the end.
			if (animation == headerFadeIn) {
				headerLayout.setVisibility(View.VISIBLE);
			}
			if (animation == deleteFadeIn) {
				deleteHeaderLayout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (animation == headerFadeOut) {
				headerLayout.setVisibility(View.GONE);
			}
			if (animation == deleteFadeOut) {
				deleteHeaderLayout.setVisibility(View.GONE);
			}
		}
	};

	// Handles the touch gestures
	ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Allows dragging items up and down
			return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder,
				RecyclerView.ViewHolder destViewHolder) {
			// The same type check guards the reorder, so no other type writes order numbers.
			if (playlistType == 5) {
				int srcId = songs.get(srcViewHolder.getAdapterPosition()).getQueuePosition();
				int srcPosition = srcViewHolder.getAdapterPosition();
				int srcNum = songs.get(srcViewHolder.getAdapterPosition()).getPlayCount();

				int destId = songs.get(destViewHolder.getAdapterPosition()).getQueuePosition();
				int destPosition = destViewHolder.getAdapterPosition();
				int destNum = songs.get(destViewHolder.getAdapterPosition()).getPlayCount();

				// Updates the song number in the database
				if (playlistDb.setSongPosition(srcId, destNum)) {
					if (playlistDb.setSongPosition(destId, srcNum)) {
						songs.get(srcPosition).setPlayCount(destNum);
						songs.get(destPosition).setPlayCount(srcNum);
						Collections.swap(songs, 
								srcViewHolder.getAdapterPosition(), 
								destViewHolder.getAdapterPosition());

						songAdapter.notifyItemMoved(srcViewHolder.getAdapterPosition(), destViewHolder.getAdapterPosition());
						// The service's list is replaced with the reordered one only when the
						// service holds a song with a non-zero id, reports last position 2 and has
						// a position equal to this playlist id.
						if (MusicService.getInstance() != null &&
								MusicService.getInstance().getCurrentSong() != null &&
								MusicService.getInstance().getCurrentSong().getId() != 0 &&
								MusicService.getInstance().getLastPosition() == 2 &&
								MusicService.getInstance().getPosition() == playlistId) {
							MusicService.getInstance().setQueue(songs);
						}
					} else {
						// The second write failed, so the source entry gets its old order number
						// back and the database keeps the pair as it was. The list and adapter
						// stay unchanged.
						playlistDb.setSongPosition(srcId, srcNum);
					}
				}
			}
			
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

		}		
	};

	// Loads the songs of the playlist from the database
	private class PlaylistLoadTask extends AsyncTask<Void, Void, Void> {
		// Read on the worker thread; the list that the adapter reads is replaced on the UI thread.
		private ArrayList<Song> loaded;

		@Override
		protected Void doInBackground(Void... unused) {			
			return loadPlaylistSongs(unused);
		}

		protected Void loadPlaylistSongs(Void... unused) {
			
			loaded = playlistDb.getPlaylistSongs(playlistId, playlistType);
			
			// Refreshes and reshuffles the service's song lists
			// when this playlist is playing and a reshuffle
			// was requested.
			if (reshuffleOnLoad && MusicService.getInstance() != null &&
					MusicService.getInstance().getCurrentSong() != null &&
					MusicService.getInstance().getCurrentSong().getId() != 0 &&
					MusicService.getInstance().getLastPosition() == 2 &&
					MusicService.getInstance().getPosition() == playlistId) {
				MusicService.getInstance().setQueue(loaded);
				MusicService.getInstance().setShuffledQueue(loaded);
				Collections.shuffle(MusicService.getInstance().getShuffledQueue());
				reshuffleOnLoad = false;
			}
			
			return null;
		}

		protected void onLoadComplete(Void unused) {
			super.onPostExecute(unused);
			songs.clear();
			songs.addAll(loaded);
			songAdapter.notifyDataSetChanged();
			updateSongCount();
			loadingProgress.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Void unused) {
			onLoadComplete(unused);
		}
	}

	// Handles the navigation bar back button clicks
	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves selection mode. Otherwise the screen closes with the
		// slide-out transition.
		if (songAdapter.isEditMode()) {
			exitSelectionMode();
		} else {
			super.onBackPressed();
			closeActivity();
		}
	}

	// Handles all the click events
	@Override
	public void onClick(View v) {
		if (v == addButton) {
			// Leaves edit mode and marks the list for reloading, so songs added in
			// AddToSongListActivity appear when this screen resumes.
			songAdapter.setEditMode(false);
			reloadOnResume = true;
			Intent intent = new Intent(activity, AddToSongListActivity.class);
			intent.putExtra(AddToSongListActivity.PLAYLIST_ID_KEY, playlistId);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		if (v == editButton) {
			headerLayout.startAnimation(headerFadeOut);
			deleteHeaderLayout.startAnimation(deleteFadeIn);
			songAdapter.setEditMode(true);
			for (int i = 0; i < songs.size(); i++) {
				songs.get(i).setSelected(false);
			}
			// Entering edit mode clears every flag, the count and the select-all box together, so
			// later increments start from zero.
			selectedCount = 0;
			selectAllCheckBox.setChecked(false);
			updateSelectionText();
			songAdapter.notifyDataSetChanged();
		}
		if (v == deleteButton) {
			// Opens a confirmation dialog
			DialogHelper.showAlertDialog(activity, screenWidth,
					screenHeight, titleFont, alertFont,
					resources.getString(R.string.alert_delete_playlist_song), new ConfirmCallback() {
						
						@Override
						public void onConfirm() {
							
							// With nothing selected the database is untouched, but the count, the
							// select-all box and selection mode are still reset.
							if (selectedCount > 0) {
								int removedCount = 0;
								for (int j = 0; j < songs.size(); j++) {
									
									// Removes the song from database
									if (songs.get(j).isSelected()) {
										playlistDb.deletePlaylistSong(songs.get(j).getQueuePosition());
										songs.remove(j);
										// Removing shifts the next song into index j, so stepping
										// back makes the loop test that index again. Example: with
										// A and B selected in [A, B, C], A goes at j 0, B moves to
										// index 0 and is removed next, removedCount reaches 2 and the loop
										// stops.
										j--;
										removedCount++;
									}
									
									// Stops as soon as every selected song is gone, so songs after
									// the last selected one are not scanned.
									if (removedCount == selectedCount) {
										break;
									}
								}
								
								// When the same service conditions as in reordering hold, the
								// service gets the trimmed list for both plain and shuffled order,
								// and the shuffled one is shuffled again.
								if (MusicService.getInstance() != null &&
										MusicService.getInstance().getCurrentSong() != null &&
										MusicService.getInstance().getCurrentSong().getId() != 0 &&
										MusicService.getInstance().getLastPosition() == 2 &&
										MusicService.getInstance().getPosition() == playlistId) {
									MusicService.getInstance().setQueue(songs);
									MusicService.getInstance().setShuffledQueue(songs);
									Collections.shuffle(MusicService.getInstance().getShuffledQueue());
								}
							}
							selectedCount = 0;
							selectAllCheckBox.setChecked(false);
							updateSongCount();
							exitSelectionMode();
						}
						
						@Override
						public void onCancel() {
							
						}
					});
		}
		if (v == playAllButton) {
			// Playback starts at the first song. An empty list does nothing.
			if (songs.size() > 0) {
				DialogHelper.playFromList(0, 2, songs, false);
				Song song = songs.get(0);
				MusicService.getInstance().setCurrentSong(new Song(song.getId(), song
						.getTitle(), song.getArtist(), song.getAlbum(),
						song.getPath(), 0, 3));
				MusicService.getInstance().play(song.getAlbum(), song.getId());
			}
		}
		if (v == backButton) {
			closeActivity();
		}
		
		if (v == selectAllCheckBox) {
			boolean checked = selectAllCheckBox.isChecked();
			for (int i = 0; i < songs.size(); i++) {
				songs.get(i).setSelected(checked);
			}
			if (checked) {
				// Keeps the count equal to the number of set flags, which the selection callback
				// and the delete loop depend on.
				selectedCount = songs.size();
			} else {
				selectedCount = 0;
			}
			updateSelectionText();
			songAdapter.notifyDataSetChanged();
		}
	}
	
	// Shows the ad view when the ad listener is notified
	AdListener adListener = new AdListener() {
		
		@Override
		public void onAdLoaded() {
		    super.onAdLoaded();
		    adView.setVisibility(View.VISIBLE);
		}
	};

	// Initializes the Activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixed to portrait, so the size read once in readScreenSize holds for the whole life of
		// the activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_playlist_songs);
		// If the intent carries no extras, the exception is swallowed and the fields keep their
		// initial values. A missing key gives 0 from getInt and null from getString.
		try {			
			playlistId = getIntent().getExtras().getInt(EXTRA_PLAYLIST_ID);
			playlistType = getIntent().getExtras().getInt(EXTRA_PLAYLIST_TYPE);
			playlistName = getIntent().getExtras().getString(EXTRA_PLAYLIST_NAME);
		} catch (Exception e) {
			
		}
		// Order matters: screen size comes before dimensions, and dimensions, fonts and the
		// playlist type come before bindViews. The views and database must exist before loading.
		initialize();
		readScreenSize();
		computeDimensions();
		bindViews();
		loadSongs(true);
		refreshMiniPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reloadOnResume) {
			reloadOnResume = false;
			loadSongs(false);
		}
	}
}
