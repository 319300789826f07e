package com.wh.ar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wh.ar.unity.WHARPlayerActivity;
import com.wh.unity.UnityHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a user does, in Robolectric, and prints the screen that WHMain then shows: one
 * line per visible view with its class, id name and text. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	/**
	 * Lets the start run outside a test runner; the exit code is 0 only if the test passed.
	 */
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
	
	@Test
	public void start()
	{
		ActivityController<WHMain> main = Robolectric.buildActivity(WHMain.class).setup();
		// The player is built from the intent that WHMain started, so it gets the same extras.
		WHARPlayerActivity player = Robolectric.buildActivity(WHARPlayerActivity.class,
				shadowOf((Activity) main.get()).getNextStartedActivity()).setup().get();
		// WHMain is paused and stopped as it is when the player covers it.
		main.pause().stop();
		// The engine reports that it has loaded, as its scripts do; back then leaves the AR view.
		UnityHelper.onUnityLoaded();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// WHMain comes back through restart, as it does after back leaves the player.
		main.restart().start().resume().visible();
		// Runs the tasks posted to the main looper, so the printed screen includes what they
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		print(main.get().getWindow().getDecorView(), "");
	}
	
	private static void print(View view, String indent)
	{
		// isShown is false for anything under a hidden parent, so whole hidden subtrees are
		// skipped.
		if (!view.isShown())
			return;
		// Views without an id print "-".
		String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
