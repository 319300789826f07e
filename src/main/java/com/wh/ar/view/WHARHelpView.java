/*
 * Full-screen help panel inflated from a layout, drawn on a nearly opaque black background, with
 * fonts set on its texts. The close button hides it and posts the AR activity's timer so the
 * periodic help prompt keeps running. The markers button asks AppController for all markers and
 * tracks the touch. hide also scrolls back to the top, and the panel starts out hidden.
 */
package com.wh.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.WHMain;
import com.wh.ar.buttons.WHMarkersGetButton;
import com.wh.ar.controller.AppController;
import com.wh.ar.tools.Tools;
import com.wh.ar.unity.WHARPlayerActivity;

public class WHARHelpView extends RelativeLayout implements View.OnClickListener {
	ImageButton mBtnClose;
	WHMarkersGetButton mBtnMarkersGet;
	ScrollView mBackgroundScroll;
	/**
	 * Kept for the font lookups and the markers request, which need a Context after construction.
	 */
	Context mContext;
	
	public WHARHelpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WHARHelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WHARHelpView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * mContext must be set before setupTexts, and mBackgroundScroll before the final hide, or
	 * these calls dereference null.
	 */
	protected void init(Context context) {
		mContext = context;
		View.inflate(context, R.layout.help_ar_portrait, this);
		
		setupTexts();
		
		setBackgroundColor(Color.BLACK);
		// Alpha 240 out of 255 leaves the camera view behind only faintly visible.
		getBackground().setAlpha(240);

		mBtnClose = (ImageButton) findViewById(R.id.ARHelpBtnClose);
		mBackgroundScroll = (ScrollView) findViewById(R.id.backgroundScrollView);
		mBtnClose.setOnClickListener(this);
		
		mBtnMarkersGet = (WHMarkersGetButton) findViewById(R.id.ARHelpBtnMarkersget);
		mBtnMarkersGet.setOnClickListener(this);
		hide();
	}

	/**
	 * Headings get the Conduit font and body paragraphs get Arial.
	 */
	private void setupTexts() {
		TextView title = (TextView) findViewById(R.id.arHelpTitle);
		title.setTypeface(Tools.getFontConduit(mContext));
		TextView subtitle = (TextView) findViewById(R.id.arHelpSubtitle);
		subtitle.setTypeface(Tools.getFontArial(mContext));
		TextView generalTitle = (TextView) findViewById(R.id.arHelpGeneralARTitle);
		generalTitle.setTypeface(Tools.getFontConduit(mContext));
		TextView generalInfo = (TextView) findViewById(R.id.arHelpGeneralARInfo);
		generalInfo.setTypeface(Tools.getFontArial(mContext));
		TextView howItWorksTitle = (TextView) findViewById(R.id.arHelpHowitworksTitle);
		howItWorksTitle.setTypeface(Tools.getFontConduit(mContext));
		TextView howItWorksP1 = (TextView) findViewById(R.id.arHelpHowitworksP1);
		howItWorksP1.setTypeface(Tools.getFontArial(mContext));
		TextView howItWorksP2 = (TextView) findViewById(R.id.arHelpHowitworksP2);
		howItWorksP2.setTypeface(Tools.getFontArial(mContext));
		TextView markersGet = (TextView) findViewById(R.id.arHelpMarkersget);
		markersGet.setTypeface(Tools.getFontArial(mContext));
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference. The timer is posted only when the activity and its
		// timer exist, since the panel can be built before addOverlay creates the timer.
		if (v == this.mBtnClose) {
			hide();
			if (WHARPlayerActivity.singleton != null && WHARPlayerActivity.singleton.mTimer != null) {
				WHARPlayerActivity.singleton.mTimer.post();
			}
		}
		if (v == mBtnMarkersGet) {
			AppController.instance().requestAllMarkers(mContext);
			WHMain.trackAction("ReceivingPictureTouched", "AR-Help");
		}
	}

	public void hide() {
		// Resetting the scroll means the next show starts at the top of the help text.
		mBackgroundScroll.fullScroll(FOCUS_UP);
		setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}
	
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}
}
