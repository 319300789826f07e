/*
 * Portrait-locked activity that only registers the Webtrends data collector when created; its
 * resume step just forwards to the superclass, so it keeps no state of its own.
 */
package com.wh.ar.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.webtrends.mobile.analytics.WebtrendsConfigurator;

public class WHARViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebtrendsConfigurator.ConfigureDC(this);
		
		// Lock this activity to portrait mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
    protected void onResume() 
    {
		super.onResume();
    }
}
