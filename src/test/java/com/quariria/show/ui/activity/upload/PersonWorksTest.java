/*
 * Checks how another account's works look to a visitor. A second account uploads a free work and a
 * priced one. The first account then logs in and opens the second one's PersonalHomePageActivity
 * the way an avatar tap does. The priced work, uploaded last, comes first, shows its charm and
 * hides the delete icon. Tapping the free work's picture starts WorksDetailActivity carrying that
 * work.
 */
package com.quariria.show.ui.activity.upload;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.theme.WorksDetailActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

public class PersonWorksTest extends UploadTestBase {

	@Test
	public void anotherUsersWorks() throws Exception {
		User bob = new User();
		// Only uid is set on this User. That is enough for the "userid" extra the page is opened
		// with.
		bob.uid = logIn("13800000002", "bob");
		String free = uploadWork("免费的", "gam", 0);
		// This work has no label, only a price of 5, and its cell shows that price as "50".
		String paid = uploadWork("收费的", "", 5);
		// Logging in as another account makes the page a visitor's view, in line with "ismy" 0.
		logIn("13800000001", "alice");

		// as an avatar opens it (WorksDetailActivity)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomePageActivity.class)
				.putExtra("ismy", 0).putExtra("userid", bob);
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
		GridView grid = works(page, 2);
		assertEquals(paid, ((WorkEntity) grid.getAdapter().getItem(0)).pgid);
		View paidCell = grid.getAdapter().getView(0, null, grid);
		assertEquals("50", ((TextView) paidCell.findViewById(R.id.tv_lookwork_charm)).getText().toString());
		// A visitor gets no delete icon on someone else's work.
		assertEquals(View.GONE, paidCell.findViewById(R.id.iv_work_delete).getVisibility());

		assertEquals(free, ((WorkEntity) grid.getAdapter().getItem(1)).pgid);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_work_pic).performClick();
		final ShadowActivity shadow = Shadows.shadowOf(page);
		// The detail screen may start only after work on another thread, so the test polls. peek
		// leaves the intent in place for getNextStartedActivity to take below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivity() != null;
			}
		});
		Intent detail = shadow.getNextStartedActivity();
		assertEquals(WorksDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(free, ((WorkEntity) detail.getSerializableExtra("extra_works_detail_entity")).pgid);
	}
}
