/*
 * Schedules and cancels repeating AlarmManager broadcasts aimed at ScheduledTaskReceiver, each
 * identified by its intent action. The entry point is a lazily built singleton: addTask sets the
 * message-check alarm and deleteTask removes it. Cancelling works because both paths build equal
 * PendingIntents, with the same receiver, action and request code.
 */
package com.quariria.show.core.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quariria.show.MainApp;

public class ScheduledTaskManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile ScheduledTaskManager instance = null;

    public static ScheduledTaskManager getInstance() {
        if (null == instance) {
            synchronized (ScheduledTaskManager.class) {
                if (null == instance) {
                    instance = new ScheduledTaskManager();
                }
            }
        }

        return instance;
    }

    public static final String S_ACTION_MSG = "s_action_msg";

    public void addTask() {
        // Wakes the device every 4 seconds of elapsed time, first firing 4 seconds from now. Newer
        // Android releases may deliver repeating alarms inexactly.
        addRepeatTask(S_ACTION_MSG, AlarmManager.ELAPSED_REALTIME_WAKEUP,
                4 * 1000L);
    }

    public void deleteTask() {
        deleteRepeatTask(S_ACTION_MSG);
    }

    // 增加重复任务，先删除同名的旧任务
    public void addRepeatTask(String name, int alarmtype, long interval) {
        // Cancelling first makes a repeated call replace the alarm for this action instead of
        // adding a second one.
        deleteRepeatTask(name);
        Intent sender = new Intent();
        sender.setClass(MainApp.getContext(), ScheduledTaskReceiver.class);
        sender.setAction(name);
        // Every task shares request code 1020. Tasks stay distinct because PendingIntent matching
        // also compares the action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                MainApp.getContext(), 1020, sender,
                PendingIntent.FLAG_UPDATE_CURRENT);// 同一个广播的task，PendingIntent一定得要一样，否则删除的不是同一个
        AlarmManager am = (AlarmManager) MainApp.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        // The first trigger is one interval from now on the elapsed-realtime clock, so alarmtype
        // must be an ELAPSED_REALTIME type for that base to match.
        am.setRepeating(alarmtype, SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent);
    }

    public void deleteRepeatTask(String name) {
        Intent sender = new Intent();
        sender.setClass(MainApp.getContext(), ScheduledTaskReceiver.class);
        sender.setAction(name);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                MainApp.getContext(), 1020, sender,
                PendingIntent.FLAG_UPDATE_CURRENT);// 同一个广播的task，PendingIntent一定得要一样，否则删除的不是同一个
        AlarmManager am = (AlarmManager) MainApp.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
