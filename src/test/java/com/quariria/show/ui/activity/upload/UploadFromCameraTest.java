/*
 * Covers uploads that start from the camera. DevicePhotos.answerCamera supplies the shot: it
 * writes a one-colour picture wherever the camera intent asked and returns RESULT_OK. One test
 * applies a watermark, checks the saved file's pixels, and sends it with label 2. One recreates
 * MainActivity, then UploadActivity, while the camera is open, and expects MarkActivity to still
 * get the photo. One makes the photo's path unwritable and expects a toast, with MarkActivity left
 * open.
 */
package com.quariria.show.ui.activity.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The watermark is checked in the photo's pixels, so canvas drawing must be real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadFromCameraTest extends UploadTestBase {

	@Test
	public void uploadFromCameraWithWatermark() throws Exception {
		logIn("13800000001", "alice");
		DevicePhotos.install();
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		cameraPopup(main, R.id.iv_pop_camera);
		// This must follow cameraPopup, because answerCamera takes the camera intent that the
		// pop-up's click started.
		DevicePhotos.answerCamera(main, 0xFF2040C0);

		final MarkActivity mark = next(main, MarkActivity.class);
		final ImageView photo = (ImageView) mark.findViewById(R.id.iv_mark_photo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
		// iv_mark_mine picks a watermark, and the right title button saves it. The wait lasts
		// until MarkActivity finishes after saving.
		mark.findViewById(R.id.iv_mark_mine).performClick();
		mark.findViewById(R.id.rl_title_bar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mark.isFinishing();
			}
		});

		UploadActivity upload = next(mark, UploadActivity.class);
		// The path handed on to UploadActivity is decoded, so the check is on the written file
		// rather than on a view.
		String path = upload.getIntent().getStringArrayListExtra("extra_photo_path_list").get(0);
		Bitmap marked = BitmapFactory.decodeFile(path);
		// The top left corner must keep the photo's colour within near's tolerance, which allows
		// for JPEG's rounding of colours.
		assertTrue(near(marked.getPixel(0, 0), 0xFF2040C0));
		boolean drawn = false;
		// Scans the bottom-right quarter. For a 640 x 480 bitmap that is y from 360 and x from 480
		// to the edges. A single pixel off the photo's colour sets drawn.
		for (int y = marked.getHeight() * 3 / 4; y < marked.getHeight(); y++) {
			for (int x = marked.getWidth() * 3 / 4; x < marked.getWidth(); x++) {
				drawn |= !near(marked.getPixel(x, y), 0xFF2040C0);
			}
		}
		assertTrue("watermark in the bottom right corner", drawn);

		chooseLabel(upload, R.id.btn_label_2);
		send(upload, mainCtl);
		assertTrue(main.findViewById(R.id.btn_main_me).isSelected());
		GridView grid = works(main, 1);
		assertEquals(1, ((WorkEntity) grid.getAdapter().getItem(0)).picCount);
		// Label 2 is stored on the work as pgtype "mei".
		assertEquals("mei", ((WorkEntity) grid.getAdapter().getItem(0)).pgtype);
	}

	@Test
	public void theTakenPhotoSurvivesTheScreenBeingRecreatedWhileTheCameraIsOpen() throws Exception {
		logIn("13800000001", "alice");
		DevicePhotos.install();
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainCtl.get();
		cameraPopup(main, R.id.iv_pop_camera);
		// The recreate happens while the camera intent is outstanding. The old instance is passed
		// as starter because its shadow holds the started intent, while the new instance receives
		// the result.
		mainCtl.recreate();
		DevicePhotos.answerCamera(main, mainCtl.get(), 0xFF2040C0);
		waitForPhoto(next(mainCtl.get(), MarkActivity.class));

		// A single gallery photo fills position 0, so position 1 is the add cell, whose dialog
		// offers "拍照".
		ActivityController<UploadActivity> uploadCtl = compose(DevicePhotos.addImage("Camera", 0xFFFF0000));
		UploadActivity upload = uploadCtl.get();
		GridView chosen = (GridView) upload.findViewById(R.id.gv_upload);
		chosen.performItemClick(chosen.getAdapter().getView(1, null, chosen), 1, 1);
		// Runs the queued main-thread work so the dialog is showing before its buttons are
		// searched by text.
		ShadowLooper.idleMainLooper();
		ArrayList<View> buttons = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "拍照", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		uploadCtl.recreate();
		// Same as for MainActivity: the old UploadActivity started the camera, and the recreated
		// one gets the result.
		DevicePhotos.answerCamera(upload, uploadCtl.get(), 0xFF2040C0);
		waitForPhoto(next(uploadCtl.get(), MarkActivity.class));
	}

	@Test
	public void aWatermarkThatCannotBeWrittenIsNotHandedOn() throws Exception {
		logIn("13800000001", "alice");
		DevicePhotos.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		cameraPopup(main, R.id.iv_pop_camera);
		DevicePhotos.answerCamera(main, 0xFF2040C0);
		final MarkActivity mark = next(main, MarkActivity.class);
		waitForPhoto(mark);
		mark.findViewById(R.id.iv_mark_mine).performClick();
		// the photo's place can no longer be written, as with a full storage
		File photo = new File(mark.getIntent().getStringExtra("extra_mark_photo_path"));
		// Replacing the file with a directory of the same name makes writing the marked photo
		// there fail. Both steps must succeed, or the assertion stops the test.
		assertTrue(photo.delete() && photo.mkdir());
		mark.findViewById(R.id.rl_title_bar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toast text reports that saving the watermark failed.
				return "水印保存失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// On that failure MarkActivity stays open and starts no next screen.
		assertFalse(mark.isFinishing());
		assertNull(Shadows.shadowOf(mark).getNextStartedActivity());
	}

	/**
	 * Returns once the photo view has a drawable, meaning the picture has loaded.
	 */
	private static void waitForPhoto(MarkActivity mark) throws Exception {
		final ImageView photo = (ImageView) mark.findViewById(R.id.iv_mark_photo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
	}

	/**
	 * Compares the blue, green and red bytes, at shifts 0, 8 and 16, and ignores alpha. For
	 * example, 0xFF2040C0 and 0xFF2A38C0 differ by 10 in red and 8 in green, so they count as
	 * near, while a difference of 25 in any channel does not.
	 */
	private static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 24) {
				return false;
			}
		}
		return true;
	}
}
