/*
 * A compound button that inflates the shared scalable button layout into itself and styles its
 * label with the Conduit font, white text and the markers label. It uses the mail drawable as the
 * icon's background. Both constructors run init, so the button works when built in code or from
 * XML. setText swaps the label for another string resource and relies on init having set mText.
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

public class WHMarkersGetButton extends LinearLayout  {

	
	/**
	 * setTextSize(float) reads this as scaled pixels (sp).
	 */
	final static float BTN_TEXT_SIZE = 19;
	
	/**
	 * Set in init, and kept so setText can change the label later.
	 */
	protected TextView mText;
	
	public WHMarkersGetButton(Context context) {
		super(context);
		init(context);
	
	}
	
	public WHMarkersGetButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	protected void init(Context context)
	{ 	
		View.inflate(context, R.drawable.btn_scalable, this);
		mText = (TextView)findViewById(R.id.btnScalableText);
		
		mText.setTypeface( Tools.getFontConduit(context));
		mText.setTextSize(BTN_TEXT_SIZE);
		mText.setText(R.string.btn_markersget);
		mText.setTextColor(0xFFFFFFFF);
		
		ImageView v = (ImageView)findViewById(R.id.btnScalableIcon);
        v.setBackgroundResource(R.drawable.btn_mail);
        
	}
	
	public void setText(int id)
	{
		mText.setText(id);
	}
}
