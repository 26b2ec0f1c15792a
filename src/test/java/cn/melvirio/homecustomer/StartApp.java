/*
 * Runs the app's start path once and prints the first screen. The splash activity's next intent
 * names the class to build. The looper is then idled for about two seconds so that loads can
 * answer, and every visible non-empty text is printed.
 */
package cn.melvirio.homecustomer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app's launcher against the server named by -Dhomecustomer.server and prints what the first screen shows.
 * Run by hand (README); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SpalishActivity.class).setup().get();
		Intent intent = Shadows.shadowOf(splash).getNextStartedActivity();
		// The class comes from the intent, so whichever screen the splash chose is built with that
		// same intent.
		Activity first = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		System.out.println("First screen: " + first.getClass().getSimpleName());
		print(first.getWindow().getDecorView());
	}

	private void print(View view) {
		// Hidden views are skipped together with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
