/*
 * Shows a portrait splash screen while the device's music library is read into GlobalApplication,
 * then opens HomeActivity. onCreate measures the screen and derives sizes, and every onStart lays
 * out the views and posts a one-second delayed start. If storage read permission is already
 * granted, that start runs LibraryLoadTask; otherwise the permission result does. The task queries
 * MediaStore for albums and music, attaches album art to each song by album ID, and its completion
 * on the main thread launches the home screen and finishes this one. GlobalApplication's
 * initialized flag, launchCancelled and loadingStarted together decide whether a delayed start may
 * load.
 */
package com.velvirix.musicplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.application.GlobalApplication;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.e.Album;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity
{


	private ImageView		iconView;
	private TextView		titleView;
	private TextView		subtitleView;


	private int				iconSize;
	private int				screenWidth;
	private int				screenHeight;
	private int				topPadding;
	private Activity		activity;

	private ProgressBar		progressBar;

	private int				progressSize;

	/**
	 * Delay in milliseconds between onStart and the permission check that may start loading.
	 */
	private static int		splashDelayMs	= 1000;

	private PlaylistDatabase	dbHelper;
	private Typeface	typeface;

	String	TAG	= "SplashActivity";
	
	/**
	 * Set by finishSplash so that a delayed start still pending after back or a denied permission
	 * does nothing.
	 */
	private boolean launchCancelled = false;

	/**
	 * Set by startLoading, so a delayed start posted by a later onStart does not load again.
	 */
	private boolean loadingStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_splash);
		launchCancelled = false;
		initState();
		measureScreen();
		computeSizes();
	}

	private void initState()
	{
		activity = this;
		typeface = DialogHelper.loadMediumBoldFont(activity);
		dbHelper = new PlaylistDatabase(activity);
	}

	private void measureScreen()
	{
		Display display = getWindowManager().getDefaultDisplay();
		// From Jelly Bean on the size comes from getSize; older platforms use the per-axis
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{
			screenWidth = display.getWidth(); // deprecated
			screenHeight = display.getHeight(); // deprecated
		}
	}

	/**
	 * On a 1080x1920 screen iconSize is 1080*25/100 = 270, topPadding truncates 79.98 to 79, and
	 * progressSize truncates 168.75 to 168.
	 */
	private void computeSizes()
	{

		iconSize = screenWidth * 25 / 100;
		topPadding = (int) (screenHeight * 4.166 / 100.0);
		progressSize = (int) (screenWidth * 15.625 / 100.0);
	}

	private void layoutViews()
	{
		iconView = (ImageView) findViewById(R.id.img_icon);
		iconView.getLayoutParams().width = iconSize;
		// The top padding sits inside the icon view, so the height adds it to keep the image at
		// full size: 270 + 79 = 349 in the example.
		iconView.getLayoutParams().height = iconSize + topPadding;
		iconView.setPadding(0, topPadding, 0, 0);

		titleView = (TextView) findViewById(R.id.txt_title1);
		titleView.setTypeface(typeface);
		titleView.setPadding(0, topPadding / 2, 0, topPadding);
		
		subtitleView = (TextView) findViewById(R.id.txt_title2);
		subtitleView.setTypeface(typeface);
		subtitleView.setPadding(0, topPadding / 2, 0, topPadding);

		progressBar = (ProgressBar) findViewById(R.id.progress_loading);
		progressBar.getLayoutParams().height = progressSize;
		progressBar.getLayoutParams().width = progressSize;
		// Hidden until startLoading shows it, so the spinner appears only once loading actually
		// begins.
		progressBar.setVisibility(View.INVISIBLE);

		// Runs on the main thread after splashDelayMs. Loading starts only if the activity is
		// still between onStart and onStop, is not finishing and has not started loading. Every
		// onStart calls layoutViews, so each return to the foreground posts one more delayed
		// start, and only the first of them that gets this far loads.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (GlobalApplication.isInitialized() && !launchCancelled && !loadingStarted)
				{
					if (checkStoragePermission())
						startLoading();
				}
			}
		}, splashDelayMs);
	}

	/**
	 * loadingStarted is set before the task starts so later delayed starts skip; execute runs the
	 * task on AsyncTask's default executor.
	 */
	private void startLoading()
	{
		loadingStarted = true;
		progressBar.setVisibility(View.VISIBLE);
		new LibraryLoadTask().execute();
	}

	/**
	 * Marking the launch cancelled before finish stops any delayed start still queued from
	 * loading.
	 */
	private void finishSplash()
	{
		launchCancelled = true;
		try
		{
			activity.finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when read-external-storage is already granted; otherwise it requests the
	 * permission and returns false, and loading then continues, if at all, in
	 * onRequestPermissionsResult.
	 */
	public boolean checkStoragePermission()
	{
		Boolean success = true;

		int storagePerm = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		List<String> listPermissionsNeeded = new ArrayList<>();

		if (storagePerm != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (!listPermissionsNeeded.isEmpty())
		{
			// request code 21 is handled in onRequestPermissionsResult
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(
					new String[listPermissionsNeeded.size()]),
					21);
			success = false;
		}

		return success;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// super already finishes the activity; finishSplash also blocks the pending delayed start.
		finishSplash();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 21:
			{
				// The map starts with the permission marked granted, so if the result arrays do
				// not list it the code goes on to load; entries from the arrays overwrite that
				// default.
				Map<String, Integer> permsVals = new HashMap<String, Integer>();
				permsVals.put(Manifest.permission.READ_EXTERNAL_STORAGE,
						PackageManager.PERMISSION_GRANTED);

				// An empty result, as when the request is interrupted, does nothing: the splash
				// stays without loading or finishing.
				if (grantResults.length > 0)
				{
					for (int i = 0; i < permissions.length; i++)
					{
						permsVals.put(permissions[i], grantResults[i]);
					}

					if (permsVals.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					{
						try
						{
							startLoading();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						// Both branches show the same message, and either way the splash then
						// finishes without loading.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
						{
							Toast.makeText(SplashActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
						}
						else
						{
							Toast.makeText(SplashActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
						}
						finishSplash();
					}
				}

			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStop clears this again, and the delayed start reads it before loading.
		GlobalApplication.setInitialized(true);
		layoutViews();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GlobalApplication.setInitialized(false);
	}
	private class LibraryLoadTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Runs on the background thread: reads albums, then songs, publishes both to
		 * GlobalApplication and prunes missing files through PlaylistDatabase. A query that throws
		 * part-way still publishes whatever was read before the failure, possibly an empty list.
		 */
		protected Void loadLibrary(Void... params)
		{

			// Get albums
			ArrayList<Album> albumList = new ArrayList<Album>();
			ArrayList<Album> albumArts = new ArrayList<Album>();

			String[] projection =
			{ Albums._ID, AlbumColumns.ALBUM, AlbumColumns.ALBUM_ART, AlbumColumns.ARTIST, AlbumColumns.FIRST_YEAR, AlbumColumns.NUMBER_OF_SONGS };
			String sortOrder = AlbumColumns.ALBUM + " ASC";
			Cursor musicCursor = null;
			try
			{
				musicCursor = activity.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

				if (null != musicCursor && musicCursor.moveToFirst())
				{
					do
					{
						String albumArt = musicCursor.getString(musicCursor.getColumnIndexOrThrow(AlbumColumns.ALBUM_ART));
						Album album = new Album(Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(Albums._ID))),
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AlbumColumns.ALBUM)), albumArt,
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AlbumColumns.ARTIST)),
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AlbumColumns.FIRST_YEAR)),
								Integer.valueOf(musicCursor.getString(musicCursor.getColumnIndexOrThrow(AlbumColumns.NUMBER_OF_SONGS))));
						albumList.add(album);

						// Only albums with real art go into albumArts, so for a null, empty or
						// literal "null" value the song lookup below misses and leaves that song's
						// path empty.
						if (albumArt != null && !albumArt.equalsIgnoreCase("null") && !albumArt.equalsIgnoreCase(""))
						{
							albumArts.add(
									new Album(Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(Albums._ID))), albumArt));
						}

					}
					while (musicCursor.moveToNext());
					// Uses Album's own ordering, applied only when the cursor returned rows.
					Collections.sort(albumList);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (musicCursor != null)
				{
					musicCursor.close();
				}
			}
			GlobalApplication.setAlbums(albumList);
			Comparator<Album> comp = new AlbumArtComparator();
			// The binarySearch below needs this list sorted by album ID, and AlbumIdComparator
			// orders the same way; IDs 9, 2, 5 become 2, 5, 9.
			Collections.sort(albumArts, comp);

			// Get songs
			ArrayList<Song> songList = new ArrayList<Song>();
			String path = "";
			// album art of the most recently added song
			String latestArtPath = "";
			String[] songProjection =
			{ AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST, AudioColumns.DATA, AudioColumns.DURATION, AudioColumns.ALBUM_ID, AudioColumns.DATE_ADDED };
			String where = AudioColumns.IS_MUSIC + "= 1";
			String order = AudioColumns.TITLE + " ASC";
			musicCursor = null;
			Comparator<Album> idcomp = new AlbumIdComparator();
			try
			{

				musicCursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, where, null, order);
				if (null != musicCursor && musicCursor.moveToFirst())
				{
					long maxModTime = 0;

					do
					{
						Long albumid = Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(AudioColumns.ALBUM_ID)));
						path = "";
						// look up the album art of this song's album
						int artIndex = Collections.binarySearch(albumArts, new Album(albumid, ""), idcomp);
						// A miss returns a negative insertion point, which leaves path empty for
						// that song.
						if (artIndex >= 0 && artIndex < albumArts.size())
						{
							path = albumArts.get(artIndex).getAlbumArt();
						}
						long currModTime = Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(AudioColumns.DATE_ADDED)));
						Song currentSong = new Song(Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(AudioColumns._ID))),
								Long.valueOf(musicCursor.getString(musicCursor.getColumnIndex(AudioColumns.ALBUM_ID))),
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AudioColumns.TITLE)),
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AudioColumns.ARTIST)),
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AudioColumns.DATA)),
								musicCursor.getString(musicCursor.getColumnIndexOrThrow(AudioColumns.DURATION)), path,
								currModTime);
						songList.add(currentSong);

						// Strictly greater keeps the first song in cursor order on a tie: with
						// DATE_ADDED 100, 300, 300 the art of the first 300 song wins. If every
						// value is 0 the latest art path stays empty.
						if (currModTime > maxModTime)
						{
							maxModTime = currModTime;
							latestArtPath = path;
						}

					}
					while (musicCursor.moveToNext());
					// Re-sorts with Song's own ordering after the title-ordered query.
					Collections.sort(songList);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (musicCursor != null)
				{
					musicCursor.close();
				}
			}
			GlobalApplication.setLatestArtPath(latestArtPath);
			GlobalApplication.setSongs(songList);
			dbHelper.removeMissingFiles();
			return null;
		}

		/**
		 * Called from onPostExecute on the main thread: hides the spinner, opens HomeActivity with
		 * a right-to-left slide, and finishes the splash so back does not return to it.
		 */
		protected void finishLoading(Void result)
		{
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			Intent i = new Intent(activity, HomeActivity.class);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			activity.finish();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			return loadLibrary(params);
		}
		@Override
		protected void onPostExecute(Void result)
		{
			finishLoading(result);
		}
		
	}
	/**
	 * Orders albums by ascending ID from the sign of the ID difference: 5 against 9 gives -4, so 5
	 * comes first. It must order the same way as AlbumArtComparator for the binary search to find
	 * entries.
	 */
	class AlbumIdComparator implements Comparator<Album>
	{
		public int compareAlbums(Album o1, Album o2)
		{
			return (int) (o1.getId() - o2.getId());
		}

		@Override
		public int compare(Album first, Album second)
		{
			return compareAlbums(first, second);
		}
	}

	/**
	 * Same ordering as AlbumIdComparator; it sorts albumArts before the song lookup searches it.
	 */
	class AlbumArtComparator implements Comparator<Album>
	{
		public int compareAlbums(Album o1, Album o2)
		{
			return (int) (o1.getId() - o2.getId());
		}

		@Override
		public int compare(Album first, Album second)
		{
			return compareAlbums(first, second);
		}
	}
}
