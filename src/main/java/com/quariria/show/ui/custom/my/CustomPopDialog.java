/*
 * Shows a dialog with two tappable images and reports which one was tapped to the caller's
 * listener: iv_exchange_m as LEFT_BUTTON_CLICK and iv_exchange_a as RIGHT_BUTTON_CLICK. A tap does
 * not close the dialog by itself, but a touch outside it does.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.quariria.ushow.R;

public class CustomPopDialog {

    /**
     * These hold the same values as the CustomDialog codes, so one listener can handle clicks from
     * both kinds of dialog.
     */
    public static final int LEFT_BUTTON_CLICK = 12345;//左边按钮
    public static final int RIGHT_BUTTON_CLICK = 54321;//右边按钮

    public static Dialog createExchangeTicketDialog(Context context, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog_common);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_exchange_ticket_pop, null);

        View.OnClickListener btnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing and the dialog stays open until an outside
                // touch or Back.
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.iv_exchange_m:
                            listener.onClick(dialog, LEFT_BUTTON_CLICK);
                            break;
                        case R.id.iv_exchange_a:
                            listener.onClick(dialog, RIGHT_BUTTON_CLICK);
                            break;
                    }
                }
            }
        };
        contentView.findViewById(R.id.iv_exchange_m).setOnClickListener(btnOnClickListener);
        contentView.findViewById(R.id.iv_exchange_a).setOnClickListener(btnOnClickListener);

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
