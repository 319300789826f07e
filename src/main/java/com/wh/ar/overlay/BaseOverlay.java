/*
 * RelativeLayout overlay whose content is swapped at runtime. init stores the Context, and
 * setResource clears the current children and inflates the given layout into this view; setTitle
 * and setTitleBackgroundRes are empty hooks.
 */
package com.wh.ar.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseOverlay extends RelativeLayout {

	Context mContext;
	
	public BaseOverlay(Context context) {
		super(context);
		init(context);
	}
	public BaseOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public BaseOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context) {
		mContext = context;
	}
	
	public void setTitle(int resid) {
	}
	public void setTitleBackgroundRes(int resid) {
	}
	
	public void setResource(int resid) {
		
		// -1 means no layout, and the existing content is kept.
		if(resid != -1)
		{
			removeAllViewsInLayout();
			inflate(mContext, resid, this);
		}
	}
}
