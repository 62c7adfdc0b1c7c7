/*
 * Keeps a registered seek bar in step with MusicService's media player while the activity is in
 * the foreground. onResume cancels any earlier task and starts a new one on the thread pool, and
 * that task loops once a second. Each pass updates the bar on the main thread, and onPause stops
 * the loop through the shared stopped flag and cancellation.
 */
package com.velvirix.musicplayer.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.velvirix.musicplayer.background.MusicService;

public class ProgressFragment extends FragmentActivity
{
	private SeekBar		seekBar;
	private ProgressFragmentTask	progressTask;
	private boolean stopped = false;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Setting stopped makes the loop exit at its next check, and cancel(true) interrupts a
	 * sleeping task so that check comes without waiting out the full second.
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
			// Cleared only after the old task is cancelled so the new task's loop can run; the old
			// task still exits because the loop also checks isCancelled.
			stopped = false;
		}
		catch (Exception e)
		{
		}
		try
		{
			progressTask = new ProgressFragmentTask();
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

	private class ProgressFragmentTask extends AsyncTask<Void, Void, Void>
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
		@Override
		protected void onProgressUpdate(Void... values)
		{
			updateSeekBar(values);
		}
		protected void updateSeekBar(Void... values)
		{
			try
			{

				// Runs on the main thread through onProgressUpdate. Max is the duration and
				// progress the position, both in milliseconds, so 180000 and 45000 put the thumb a
				// quarter along. If anything throws, this tick is just skipped.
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

		void sleepFor(int milliseconds)
		{
			try
			{
				Thread.sleep(milliseconds);
			}
			catch (Exception e)
			{
			}
		}
	}
}
