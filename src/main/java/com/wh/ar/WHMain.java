package com.wh.ar;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.lornevik.framework.cachemanager.CacheManager;
import com.webtrends.mobile.analytics.WebtrendsConfigurator;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;
import com.wh.ar.activity.WHARViewActivity;
import com.wh.ar.activity.WHContactActivity;
import com.wh.ar.activity.WHHomeActivity;
import com.wh.ar.activity.WHProductDetailsActivity;
import com.wh.ar.activity.WHProductsActivity;
import com.wh.ar.controller.AppController;
import com.wh.ar.globals.Globals;
import com.wh.ar.tabs.ARTab;
import com.wh.ar.tabs.ContactTab;
import com.wh.ar.tabs.ProductsTab;
import com.wh.ar.unity.WHARPlayerActivity;

/**
 * Launcher activity: the tabs in the order of {@link Globals}, the splash that covers the app until
 * the engine has loaded, and the analytics calls of every screen.
 */
public class WHMain extends TabActivity implements OnTabChangeListener
{
	/**
	 * Static so the AR view, which is a separate activity, can hide it. It holds the splash of the
	 * most recently created WHMain.
	 */
	public static View splash;
	
	protected TabHost mTabHost;
	/**
	 * Starts on home, so choosing the AR tab before any other tab returns to home.
	 */
	protected int mPreviousTab = Globals.TAB_HOME_INDEX;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Configured before the tabs are added, because their activities send screen views as they
		// start.
		WebtrendsConfigurator.ConfigureDC(this);
		
		setContentView(R.layout.main);
		splash = findViewById(R.id.splash);
		
		// The cache manager and the app controller are set up before the tabs are added, so the
		// tab activities find them ready.
		CacheManager.init(getApplicationContext());
		AppController.instance().setContext(this);
		mTabHost = getTabHost();
		AppController.instance().setTabController(mTabHost);
		
		// Home and product details have no visible indicator.
		addTab(null, WHHomeActivity.class);
		// The order of these calls sets each tab's index. onTabChanged compares indices against
		// Globals, so the order has to match its TAB_*_INDEX values.
		addTab(new ProductsTab(this), WHProductsActivity.class);
		addTab(new ARTab(this), WHARViewActivity.class);
		addTab(new ContactTab(this), WHContactActivity.class);
		addTab(null, WHProductDetailsActivity.class);
		// Set only after the tabs exist, so making the first tab current while adding it does not
		// run onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		
		// The engine loads behind the splash; the AR view hides the splash once it has loaded.
		startARView();
	}
	
	/**
	 * A null indicator becomes a GONE view, so that tab takes no room in the tab widget. The tag
	 * is the class's simple name, so each content class can be used for only one tab.
	 */
	protected void addTab(View indicator, Class<?> content)
	{
		if (indicator == null)
		{
			indicator = new View(this);
			indicator.setVisibility(View.GONE);
		}
		String tag = content.getSimpleName();
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, content)));
	}
	
	protected void startARView()
	{
		startActivity(new Intent(this, WHARPlayerActivity.class));
	}
	
	/**
	 * The AR tab opens the AR view as its own activity and goes back to the tab it was chosen from,
	 * which shows again when the AR view finishes.
	 */
	@Override
	public void onTabChanged(String tabId)
	{
		// mPreviousTab is only ever set to a tab other than AR. The setCurrentTab call below
		// therefore fires this listener once more through the else branch, and then stops.
		int tab = mTabHost.getCurrentTab();
		if (tab == Globals.TAB_ARVIEW_INDEX)
		{
			startARView();
			mTabHost.setCurrentTab(mPreviousTab);
		}
		else
		{
			mPreviousTab = tab;
		}
	}
	
	/**
	 * Static so every tab activity and the AR view can track without a WHMain instance.
	 */
	public static void trackScreenView(String path, String title)
	{
		WebtrendsDataCollector.getInstance().onScreenView(path, title);
	}
	
	public static void trackAction(String action, String screen)
	{
		WebtrendsDataCollector.getInstance().onButtonClick(action, screen);
	}
}
