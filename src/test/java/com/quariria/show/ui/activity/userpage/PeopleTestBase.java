package com.quariria.show.ui.activity.userpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quariria.show.MainApp;
import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.UploadController;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.user.GiftController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Users for the people tests: registered, logged in and linked through the app's own controllers.
 */
public abstract class PeopleTestBase extends ServerTestBase {

	/**
	 * Registration and logIn use the same password, so the stored login matches the account.
	 */
	protected static final String PASSWORD = "secret1";

	/**
	 * Counts up per registration, so each user gets a new phone number.
	 */
	private static int sNextTel = 0;

	/** Registers a user by phone through LoginController; returns the server's user. */
	protected static User register(String name) throws Exception {
		return register(name, null);
	}

	protected static User register(String name, File avatar) throws Exception {
		final Object[] reply = new Object[1];
		// %04d pads the count: the first user gets 13800000001; past 9999 the number grows a
		// digit.
		String tel = "1380000" + String.format("%04d", ++sNextTel);
		String file = avatar == null ? null : avatar.getAbsolutePath();
		new LoginController().reqRegister(name, "m", PASSWORD, tel, "1234", "10", file, store(reply));
		waitFor(done(reply));
		RegisterEntity entity = (RegisterEntity) reply[0];
		// A failed registration fails the test with the server's message.
		if (!"success".equals(entity.status)) {
			throw new AssertionError(entity.message);
		}
		// The phone number used to register is copied onto the returned user.
		entity.retData.utel = tel;
		return entity.retData;
	}

	/** Keeps u as the logged-in user the way LoginActivity does, with today's reward already handled. */
	protected static void logIn(User u) {
		RegisterEntity entity = new RegisterEntity();
		entity.status = "success";
		entity.retData = u;
		ConfigDao config = ConfigDao.getInstance();
		config.setUserInfo(entity);
		config.setLoginType("10");
		config.setUserPwd(PASSWORD);
		// Setting the reward time to now marks today's reward as handled.
		config.setRewardTimeInLong(System.currentTimeMillis());
	}

	protected static void follow(User from, User to) throws Exception {
		final Object[] reply = new Object[1];
		UserController.getInstance().setFollows(from.uid, to.uid, store(reply));
		waitFor(done(reply));
		assertSuccess(reply[0]);
	}

	/** From now on the server answers action with success and no rows at all. */
	protected void answerWithoutRows(String action) {
		// Reaches the server's action table by its field names; the handler returns the same
		// success map for every request.
		Object api = ReflectionHelpers.getField(server, "mApi");
		Map<String, Function<Object, Object>> actions = ReflectionHelpers.getField(api, "mActions");
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("status", "success");
		// The table is changed while holding the api object's lock.
		synchronized (api) {
			actions.put(action, r -> reply);
		}
	}

	/** from buys gold and sends a 小白 (50 gold, 5 charm) to to; leaves from logged in. */
	protected static void giveGift(User from, User to, int gold) throws Exception {
		// reqNotifyGoldPayResult takes no user, so from is logged in first.
		logIn(from);
		final Object[] reply = new Object[1];
		new PayController().reqNotifyGoldPayResult(String.valueOf(gold), store(reply));
		waitFor(done(reply));
		assertSuccess(reply[0]);
		// Cleared so the next wait is for the gift reply, not the payment reply.
		reply[0] = null;
		GiftController.getInstance().sendGaveGift(String.valueOf(from.uid), to.uid, "GNO01505010808080002", "gold", "1", store(reply));
		waitFor(done(reply));
		assertSuccess(reply[0]);
	}

	/** u (logged in) publishes a work of one picture; leaves u logged in. */
	protected static void publish(User u) throws Exception {
		logIn(u);
		ArrayList<String> files = new ArrayList<String>();
		files.add(png("work").getAbsolutePath());
		final Object[] reply = new Object[1];
		new UploadController().uploadPhotoList("my work", "gam", 0, files, store(reply));
		waitFor(done(reply));
		assertSuccess(reply[0]);
	}

	/** A small PNG file in the app's cache directory. */
	protected static File png(String name) throws Exception {
		// Every file gets the same 8x8 picture; only its name differs.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF4DB6AC);
		File file = new File(MainApp.getContext().getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The list row under root that shows the user name, or null while there is none. */
	protected static View row(View root, String name) {
		// In a list only the rows currently built as children are searched, so a row scrolled out
		// of view is not found.
		if (root instanceof AdapterView) {
			ViewGroup list = (ViewGroup) root;
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView uname = (TextView) list.getChildAt(i).findViewById(R.id.rechargename);
				if (uname != null && name.equals(uname.getText().toString())) {
					return list.getChildAt(i);
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static View waitForRow(final View root, final String name) throws Exception {
		waitFor(() -> row(root, name) != null);
		// row is called again after the wait; the result is the row present at that moment.
		return row(root, name);
	}

	/** A finger tap on v, answered once the tap is confirmed. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same spot 50 ms apart make a tap rather than a press or a move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idling 500 ms lets delayed work queued by the tap run, such as a single-tap
		// confirmation.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** The next activity the screen starts, once a reply has made it start one. */
	protected static Intent nextStarted(final Activity screen) throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent, since getNextStartedActivity
		// removes it from the queue.
		waitFor(() -> (next[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Builds the screen that from has just started, after checking it is a cls. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent intent = nextStarted(from);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(intent.getComponent().getClassName() + " started instead of " + cls.getName());
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks the view under root that shows text. */
	protected static void clickText(View root, String text) {
		View found = withText(root, text);
		if (found == null) {
			throw new AssertionError("no view shows " + text);
		}
		found.performClick();
	}

	private static View withText(View v, String text) {
		// Depth-first; the first match in child order is the one clicked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens tab 3 of the home screen; returns the my-page view. */
	protected static View openMyPage(MainActivity main) {
		main.findViewById(R.id.btn_main_me).performClick();
		// The my-page view is the parent of the user info block.
		return (View) main.findViewById(R.id.userInfoLayout).getParent();
	}

	/** The user as the server now has it. */
	protected static User fetch(User u) throws Exception {
		final Object[] reply = new Object[1];
		// The user's own uid is passed twice, so the page is read as seen by that user.
		UserController.getInstance().getpersonPage(u.uid, u.uid, store(reply));
		waitFor(done(reply));
		return ((UserPageEntity) reply[0]).retData;
	}

	protected static SimpleCallback store(final Object[] reply) {
		return new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				reply[0] = data;
			}
		};
	}

	/**
	 * A callback that delivers null counts as no reply yet.
	 */
	protected static Callable<Boolean> done(final Object[] reply) {
		return () -> reply[0] != null;
	}

	private static void assertSuccess(Object reply) {
		// A reply that is not a BaseEntity fails with a ClassCastException.
		if (!"success".equals(((BaseEntity) reply).status)) {
			throw new AssertionError(((BaseEntity) reply).message);
		}
	}
}
