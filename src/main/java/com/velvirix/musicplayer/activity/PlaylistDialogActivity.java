/*
 * onCreate reads the song from the intent, opens PlaylistDatabase, measures the screen and fills
 * playlists once; both the list and the create dialog end in addSong and then finish. Row height
 * and dialog size come from the stored screen size, and the list is not reloaded while this screen
 * is open.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.adapter.PlaylistAdapter;
import com.velvirix.musicplayer.b.PlaylistDatabase;
import com.velvirix.musicplayer.d.PlaylistCallback;
import com.velvirix.musicplayer.e.Playlist;
import com.velvirix.musicplayer.e.Song;
import com.velvirix.musicplayer.g.DialogHelper;

import java.util.ArrayList;

/**
 * Dialog-styled screen that adds the Song passed in SONG_EXTRA to a user playlist: a tap on a
 * playlist adds it there and closes, the create button makes a new playlist and adds it to that.
 */
public class PlaylistDialogActivity extends Activity
{

	/**
	 * Key of the Serializable Song extra; without it song stays null and addSong adds nothing.
	 */
	public static String SONG_EXTRA = "song_extra";

	private Song song;
	private PlaylistDatabase playlistDatabase;
	/**
	 * The adapter shows this same list, so a tapped position indexes straight into it.
	 */
	private ArrayList<Playlist> playlists = new ArrayList<>();
	private int screenWidth, screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist_dialog);

		song = (Song) getIntent().getSerializableExtra(SONG_EXTRA);
		playlistDatabase = new PlaylistDatabase(this);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		// Only user playlists (type 5).
		playlists.addAll(playlistDatabase.queryPlaylists(false));

		ListView listView = (ListView) findViewById(R.id.list_playlists);
		// Rows are 8% of the screen height: 1920 pixels gives (int)(1920 * 8.0 / 100.0) = 153.
		listView.setAdapter(new PlaylistAdapter(this, screenWidth, (int) (screenHeight * 8.0 / 100.0), playlists));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				addSong(playlists.get(position).getId());
				finish();
			}
		});

		Button createButton = (Button) findViewById(R.id.btn_create_playlist);
		createButton.setTypeface(DialogHelper.loadMediumBoldFont(this));
		createButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogHelper.showCreatePlaylistDialog(PlaylistDialogActivity.this, screenWidth, screenHeight,
						DialogHelper.loadMediumBoldFont(PlaylistDialogActivity.this),
						DialogHelper.loadRegularFont(PlaylistDialogActivity.this), playlistDatabase, new PlaylistCallback()
						{
							@Override
							public void onPlaylistCreated(int id)
							{
								// Only creating closes the screen; renaming or dismissing the
								// dialog leaves it open for a pick from the list.
								addSong(id);
								finish();
							}

							@Override
							public void onPlaylistRenamed(String name)
							{
							}

							@Override
							public void onDialogDismissed()
							{
							}
						});
			}
		});
	}

	private void addSong(int playlistId)
	{
		// A song already in the playlist is not added a second time, so repeated picks make no
		// duplicates.
		if (song != null && !playlistDatabase.isSongInPlaylist(playlistId, song.getId()))
		{
			playlistDatabase.addSongToPlaylist(song, playlistId);
		}
	}
}
