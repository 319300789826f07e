/*
 * Product header whose pages are the product's header drawables, shown under a
 * ProductHeaderOverlay. init builds the timer and attaches the still empty adapter. loadProduct
 * later swaps in a product's header list, rebuilds the pages and dots, and passes the overlay
 * drawable, AR title and title background ids to the overlay.
 */
package com.wh.ar.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.wh.ar.R;
import com.wh.ar.data.WHProductData;
import com.wh.ar.overlay.ProductHeaderOverlay;
import com.wh.ar.timer.WHTimer;

public class WHProductDetailsHeaderView extends WHHeaderView
{
	protected WHProductDetailsHeaderViewAdapter mAdapter;
	protected ProductHeaderOverlay mOverlay;
	
	public WHProductDetailsHeaderView(Context context)
	{
		super(context);
	}
	
	public WHProductDetailsHeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WHProductDetailsHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initResources(Context context)
	{
		mAdapter = new WHProductDetailsHeaderViewAdapter();
		mAdapter.setContext(context);
	}
	
	@Override
	protected void inflate(Context context)
	{
		View.inflate(context, R.drawable.product_header_view, this);
	}
	
	@Override
	protected void init(Context context)
	{
		super.init(context);
		
		// Is null when the inflated layout has no headerOverlay view, a case loadProduct checks
		// for.
		mOverlay = (ProductHeaderOverlay)findViewById(R.id.headerOverlay);
		
		mTimerRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (mCrtPage < mAdapter.getCount() - 1)
				{
					mCrtPage++;
				}
				else
				{
					mCrtPage = 0;
				}
				scrollToPage(mCrtPage);
				mTimer.post();
			}
		};
		
		mTimer = new WHTimer(INTERVAL, mTimerRunnable);
		
		mViewPager.setAdapter(mAdapter);
		// The adapter is still empty here, so no dots are created until loadProduct runs.
		initPageControl(mAdapter.getCount());
	}
	
	public void loadProduct(WHProductData product)
	{
		// The adapter keeps the product's own list, and notifyDataSetChanged together with the
		// adapter's POSITION_NONE makes the pager rebuild every page.
		mAdapter.setHeaders(product.getHeaders());
		mAdapter.notifyDataSetChanged();
		initPageControl(mAdapter.getCount());
		//loading of the header is done in the Adapter
		
		if (mOverlay == null)
		{
			Log.e("DebugWH", "Product details header overlay is NULL!!");
		}
		else
		{
			mOverlay.setResource(product.getOverlay());
			mOverlay.setTitle(product.getARTitle());
			mOverlay.setTitleBackgroundRes(product.getOverlayTitleRes());
		}
	}
}
