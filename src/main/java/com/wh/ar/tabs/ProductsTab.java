/*
 * Tab indicator for products. Each constructor inflates the shared R.layout.tab_indicator into
 * this view, then sets the title to R.string.tab_products and the icon background to
 * R.drawable.btn_tab_products_off.
 */
package com.wh.ar.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wh.ar.R;

public class ProductsTab extends RelativeLayout {

	public ProductsTab(Context context) {
		super(context);
		init(context);
	}
	public ProductsTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ProductsTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context)
	{
		inflate(context, R.layout.tab_indicator, this);
		
		TextView title = (TextView) findViewById(R.id.tabTitle);
		title.setText(R.string.tab_products);
		
		ImageView img = (ImageView) findViewById(R.id.tabIcon);
		// The "off" icon is set once here, and nothing in this class changes it later.
		img.setBackgroundResource(R.drawable.btn_tab_products_off);
	}
}
