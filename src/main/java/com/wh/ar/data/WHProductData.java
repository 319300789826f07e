/*
 * Describes one product as a set of resource ids for its texts, images, link, overlay and marker,
 * plus a growable list of header drawable ids. WHProductDetailsHeaderView.loadProduct reads the
 * header list, the overlay, the AR title and the overlay title ids to fill the product header.
 */
package com.wh.ar.data;

import java.util.ArrayList;

public class WHProductData
{
	protected int mTableImage;
	protected int mShortTitle;
	protected int mDescription;
	protected int mARTitle;
	protected int mARText;
	protected int mFullTitle;
	protected int mLink;
	protected ArrayList<Integer> mHeaders;
	protected int mOverlay;
	protected int mOverlayTitleRes;
	protected int mMarker;
	protected int mURL;
	
	public WHProductData(int tableImage, int shortTitle, int description, int arTitle, int arText,
			int fullTitle, int link, int url, int overlay, int overlayTitleRes, int marker)
	{
		this.mTableImage = tableImage;
		this.mShortTitle = shortTitle;
		this.mDescription = description;
		this.mARTitle = arTitle;
		this.mARText = arText;
		this.mFullTitle = fullTitle;
		this.mLink = link;
		this.mURL = url;
		// The header list starts empty and grows only through addHeader, so a product with no
		// addHeader calls shows no header pages.
		this.mHeaders = new ArrayList<Integer>();
		this.mOverlay = overlay;
		this.mOverlayTitleRes = overlayTitleRes;
		this.mMarker = marker;
	}
	
	/**
	 * Two products count as equal when their short title ids match; no other field is compared.
	 */
	public boolean equals(WHProductData product)
	{
		return this.mShortTitle == product.getShortTitle();
	}
	
	public int getURL()
	{
		return this.mURL;
	}
	
	public void addHeader(int headerId)
	{
		this.mHeaders.add(headerId);
	}
	
	public int getTableImage()
	{
		return mTableImage;
	}
	public int getShortTitle()
	{
		return mShortTitle;
	}
	public int getDescription()
	{
		return mDescription;
	}
	public int getARTitle()
	{
		return mARTitle;
	}
	public int getFullTitle()
	{
		return mFullTitle;
	}
	public int getLink()
	{
		return mLink;
	}
	/**
	 * Returns the live list, not a copy, and loadProduct gives this same list to the details
	 * adapter, so headers added later change that pager after its next refresh.
	 */
	public ArrayList<Integer> getHeaders()
	{
		return this.mHeaders;
	}
	public int getARText()
	{
		return mARText;
	}
	public int getOverlay()
	{
		return mOverlay;
	}
	public void setOverlay(int overlay)
	{
		this.mOverlay = overlay;
	}
	public int getOverlayTitleRes()
	{
		return mOverlayTitleRes;
	}
	public int getMarker()
	{
		return mMarker;
	}
	
	public void setMarker(int marker)
	{
		this.mMarker = marker;
	}
}
