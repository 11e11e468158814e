package com.quariria.show.core.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm set by ScheduledTaskManager and hands its action to
 * CommonIntentService.
 */
public class ScheduledTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the action is passed on. Extras on the alarm intent are not copied.
		context.startService(new Intent(context, CommonIntentService.class).setAction(intent.getAction()));
	}
}
