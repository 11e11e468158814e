/*
 * Runs queued intents on the IntentService worker thread while holding a partial wake lock. For
 * the scheduled message action, it asks MsgController for offline messages. The wake lock is one
 * static object shared by all instances of the service. It is taken for each intent and released
 * in onDestroy, after the queue has emptied.
 */
package com.quariria.show.core.schedule;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.quariria.show.MainApp;
import com.quariria.show.controller.msg.MsgController;

public class CommonIntentService extends IntentService {

    /**
     * Created on first use and kept for the life of the process; it stays null until then.
     */
    public static PowerManager.WakeLock sTaskWakeLock = null;
    public static final String TAG = "CommonIntentService";

    public CommonIntentService() {
        super("CommonIntentService");
    }

    @Override
    protected void onHandleIntent(Intent arg0) {
        final String action = arg0.getAction();
        acquireWakeLock();
        if (ScheduledTaskManager.S_ACTION_MSG.equals(action)) {
            MsgController.getInstance().reqOfflineMsg();
        }
    }

    private void acquireWakeLock() {
        if (null == sTaskWakeLock) {
            PowerManager pm = (PowerManager) MainApp.getContext()
                    .getSystemService(Context.POWER_SERVICE);
            sTaskWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "shenmawo");
        }
        // The lock is acquired only when it is not already held, so there is at most one
        // outstanding acquire. A single release in onDestroy therefore frees it, even though wake
        // locks count references by default.
        if (!sTaskWakeLock.isHeld())
            sTaskWakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (null != sTaskWakeLock) {
            // Release errors are swallowed so that onDestroy still reaches super.onDestroy.
            try {
                if (sTaskWakeLock.isHeld()) {
                    sTaskWakeLock.release();
                }
            } catch (Exception e) {
            }

        }

    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }
}
