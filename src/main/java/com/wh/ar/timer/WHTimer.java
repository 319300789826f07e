/*
 * Runs a Runnable once after mInterval milliseconds on a Handler tied to the Looper of the thread
 * that built the timer. start sets the enabled flag and schedules a run, and stop clears the flag
 * and cancels it.
 */
package com.wh.ar.timer;

import android.os.Handler;

public class WHTimer {

	protected Handler mHandler;
	protected Runnable mRunnable;
	protected int mInterval;
	protected boolean mIsEnabled;
	
	public WHTimer(int interval, Runnable runnable) {
		mInterval = interval;
		mHandler = new Handler();
		mRunnable = runnable;
		mIsEnabled = false;
	}
	
	/**
	 * Replaces any pending run with a new delayed one whatever the flag says, so calling it again
	 * is how a further run is scheduled.
	 */
	public void post() {
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, mInterval);
	}
	
	public void start() {
		if(mIsEnabled) {
			mHandler.removeCallbacks(mRunnable);
		}
		mIsEnabled = true;
		mHandler.postDelayed(mRunnable, mInterval);
	}
	
	public void stop() {
		mIsEnabled = false;
		mHandler.removeCallbacks(mRunnable);
	}
	
	public int getInterval() {
		return mInterval;
	}
	
	public void setInterval(int interval) {
		mInterval = interval;
	}
	
	public boolean isEnabled() {
		return mIsEnabled;
	}
}
