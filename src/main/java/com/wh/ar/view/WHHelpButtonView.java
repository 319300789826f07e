package com.wh.ar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.wh.ar.R;

/**
 * Holds the help button (R.id.btnHelpAR) over the AR view.
 */
public class WHHelpButtonView extends RelativeLayout
{
	public WHHelpButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public WHHelpButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public WHHelpButtonView(Context context) {
		super(context);
		init(context);
	}
	
	protected void init(Context context)
	{
		// Inflates help_button_ar with this view as the parent, so btnHelpAR and the other views
		// of that layout become children of this RelativeLayout. All three constructors call this.
		View.inflate(context, R.layout.help_button_ar, this);
	}
}
