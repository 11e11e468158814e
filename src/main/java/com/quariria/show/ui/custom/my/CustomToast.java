/*
 * Shows centered toasts with a custom layout using the application context. The toast is built on
 * the main looper, so callers may be on any thread. A shared timestamp throttles repeated short or
 * long toasts unless queueing is allowed.
 */
package com.quariria.show.ui.custom.my;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.MainApp;
import com.quariria.ushow.R;

public class CustomToast {

    /**
     * Holds the time in ms of the last toast that passed the throttle; the starting value of -1
     * lets the first toast through.
     */
    private static long lastShowTime = -1;

    /**
     * textid of -1 means use text instead of a string resource. Without allowToastQueue, a short
     * toast within 2000 ms or a long one within 3000 ms of the last shown toast is dropped. Other
     * duration values skip the throttle and leave lastShowTime unchanged.
     */
    private static void _showToast(final int textid, final String text, final int duration, boolean allowToastQueue) {
        final long currentTime = System.currentTimeMillis();
        if (duration == Toast.LENGTH_SHORT) {
            // For example, a short toast at 10000 that follows one shown at 9000 is dropped (1000
            // < 2000); at 11500 it shows and becomes the new reference time.
            if (!allowToastQueue && currentTime - lastShowTime < 2000) {
                //防止Toast提示一直重复显示
                return;
            }
            lastShowTime = currentTime;
        } else if (duration == Toast.LENGTH_LONG) {
            if (!allowToastQueue && currentTime - lastShowTime < 3000) {
                return;
            }
            lastShowTime = currentTime;
        }

        // Inflated on the calling thread, then handed to the runnable, which fills tv_custom_text
        // and installs it as the toast's view.
        final View layout = LayoutInflater.from(MainApp.getContext()).inflate(R.layout.custom_toast, null);

        Handler handler = new Handler(MainApp.getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast t;
                if (textid == -1) {
                    t = Toast.makeText(MainApp.getContext(), text, duration);
                } else {
                    t = Toast.makeText(MainApp.getContext(), textid, duration);
                }
                t.setGravity(Gravity.CENTER, 0, 0);
                TextView textViewMessage = (TextView) layout.findViewById(R.id.tv_custom_text);
                if (textid == -1) {
                    textViewMessage.setText(text);
                } else {
                    textViewMessage.setText(textid);
                }
                t.setView(layout);
                t.show();
            }
        });
    }

    /**
     * Passes allowToastQueue true, so this path never drops a toast, though each call still
     * updates lastShowTime.
     */
    public static void showToast(String text) {
        _showToast(-1, text, Toast.LENGTH_LONG, true);
    }
}
