/*
 * One page indicator dot built from two stacked images, a selected look and an unselected look,
 * with exactly one shown at a time. It starts unselected, and WHHeaderView switches it through
 * setSelected.
 */
package com.wh.ar.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wh.ar.R;

public class WHHeaderPageControlDot extends RelativeLayout
{
	protected ImageView mSelected;
	protected ImageView mUnselected;
	
	public WHHeaderPageControlDot(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public WHHeaderPageControlDot(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public WHHeaderPageControlDot(Context context)
	{
		super(context);
		init(context);
	}
	
	protected void init(Context context)
	{
		inflate(context, R.drawable.header_pagecontrol_dot, this);
		mSelected 	= (ImageView)findViewById(R.id.dotSelected);
		mUnselected = (ImageView)findViewById(R.id.dotUnselected);
		setSelected(false);
	}
	
	@Override
	public void setSelected(boolean isSelected)
	{
		
		// INVISIBLE keeps the hidden image's space, so the dot keeps its size when it toggles;
		// super is not called, so only the images change.
		if (isSelected)
		{
			mSelected.setVisibility(View.VISIBLE);
			mUnselected.setVisibility(View.INVISIBLE);
		}
		else
		{
			mSelected.setVisibility(View.INVISIBLE);
			mUnselected.setVisibility(View.VISIBLE);
		}
	}
}
