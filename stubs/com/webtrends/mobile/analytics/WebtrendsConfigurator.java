// Stand-in for the analytics service's configuration call: nothing is sent anywhere, the
// configured screen is only logged (tag "Webtrends").
package com.webtrends.mobile.analytics;

import android.app.Activity;
import android.util.Log;

public class WebtrendsConfigurator {

	public static void ConfigureDC(Activity activity) {
		Log.d("Webtrends", "configured " + activity.getClass().getSimpleName());
	}
}
