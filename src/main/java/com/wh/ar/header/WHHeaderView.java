/*
 * Base header: a ViewPager with a row of page dots and optional automatic paging. Each constructor
 * calls inflate, initResources and init in that order; subclasses override these to pick the
 * layout, create their adapter and build mTimerRunnable and mTimer, which setAutoScrollingEnabled
 * starts and stops. Selecting a page, by swipe or by scrollToPage, marks the matching dot, and
 * touching the pager turns auto scroll off.
 */
package com.wh.ar.header;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wh.ar.R;
import com.wh.ar.timer.WHTimer;

public class WHHeaderView extends RelativeLayout
{
	/**
	 * Delay handed to each subclass's WHTimer between automatic page turns.
	 */
	protected static final int INTERVAL = 4000;
	
	protected Context mContext;
	protected ViewPager mViewPager;
	protected LinearLayout mPageControl;
	/**
	 * Starts false, and only setAutoScrollingEnabled changes it, so auto scrolling stays off until
	 * a caller turns it on.
	 */
	protected boolean mIsAutoScroll;
	protected int mCrtPage;
	protected Runnable mTimerRunnable;
	protected WHTimer mTimer;
	
	public WHHeaderView(Context context)
	{
		super(context);
		inflate(context);
		initResources(context);
		init(context);
	}
	
	public WHHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context);
		initResources(context);
		init(context);
	}
	
	public WHHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflate(context);
		initResources(context);
		init(context);
	}
	
	protected void inflate(Context context)
	{
		inflate(context, R.drawable.header_view, this);
	}
	
	protected void init(Context context)
	{
		Log.d("", "WHHeaderView:init");
		mCrtPage = 0;
		mIsAutoScroll = false;
		mContext = context;
		mPageControl = (LinearLayout)findViewById(R.id.headerPageControl);
		mViewPager = (ViewPager)findViewById(R.id.headerViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				//whenever we change the selected page update the pagecontrol
				setPageControlSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		
		mViewPager.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves the touch event to the pager, so the swipe still works
				// while auto scrolling stops.
				setAutoScrollingEnabled(false);
				return false;
			}
		});
	}
	
	/**
	 * this function should be overwritten in the subclass and create the Adapter
	 * and parse the other properties
	 */
	protected void initResources(Context context)
	{
	}
	
	public void setAutoScrollingEnabled(boolean isEnabled)
	{
		// Acts only on a real change, so repeated calls never start or stop the timer twice; a
		// subclass's init must have created mTimer before this is called.
		if (isEnabled != mIsAutoScroll)
		{
			mIsAutoScroll = isEnabled;
			if (mIsAutoScroll)
			{
				mTimer.start();
				Log.d("", "autoscrolling is ON");
			}
			else
			{
				mTimer.stop();
				Log.d("", "autoscrolling is OFF");
			}
		}
	}
	
	public void scrollToPage(int crtPage)
	{
		this.mCrtPage = crtPage;
		mViewPager.setCurrentItem(crtPage);
		setPageControlSelected(crtPage);
	}
	
	public void setPageControlSelected(int page)
	{
		// Every child of mPageControl is cast to a dot; a page outside 0 to count minus 1 leaves
		// all dots unselected.
		for (int i = 0; i < mPageControl.getChildCount(); i++)
		{
			WHHeaderPageControlDot dot = (WHHeaderPageControlDot)mPageControl.getChildAt(i);
			dot.setSelected(i == page);
		}
	}
	
	protected void initPageControl(int pages)
	{
		// With zero pages the existing dots stay, because removeAllViews runs only inside this
		// check.
		if (pages > 0)
		{
			mPageControl.removeAllViews();
			for (int i = 0; i < pages; i++)
			{
				WHHeaderPageControlDot dot = new WHHeaderPageControlDot(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				params.setMargins(3, 0, 3, 0);
				mPageControl.addView(dot, params);
			}
			
			if (pages > 0)
			{
				setPageControlSelected(0);
			}
		}
	}
}
