// Stand-in for the analytics service's event collector: nothing is sent anywhere, each screen view
// and button action is only logged (tag "Webtrends").
package com.webtrends.mobile.analytics;

import android.util.Log;

public class WebtrendsDataCollector {

	private static final WebtrendsDataCollector instance = new WebtrendsDataCollector();

	public static WebtrendsDataCollector getInstance() {
		return instance;
	}

	public void onScreenView(String path, String title) {
		Log.d("Webtrends", "screen " + path + " " + title);
	}

	public void onButtonClick(String action, String screen) {
		Log.d("Webtrends", "action " + action + " " + screen);
	}
}
