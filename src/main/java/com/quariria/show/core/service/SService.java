package com.quariria.show.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quariria.show.controller.msg.MsgController;

import java.util.Timer;

/**
 * Runs while MainActivity lives: a timer restarts this service with ACTION_CHECK_MSG every few
 * seconds, and each such start pulls the offline messages.
 */
public class SService extends Service {

	public static final String ACTION_CHECK_MSG = "action_check_msg";

	private static final long PERIOD = 4 * 1000L;

	private Timer mTimer;

	@Override
	public void onCreate() {
		super.onCreate();
		// The timer runs on a daemon thread, so it never keeps the process alive by itself.
		mTimer = new Timer("SService", true);
		// The first run is after 4 s, and then it repeats every 4 s.
		mTimer.schedule(new WatchTask(getApplicationContext()), PERIOD, PERIOD);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CHECK_MSG.equals(intent.getAction())) {
			MsgController.getInstance().reqOfflineMsg();
		}
		// The system does not restart the service after killing it, so it stays stopped until
		// started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			// Cancelling stops further WatchTask runs once the service is gone.
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
