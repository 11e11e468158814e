/*
 * Opens the about screen with no extras, checks its version and title texts, then checks that the
 * link row starts a view intent for a web page and that the title bar's left button finishes the
 * screen.
 */
package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quariria.show.ui.activity.setting.AboutActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class AboutActivityTest extends PeopleTestBase {

	@Test
	public void aboutShowsTheVersionAndOpensTheWeiboPage() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("当前版本1.0", text(about, R.id.app_name));
		assertEquals("设置", text(about, R.id.tv_main_title));

		// The row is expected to hand off to an outside viewer, so the test checks the intent it
		// started rather than building a new screen.
		about.findViewById(R.id.weibo_tv).performClick();
		Intent weibo = Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("http://weibo.com/", weibo.getDataString());

		about.findViewById(R.id.rl_title_bar_left).performClick();
		assertTrue(about.isFinishing());
	}
}
