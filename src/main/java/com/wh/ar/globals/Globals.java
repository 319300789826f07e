package com.wh.ar.globals;

public class Globals
{
	/**
	 * the main tabs
	 */
	public static final int TAB_HOME_INDEX = 0;
	/**
	 * Indices are positional and run from 0, matching the tab order.
	 */
	public static final int TAB_PRODUCT_INDEX = 1;
	public static final int TAB_ARVIEW_INDEX = 2;
	public static final int TAB_CONTACT_INDEX = 3;
	
	/**
	 * the tab that's not really a tab, it's opened inside the product tab
	 */
	public static final int TAB_PRODUCT_DETAILS_INDEX = 4;
	
}
