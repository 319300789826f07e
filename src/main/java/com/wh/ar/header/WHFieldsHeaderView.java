/*
 * Header with six fixed pages, each with a title, subtitle and image, that moves to the next page
 * on each timer tick and wraps back to the first. The base constructor runs inflate, then
 * initResources, which builds and fills the adapter, then init, which adds one dot per adapter
 * page, selects the first, creates the timer and attaches the adapter to the pager.
 */
package com.wh.ar.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wh.ar.R;
import com.wh.ar.data.WHHeaderImageData;
import com.wh.ar.timer.WHTimer;

public class WHFieldsHeaderView extends WHHeaderView
{
	/**
	 * Set in initResources while the superclass constructor runs; because the field has no
	 * initializer, this class's field setup does not reset it to null afterwards.
	 */
	protected WHFieldsHeaderAdapter mAdapter;
	
	public WHFieldsHeaderView(Context context)
	{
		super(context);
	}
	
	public WHFieldsHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WHFieldsHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initResources(Context context)
	{
		Log.d("", "WHFieldsHeaderView:init");
		mAdapter = new WHFieldsHeaderAdapter();
		mAdapter.setContext(context);
		mAdapter.add(new WHHeaderImageData(R.layout.header_image, R.string.header_reastauration_title, R.string.header_reastauration_subtitle, R.drawable.header_synea));
		mAdapter.add(new WHHeaderImageData(R.layout.header_image, R.string.header_entran_title, R.string.header_entran_subtitle, R.drawable.header_entran));
		mAdapter.add(new WHHeaderImageData(R.layout.header_image, R.string.header_display_title, R.string.header_display_subtitle, R.drawable.header_display));
		mAdapter.add(new WHHeaderImageData(R.layout.header_image, R.string.header_control_title, R.string.header_control_subtitle, R.drawable.header_control));
		mAdapter.add(new WHHeaderImageData(R.layout.header_image, R.string.header_sterilizer_title, R.string.header_sterilizer_subtitle, R.drawable.header_sterilizer));
		mAdapter.add(new WHHeaderImageData(R.layout.header_image, R.string.header_increasing_title, R.string.header_increasing_subtitle, R.drawable.header_increasing));
	}
	
	@Override
	protected void inflate(Context context)
	{
		View.inflate(context, R.drawable.header_view, this);
	}
	
	@Override
	protected void init(Context context)
	{
		Log.d("", "WHHeaderView:init");
		// super.init must run first, because it sets mContext, mPageControl and mViewPager, which
		// the dot loop and setAdapter below use.
		super.init(context);
		
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			WHHeaderPageControlDot dot = new WHHeaderPageControlDot(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			params.setMargins(3, 0, 3, 0);
			mPageControl.addView(dot, params);
		}
		
		if (mAdapter.getCount() > 0)
		{
			setPageControlSelected(0);
		}
		
		mTimerRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// With six pages, page 4 moves to 5 and page 5 wraps to 0, and scrollToPage then
				// moves both the pager and the dots.
				if (mCrtPage < mAdapter.getCount() - 1)
				{
					mCrtPage++;
				}
				else
				{
					mCrtPage = 0;
				}
				scrollToPage(mCrtPage);
				mTimer.post();
			}
		};
		mTimer = new WHTimer(INTERVAL, mTimerRunnable);
		
		mViewPager.setAdapter(mAdapter);
	}

}
