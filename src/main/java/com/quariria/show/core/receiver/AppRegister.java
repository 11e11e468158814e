/*
 * A broadcast receiver whose onReceive does nothing, so every broadcast delivered to it is
 * accepted and ignored.
 */
package com.quariria.show.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
