/*
 * Navigation bar that inflates R.layout.navigation_bar into itself and shows its title in one of
 * two text views. Each constructor calls init, which looks up the centered title, the left title
 * and the back button, and sets the Conduit font on both titles. setTitle writes the same text to
 * both titles and asks for a new layout. onLayout then copies the bounds of the centered title and
 * the back button into two Rects, and shows the left title instead of the centered one if they
 * overlap.
 */
package com.wh.ar.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.tools.Tools;

public class WHNavigationBar extends RelativeLayout {

	Rect mRectIndicator;
	Rect mRectTitle;
	
	TextView mTitleCentered;
	TextView mTitleLeft;
	Button mBtnBack;
	
	public WHNavigationBar(Context context) {
		super(context);
		init(context);
	}

	public WHNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WHNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context) {
		
		inflate(context, R.layout.navigation_bar, this);
		mTitleCentered = (TextView) findViewById(R.id.navigationBarTitleCentered);
		mTitleLeft = (TextView) findViewById(R.id.navigationBarTitleLeft);
		mBtnBack = (Button) findViewById(R.id.navigationBarBackButton);
		
		mTitleCentered.setTypeface(Tools.getFontConduit(context));
		mTitleLeft.setTypeface(Tools.getFontConduit(context));
		
		mRectIndicator = new Rect();
		mRectTitle = new Rect();
	}
	
	protected void updateRects() {
		mRectTitle.set(mTitleCentered.getLeft(), mTitleCentered.getTop(), mTitleCentered.getRight(), mTitleCentered.getBottom());
		mRectIndicator.set(mBtnBack.getLeft(), mBtnBack.getTop(), mBtnBack.getRight(), mBtnBack.getBottom());
	}
	
	public void setTitle(int resid) {
		mTitleCentered.setText(resid);
		mTitleLeft.setText(resid);
		
		// The new text can change the centered title's width, so a layout pass is needed for
		// onLayout to check the overlap again.
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The Rects are refreshed only after super.onLayout has placed the children; read earlier,
		// they would hold the previous pass's bounds.
		updateRects();
		
		// Rect.intersects is strict, so edges that only touch do not count: a button spanning
		// 0..100 and a title spanning 100..300 keep the centered title visible.
		if(Rect.intersects(mRectTitle, mRectIndicator)) {
			mTitleCentered.setVisibility(View.INVISIBLE);
			mTitleLeft.setVisibility(View.VISIBLE);
		} else {
			mTitleCentered.setVisibility(View.VISIBLE);
			mTitleLeft.setVisibility(View.INVISIBLE);
		}
	}
}
