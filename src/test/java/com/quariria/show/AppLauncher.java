/*
 * Boots the app in a Robolectric JVM against a local replacement server and prints the visible
 * text of the first two screens to standard output. The process exit code is 0 or 1, depending on
 * whether the JUnit run passed.
 */
package com.quariria.show;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quariria.show.core.net.Config;
import com.quariria.show.ui.activity.login.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import replacement.AppServer;

/**
 * Starts the app as its host would, under Robolectric: the replacement server, then StartActivity; lets the
 * splash run out, starts the activity it hands on to and prints that screen with the texts on it.
 * Run with the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	public static void main(String[] args) {
		// Going through JUnitCore lets the Robolectric runner build the Android environment that
		// the @Test method needs.
		System.exit(new JUnitCore().run(AppLauncher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// Port 0 takes any free port. The URL is set before any activity starts, so every request
		// goes to this server.
		AppServer server = AppServer.start(0);
		Config.setBaseUrl(server.baseUrl());
		try {
			ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
			print(splash.get());
			// The main looper is paused, so tasks the splash posts for up to 3 seconds only run
			// here.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// If the splash started nothing, next is null and the next line throws, which fails
			// the run.
			Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
			System.out.println("splash hands on to: " + next.getComponent().getClassName());
			// Passing the intent on hands its extras to the new screen.
			Activity screen = Robolectric.buildActivity(loadClass(next), next).setup().get();
			// 50 rounds of a 100 ms real sleep plus an idle of the looper give background network
			// replies about 5 seconds to post back to the main thread.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			}
			print(screen);
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// Skips invisible and gone views together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// An AdapterView's rows are not all child views, so its adapter count is printed instead.
		if (view instanceof AdapterView) {
			System.out.println("  [list of " + ((AdapterView<?>) view).getCount() + " rows]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
