package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class RegisterTest extends AccountTestBase {

	@Test
	public void registerWithAnSmsCode() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long t0 = System.currentTimeMillis();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_me);
		clickInLoginDialog(R.id.btn_login_register);
		final VerifyActivity verify = next(main, VerifyActivity.class);
		System.out.println("T verify " + (System.currentTimeMillis() - t0));

		type(verify, R.id.et_verify_phone, "13800000002");
		click(verify, R.id.btn_verify);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码已经发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(verify.findViewById(R.id.btn_verify).isEnabled());
		type(verify, R.id.et_verify_code, "4821");
		System.out.println("T sms " + (System.currentTimeMillis() - t0));

		// avatar from the album, then its crop
		click(verify, R.id.iv_verify_set_avatar);
		clickInDialog("手机相册");
		ShadowActivity shadow = Shadows.shadowOf(verify);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		File png = writePng();
		shadow.receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
		final ImageView avatar = (ImageView) verify.findViewById(R.id.iv_verify_set_avatar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		});
		System.out.println("T avatar " + (System.currentTimeMillis() - t0));

		click(verify, R.id.btn_register_female);
		click(verify, R.id.btn_verify_next);
		final RegisterActivity register = next(verify, RegisterActivity.class);
		type(register, R.id.et_register_nick, "小红");
		type(register, R.id.et_register_pwd, "secret2");
		click(register, R.id.btn_register_ok);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		System.out.println("T reg " + (System.currentTimeMillis() - t0));
		next(register, MainActivity.class);
		assertTrue(ConfigDao.getInstance().isLogin());
		assertEquals("小红", ConfigDao.getInstance().getUserName());
		assertEquals("g", ConfigDao.getInstance().getUserSex());
		assertNotNull(ConfigDao.getInstance().getUserUrl());
	}

	private static File writePng() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
