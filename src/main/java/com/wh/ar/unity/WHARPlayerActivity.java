/*
 * Hosts the AR player and stacks three overlays above it: a help button, a help panel and a video
 * panel. Nothing is added until showOverlayOnUIThread runs, which hides the splash view, adds the
 * overlays and starts a timer whose runnable opens the help panel. playVideo remembers the path
 * and shows the video panel, and onResume replays that path if the panel is still open. onResume
 * and onPause pair up the video position, the timer post and a full wake lock. The static
 * singleton lets the help panel post this activity's timer after it is closed.
 */
package com.wh.ar.unity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.wh.ar.R;
import com.wh.ar.WHMain;
import com.wh.ar.timer.WHTimer;
import com.wh.ar.view.WHARHelpView;
import com.wh.ar.view.WHHelpButtonView;
import com.wh.ar.view.WHVideoView;

public class WHARPlayerActivity extends QCARPlayerNativeActivity 
{
	private static final int INTERVAL = 20000;
	private static final int INTERVAL_FIRST = 8000;
	
	protected WHVideoView mVideoView;
	protected WHARHelpView mHelpView;
	protected ImageButton mBtnHelp;
	protected boolean mIsFirstRun;
	protected WHHelpButtonView mBtnHelpView;
	public WHTimer mTimer;
	
	/**
	 * Last path given to playVideo, kept so onResume can restart the same video.
	 */
	private String lastPath = null;
	
	
	/**
	 * Set in onCreate and read by WHARHelpView to reach mTimer from outside the activity.
	 */
	public static WHARPlayerActivity singleton = null;
	
	/**
	 * Created on the first onResume and reused afterwards, so each resume acquires the same lock
	 * that onPause releases.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	public WHVideoView getVideoView() { return mVideoView; }
	
	// Shows the help view after the first (shorter) interval, then on every regular interval
	protected Runnable mTimerRunnable = new Runnable()
	{		
		@Override
		public void run() 
		{
			// Only the first tick uses the short interval; after that every tick is 20000 ms
			// apart.
			if(mIsFirstRun)
			{
				mIsFirstRun = false;
				mTimer.setInterval(INTERVAL);
			}
			// Skips the tick when the panel is already open or the timer reports itself disabled,
			// so a tick never reopens an open panel.
			if(!mHelpView.isVisible() && mTimer.isEnabled())
			{
				mHelpView.show();
			}	
		}
	};	
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		Log.d("DebugWH", "onCreateARPlayer");
		 
		super.onCreate(icicle);
		
		//Webtrends
		WebtrendsConfigurator.ConfigureDC(this);
		
		// Set only after super.onCreate, so the help panel sees a non-null singleton only once the
		// activity exists.
		singleton = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	
	/**
	 * May be called from any thread; the view changes are posted to the UI thread because views
	 * may only be changed there. WHMain.splash must already exist when the runnable runs.
	 */
	public void showOverlayOnUIThread()
	{
			runOnUiThread(new Runnable() {
	            @Override
				public void run()
				{
	            	WHMain.splash.setVisibility(View.GONE);
	            	addOverlay();
					// Gives focus back to the player view once the overlays sit above it.
					mUnityPlayer.requestFocus();
				}
			});
	}
	
	/**
	 * Views added later draw above earlier ones, so the video panel covers the help panel, which
	 * covers the help button.
	 */
	private void addOverlay()
	{
		// Makes the first timer tick switch the interval from 8000 ms to 20000 ms.
		mIsFirstRun = true;
		mBtnHelpView = new WHHelpButtonView(this);
        mBtnHelp = (ImageButton)mBtnHelpView.findViewById(R.id.btnHelpAR);
        mBtnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				WHMain.trackAction("HelpTouched", "AR-View");
				mHelpView.show();
			}
		});
        addContentView(mBtnHelpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        mHelpView = new WHARHelpView(this);
        addContentView(mHelpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHelpView.hide();
        
        
        
        mVideoView = new WHVideoView(this);
        addContentView(mVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.hide();
        
        // The first tick comes after INTERVAL_FIRST (8000 ms); the runnable then switches the
        // timer to INTERVAL (20000 ms) for every later tick.
        mTimer = new WHTimer(INTERVAL_FIRST, mTimerRunnable);
        
        mTimer.start();
        Log.d("WHDebug", "start Timer in addOverlay");
	}

	public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);     
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		WHMain.trackScreenView("/AR-View", "AR-View");
		
		// The overlays are null until showOverlayOnUIThread has run, and onResume can come first.
		if(mHelpView != null)
		{
			mHelpView.hide();
		}
		
		if(mVideoView != null)
		{
			// A panel left open at pause restarts its last video. onResume runs on the UI thread,
			// so playVideo's runnable runs at once and mVideoView.onResume then seeks to the saved
			// position.
			if(mVideoView.getVisibility() == View.VISIBLE && lastPath != null)
			{
				playVideo(lastPath);
			}
			mVideoView.onResume();
		}
		
		if(mTimer != null)
		{
			mTimer.post();
		}
		
		// FULL_WAKE_LOCK keeps the screen on while the AR view is in front.
		if(wakeLock == null)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WHARFullWakeLock");
		}
		wakeLock.acquire();
	}
	
	protected void onPause()
	{
		super.onPause();
		
		if(mVideoView != null)
		{
			mVideoView.onPause();
		}
		
		// Releasing a lock that is not held throws, so the check guards pauses that happen without
		// a matching acquire.
		if(wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
    }
	
	
	public void onWindowFocusChanged(boolean hasFocus)
	{        
		super.onWindowFocusChanged(hasFocus);
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean result = false;
    	
        // Back closes the activity and reports the key as handled, so it never reaches the player.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) 
        {
        	finish();
        	result = true;
        }
        else
        {
        	result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
	
	/**
	 * lastPath is stored on the calling thread, but the view work runs on the UI thread.
	 * mVideoView must already exist, which means the overlays have been added.
	 */
	public void playVideo(final String path)
	{
		lastPath = path;
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				mVideoView.show();
				mVideoView.setVideoPath(path);
				mVideoView.play();
			}
		});
	}
}
