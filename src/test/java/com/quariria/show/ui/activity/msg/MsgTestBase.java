package com.quariria.show.ui.activity.msg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.schedule.CommonIntentService;
import com.quariria.show.core.service.SService;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.util.MsgIdCreator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Users registered and logged in through the app's own controllers, and the two ways the app sets
 * the offline fetch going.
 */
abstract class MsgTestBase extends ServerTestBase {

	/**
	 * The one password used by register and stored by logIn, so the app's own later logins match.
	 */
	static final String PASSWORD = "123456";

	/** Registers a user by phone through LoginController and returns the server's answer. */
	static RegisterEntity register(String name, String tel) throws Exception {
		// Does not keep the user as logged in; callers use logIn.
		return (RegisterEntity) call(cb -> new LoginController().reqRegister(name, "m", PASSWORD, tel, "0000", "10", null, cb));
	}

	/**
	 * Keeps the user as LoginActivity does after a phone login, with today's login reward taken, so
	 * MainActivity does not log in again while a test acts as another user.
	 */
	static void logIn(RegisterEntity user) {
		ConfigDao.getInstance().setUserInfo(user);
		ConfigDao.getInstance().setLoginType("10");
		ConfigDao.getInstance().setUserPwd(PASSWORD);
		ConfigDao.getInstance().setRewardTimeInLong(System.currentTimeMillis());
	}

	/** from sends text to uidto through MsgController, then the logged-in user is me again. */
	static void sendAs(RegisterEntity from, long uidto, String text, RegisterEntity me) throws Exception {
		logIn(from);
		// The message id is made for the sender's uid.
		String id = String.valueOf(MsgIdCreator.createMsgId(from.retData.uid));
		try {
			call(cb -> MsgController.getInstance().reqSendMsg(String.valueOf(uidto), text, id, MsgController.MsgType.MSG_TYPE_TXT, cb));
		} finally {
			// In finally, so me is logged in again even when the send fails.
			logIn(me);
		}
	}

	/** Runs a controller call and waits for its answer, which must be a success. */
	static Object call(Request request) throws Exception {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		// A null answer becomes "no answer" so the wait ends and the call fails, instead of
		// waiting on.
		request.send(data -> answer.set(data == null ? "no answer" : data));
		waitFor(() -> answer.get() != null);
		// Anything but a BaseEntity with status "success" fails the test, with the server's
		// message when there is one.
		if (!(answer.get() instanceof BaseEntity) || !"success".equals(((BaseEntity) answer.get()).status)) {
			throw new AssertionError(answer.get() instanceof BaseEntity ? ((BaseEntity) answer.get()).getMsg() : answer.get());
		}
		return answer.get();
	}

	interface Request {
		void send(SimpleCallback callback);
	}

	/**
	 * The repeating alarm set at start goes off: its broadcast reaches ScheduledTaskReceiver, which
	 * starts CommonIntentService with the alarm's action.
	 */
	static void fireFetchAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The fetch alarm must be the next alarm scheduled.
		PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
		alarm.send();
		// Idling the main looper lets the receiver run and ask for the service start.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the start, so the service is built from that intent and run
		// with startId 1.
		Robolectric.buildService(CommonIntentService.class, startedService(CommonIntentService.class)).create().startCommand(0, 1);
	}

	/** Creates SService as MainActivity's start asks; its timer then restarts it to fetch. */
	static SService startFetchService(Intent start) {
		return Robolectric.buildService(SService.class, start).create().startCommand(0, 1).get();
	}

	/** Hands the restarts the service's timer asked for to the running service. */
	static void deliverRestarts(SService service) {
		// Drains every recorded start; starts of other services are dropped.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(SService.class.getName())) {
				// startId 2, after the 1 used when the service was created.
				service.onStartCommand(i, 0, 2);
			}
		}
	}

	/** The last start of the given service asked for so far; the manifest must declare the service. */
	static Intent startedService(Class<?> service) {
		Intent last = null;
		// Drains the queue, so later calls see none of these starts; only the last matching one is
		// kept.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				last = i;
			}
		}
		// resolveService gives null when the manifest does not declare the service.
		if (last == null || RuntimeEnvironment.getApplication().getPackageManager().resolveService(last, 0) == null) {
			throw new AssertionError(service.getSimpleName() + " was not started, or the manifest does not declare it");
		}
		return last;
	}

	/** Swipes the row at index left across the list and taps the delete button its menu shows. */
	static void swipeDelete(ListView list, int index) {
		View row = list.getChildAt(index);
		// The swipe runs along the row's middle, from 10 px inside the right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 40 px over 100 ms, so the finger ends 400 px further left.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		// The menu is the row's first child; it is open when shown and not translated.
		View menu = ((ViewGroup) row).getChildAt(0);
		if (!menu.isShown() || menu.getTranslationX() != 0) {
			throw new AssertionError("the swipe did not open the row's menu");
		}
		((ViewGroup) menu).getChildAt(0).performClick();
	}
}
