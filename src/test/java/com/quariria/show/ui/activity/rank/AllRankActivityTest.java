/*
 * Opens the ranking screen at page index 1 with four freshly registered users, all0 to all3. It
 * checks the title, the names and value shown in the level fields, and the grid's item count.
 */
package com.quariria.show.ui.activity.rank;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.quariria.show.ServerTestBase;
import com.quariria.show.ui.activity.HomeUsers;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class AllRankActivityTest extends ServerTestBase {

	@Test
	public void pageIndexOneShowsTheAllTimeRichList() throws Exception {
		for (int i = 0; i < 4; i++) {
			HomeUsers.register("1380000020" + i, "all" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllRankActivity.class)
				.putExtra("extra_ranking_page_index", 1);
		final AllRankActivity screen = Robolectric.buildActivity(AllRankActivity.class, intent).setup().get();
		assertEquals("土豪总榜", ((TextView) screen.findViewById(R.id.tv_main_title)).getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The poll waits for mCharmAdapter to hold one entry before any field is read.
				return screen.mCharmAdapter.getCount() == 1;
			}
		});
		assertEquals("all0", screen.tVLev1Name.getText().toString());
		assertEquals("土豪值:0", screen.tVLev1Value.getText().toString());
		assertEquals("all2", screen.tVLev3Name.getText().toString());
		assertEquals(3 + 1, screen.mGridView.getRefreshableView().getAdapter().getCount());
	}
}
