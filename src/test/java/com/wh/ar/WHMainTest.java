/*
 * Launches the app once and checks the state the start leaves: home as the current tab, five tabs
 * with home and product details hidden, the splash visible and the AR player started. It then
 * checks the cache manager's context and the analytics log, and switches tabs through
 * AppController to confirm that requestTab moves the tab host and that home's screen view is
 * logged only on a later resume.
 */
package com.wh.ar;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TabWidget;

import com.lornevik.framework.cachemanager.CacheManager;
import com.wh.ar.activity.WHHomeActivity;
import com.wh.ar.controller.AppController;
import com.wh.ar.globals.Globals;
import com.wh.ar.tabs.ARTab;
import com.wh.ar.tabs.ContactTab;
import com.wh.ar.tabs.ProductsTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class WHMainTest extends LaunchedApp
{
	@Test
	public void startShowsHomeInTabZeroUnderTheSplashAndOpensTheARView()
	{
		WHMain main = launch();
		assertEquals(Globals.TAB_HOME_INDEX, main.getTabHost().getCurrentTab());
		assertTrue(tab() instanceof WHHomeActivity);
		TabWidget tabs = main.getTabWidget();
		assertEquals(5, tabs.getTabCount());
		// Home and product details keep their tab slots, so their indices stay valid, but their
		// tab buttons are gone from the bar.
		assertEquals(View.GONE, tabs.getChildTabViewAt(Globals.TAB_HOME_INDEX).getVisibility());
		assertTrue(tabs.getChildTabViewAt(Globals.TAB_PRODUCT_INDEX) instanceof ProductsTab);
		assertTrue(tabs.getChildTabViewAt(Globals.TAB_ARVIEW_INDEX) instanceof ARTab);
		assertTrue(tabs.getChildTabViewAt(Globals.TAB_CONTACT_INDEX) instanceof ContactTab);
		assertEquals(View.GONE, tabs.getChildTabViewAt(Globals.TAB_PRODUCT_DETAILS_INDEX).getVisibility());
		assertEquals(View.VISIBLE, WHMain.splash.getVisibility());
		// openPlayer must return a player here, which shows the start itself opened the AR view.
		assertNotNull(openPlayer());
		
		assertSame(RuntimeEnvironment.getApplication(), CacheManager.instance().context());
		assertTrue(logs("Webtrends").contains("configured WHMain"));
		AppController.instance().requestTab(Globals.TAB_CONTACT_INDEX);
		assertEquals(Globals.TAB_CONTACT_INDEX, main.getTabHost().getCurrentTab());
		
		// The first resume of home comes before the AR view covers it, and is not tracked.
		assertFalse(logs("Webtrends").contains("screen /Home Home"));
		// Returning to home resumes it again, and it is this resume that logs the screen view.
		AppController.instance().requestTab(Globals.TAB_HOME_INDEX);
		assertTrue(logs("Webtrends").contains("screen /Home Home"));
	}
}
