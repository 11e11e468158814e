/*
 * Walks the whole upload path through the device album. Three photos go into two folders through
 * the MediaStore provider that DevicePhotos installs. The camera pop-up's album entry then leads
 * from the bucket list to the Camera photo grid, where both photos are picked and confirmed. On
 * UploadActivity the test previews the second photo, writes a summary, picks a label, ticks
 * cb_upload_wxhy and sends. It then checks that the Me tab is selected and that a session share
 * request with a thumbnail went out. The own works list must hold the two-picture work, and so
 * must the first theme's first tab.
 */
package com.quariria.show.ui.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.theme.WorksListTabActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;
import com.tencent.mm.sdk.openapi.WXShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class UploadFromAlbumTest extends UploadTestBase {

	@Test
	public void uploadFromAlbum() throws Exception {
		logIn("13800000001", "alice");
		// The provider must be installed before addImage, whose insert goes through the
		// application's content resolver to it.
		DevicePhotos.install();
		DevicePhotos.addImage("Camera", 0xFFFF0000);
		DevicePhotos.addImage("Camera", 0xFF00FF00);
		DevicePhotos.addImage("Screenshots", 0xFF0000FF);

		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		cameraPopup(main, R.id.iv_pop_ablum);

		AlbumBucketActivity buckets = next(main, AlbumBucketActivity.class);
		final ListView bucketList = (ListView) buckets.findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows are expected, because the three images sit in two folders.
				return bucketList.getAdapter().getCount() == 2;
			}
		});
		// Newest first: the photos were added within a second or across one, so either bucket may lead.
		int at = bucketName(bucketList, 0).startsWith("Camera") ? 0 : 1;
		assertEquals("Camera(2)", bucketName(bucketList, at));
		assertEquals("Screenshots(1)", bucketName(bucketList, 1 - at));
		// performItemClick needs a row view, so one is built fresh from the adapter for the Camera
		// row's position.
		bucketList.performItemClick(bucketList.getAdapter().getView(at, null, bucketList), at, 0);

		AlbumListActivity album = next(buckets, AlbumListActivity.class);
		final GridView photos = (GridView) album.findViewById(R.id.gv_loc_photo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photos.getAdapter().getCount() == 2;
			}
		});
		// Clicking a cell selects it, and the title bar's right button confirms the two picks.
		photos.getAdapter().getView(0, null, photos).performClick();
		photos.getAdapter().getView(1, null, photos).performClick();
		album.findViewById(R.id.rl_title_bar_right).performClick();

		UploadActivity upload = next(album, UploadActivity.class);
		GridView chosen = (GridView) upload.findViewById(R.id.gv_upload);
		// Three cells: the two photos, followed by the cell that adds more.
		assertEquals(3, chosen.getAdapter().getCount());
		// Position 1 is the second photo, which is why the preview's counter reads 2/2.
		chosen.performItemClick(chosen.getAdapter().getView(1, null, chosen), 1, 1);
		UploadViewActivity preview = next(upload, UploadViewActivity.class);
		assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_title_bar_right)).getText().toString());
		// The wait ends once the preview has decoded the file into its image view.
		final ImageView shown = (ImageView) preview.findViewById(R.id.image);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});

		((EditText) upload.findViewById(R.id.et_upload_talk)).setText("春天的照片");
		chooseLabel(upload, R.id.btn_label_1);
		// btn_label_1 shows as the label text "游戏" on the upload screen.
		assertEquals("游戏", ((TextView) upload.findViewById(R.id.tv_upload_label)).getText().toString());

		// The last request is kept so that the wait below can tell when a new one arrives.
		WXShareAPI.Request before = WXShareAPI.getLastRequest();
		upload.findViewById(R.id.cb_upload_wxhy).performClick();
		send(upload, mainCtl);
		// Sending returns to MainActivity with the Me tab selected.
		assertTrue(main.findViewById(R.id.btn_main_me).isSelected());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WXShareAPI.getLastRequest() != before;
			}
		});
		assertEquals(WXShareAPI.SCENE_SESSION, WXShareAPI.getLastRequest().scene);
		assertNotNull(WXShareAPI.getLastRequest().thumbData);

		GridView grid = works(main, 1);
		WorkEntity mine = (WorkEntity) grid.getAdapter().getItem(0);
		assertEquals("春天的照片", mine.pgsummary);
		// Both chosen photos went up as one work, so picCount is 2.
		assertEquals(2, mine.picCount);

		final ListView themes = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		// The first row after the list's header views is the first theme, and its image opens that
		// theme.
		themes.getAdapter().getView(themes.getHeaderViewsCount(), null, themes).findViewById(R.id.network_imageview).performClick();
		WorksListTabActivity theme = next(main, WorksListTabActivity.class);
		ViewPager pager = (ViewPager) theme.findViewById(R.id.viewpager);
		// The first fragment of the theme's pager holds the latest-works grid, and its view is
		// read straight from the adapter's fragment.
		View latest = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
		final GridView themeWorks = ((PullToRefreshGridView) latest.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return themeWorks.getAdapter().getCount() == 1;
			}
		});
		// The new work shows up under the theme as well, matched by pgid.
		assertEquals(mine.pgid, ((WorkEntity) themeWorks.getAdapter().getItem(0)).pgid);
	}

	/**
	 * Builds a fresh row view for the position and reads its name text, such as "Camera(2)" for a
	 * folder holding two photos.
	 */
	private static String bucketName(ListView buckets, int position) {
		return ((TextView) buckets.getAdapter().getView(position, null, buckets).findViewById(R.id.tv_loc_name)).getText().toString();
	}
}
