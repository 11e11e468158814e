/*
 * Reacts to connectivity broadcasts by reading the Wi-Fi and mobile network states. It posts a
 * ThemeEvent on the default EventBus when exactly one of the two is connected. If both are
 * connected, neither is, or a lookup fails, it posts nothing.
 */
package com.quariria.show.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;
import com.quariria.show.ui.event.ThemeEvent;

/**
 * 监听网络链接
 * <p>Title: ConnectionReceiver</p>
 */
public class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo.State wifiState = null;
        NetworkInfo.State mobileState = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null for a network type the device lacks. The resulting
            // exception is caught, and any state not yet read stays null.
            wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            mobileState = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If either state is null, nothing is posted. For example, Wi-Fi CONNECTED with mobile
        // DISCONNECTED posts one event.
        if (wifiState != null && mobileState != null) {
            if (NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                EventBus.getDefault().post(new ThemeEvent());

            } else if (NetworkInfo.State.CONNECTED == wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
                EventBus.getDefault().post(new ThemeEvent());

            } else if (NetworkInfo.State.CONNECTED == wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {
                // do nothing
            } else if (NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
            }
        }
    }
}
