/*
 * Drives a compact player bar inside a view the caller already inflated. The constructor first
 * derives pixel sizes from the screen dimensions, then finds and resizes the child views through a
 * ViewHolder, wires their clicks to the MusicService singleton, and fills them from the service's
 * current song. computeSizes must run before bindViews, which reads the sizes, and bindViews
 * before updateViews, which needs the holder's views. When the host activity is a SeekBarActivity
 * or ProgressFragment, the bar's seek bar is handed to it, and that host keeps the bar's progress
 * current.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.background.MusicService;
import com.velvirix.musicplayer.g.DialogHelper;

public abstract class MiniPlayerBar
{


	/**
	 * Pixel sizes filled by computeSizes; they stay zero until it runs.
	 */
	private int	seekBarHeight;

	private int		screenWidth;
	private int		screenHeight;
	private int		songPadding;
	private int		horizontalPadding;

	private int		buttonSize;
	private int		albumArtSize;
	private View  rootView;
	private Context	context;

	private Typeface artistTypeface;
	private Typeface titleTypeface;
	private Activity activity;
	private Resources resources;
	public MiniPlayerBar(int screenWidth, int screenHeight, Context context, View view, Activity activity)
	{
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.context = context;
		this.resources = context.getResources();
		rootView = view;
		ViewHolder holder = new ViewHolder();
		this.activity = activity;
		titleTypeface = DialogHelper.loadMediumBoldFont(context);
		artistTypeface = DialogHelper.loadRegularFont(context);
		computeSizes();
		bindViews(holder);
		updateViews(holder);
	}

	/**
	 * Each size is a percentage of a screen dimension, truncated to int. On a 1080x1920 screen
	 * seekBarHeight is 4, songPadding 22, horizontalPadding 60, buttonSize 210 and albumArtSize
	 * 240; the first two scale with width and the rest with height.
	 */
	private void computeSizes()
	{

		seekBarHeight = (int) (screenWidth * 0.416 / 100.0);
		songPadding = (int) (screenWidth * 2.083 / 100.0);
		horizontalPadding = (int) (screenHeight * 3.125 / 100.0);
		buttonSize = (int) (screenHeight * 10.938 / 100.0);
		albumArtSize = (int) (screenHeight * 12.5 / 100.0);

	}

	private void bindViews(ViewHolder holder)
	{
		holder.seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
		// Uses half the computed height, 2 px in the 1080x1920 example, while the full value
		// becomes the title's bottom padding further down.
		holder.seekBar.getLayoutParams().height = seekBarHeight / 2;
		holder.seekBar.setPadding(0, 0, 0, 0);
		// the seek bar only displays progress and ignores touches
		holder.seekBar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionevent)
			{
				// Returning true consumes each touch before the SeekBar's own handling sees it, so
				// the thumb cannot be dragged.
				return true;
			}
		});

		holder.songLayout = (LinearLayout) rootView.findViewById(R.id.layout_song);
		holder.songLayout.setPadding(horizontalPadding, songPadding / 2, 0, songPadding / 2);

		holder.albumArt = (ImageView) rootView.findViewById(R.id.img_pic);
		holder.albumArt.getLayoutParams().width = albumArtSize;
		holder.albumArt.getLayoutParams().height = albumArtSize;

		holder.dataLayout = (LinearLayout) rootView.findViewById(R.id.layout_data);
		holder.dataLayout.setPadding(horizontalPadding, 0, 0, 0);

		holder.songNameText = (TextView) rootView.findViewById(R.id.txt_song_name);
		holder.songNameText.setTypeface(titleTypeface);
		holder.songNameText.setPadding(0, 0, 0, seekBarHeight);

		holder.artistText = (TextView) rootView.findViewById(R.id.txt_artist);
		holder.artistText.setTypeface(artistTypeface);

		holder.prevButton = (ImageView) rootView.findViewById(R.id.img_play_prev);
		holder.prevButton.getLayoutParams().width = buttonSize;
		holder.prevButton.getLayoutParams().height = buttonSize;
		holder.prevButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		holder.playButton = (ImageView) rootView.findViewById(R.id.img_play);
		holder.playButton.getLayoutParams().width = buttonSize;
		holder.playButton.getLayoutParams().height = buttonSize;
		holder.playButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		holder.nextButton = (ImageView) rootView.findViewById(R.id.img_play_next);
		holder.nextButton.getLayoutParams().width = buttonSize;
		holder.nextButton.getLayoutParams().height = buttonSize;
		holder.nextButton.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);

		// Tapping the bar outside its three buttons, which take their own clicks, opens
		// MusicDetailActivity; overridePendingTransition has to follow startActivity for the
		// slide-in animation to apply.
		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(context, MusicDetailActivity.class);
				context.startActivity(i);
				activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_slow);
			}
		});

		holder.playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MusicService.getInstance().togglePlayPause();
			}
		});
		holder.prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first argument is false for the previous button and true for the next button
				// below; the second is false for both.
				MusicService.getInstance().skipTrack(false,false);
			}
		});
		holder.nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MusicService.getInstance().skipTrack(true,false);
			}
		});
	}

	/**
	 * Chooses the image from the current song's track number: 1 shows the pause image, 2 and 3 the
	 * play image, and any other value leaves the image unchanged. Callers must make sure the
	 * service and its current song exist, as updateViews does.
	 */
	private void updatePlayButton(ViewHolder holder)
	{
		switch (MusicService.getInstance().getCurrentSong().getTrackNumber())
		{
			case 1:
				holder.playButton.setImageResource(R.drawable.row_pause);
				break;
			case 2:
				holder.playButton.setImageResource(R.drawable.row_play);
				break;
			case 3:
				holder.playButton.setImageResource(R.drawable.row_play);
				break;
		}
	}

	/**
	 * Fills the bar only when the service exists and has a current song with a non-zero ID;
	 * otherwise it just disables the three buttons and leaves text, art and seek bar as they were.
	 */
	public void updateViews(ViewHolder holder)
	{
		if ( MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null && MusicService.getInstance().getCurrentSong().getId()!= 0){
			holder.prevButton.setEnabled(true);
			holder.playButton.setEnabled(true);
			holder.nextButton.setEnabled(true);
			// A path that is null, empty or the literal text "null" in any case falls back to the
			// no-image drawable; otherwise Glide loads it asynchronously and shows that same
			// drawable until the image arrives.
			if (MusicService.getInstance().getCurrentSong().getPath() != null && !MusicService.getInstance().getCurrentSong().getPath().equalsIgnoreCase("null") && !MusicService.getInstance().getCurrentSong().getPath().equalsIgnoreCase(""))
			{
				Glide.with(context).load(MusicService.getInstance().getCurrentSong().getPath()).placeholder(R.drawable.bottom_no_image).into(holder.albumArt);
	
			}
			else
			{
				holder.albumArt.setImageResource(R.drawable.bottom_no_image);
			}
			holder.songNameText.setText(MusicService.getInstance().getCurrentSong().getTitle());
	
			// A null or empty artist shows the localized unknown-artist string instead.
			holder.artistText.setText(MusicService.getInstance().getCurrentSong().getArtist() == null || MusicService.getInstance().getCurrentSong().getArtist().equals("") ? resources.getString(R.string.artist_unknown) : MusicService.getInstance().getCurrentSong().getArtist());
			updatePlayButton(holder);
			// Registering the seek bar lets the host's once-a-second task set its max and
			// progress; under any other host the bar stays static.
			if (activity instanceof SeekBarActivity)
			{
				((SeekBarActivity) activity).setSeekBar(holder.seekBar);
			}
			else
			{
				if(activity instanceof ProgressFragment)
				((ProgressFragment) activity).setSeekBar(holder.seekBar);
			}
		}
		else{
			holder.prevButton.setEnabled(false);
			holder.playButton.setEnabled(false);
			holder.nextButton.setEnabled(false);
		}
	}
	/**
	 * Holds the child views found in bindViews so updateViews can refill them without looking them
	 * up again.
	 */
	public class ViewHolder
	{
		SeekBar		seekBar;
		LinearLayout		songLayout;
		ImageView			albumArt;
		LinearLayout		dataLayout;

		TextView			songNameText;
		TextView			artistText;

		ImageView			prevButton;
		ImageView			playButton;
		ImageView			nextButton;
	}
}
