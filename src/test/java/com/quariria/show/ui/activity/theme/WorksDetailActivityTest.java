package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class WorksDetailActivityTest extends WorksTestBase {

	@Test
	public void openingAFreeWorkShowsItsDetail() throws Exception {
		register("13800000001", "阿明", "m");
		upload("今天的cos", "gam", 0, 3);
		ConfigDao.getInstance().logout();

		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		assertEquals("3", ((TextView) latest.getAdapter().getView(0, null, latest).findViewById(R.id.tv_lookpic_photocound)).getText().toString());

		final WorksDetailActivity detail = openWork(works, latest, 0);
		assertEquals("阿明", text(detail, R.id.rechargename));
		assertEquals("今天的cos", text(detail, R.id.describe));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.network_imageview)).getDrawable() instanceof BitmapDrawable;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabs(detail).equals(Arrays.asList("评论：0", "求更多：0"));
			}
		});
	}

	@Test
	public void aPaidWorkAsksForItsGoldOnce() throws Exception {
		register("13800000001", "阿明", "m");
		upload("收费的cos", "gam", 5, 2);
		register("13800000002", "小红", "g");

		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		latest.getAdapter().getView(0, null, latest).findViewById(R.id.iv_lookpic_top).performClick();
		Dialog recharge = ShadowDialog.getLatestDialog();
		assertEquals("收费图片", ((TextView) recharge.findViewById(R.id.tv_title)).getText().toString());
		recharge.findViewById(R.id.btn_common_right).performClick();
		assertEquals(ReChargeActivity.class.getName(), nextStarted(works).getComponent().getClassName());

		rechargedGold("13800000002", 60);
		openWork(works, latest, 0);
		assertEquals("打赏了50金币给该作者", ShadowToast.getTextOfLatestToast());
		assertEquals(10, login("13800000002").retData.gold);

		// bought: opens with too little gold left, and is not charged again
		works = openTheme(0);
		latest = grid(works, 0);
		waitForNames(latest, "阿明");
		ShadowToast.reset();
		WorksDetailActivity detail = openWork(works, latest, 0);
		assertEquals("收费的cos", text(detail, R.id.describe));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(10, login("13800000002").retData.gold);
	}

	static List<String> tabs(WorksDetailActivity detail) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.indicator)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}
}
