/*
 * Checks that a logged-out viewer can open a work's pictures at full size. An account uploads a
 * three-picture work to theme 0 and logs out, then the work is opened from the theme's first grid,
 * its detail image is tapped, and WorksViewActivity is built from the intent that tap started. The
 * test checks the title and the page counter, and waits until the pager's loaded pages hold the
 * uploaded bitmap, first at the first page and then at the last.
 */
package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class WorksViewActivityTest extends WorksTestBase {

	@Test
	public void aWorksPicturesAtFullSize() throws Exception {
		register("13800000001", "阿明", "m");
		upload("三张图", "gam", 0, 3);
		// From here on the screens run with no account logged in.
		ConfigDao.getInstance().logout();
		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		WorksDetailActivity detail = openWork(works, latest, 0);

		detail.findViewById(R.id.rl_works_net_image).performClick();
		// The click only records an intent, so the activity is built from it and receives whatever
		// work the detail screen put in it.
		WorksViewActivity view = Robolectric.buildActivity(WorksViewActivity.class, nextStarted(detail)).setup().get();
		assertEquals("三张图", text(view, R.id.tv_main_title));
		assertEquals("1/3", text(view, R.id.tv_title_bar_right));
		final ViewPager pager = (ViewPager) view.findViewById(R.id.hvp_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rather than three, because the assertion counts the pager's loaded child
				// views: at the first page they are that page and its one neighbour.
				return picturesShown(pager) == 2;
			}
		});

		// The last page also has a single neighbour, so the same count of two is expected after
		// the jump.
		pager.setCurrentItem(2);
		assertEquals("3/3", text(view, R.id.tv_title_bar_right));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picturesShown(pager) == 2;
			}
		});
	}

	/** Pages of the pager that show an uploaded 64 x 48 picture. */
	static int picturesShown(ViewPager pager) {
		// Only views the pager currently holds are counted, not every page of its adapter. A child
		// whose image has no drawable, a drawable that is not a BitmapDrawable, or a bitmap of
		// another size is not counted, so a placeholder never passes.
		int shown = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			Drawable d = ((ImageView) ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.image)).getDrawable();
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			if (b != null && b.getWidth() == 64 && b.getHeight() == 48) {
				shown++;
			}
		}
		return shown;
	}
}
