/*
 * Overlay whose optional title view comes from whatever layout setResource inflates. setResource
 * has to run first: it finds R.id.overlayTitle in the new content and applies the Conduit font.
 * Until a title view exists, and whenever they are given -1, setTitle and setTitleBackgroundRes do
 * nothing.
 */
package com.wh.ar.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.tools.Tools;

public class ProductHeaderOverlay extends BaseOverlay {

	/**
	 * Hides BaseOverlay's mContext; init sets both fields to the same Context.
	 */
	protected Context mContext;	
	protected TextView mTitle;
	
	public ProductHeaderOverlay(Context context) {
		super(context);
		init(context);
	}
	public ProductHeaderOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ProductHeaderOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		mContext = context;
	}
	
	@Override
	public void setTitle(int resid) {
		if((mTitle != null) && (resid != -1)) {
			mTitle.setTypeface(Tools.getFontConduit(mContext));
			mTitle.setText(resid);
			mTitle.setPadding(20, 0, 20, 0);
		}
	}
	@Override
	public void setTitleBackgroundRes(int resid) {
		if((mTitle != null) && (resid != -1)) {
			mTitle.setBackgroundResource(resid);
			// An alpha of 180 out of 255 leaves the title background about 70% opaque.
			mTitle.getBackground().setAlpha(180);
			mTitle.setPadding(20, 0, 20, 0);
		}
	}
	
	@Override
	public void setResource(int resid) {
		super.setResource(resid);
		
		mTitle = (TextView) findViewById(R.id.overlayTitle);
		if(mTitle != null) {
			mTitle.setTypeface(Tools.getFontConduit(mContext));
		}
	}
	
}
