package com.wh.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.lornevik.framework.cachemanager.CacheManager;
import com.wh.ar.activity.WHHomeActivity;
import com.wh.ar.activity.WHProductDetailsActivity;
import com.wh.ar.controller.AppController;
import com.wh.ar.globals.Globals;
import com.wh.ar.unity.WHARPlayerActivity;
import com.wh.unity.UnityHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts WHMain as the launcher does, after clearing the app's singletons that would otherwise
 * outlive a test; gives the tab's activity, the opened AR view and the logged messages.
 */
public abstract class LaunchedApp
{
	protected ActivityController<WHMain> mMain;
	
	@Before
	public void clearSingletons()
	{
		// Static state is cleared by field name, so renaming these fields makes this setup fail.
		ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AppController.class, "mInstance", null);
		ReflectionHelpers.setStaticField(WHHomeActivity.class, "first", true);
		ReflectionHelpers.setStaticField(UnityHelper.class, "isARMv7", null);
		ReflectionHelpers.setStaticField(UnityHelper.class, "wakeLock", null);
		WHARPlayerActivity.singleton = null;
	}
	
	protected WHMain launch()
	{
		// setup runs create, start, resume and makes the activity visible, as a launcher start
		// would.
		mMain = Robolectric.buildActivity(WHMain.class).setup();
		return mMain.get();
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tab()
	{
		// The activity shown in the current tab.
		return (T) mMain.get().getLocalActivityManager().getCurrentActivity();
	}
	
	protected <T extends View> T view(int id)
	{
		return tab().findViewById(id);
	}
	
	protected Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
	
	/** Creates the AR view from the next started intent, as the system would. */
	protected ActivityController<WHARPlayerActivity> openPlayer()
	{
		Intent intent = nextStarted();
		// Skips other started intents until the AR view's. Each call uses up the intents it reads.
		while (!intent.getComponent().getClassName().equals(WHARPlayerActivity.class.getName()))
			intent = nextStarted();
		return Robolectric.buildActivity(WHARPlayerActivity.class, intent).setup();
	}
	
	protected static void idle(long seconds)
	{
		// Advances the paused main looper's clock, running every post due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
	
	/** Taps the indicator of the given tab, as a user does. */
	protected void chooseTab(int index)
	{
		// Indices include the hidden tabs, so they match the Globals values.
		mMain.get().getTabWidget().getChildTabViewAt(index).performClick();
	}
	
	protected ListView openProducts()
	{
		chooseTab(Globals.TAB_PRODUCT_INDEX);
		return view(R.id.productsTable);
	}
	
	/** Taps the list row of the given product (1 is the first; 0 is the list header). */
	protected WHProductDetailsActivity openProduct(int row)
	{
		openProducts().performItemClick(null, row, row);
		return tab();
	}
	
	protected static boolean pressBack(Activity activity)
	{
		// Calls onKeyDown directly; the result is whether the activity handled the key.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
	
	protected static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
