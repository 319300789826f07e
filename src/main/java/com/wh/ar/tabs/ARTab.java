/*
 * Tab indicator for the AR view. Each constructor inflates the shared R.layout.tab_indicator into
 * this view, then sets the title to R.string.tab_arview and the icon background to
 * R.drawable.btn_tab_ar_on.
 */
package com.wh.ar.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.ar.R;

public class ARTab extends RelativeLayout {

	public ARTab(Context context) {
		super(context);
		init(context);
	}

	public ARTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ARTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context)
	{
		inflate(context, R.layout.tab_indicator, this);
		
		TextView title = (TextView) findViewById(R.id.tabTitle);
		title.setText(R.string.tab_arview);
		
		ImageView img = (ImageView) findViewById(R.id.tabIcon);
		// Unlike the contact and products tabs, this tab starts with the "on" icon.
		img.setBackgroundResource(R.drawable.btn_tab_ar_on);
	}

}
