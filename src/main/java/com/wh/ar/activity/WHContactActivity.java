/*
 * Contact screen that sets fonts on the address labels and shows either a static map image or a
 * WebView map loaded from a bundled HTML asset. It also wires the web, mail and call controls to
 * AppController requests, logging one analytics action per tap. The map choice made in onCreate is
 * stored in mIsBridgeBroken. On every resume, resetMap reads that flag to decide whether to run
 * the JavaScript that recenters the map, so onCreate must have run first, which the activity
 * lifecycle guarantees.
 */
package com.wh.ar.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.wh.ar.R;
import com.wh.ar.WHMain;
import com.wh.ar.controller.AppController;
import com.wh.ar.navigation.WHTopBar;
import com.wh.ar.tools.Tools;

public class WHContactActivity extends Activity implements OnClickListener 
{	
	protected TextView mWebLink;
	protected TextView mMailLink;
	protected ImageButton mBtnCall;
	protected WebView mMapView;
	protected ImageView mMapImage;
	
	/**
	 * <b>true</b> on API level 10, where a static map image is shown instead of
	 * the JavaScript map; <b>false</b> otherwise.
	 * */
    protected boolean 		mIsBridgeBroken;
	
	/**
	 * JavaScript URL run inside the loaded map page; it calls a centerAt function that map.html
	 * has to define, passing two fixed coordinates.
	 */
	private final String	CENTER_URL			= "javascript:centerAt(47.982971,12.920952)";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		WebtrendsConfigurator.ConfigureDC(this);
		
		// Lock this activity = portrait mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.contact_activity_portrait);
		setupTexts();
		mMapView = (WebView) findViewById(R.id.webView);
		mMapImage = (ImageView) findViewById(R.id.mapImage);
		
		// Only API level 10 takes this branch; every other level, higher or lower, gets the
		// interactive WebView map.
		if(android.os.Build.VERSION.SDK_INT == 10)
		{
			// Static map image instead of the JavaScript map.
			mIsBridgeBroken = true;
			mMapImage.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			Log.e("DebugWH","Javascript bridge is broken!!");
		}
		else
		{
			Log.e("DebugWH","Javascript bridge is NOT broken!! Using Javascript");
			mIsBridgeBroken = false;
			mMapImage.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			if (mMapView != null)
			{
				mMapView.setBackgroundResource(R.drawable.shape_border_bottom);				
				mMapView.getSettings().setJavaScriptEnabled(true);
				mMapView.getSettings().setUseWideViewPort(true);
				mMapView.getSettings().setLoadWithOverviewMode(true);
				mMapView.getSettings().setSupportZoom(true);
				// Initial scale is in percent, so 50 together with wide viewport and overview mode
				// starts the page zoomed out.
				mMapView.setInitialScale(50);
				// Centering waits for onPageFinished because centerAt only exists once map.html
				// has run; calling CENTER_URL earlier would hit an undefined function.
				mMapView.setWebViewClient(new WebViewClient() 
				{
					@Override
					public void 	onPageFinished(WebView view, String url) 
					{
						super.onPageFinished(view, url);
						mMapView.loadUrl(CENTER_URL);
					}
				});    	 
		    	// Asset path into the APK's assets/map folder; the load is asynchronous, which is
		    	// why centering is deferred to the client above.
		    	mMapView.loadUrl("file:///android_asset/map/map.html");
			}
		}
		
		// All three controls share this activity as their listener, and onClick tells them apart
		// by comparing view references.
		mWebLink = (TextView) findViewById(R.id.contactWebLink);
		mMailLink = (TextView) findViewById(R.id.contactEmailLink);
		mBtnCall = (ImageButton) findViewById(R.id.contactCallButton);        	
		mWebLink.setOnClickListener(this);
		mMailLink.setOnClickListener(this);
		mBtnCall.setOnClickListener(this);			
	}	

	/**
	 * Center the map at the office location.
	 * */
	public void resetMap()
	{
		// On API 10 nothing happens, since the static image cannot be recentered; otherwise a map
		// the user panned is moved back each time the screen resumes.
		if(!mIsBridgeBroken && mMapView!=null)
		{
			mMapView.loadUrl(CENTER_URL);
		}
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	resetMap();
    	// Logged on every resume, including the first one after creation.
    	WHMain.trackScreenView("/Contact", "Contact");
    }
	
	/**
	 * Gives the company name the Conduit font and every other contact label Arial. It has to run
	 * after setContentView, because before that findViewById returns null.
	 */
	private 		void			setupTexts()
	{						 
		// Top bar.
		WHTopBar topBar = (WHTopBar) findViewById(R.id.contactsTopBar);
		topBar.setTitle(R.string.contact_title);
		
		
		TextView textComName = (TextView) findViewById(R.id.contactComName);
		textComName.setTypeface(Tools.getFontConduit(this));
		
		TextView textComAddress = (TextView) findViewById(R.id.contactComAddress);
		textComAddress.setTypeface(Tools.getFontArial(this));
		
		TextView textTel = (TextView) findViewById(R.id.contactTel);
		textTel.setTypeface(Tools.getFontArial(this));
		
		TextView textTelNr = (TextView) findViewById(R.id.contactTelNr);
		textTelNr.setTypeface(Tools.getFontArial(this));
		
		TextView textFax = (TextView) findViewById(R.id.contactFax);
		textFax.setTypeface(Tools.getFontArial(this));
		
		TextView textFaxNr = (TextView) findViewById(R.id.contactFaxNr);
		textFaxNr.setTypeface(Tools.getFontArial(this));
		
		TextView textEmail = (TextView) findViewById(R.id.contactEmail);
		textEmail.setTypeface(Tools.getFontArial(this));
		
		TextView textEmailLink = (TextView) findViewById(R.id.contactEmailLink);
		textEmailLink.setTypeface(Tools.getFontArial(this));
		
		TextView textWeb = (TextView) findViewById(R.id.contactWeb);
		textWeb.setTypeface(Tools.getFontArial(this));
		
		TextView textWebLink = (TextView) findViewById(R.id.contactWebLink);
		textWebLink.setTypeface(Tools.getFontArial(this));
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// These are separate ifs rather than else-if, but a view equals at most one of the three
		// fields, so each click triggers at most one request and one tracking call.
		if (v == mMailLink) 
		{
			// The activity is passed to the controller as the context for the mail request.
			AppController.instance().requestOfficeEmail(this);
			WHMain.trackAction("MailButtonTouched","Contact");
		}
		if (v == mWebLink) 
		{
			AppController.instance().requestURLOpen(R.string.url_wh_home,this);
			WHMain.trackAction("WebsiteButtonTouched","Contact");
		}
		if(v == mBtnCall ) 
		{
			AppController.instance().requestCall(this);
			WHMain.trackAction("CallButtonTouched","Contact");
		}
	}
}
