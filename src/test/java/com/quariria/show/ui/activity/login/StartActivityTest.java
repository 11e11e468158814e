/*
 * Checks the splash screen's delay on the Robolectric main looper. After one second nothing has
 * started. After two seconds in all, MainActivity has been started and the splash is finishing. So
 * the delay is over one second and at most two.
 */
package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quariria.show.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs with RobolectricTestRunner alone, with no account or server helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void splashHandsOnToMainActivityAfterItsDelay() {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
