/*
 * Home screen header: inflates its layout into this TableLayout, then sets the title to the
 * Conduit font and the subtitle to Arial. Both constructors go through init, so building it from
 * XML or from code gives the same header.
 */
package com.wh.ar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.tools.Tools;

public class WHHomeHeaderImage extends TableLayout
{

	public WHHomeHeaderImage(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		init(context);
	}
	
	public WHHomeHeaderImage(Context context) 
	{
		super(context);
		
		init(context);
	}
	
	protected void init(Context context)
	{
		View.inflate(context, R.layout.home_header_image, this);
		
		TextView headerTitle = (TextView)findViewById(R.id.headerTitle);
	    headerTitle.setTypeface(Tools.getFontConduit(context));
	    TextView headerSubtitle = (TextView)findViewById(R.id.headerSubtitle);
	    headerSubtitle.setTypeface(Tools.getFontArial(context));
	}
}
