/*
 * Shared steps for the login, registration and password tests. register creates a phone user
 * directly through LoginController. toRegisterScreen walks the UI from MainActivity through
 * VerifyActivity to RegisterActivity, using an album picture as the avatar. The other helpers
 * write a PNG to pick and click views in dialogs and activities. Each screen step passes on to the
 * next through next, which takes the intent the current screen started and builds that activity
 * from it, so the steps must follow the order in which the app starts its screens.
 */
package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Steps the account tests share. */
abstract class AccountTestBase extends ServerTestBase {

	/** Registers a phone user through LoginController, without an avatar. */
	protected static void register(String phone, String uname, String pwd) throws Exception {
		// The callback may run on another thread; AtomicReference makes the stored entity visible
		// to the thread that polls it.
		final AtomicReference<RegisterEntity> result = new AtomicReference<RegisterEntity>();
		new LoginController().reqRegister(uname, "m", pwd, phone, "1234", "10", null, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				result.set((RegisterEntity) data);
			}
		});
		// Returns once the server has answered with status success; any other answer leaves the
		// wait unsatisfied.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result.get() != null && "success".equals(result.get().status);
			}
		});
	}

	/**
	 * Goes from MainActivity's Me tab through the login dialog and VerifyActivity (SMS code, an album
	 * picture cropped as avatar, female) to RegisterActivity.
	 */
	protected static RegisterActivity toRegisterScreen(String phone) throws Exception {
		// External storage is reported as mounted before the avatar steps below run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_me);
		clickInLoginDialog(R.id.btn_login_register);
		final VerifyActivity verify = next(main, VerifyActivity.class);

		type(verify, R.id.et_verify_phone, phone);
		click(verify, R.id.btn_verify);
		// The code is typed only after the toast confirms a code was sent.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码已经发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		type(verify, R.id.et_verify_code, "4821");

		click(verify, R.id.iv_verify_set_avatar);
		clickInDialog("手机相册");
		ShadowActivity shadow = Shadows.shadowOf(verify);
		// The album picker is answered with the file URI of a freshly written PNG. The activity
		// must then start a crop request as its next started-for-result intent.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePng("album.png"))));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns an empty intent. The avatar counts as set once the ImageView holds a
		// drawable.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		final ImageView avatar = (ImageView) verify.findViewById(R.id.iv_verify_set_avatar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		});

		// Female is chosen before next; RegisterTest checks the sex stored from this choice.
		click(verify, R.id.btn_register_female);
		click(verify, R.id.btn_verify_next);
		return next(verify, RegisterActivity.class);
	}

	/** A small PNG picture, as the album or camera would leave one. */
	protected static File writePng(String name) throws Exception {
		// Draws a 64 by 64 bitmap filled red. PNG ignores the quality 100, and any file of the
		// same name in the cache directory is overwritten.
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Clicks a button of the login dialog that checkLogin showed last. */
	protected static void clickInLoginDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing or already dismissed dialog fails the test here instead of clicking a stale
		// view.
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no login dialog");
		}
		dialog.findViewById(id).performClick();
	}

	/** Clicks the view showing text in the dialog shown last (an action sheet's choice). */
	protected static void clickInDialog(String text) {
		// Runs pending main-thread work first so the dialog's views exist before they are
		// searched.
		ShadowLooper.idleMainLooper();
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
		// The first match is clicked; no match throws IndexOutOfBoundsException.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Builds the activity that from started last, which must be a cls. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// This takes the intent off the shadow's queue, so a second call sees the one started
		// after it.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + intent);
		}
		// Building from that intent passes its extras on to the new activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
