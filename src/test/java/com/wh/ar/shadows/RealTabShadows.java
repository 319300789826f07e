package com.wh.ar.shadows;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes the tab classes, so the tabs' activities never start; these empty shadows let
 * the real TabHost, TabSpec and TabActivity run instead.
 */
public class RealTabShadows
{
	/**
	 * No methods are overridden, so the framework's TabHost code runs instead of Robolectric's
	 * fake one.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}
	
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}
	
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup
	{
	}
	
	/** The tabs' activities start through LocalActivityManager, which asks this on SDK 35. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			// False, so every tab intent starts as a normal activity.
			return false;
		}
	}
}
