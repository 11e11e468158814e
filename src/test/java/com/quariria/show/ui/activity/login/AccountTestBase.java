package com.quariria.show.ui.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Steps the account tests share. */
abstract class AccountTestBase extends ServerTestBase {

	/** ConfigDao outlives a test, so each test starts logged out. */
	@Before
	public void loggedOut() {
		ConfigDao.getInstance().logout();
	}

	/** Registers a phone user through LoginController, without an avatar. */
	protected static void register(String phone, String uname, String pwd) throws Exception {
		final AtomicReference<RegisterEntity> result = new AtomicReference<RegisterEntity>();
		new LoginController().reqRegister(uname, "m", pwd, phone, "1234", "10", null, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				result.set((RegisterEntity) data);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result.get() != null && "success".equals(result.get().status);
			}
		});
	}

	/** Clicks a button of the login dialog that checkLogin showed last. */
	protected static void clickInLoginDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no login dialog");
		}
		dialog.findViewById(id).performClick();
	}

	/** Builds the activity that from started last, which must be a cls. */
	/** Clicks the view showing text in the dialog shown last (an action sheet's choice). */
	protected static void clickInDialog(String text) {
		ShadowLooper.idleMainLooper();
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
