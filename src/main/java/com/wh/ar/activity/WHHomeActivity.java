/*
 * Home screen that offers help, starting the AR view and requesting all markers, with each tap
 * logged as an analytics action. A full-size help overlay is added on top of the inflated layout
 * and kept hidden until the help button shows it. The static first flag is shared by every
 * instance for the life of the process, so only the very first resume skips the screen-view event.
 * Pausing scrolls the background back to the top.
 */
package com.wh.ar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.wh.ar.R;
import com.wh.ar.WHMain;
import com.wh.ar.buttons.WHMarkersGetButton;
import com.wh.ar.buttons.WHStartARButton;
import com.wh.ar.controller.AppController;
import com.wh.ar.globals.Globals;
import com.wh.ar.navigation.WHTopBar;
import com.wh.ar.tools.Tools;
import com.wh.ar.view.WHARHelpView;

public class WHHomeActivity extends Activity implements OnClickListener 
{
	/**
	 * Static, so an activity recreated later in the same process already sees false and tracks its
	 * first resume.
	 */
	protected static boolean first = true; 
	
	protected WHTopBar		mTopBar;
	protected ImageButton 	mBtnHelp;
	protected WHMarkersGetButton 	mBtnMarkersGet;
	protected WHStartARButton 	mBtnStartAR;
	protected ScrollView 	mBackgroundScroll;
	protected WHARHelpView 	mHelpView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		WebtrendsConfigurator.ConfigureDC(this);
		
		// Lock this activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		setContentView(R.layout.home_activity_portrait);
		
        mBackgroundScroll = (ScrollView) findViewById(R.id.backgroundView);
        mBtnHelp = (ImageButton) findViewById(R.id.btnHelpHome);
        mBtnMarkersGet = (WHMarkersGetButton) findViewById(R.id.btnMarkerGetHome);
        mBtnStartAR = (WHStartARButton) findViewById(R.id.btnStartARHome);
        mBtnHelp.setOnClickListener(this);
        mBtnMarkersGet.setOnClickListener(this);
        mBtnStartAR.setOnClickListener(this);
        
	   	// Help view.
	   	mHelpView = new WHARHelpView(this);
	   	
	   	// FILL_PARENT on both axes makes the overlay cover the whole window; addContentView puts
	   	// it after the inflated layout, so it draws on top.
	   	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	   	addContentView(mHelpView, lp);
	   	// Hidden right after it is added, so the overlay only appears when the help button calls
	   	// show.
	   	mHelpView.hide();
	   	
	   	// Top bar.
	   	mTopBar = (WHTopBar) findViewById(R.id.homeTopBar);
	   	
	   	// Set fonts.
	   	setupTexts(this);
	}
	 
	@Override
	public void onClick(View v) 
	{
		if (v == mBtnHelp) 
		{
			mHelpView.show();
			WHMain.trackAction("HelpTouched","Home");
		}
		
		if (v == mBtnStartAR) 
		{
			// The AR view is reached by asking the controller for a tab switch, using the tab
			// index from Globals.
			AppController.instance().requestTab(Globals.TAB_ARVIEW_INDEX);
			WHMain.trackAction("StartARViewTouched","Home");
		}
		
		if (v == mBtnMarkersGet)
		{
			// The activity is handed to the controller for the all-markers request.
			AppController.instance().requestAllMarkers(this);
			WHMain.trackAction("ReceivingPictureTouched","Home");
		}
	}
	
	/**
	 * Set fonts.
	 * */
	private			void				setupTexts(Context context)
	{
		TextView genARTitle = (TextView)findViewById(R.id.homeGeneralARTitle);
		genARTitle.setTypeface(Tools.getFontConduit(context));
		
		TextView genARText = (TextView)findViewById(R.id.homeGeneralARInfo);
		genARText.setTypeface(Tools.getFontArial(context));
		
		TextView infoText = (TextView)findViewById(R.id.homeMarkerGetInfo);
		infoText.setTypeface(Tools.getFontArial(context));
		
		// Uses mTopBar, so onCreate must look up the top bar before calling this method, as it
		// does.
		mTopBar.setTitle(R.string.home_top_bar_title);
		
		TextView headerTitle = (TextView)findViewById(R.id.headerTitle);
		headerTitle.setTypeface(Tools.getFontConduit(context));
		
		TextView headerSubtitle = (TextView)findViewById(R.id.headerSubtitle);
		headerSubtitle.setTypeface(Tools.getFontArial(context));	
	}
	
	@Override
    protected void onPause() 
	{
		super.onPause();
		// Resetting on pause means returning to this tab always starts at the top.
		mBackgroundScroll.scrollTo(0, 0);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// The first resume is not tracked as a screen view.
		if(!first)
		{
			WHMain.trackScreenView("/Home", "Home");
		}
		// Cleared after the check: the first resume sees true and skips tracking, and every later
		// resume sees false and logs /Home.
		first = false;
	}
}
