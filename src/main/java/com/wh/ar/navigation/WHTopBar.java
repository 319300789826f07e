/*
 * Top bar that inflates R.layout.top_bar into itself and chooses between a centered and a left
 * title, depending on whether the centered one would run into the logo. init finds both titles and
 * the logo and applies the Conduit font. setTitle sets both texts and asks for a new layout.
 * onLayout recomputes both bounds and switches which title is visible.
 */
package com.wh.ar.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.tools.Tools;

public class WHTopBar extends RelativeLayout {

	/**
	 * Pixels added to the logo's right edge, so a title that comes closer than this gap also
	 * counts as overlapping.
	 */
	final static private int PADDING = 10; 
	
	Rect mRectIndicator;
	Rect mRectTitle;
	
	TextView mTitleCentered;
	TextView mTitleLeft;
	ImageView mLogo;
	
	public WHTopBar(Context context) {
		super(context);
		init(context);
	}

	public WHTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WHTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context) {
		
		inflate(context, R.layout.top_bar, this);
		mTitleCentered = (TextView) findViewById(R.id.topBarTitleCenter);
		mTitleLeft = (TextView) findViewById(R.id.topBarTitleLeft);
		mLogo = (ImageView) findViewById(R.id.topBarLogo);
		
		mTitleCentered.setTypeface(Tools.getFontConduit(context));
		mTitleLeft.setTypeface(Tools.getFontConduit(context));
		
		mRectIndicator = new Rect();
		mRectTitle = new Rect();
	}
	
	protected void updateRects() {
		mRectTitle.set(mTitleCentered.getLeft(), mTitleCentered.getTop(), mTitleCentered.getRight(), mTitleCentered.getBottom());
		// For example, a logo right edge of 80 gives an indicator right edge of 90, so a centered
		// title starting at 85 switches to the left title.
		mRectIndicator.set(mLogo.getLeft(), mLogo.getTop(), mLogo.getRight() + PADDING, mLogo.getBottom());
	}
	
	public void setTitle(int resid) {
		mTitleCentered.setText(resid);
		mTitleLeft.setText(resid);
		
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		updateRects();
		
		// Both titles always hold the text, so switching only flips visibility; INVISIBLE keeps
		// the hidden title taking up its space in the layout.
		if(Rect.intersects(mRectTitle, mRectIndicator)) {
			mTitleCentered.setVisibility(View.INVISIBLE);
			mTitleLeft.setVisibility(View.VISIBLE);
		} else {
			mTitleCentered.setVisibility(View.VISIBLE);
			mTitleLeft.setVisibility(View.INVISIBLE);
		}
	}
}
