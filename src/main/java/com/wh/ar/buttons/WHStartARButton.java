/*
 * Builds a button from the same scalable layout as the markers button, with the AR label and the
 * AR icon as its background. It keeps no reference to the text view, so the label cannot be
 * changed after construction.
 */
package com.wh.ar.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.tools.Tools;

public class WHStartARButton extends LinearLayout  {

	
	/**
	 * setTextSize(float) reads this as scaled pixels (sp).
	 */
	final static float BTN_TEXT_SIZE = 19;
	
	public WHStartARButton(Context context) {
		super(context);
		init(context);
	
	}
	
	public WHStartARButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	protected void init(Context context)
	{ 	
		View.inflate(context, R.drawable.btn_scalable, this);
		TextView v = (TextView)findViewById(R.id.btnScalableText);
		
		v.setTypeface( Tools.getFontConduit(context));
		v.setTextSize(BTN_TEXT_SIZE);
		v.setText(R.string.btn_start_ar);
		v.setTextColor(0xFFFFFFFF);
		
		ImageView im = (ImageView)findViewById(R.id.btnScalableIcon);
        im.setBackgroundResource(R.drawable.btn_ar);
	}
}
