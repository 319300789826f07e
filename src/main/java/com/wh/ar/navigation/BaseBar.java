/*
 * A RelativeLayout base for bars that only provides hooks: every constructor calls init, and init,
 * inflate, updateRects and setTitle do nothing here, so a subclass supplies the behaviour.
 */
package com.wh.ar.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseBar extends RelativeLayout {

	protected Rect mRectIndicator;
	protected Rect mRectTitle;
		
	public BaseBar(Context context) {
		super(context);
		init(context);
	}

	public BaseBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Runs from the constructors, so an override runs before a subclass's own field initializers.
	 */
	protected void init(Context context) {
	}
	protected void inflate(Context context) {
	}
	protected void updateRects() {
		
	}
	
	public void setTitle(int resid) {
	}
	
}
