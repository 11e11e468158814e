/*
 * A TimerTask that, each time its Timer runs it, starts SService with the check-message action,
 * using the context given at construction.
 */
package com.quariria.show.core.service;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

public class WatchTask extends TimerTask {

    private Context mContext;

    public WatchTask(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        mContext.startService(new Intent(mContext, SService.class).setAction(SService.ACTION_CHECK_MSG));
    }

}
