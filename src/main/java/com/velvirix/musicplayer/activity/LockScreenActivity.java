/*
 * Runs over the lock screen while alive: onCreate turns the screen on, stores the screen size, the
 * bottom layout and itself in static fields, and shows a TouchBlocker that reports back through
 * onVisibilityChanged. refreshMiniPlayer reads those statics, so it always uses the newest
 * instance, and onResume calls it each time. Both ways to close end in finish, and onDestroy
 * dismisses the blocker.
 */
package com.velvirix.musicplayer.activity;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.marjitcreations.mmusicplayer.R;
import com.velvirix.musicplayer.g.TouchBlocker;

/**
 * Opened by MusicService when the screen turns on while music plays. It shows over the lock
 * screen with the mini player of the current song; the close button or the blocker going away
 * finishes it.
 */
public class LockScreenActivity extends SeekBarActivity implements TouchBlocker.OverlayListener, View.OnClickListener
{

	private TouchBlocker touchBlocker;
	/** Static so the static refreshMiniPlayer can reach them; each onCreate sets them to the newest instance's. */
	private static LockScreenActivity activity;
	private static View bottomLayout;
	private static int screenWidth, screenHeight;

	/** Rebuilds the mini player so it shows the song playing now; HomeActivity.refreshAll calls it too. */
	public static void refreshMiniPlayer()
	{
		// The new bar is not stored; before any onCreate has run, activity and bottomLayout are
		// null and both sizes are 0.
		new MiniPlayerBar(screenHeight, screenWidth, activity, bottomLayout, activity) {};
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// API 27 and later have these activity methods; older versions use the equivalent window
		// flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		setContentView(R.layout.activity_lock_screen);
		activity = this;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		bottomLayout = findViewById(R.id.layout_bottom);
		findViewById(R.id.btn_close_lock).setOnClickListener(this);

		touchBlocker = new TouchBlocker();
		// A failure to show is only printed; the activity stays open and the close button can
		// still finish it.
		try
		{
			touchBlocker.show(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilt on each resume so the bar shows the song playing now.
		refreshMiniPlayer();
	}

	@Override
	public void onClick(View v)
	{
		touchBlocker.dismissAndNotify();
		// When the blocker could not be shown, dismissAndNotify tells no one.
		if (!isFinishing())
		{
			finish();
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		if (!visible)
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		touchBlocker.dismiss();
		super.onDestroy();
	}
}
