package com.wh.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.wh.ar.activity.WHHomeActivity;
import com.wh.ar.unity.WHARPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WHMainTest
{
	@Test
	public void startShowsHomeInTabZeroAndOpensTheARView()
	{
		WHMain main = Robolectric.buildActivity(WHMain.class).setup().get();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof WHHomeActivity);
		Intent next = shadowOf((android.app.Activity) main).getNextStartedActivity();
		assertEquals(WHARPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.VISIBLE, WHMain.splash.getVisibility());
	}
}
