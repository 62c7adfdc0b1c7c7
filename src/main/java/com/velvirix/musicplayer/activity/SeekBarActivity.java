/*
 * Provides the same foreground progress loop as ProgressFragment on a plain Activity. onResume
 * cancels any running ProgressTask and starts a fresh one on the thread pool. Once a second the
 * task posts a progress update, which copies MusicService's media player duration and position
 * into the seek bar registered by setSeekBar, and onPause stops it.
 */
package com.velvirix.musicplayer.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.SeekBar;

import com.velvirix.musicplayer.background.MusicService;

public class SeekBarActivity extends Activity
{

	private SeekBar		seekBar;
	private ProgressTask	progressTask;
	private boolean stopped = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * stopped ends the loop at its next check, and cancel(true) interrupts the sleep so that check
	 * comes early.
	 */
	private void stopTask()
	{
		stopped = true;
		try
		{
			if (null != progressTask)
			{
				if(progressTask.getStatus() != AsyncTask.Status.FINISHED)
				progressTask.cancel(true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	protected void onPause()
	{
		super.onPause();
		try
		{
			stopTask();
		}
		catch (Exception e)
		{
		}

	}
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			stopTask();
			// Reset after cancelling so the new task runs; the old task still sees isCancelled and
			// exits.
			stopped = false;
		}
		catch (Exception e)
		{
		}
		try
		{
			progressTask = new ProgressTask();
			progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
		}

	}
	public void setSeekBar(SeekBar seek)
	{
		seekBar = seek;
	}
	private class ProgressTask extends AsyncTask<Void, Void, Void>
	{
		protected Void runLoop(Void... params)
		{
			// refresh the seek bar once a second until stopped
			while (!stopped && !isCancelled())
			{
				this.publishProgress();
				this.sleepFor(1000);
			}
			return null;
		}
		void sleepFor(int milliseconds)
		{
			try
			{
				// An interruption from cancel is swallowed here; the loop then sees isCancelled
				// and stops.
				Thread.sleep(milliseconds);
			}
			catch (Exception e)
			{
			}
		}
		protected void updateSeekBar(Void... values)
		{
			try
			{

				// Skipped until a seek bar is registered or while there is no media player; any
				// exception just drops this tick.
				if (seekBar != null && MusicService.getInstance().getMediaPlayer() != null)
				{
					seekBar.setMax(MusicService.getInstance().getMediaPlayer().getDuration());
					seekBar.setProgress(MusicService.getInstance().getMediaPlayer().getCurrentPosition());
				}
			}
			catch (Exception e)
			{
			}
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			return runLoop(params);
		}
		@Override
		protected void onProgressUpdate(Void... values)
		{

			updateSeekBar(values);
		}
	}
}
