/*
 * Supplies ViewPager pages from a list of WHHeaderImageData, inflating one header_image layout per
 * page and filling its title, subtitle and background. setContext must be given an Activity before
 * the pager asks for pages, because instantiateItem casts the context to reach its layout
 * inflater. Only the title, subtitle and image ids of each entry are read.
 */
package com.wh.ar.header;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.data.WHHeaderImageData;
import com.wh.ar.tools.Tools;

import java.util.ArrayList;

public class WHFieldsHeaderAdapter extends PagerAdapter
{

	protected ArrayList<WHHeaderImageData> mHeaders = new ArrayList<WHHeaderImageData>();
	protected Context mContext = null;
	
	public WHFieldsHeaderAdapter()
	{
		super();
	}
	
	public void add(WHHeaderImageData header)
	{
		this.mHeaders.add(header);
	}
	
	@Override
	public int getCount()
	{
		return mHeaders.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page is keyed by its own view, since instantiateItem returns the inflated view as
		// the key object.
		return view == object;
	}

	/**
	 * Undoes instantiateItem by removing the same view from the pager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		WHHeaderImageData model = mHeaders.get(position);
		
		View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.header_image, null);
		
		TextView title = (TextView)view.findViewById(R.id.headerTitle);
		TextView subtitle = (TextView)view.findViewById(R.id.headerSubtitle);
		title.setTypeface(Tools.getFontConduit(mContext));
		subtitle.setTypeface(Tools.getFontArial(mContext));
		
		LinearLayout image = (LinearLayout)view.findViewById(R.id.headerBackground);
		
		// setText with an int treats it as a string resource id, so titleResid and subtitleResid
		// must be string ids.
		title.setText(model.getTitleResid());
		subtitle.setText(model.getSubtitleResid());
		image.setBackgroundResource(model.getImageResid());
		
		((ViewPager)container).addView(view);
		
		return view;
	}
	
	public void setContext(Context value)
	{
		this.mContext = value;
	}
}
