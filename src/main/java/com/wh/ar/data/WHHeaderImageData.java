/*
 * Holds the resource ids for one page of the rotating header: a layout id, title and subtitle
 * string ids, and a background drawable id. The values are plain ints and nothing checks them.
 */
package com.wh.ar.data;

public class WHHeaderImageData
{
	protected int mResid;
	protected int mImageResid;
	protected int mTitleResid;
	protected int mSubtitleResid;
	
	/**
	 * The parameters come in a different order from the fields: the image id is last, after the
	 * title and subtitle.
	 */
	public WHHeaderImageData(int resid, int titleResid, int subtitleResid, int imageResid)
	{
		this.mResid = resid;
		this.mImageResid = imageResid;
		this.mTitleResid = titleResid;
		this.mSubtitleResid = subtitleResid;
	}
	
	public int getImageResid()
	{
		return mImageResid;
	}
	
	public void setImageResid(int imageResid)
	{
		this.mImageResid = imageResid;
	}
	
	public int getTitleResid()
	{
		return mTitleResid;
	}
	
	public void setTitleResid(int titleResid)
	{
		this.mTitleResid = titleResid;
	}
	
	public int getSubtitleResid()
	{
		return mSubtitleResid;
	}
	
	public void setSubtitleResid(int subtitleResid)
	{
		this.mSubtitleResid = subtitleResid;
	}
	
	public int getResid()
	{
		return mResid;
	}
	
	public void setResid(int resid)
	{
		this.mResid = resid;
	}
}
