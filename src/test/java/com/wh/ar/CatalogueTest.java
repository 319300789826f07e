/*
 * Robolectric tests of the tabbed catalogue screens: home help and start buttons, the AR tab, the
 * products list with its paging header, and the product details tab. Each test launches the main
 * activity through LaunchedApp and moves between tabs by tapping indicators, buttons or list rows.
 * It then checks the current tab index, view texts and visibility, the started intents, and the
 * analytics lines logged under the Webtrends tag.
 */
package com.wh.ar;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wh.ar.activity.WHProductDetailsActivity;
import com.wh.ar.activity.WHProductsActivity;
import com.wh.ar.controller.AppController;
import com.wh.ar.globals.Globals;
import com.wh.ar.header.WHHeaderView;
import com.wh.ar.unity.WHARPlayerActivity;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** Jobs 2, 3, 5, 6 and 13: home, AR launch, products, product details and their analytics. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends LaunchedApp
{
	/**
	 * Each child of the page control is one dot, so the count equals the header's number of pages.
	 */
	private static int dots(WHHeaderView header)
	{
		return ((ViewGroup) header.findViewById(R.id.headerPageControl)).getChildCount();
	}
	
	/**
	 * Returns the index of the first dot whose selected image is visible, or -1 if no dot is
	 * selected.
	 */
	private static int selectedDot(WHHeaderView header)
	{
		ViewGroup dots = header.findViewById(R.id.headerPageControl);
		for (int i = 0; i < dots.getChildCount(); i++)
			if (dots.getChildAt(i).findViewById(R.id.dotSelected).getVisibility() == View.VISIBLE)
				return i;
		return -1;
	}
	
	@Test
	public void homeHelpButtonShowsTheHelpAndItsCloseButtonHidesIt()
	{
		launch();
		// The help panel is the parent of its close button.
		View help = (View) view(R.id.ARHelpBtnClose).getParent();
		assertEquals(View.GONE, help.getVisibility());
		view(R.id.btnHelpHome).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
		view(R.id.ARHelpBtnClose).performClick();
		assertEquals(View.GONE, help.getVisibility());
		assertTrue(logs("Webtrends").contains("action HelpTouched Home"));
	}
	
	@Test
	public void startARFromHomeOpensThePlayerAndBackReturnsToHome()
	{
		launch();
		// This first openPlayer takes the AR view started at launch, so the next one can only find
		// the view started by the button.
		openPlayer();
		view(R.id.btnStartARHome).performClick();
		ActivityController<WHARPlayerActivity> player = openPlayer();
		// The AR view runs as its own activity, so the tab host stays on home.
		assertEquals(Globals.TAB_HOME_INDEX, mMain.get().getTabHost().getCurrentTab());
		assertTrue(pressBack(player.get()));
		assertTrue(player.get().isFinishing());
		assertNotNull(view(R.id.btnHelpHome));
	}
	
	@Test
	public void arTabOpensThePlayerAndStaysOnTheTabItCameFrom()
	{
		launch();
		openPlayer();
		openProducts();
		// Choosing the AR tab starts the player and switches back to products, the tab it was
		// chosen from.
		chooseTab(Globals.TAB_ARVIEW_INDEX);
		assertNotNull(openPlayer());
		assertEquals(Globals.TAB_PRODUCT_INDEX, mMain.get().getTabHost().getCurrentTab());
		assertTrue(tab() instanceof WHProductsActivity);
	}
	
	@Test
	public void productsListShowsSevenProductsBetweenHeaderAndFooter()
	{
		launch();
		ListView list = openProducts();
		// Nine rows: the header, seven products and the footer.
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		// Adapter position 7 is the seventh product, because position 0 is the header.
		View row = list.getAdapter().getView(7, null, list);
		assertEquals("Piezomed", ((TextView) row.findViewById(R.id.productTitle)).getText().toString());
		assertEquals("Description of Piezomed.", ((TextView) row.findViewById(R.id.productDescription)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.productImage)).getDrawable());
		assertTrue(logs("Webtrends").contains("screen /Products Products"));
	}
	
	@Test
	public void headerAndFooterTapsDoNothing()
	{
		launch();
		ListView list = openProducts();
		// Positions 0 and 8 are the header and footer. Tapping them must neither switch tabs nor
		// set a current product.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 8, 8);
		assertEquals(Globals.TAB_PRODUCT_INDEX, mMain.get().getTabHost().getCurrentTab());
		assertNull(AppController.instance().getCrtProduct());
	}
	
	@Test
	public void fieldsHeaderPagesOnItsTimerWrapsAndStopsOnTouch()
	{
		launch();
		openProducts();
		WHHeaderView header = view(R.id.productsHeaderView);
		ViewPager pager = header.findViewById(R.id.headerViewPager);
		// Six dots for six pages. After 4 seconds the pager is on page 1, and after 22 more it has
		// wrapped back to page 0.
		assertEquals(6, dots(header));
		idle(4);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, selectedDot(header));
		idle(22);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, selectedDot(header));
		// A down event alone stops the automatic paging, so 8 more seconds leave the pager on page
		// 0.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(8);
		assertEquals(0, pager.getCurrentItem());
	}
	
	@Test
	public void tappingAProductOpensItsDetails()
	{
		launch();
		// Row 7 opens the seventh product, whose details show in their own tab.
		WHProductDetailsActivity details = openProduct(7);
		assertEquals(Globals.TAB_PRODUCT_DETAILS_INDEX, mMain.get().getTabHost().getCurrentTab());
		assertEquals("Piezomed", ((TextView) view(R.id.navigationBarTitleCentered)).getText().toString());
		assertEquals(5, dots((WHHeaderView) view(R.id.productHeaderView)));
		assertEquals("Piezomed in AR", ((TextView) view(R.id.overlayTitle)).getText().toString());
		assertEquals("See Piezomed on its marker.", ((TextView) view(R.id.productDetailsARText)).getText().toString());
		assertEquals("Piezomed in detail", ((TextView) view(R.id.productDetailsProductTitle)).getText().toString());
		assertEquals("Description of Piezomed.", ((TextView) view(R.id.productDetailsProductDescription)).getText().toString());
		assertEquals("More about Piezomed", ((TextView) view(R.id.productDetailsProductLink)).getText().toString());
		assertTrue(logs("Webtrends").contains("screen /Products/Piezomed Piezomed"));
		
		view(R.id.productDetailsProductLink).performClick();
		// The product link opens as an ACTION_VIEW intent carrying the product's URL.
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/piezo", browser.getDataString());
		
		// The navigation bar's back button returns to the products tab.
		view(R.id.navigationBarBackButton).performClick();
		assertEquals(Globals.TAB_PRODUCT_INDEX, mMain.get().getTabHost().getCurrentTab());
	}
	
	@Test
	public void productWithoutOverlayTitleShowsNone()
	{
		launch();
		openProduct(3);
		assertEquals("Assistina", ((TextView) view(R.id.navigationBarTitleCentered)).getText().toString());
		// A product without an overlay title has no such view at all, not just an empty one.
		assertNull(view(R.id.overlayTitle));
		assertEquals(3, dots((WHHeaderView) view(R.id.productHeaderView)));
	}
	
	@Test
	public void choosingAnotherProductReloadsTheDetails()
	{
		launch();
		WHProductDetailsActivity first = openProduct(7);
		view(R.id.navigationBarBackButton).performClick();
		WHProductDetailsActivity second = openProduct(1);
		// The details tab reuses one activity and reloads it for the new product, so the title and
		// dot count change.
		assertSame(first, second);
		assertEquals("People have priority", ((TextView) view(R.id.navigationBarTitleCentered)).getText().toString());
		assertEquals(3, dots((WHHeaderView) view(R.id.productHeaderView)));
	}
	
	@Test
	public void detailsStartARAndHelpWork()
	{
		launch();
		// Takes the AR intent started at launch, so the next openPlayer finds the one started from
		// the details button.
		openPlayer();
		openProduct(4);
		view(R.id.productDetailsStartARButton).performClick();
		assertNotNull(openPlayer());
		assertEquals(Globals.TAB_PRODUCT_DETAILS_INDEX, mMain.get().getTabHost().getCurrentTab());
		view(R.id.productDetailsHelpButton).performClick();
		assertEquals(View.VISIBLE, ((View) view(R.id.ARHelpBtnClose).getParent()).getVisibility());
		// Actions tracked on the details tab carry the product's name in their screen string.
		assertTrue(logs("Webtrends").contains("action StartARViewTouched Product Rugby"));
		assertTrue(logs("Webtrends").contains("action HelpTouched Product Rugby"));
	}
}
