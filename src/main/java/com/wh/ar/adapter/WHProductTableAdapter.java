/*
 * Builds list rows for product data, inflating the row layout only when no recycled view is given
 * and caching its image and two text views in a holder stored as the view's tag. Each getView call
 * fills that holder from the product at the given position: the short title and description as
 * text, the table image as a resource, and fonts from Tools. The context must be an Activity,
 * because the inflater is taken from it.
 */
package com.wh.ar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wh.ar.R;
import com.wh.ar.data.WHProductData;
import com.wh.ar.tools.Tools;

import java.util.LinkedList;
import java.util.List;

public class WHProductTableAdapter extends ArrayAdapter<WHProductData> {

	protected int		mRowResId;
	protected Context	mContext;
	
	protected List<WHProductData> mData;
	
	public WHProductTableAdapter(Context context, int rowResourceID, LinkedList<WHProductData> objects)
	{
		super(context, rowResourceID, objects);
		
		mRowResId	= rowResourceID;
		mContext	= context;
		mData		= objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		// The same list is passed to the superclass, so positions here match the adapter's own
		// items.
		WHProductData product = mData.get(position);
		
		WHProductDataHolder holder;
		
		if (row == null)
		{
			// The cast throws ClassCastException if the adapter was built with a non-Activity
			// context.
			LayoutInflater inflater =  ((Activity) mContext).getLayoutInflater();
			
			
			
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it twice.
			row = inflater.inflate(mRowResId, parent, false);
			holder = new WHProductDataHolder();
			
			holder.mImage		= (ImageView)row.findViewById(R.id.productImage);
			holder.mTitle		= (TextView)row.findViewById(R.id.productTitle);
			holder.mDescription = (TextView)row.findViewById(R.id.productDescription);
						
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			row.setTag(holder);
		} else
			holder = (WHProductDataHolder)row.getTag();		
				
		
		
		holder.mTitle.setText(product.getShortTitle());
		holder.mDescription.setText(product.getDescription());
		holder.mImage = (ImageView)row.findViewById(R.id.productImage);
		holder.mImage.setImageResource(product.getTableImage());
		
		// Fonts are set again on every bind, so a recycled row always gets them.
		holder.mTitle.setTypeface( Tools.getFontConduit(mContext) );
		holder.mDescription.setTypeface( Tools.getFontArial(mContext));
		
		return row;
	}
	
	private static class WHProductDataHolder
	{
		TextView		mTitle;
		TextView		mDescription;		
		ImageView		mImage;		
	}

}
