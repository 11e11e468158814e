package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.quariria.show.MediaScanner;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class VerifyActivityTest extends AccountTestBase {

	@Test
	public void nextAsksForPhoneCodeAndAvatarInTurnThenTakesACameraAvatar() throws Exception {
		MediaScanner.install();
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(verify);
		// Sending a code without a phone number asks for the phone.
		click(verify, R.id.btn_verify);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Next asks for phone, code and avatar in that order and starts nothing until all three
		// are set.
		click(verify, R.id.btn_verify_next);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_verify_phone, "13800000007");
		click(verify, R.id.btn_verify_next);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_verify_code, "4821");
		click(verify, R.id.btn_verify_next);
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());

		// the camera writes its photo where EXTRA_OUTPUT says and answers without data
		click(verify, R.id.iv_verify_set_avatar);
		clickInDialog("拍照");
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo must be at the EXTRA_OUTPUT path, so the test writes a PNG there before
		// answering.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		copy(writePng("camera.png"), new File(output.getPath()));
		// The camera answers with null data, so the screen has to use the output URI it chose.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The crop must work on the camera's output file.
		assertEquals(output, crop.getData());
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		final ImageView avatar = (ImageView) verify.findViewById(R.id.iv_verify_set_avatar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		});

		click(verify, R.id.btn_verify_next);
		Intent next = shadow.getNextStartedActivity();
		// No sex button was pressed, so "m" is the default passed on.
		assertEquals(output.getPath(), next.getStringExtra("user_avatar"));
		assertEquals("m", next.getStringExtra("user_sex"));
		assertEquals("13800000007", next.getStringExtra("user_tel"));
		assertEquals("4821", next.getStringExtra("user_code"));
		// The file at the output path still holds the picture after the crop.
		assertTrue(new File(output.getPath()).length() > 0);
	}

	@Test
	public void aCancelledCameraLeavesTheAvatarToSet() throws Exception {
		MediaScanner.install();
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(verify);
		type(verify, R.id.et_verify_phone, "13800000007");
		type(verify, R.id.et_verify_code, "4821");
		click(verify, R.id.iv_verify_set_avatar);
		clickInDialog("拍照");
		// A cancelled camera sets no avatar.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Drops the camera intent so the null check below sees only what the Next click started.
		shadow.clearNextStartedActivities();
		click(verify, R.id.btn_verify_next);
		assertEquals("请设置头像", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
	}

	/**
	 * Streams are closed only when the copy succeeds.
	 */
	private static void copy(File from, File to) throws Exception {
		FileInputStream in = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}
}
