/*
 * Checks the upload flow's rules one by one. Without a login, the camera button shows a login
 * dialog instead of the pop-up, and a cancelled shot starts nothing. Sending needs a label or a
 * price. LabelActivity refuses a price above the account's level and keeps label and price
 * exclusive. Album picks stop at nine in all, and deleting one of nine brings the add cell back. A
 * shared picture sent to MainActivity through newIntent reaches each of three share libraries.
 * When the app's folder cannot be created, the photo itself is uploaded.
 */
package com.quariria.show.ui.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.util.SDCardUtil;
import com.quariria.ushow.R;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.WXShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UploadRulesTest extends UploadTestBase {

	@Test
	public void cameraNeedsLoginAndACancelledShotGoesNowhere() throws Exception {
		// The camera flow runs below, so the MediaStore provider is installed first.
		DevicePhotos.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_camera).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_register));
		// Logged out, the camera button shows a dialog with the login/register button, and no
		// pop-up window opens.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		logIn("13800000001", "alice");
		cameraPopup(main, R.id.iv_pop_camera);
		// The camera intent is taken and answered with RESULT_CANCELED and no data. Afterwards no
		// further activity has been started.
		Intent camera = Shadows.shadowOf(main).getNextStartedActivity();
		Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aLabelOrAPriceIsNeededAndHigherPricesNeedLevels() throws Exception {
		logIn("13800000001", "alice");
		File photo = File.createTempFile("photo", ".jpg");
		DevicePhotos.writePicture(photo, 0xFF00A0A0);
		UploadActivity upload = compose(photo.getAbsolutePath()).get();
		upload.findViewById(R.id.rl_title_bar_right).performClick();
		// With no label and no price, sending only shows a toast asking for a label.
		assertEquals("骚年，你还没选标签", ShadowToast.getTextOfLatestToast());
		// chooseLabel with no button id still leaves nothing chosen, so the same toast shows and
		// UploadActivity stays open.
		chooseLabel(upload);
		upload.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("骚年，你还没选标签", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());

		// a new user is level 0: 1 charm is open to all, 5 needs level 6
		upload.findViewById(R.id.rl_add_label).performClick();
		// LabelActivity is built from the intent that the add-label click started for a result.
		LabelActivity label = Robolectric.buildActivity(LabelActivity.class,
				Shadows.shadowOf(upload).getNextStartedActivityForResult().intent).setup().get();
		label.findViewById(R.id.btn_charm_5).performClick();
		// The refusal comes as an alert dialog, and the price button stays unselected.
		assertEquals("需要6级可选取", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(label.findViewById(R.id.btn_charm_5).isSelected());
		label.findViewById(R.id.btn_charm_1).performClick();
		// Label and price exclude each other: picking label 3 clears charm 1, and picking charm 1
		// again clears label 3.
		label.findViewById(R.id.btn_label_3).performClick();
		assertFalse(label.findViewById(R.id.btn_charm_1).isSelected());
		label.findViewById(R.id.btn_charm_1).performClick();
		assertFalse(label.findViewById(R.id.btn_label_3).isSelected());
		label.findViewById(R.id.rl_title_bar_right).performClick();
		Intent result = Shadows.shadowOf(label).getResultIntent();
		// The result carries price 1 and an empty label list, which together count as a choice.
		assertEquals(1, result.getIntExtra("extra_label_charm", 0));
		assertTrue(((List<?>) result.getSerializableExtra("extra_label_choose")).isEmpty());
	}

	@Test
	public void theAlbumAddsUpToNinePhotosInAll() throws Exception {
		logIn("13800000001", "alice");
		DevicePhotos.install();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// i * 0x101010 gives ten different greys, from black at 0x000000 up to 0x909090 at i =
			// 9.
			paths.add(DevicePhotos.addImage("Camera", 0xFF000000 | (i * 0x101010)));
		}
		// Two photos are chosen to start with, so position 2 is the add cell, whose dialog offers
		// "手机相册".
		ActivityController<UploadActivity> uploadCtl = compose(paths.get(0), paths.get(1));
		UploadActivity upload = uploadCtl.get();
		GridView chosen = (GridView) upload.findViewById(R.id.gv_upload);
		chosen.performItemClick(chosen.getAdapter().getView(2, null, chosen), 2, 2);
		// Runs queued main-thread work so the dialog is showing before clickText searches it.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册");

		AlbumBucketActivity buckets = next(upload, AlbumBucketActivity.class);
		final ListView bucketList = (ListView) buckets.findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bucketList.getAdapter().getCount() == 1;
			}
		});
		bucketList.performItemClick(bucketList.getAdapter().getView(0, null, bucketList), 0, 0);
		AlbumListActivity album = next(buckets, AlbumListActivity.class);
		final GridView photos = (GridView) album.findViewById(R.id.gv_loc_photo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photos.getAdapter().getCount() == 10;
			}
		});
		// Confirming with nothing picked only shows a toast asking for photos.
		album.findViewById(R.id.rl_title_bar_right).performClick();
		assertEquals("请选择相片", ShadowToast.getTextOfLatestToast());

		// The cells are built once and kept, so every click and badge read goes to the same view.
		View[] cells = new View[10];
		for (int i = 0; i < 10; i++) {
			cells[i] = photos.getAdapter().getView(i, null, photos);
		}
		// Two are already chosen, so the first seven clicks bring the total to nine. The eighth,
		// on cells[7], would make ten: it is refused with the nine-at-most toast and its badge
		// stays empty.
		for (int i = 0; i < 8; i++) {
			cells[i].performClick();
		}
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("", badge(cells[7]));
		// Unpicking cell 0 makes room again, so cell 8 can be picked and its badge reads "1".
		cells[0].performClick();
		cells[8].performClick();
		assertEquals("1", badge(cells[8]));
		album.findViewById(R.id.rl_title_bar_right).performClick();

		// Confirming in the album starts UploadActivity again. Delivering that intent to the
		// existing controller adds the picks to the same grid, giving nine cells: nine photos and
		// no add cell.
		uploadCtl.newIntent(Shadows.shadowOf(album).getNextStartedActivity());
		assertEquals(9, chosen.getAdapter().getCount());
		// ConfigDao's selection count agrees with the nine in the grid.
		assertEquals(9, ConfigDao.getInstance().getSelectCnt());
	}

	@Test
	public void deletingOneOfNinePhotosBringsBackTheAddCell() throws Exception {
		logIn("13800000001", "alice");
		DevicePhotos.install();
		String[] paths = new String[9];
		for (int i = 0; i < 9; i++) {
			paths[i] = DevicePhotos.addImage("Camera", 0xFF000000 | (i * 0x101010));
		}
		UploadActivity upload = compose(paths).get();
		GridView chosen = (GridView) upload.findViewById(R.id.gv_upload);
		// Deleting one of nine leaves eight photos, and the add cell returns at position 8, so the
		// count is still 9.
		chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.iv_delete).performClick();
		assertEquals(9, chosen.getAdapter().getCount());
		chosen.performItemClick(chosen.getAdapter().getView(8, null, chosen), 8, 8);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机相册");
		AlbumBucketActivity buckets = next(upload, AlbumBucketActivity.class);
		final ListView bucketList = (ListView) buckets.findViewById(R.id.list_view);
		waitFor(() -> bucketList.getAdapter().getCount() == 1);
		bucketList.performItemClick(bucketList.getAdapter().getView(0, null, bucketList), 0, 0);
		final GridView photos = (GridView) next(buckets, AlbumListActivity.class).findViewById(R.id.gv_loc_photo);
		// All nine device photos are listed, and with one place free, picking a photo is allowed
		// and its badge reads "1".
		waitFor(() -> photos.getAdapter().getCount() == 9);
		View cell = photos.getAdapter().getView(0, null, photos);
		cell.performClick();
		assertEquals("1", badge(cell));
	}

	@Test
	public void theUploadsShareGoesToTheChosenTarget() throws Exception {
		logIn("13800000001", "alice");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		File photo = File.createTempFile("photo", ".jpg");
		DevicePhotos.writePicture(photo, 0xFF00A0A0);
		// The intent carries tab 3 and a picture path. Each copy below adds a share target number
		// from 1 to 3 and is delivered with newIntent.
		Intent shared = new Intent(main.get(), MainActivity.class).putExtra("main_tab_index", 3)
				.putExtra("main_share_pic_path", photo.getAbsolutePath());

		// Each library's last request is kept, so the wait ends only when all three have received
		// a new one.
		final WXShareAPI.Request wechat = WXShareAPI.getLastRequest();
		final Bundle qzone = QzoneShare.getLastShared();
		final BaseRequest weibo = WeiboShareSDK.getLastRequest();
		main.newIntent(new Intent(shared).putExtra("main_share_picture", 1));
		main.newIntent(new Intent(shared).putExtra("main_share_picture", 2));
		main.newIntent(new Intent(shared).putExtra("main_share_picture", 3));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WXShareAPI.getLastRequest() != wechat && QzoneShare.getLastShared() != qzone
						&& WeiboShareSDK.getLastRequest() != weibo;
			}
		});
		// The WeChat request uses the timeline scene, and QzoneShare gets the path of a compressed
		// copy that is not empty.
		assertEquals(WXShareAPI.SCENE_TIMELINE, WXShareAPI.getLastRequest().scene);
		String compressed = QzoneShare.getLastShared().getStringArrayList("imageUrl").get(0);
		assertTrue(new File(compressed).length() > 0);
		// Tab index 3 leaves the Me button selected after the shares.
		assertTrue(main.get().findViewById(R.id.btn_main_me).isSelected());
	}

	@Test
	public void withNoRoomForACompressedCopyThePhotoItselfIsUploaded() throws Exception {
		logIn("13800000001", "alice");
		File photo = File.createTempFile("photo", ".jpg");
		DevicePhotos.writePicture(photo, 0xFF808000);
		// the app's folder cannot be made: a file has its name
		File appDir = new File(SDCardUtil.getRootPath());
		// A plain file takes the app's root path, so a folder cannot be created there, and neither
		// can a compressed copy inside it.
		appDir.getParentFile().mkdirs();
		assertTrue(appDir.createNewFile());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		UploadActivity upload = compose(photo.getAbsolutePath()).get();
		chooseLabel(upload, R.id.btn_label_1);
		send(upload, main);
		// Even so the send succeeds, and the work holds its one picture.
		assertEquals(1, ((WorkEntity) works(main.get(), 1).getAdapter().getItem(0)).picCount);
	}

	/**
	 * Reads a photo cell's selection badge, which is empty when the cell is not picked.
	 */
	private static String badge(View cell) {
		return ((TextView) cell.findViewById(R.id.tv_loc_select_num)).getText().toString();
	}

	/**
	 * A depth-first walk that clicks every TextView whose text equals the given one, not just the
	 * first it finds.
	 */
	private static void clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
