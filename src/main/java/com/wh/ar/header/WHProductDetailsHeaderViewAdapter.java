/*
 * Pager adapter whose pages are plain background images, one per drawable id in its list.
 * setHeaders replaces the list as a whole, and setContext must supply an Activity, since
 * instantiateItem casts it to inflate each page.
 */
package com.wh.ar.header;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wh.ar.R;

import java.util.ArrayList;

public class WHProductDetailsHeaderViewAdapter extends PagerAdapter
{
	
	protected ArrayList<Integer> mHeaders = new ArrayList<Integer>();
	protected Context mContext = null;
	
	public WHProductDetailsHeaderViewAdapter()
	{
		super();
	}
	
	public void setHeaders(ArrayList<Integer> headers)
	{
		// Keeps the given list itself rather than a copy, so later changes to that list show up
		// after the next refresh.
		mHeaders = headers;
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// Returning POSITION_NONE for every page makes the pager drop and recreate all pages on
		// notifyDataSetChanged, which is how a new product's headers replace the old ones.
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public int getCount()
	{
		return mHeaders.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		int headerResid = mHeaders.get(position);
		
		View view = ((Activity) mContext).getLayoutInflater().inflate(R.drawable.product_header_image, null);
		
		LinearLayout image = (LinearLayout) view.findViewById(R.id.headerBackground);
		image.setBackgroundResource(headerResid);
		
		((ViewPager) container).addView(view);
		
		return view;
	}
	
	public void setContext(Context value)
	{
		this.mContext = value;
	}
}
