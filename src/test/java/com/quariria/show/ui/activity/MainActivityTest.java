package com.quariria.show.ui.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quariria.show.ServerTestBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void themeTabListsTheServersThemes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
	}
}
