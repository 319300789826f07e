/*
 * Detail screen for the product the AppController currently holds. onCreate reads that product and
 * fills the titles, texts, link and header gallery from its resource ids; onResume reloads only
 * when the controller's product no longer equals the one shown. The buttons send tab switches,
 * marker requests, a help overlay or a URL open through the controller, logging actions tagged
 * with the product's short title. Pausing hides help, scrolls to the top, stops header
 * auto-scrolling and returns the header to its first page; resuming turns auto-scrolling back on.
 * mCrtProduct and mProductURL carry state from loading to the click handler.
 */
package com.wh.ar.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.wh.ar.R;
import com.wh.ar.WHMain;
import com.wh.ar.buttons.WHMarkersGetButton;
import com.wh.ar.buttons.WHStartARButton;
import com.wh.ar.controller.AppController;
import com.wh.ar.data.WHProductData;
import com.wh.ar.globals.Globals;
import com.wh.ar.header.WHProductDetailsHeaderView;
import com.wh.ar.navigation.WHNavigationBar;
import com.wh.ar.tools.Tools;
import com.wh.ar.view.WHARHelpView;

public class WHProductDetailsActivity extends Activity implements OnClickListener
{
	WHStartARButton mBtnStartAR;
	WHMarkersGetButton mBtnMarkersGet;
	ImageButton mBtnHelp;
	WHARHelpView mHelpView;
	
	Button mBtnBack;
	ScrollView mBackgroundScroll;
	
	TextView mArTitle;
	TextView mArText;
	
	TextView mTitle;
	TextView mDescription;
	TextView mLink;
	
	WHProductDetailsHeaderView mHeaderView;
	WHNavigationBar mNavBar;
	
	/**
	 * Product currently shown; compared with the controller's product on resume to detect a
	 * change.
	 */
	WHProductData mCrtProduct;
	/**
	 * String resource id of the product URL, copied from the product by loadProduct and handed to
	 * requestURLOpen by the link click.
	 */
	int 	mProductURL;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		WebtrendsConfigurator.ConfigureDC(this);
		
		setContentView(R.layout.product_details_activity_portrait);
		
		// Fonts.
		setupTexts(this);
		
		// Help view.
	   	mHelpView = new WHARHelpView(this);
	   	// FILL_PARENT on both axes makes the overlay cover the window; it is not hidden here,
	   	// because resetActivity at the end of onCreate hides it.
	   	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	   	addContentView(mHelpView, lp);
		
	   	// Navigation bar and buttons.
		mNavBar = (WHNavigationBar)findViewById(R.id.productDetailsNavigationBar);
		// The back button is looked up inside the navigation bar view rather than in the whole
		// layout.
		mBtnBack = (Button)mNavBar.findViewById(R.id.navigationBarBackButton);
		mBtnStartAR = (WHStartARButton)findViewById(R.id.productDetailsStartARButton);
		mBtnMarkersGet = (WHMarkersGetButton)findViewById(R.id.productDetailsMarkerGetButton);
		mBtnHelp = (ImageButton)findViewById(R.id.productDetailsHelpButton);
		// Replaces the marker button's text with the detail-screen string.
		mBtnMarkersGet.setText(R.string.product_details_markerget_btn);
		
		// Header.
		mBackgroundScroll = (ScrollView)findViewById(R.id.backgroundView);
		mHeaderView = (WHProductDetailsHeaderView)findViewById(R.id.productHeaderView);
		
		// AR info texts.
		mArTitle = (TextView)findViewById(R.id.productDetailsARTitle);
		mArText = (TextView)findViewById(R.id.productDetailsARText);
		
		// Product info texts.
		mTitle = (TextView)findViewById(R.id.productDetailsProductTitle);
		mDescription = (TextView)findViewById(R.id.productDetailsProductDescription);
		mLink = (TextView)findViewById(R.id.productDetailsProductLink);
		mLink.setOnClickListener(this);
		
		// Events.
		mBtnBack.setOnClickListener(this);
		mBtnStartAR.setOnClickListener(this);
		mBtnMarkersGet.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		
		
		// New product.
		mCrtProduct = AppController.instance().getCrtProduct();
		// loadProduct ignores null, so with no product selected the views keep their layout text
		// and mProductURL stays 0.
		loadProduct(mCrtProduct);
		resetActivity();
	}
	
	/**
	 * Every product field is a string resource id. The short title is resolved with getString for
	 * the analytics path, so a short title "X" gives the path /Products/X. Tracking happens here,
	 * so each load, including a reload on resume, logs one screen view.
	 */
	public void loadProduct(WHProductData p)
	{
		if(p!=null)
        {
        	WHMain.trackScreenView("/Products/"+getString(p.getShortTitle()), getString(p.getShortTitle()));
        	mNavBar.setTitle(p.getShortTitle());
    	    // The header view receives the whole product and loads its header images itself.
    	    mHeaderView.loadProduct(p);
    	    mArTitle.setText(p.getARTitle());
    	    mArText.setText(p.getARText());
    	    mTitle.setText(p.getFullTitle());
    	    mDescription.setText(p.getDescription());
    	    mLink.setText(p.getLink());
    	    mProductURL = p.getURL();
        }
	}
	
	/**
	 * Shared by onCreate and onPause, so the screen always appears with help closed and scrolled
	 * to the top.
	 */
	public void resetActivity()
	{
		// Hide help view.
		mHelpView.hide();
		
		// Scroll view to the top.
		mBackgroundScroll.scrollTo(0, 0);
	}
	
	
	// Set fonts.
	public void setupTexts(Context context)
	{  
		TextView productTitle = (TextView)findViewById(R.id.productDetailsProductTitle);
		productTitle.setTypeface(Tools.getFontConduit(context));
		
		TextView productDescription = (TextView)findViewById(R.id.productDetailsProductDescription);
		productDescription.setTypeface(Tools.getFontArial(context));
		
		TextView genARTitle = (TextView)findViewById(R.id.productDetailsARTitle);
		genARTitle.setTypeface(Tools.getFontConduit(context));
		
		TextView genARSubtitle = (TextView)findViewById(R.id.productDetailsARSubtitle);
		genARSubtitle.setTypeface(Tools.getFontArialBold(context));
		
		TextView genAR = (TextView)findViewById(R.id.productDetailsARGeneralText);
		genAR.setTypeface(Tools.getFontArial(context));
		
		TextView arText = (TextView)findViewById(R.id.productDetailsARText);
		arText.setTypeface(Tools.getFontArial(context));
		
		TextView markerGetText = (TextView)findViewById(R.id.productDetailsMarkerGetText);
		markerGetText.setTypeface(Tools.getFontArial(context));
		
		TextView productLink = (TextView)findViewById(R.id.productDetailsProductLink);
		productLink.setTypeface(Tools.getFontArial(context));
		
		// The only lookup here that is checked for null, so the method still works with a layout
		// that lacks this view.
		TextView newRec = (TextView)findViewById(R.id.productDetailsARSubtitleNEW);
		if(null != newRec)
		{
			newRec.setTypeface(Tools.getFontConduit(context));
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Back button.
		if (v == mBtnBack) 
		{
			// Back is handled as a switch to the products tab through the controller; the activity
			// is not finished.
			AppController.instance().requestTab(Globals.TAB_PRODUCT_INDEX);
		}
		
		// Send marker method.
		if(v == mBtnMarkersGet)
		{
			AppController.instance().requestMarkerForProduct(this, mCrtProduct);
			// The action label combines "Product " with the resolved short title, the same pattern
			// used by the two handlers below.
			WHMain.trackAction("ReceivingPictureTouched","Product " + getString(mCrtProduct.getShortTitle()));
		}
		
		// Start AR.
		if(v == mBtnStartAR)
		{
			AppController.instance().requestTab(Globals.TAB_ARVIEW_INDEX);
			WHMain.trackAction("StartARViewTouched","Product " + getString(mCrtProduct.getShortTitle()));
		}
		
		// Help view.
		if(v == mBtnHelp)
		{
			mHelpView.show();
			WHMain.trackAction("HelpTouched","Product " + getString(mCrtProduct.getShortTitle()));
		}
		
		if(v == mLink)
		{
			// Opens the URL by the resource id that loadProduct stored.
			AppController.instance().requestURLOpen(mProductURL,this);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();	
		
		// Reload only when the controller now holds a different product; resuming on the same
		// product therefore logs no new screen view, while a change reloads and logs one.
		if(!mCrtProduct.equals(AppController.instance().getCrtProduct()))
		{
			// Product has changed.
			mCrtProduct = AppController.instance().getCrtProduct();
			loadProduct(mCrtProduct);
		}
		
		// Auto-scrolling runs only while the screen is resumed, and onPause turns it off again.
		mHeaderView.setAutoScrollingEnabled(true);	
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		resetActivity();
		mHeaderView.setAutoScrollingEnabled(false);
		// Returning the header to page 0 makes the next visit start at the first image.
		mHeaderView.scrollToPage(0);
	}
}
