/*
 * Builds a modal dialog from a layout with a title, a message and up to two buttons, hiding each
 * part whose text is missing. The short factory supplies the default layout and delegates to the
 * layout-taking one. That one wires both buttons to a single click handler, which forwards
 * LEFT_BUTTON_CLICK or RIGHT_BUTTON_CLICK to the caller's listener. Clicks never dismiss the
 * dialog here, so the listener must do that itself. setDialogTitle can later change the title text
 * of a dialog built this way.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariria.ushow.R;

/**
 * 自定义Diaog
 * 常见的对话框
 */
public class CustomDialog {

    /**
     * These values are passed as the which argument of the caller's
     * DialogInterface.OnClickListener so it can tell the two buttons apart.
     */
    public static final int LEFT_BUTTON_CLICK = 12345;// 左边按钮
    public static final int RIGHT_BUTTON_CLICK = 54321;// 右边按钮

    public static final int UP_BUTTON_CLICK = 2001; // 上按钮
    public static final int DOWN_BUTTON_CLICK = 2002;// 下按钮

    /**
     * 创建自定义对话框
     *
     * @param context
     * @param title         为null，不显示标题
     * @param content       为null，不显示内容
     * @param leftString    为空，不显示左按钮
     * @param rightString   为空，不显示右按钮
     * @param listener
     * @return
     */
    public static Dialog createCommonCustomDialog(Context context, String title, String content,
                                                  String leftString, String rightString, DialogInterface.OnClickListener listener) {
        return createCommonCustomDialog(R.layout.custom_dialog, context,
                title, content, leftString, rightString, listener);
    }

    /**
     * Any layout passed here must contain each id that the branches below reach: tv_title,
     * title_layout, tv_custom_dlg_content, both button ids and dialog_sep. If one is absent,
     * findViewById returns null and the following call throws.
     */
    public static Dialog createCommonCustomDialog(int layoutId, Context context, String title, String content,
                                                  String leftString, String rightString, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog_common);
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        TextView titleText = (TextView) contentView.findViewById(R.id.tv_title);
        // The title is tested only for null, not emptiness, so an empty string still shows the
        // title bar with no text.
        if (title != null) {
            titleText.setText(title);
        } else {
            LinearLayout title_layout = (LinearLayout) contentView.findViewById(R.id.title_layout);
            title_layout.setVisibility(View.GONE);
        }
        TextView tvcontent = (TextView) contentView.findViewById(R.id.tv_custom_dlg_content);
        // As with the title, only null hides the message; an empty string shows an empty message
        // view.
        if (content != null) {
            tvcontent.setText(content);
        } else {
            tvcontent.setVisibility(View.GONE);//如果字符传为null，则不显示
        }

        Button leftBtn = (Button) contentView.findViewById(R.id.btn_common_left);
        Button rightBtn = (Button) contentView.findViewById(R.id.btn_common_right);

        //如果左边按钮字符串为空，则不显示
        if (TextUtils.isEmpty(leftString)) {
            leftBtn.setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_sep).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(rightString)) {
            rightBtn.setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_sep).setVisibility(View.GONE);
        }
        leftBtn.setText(leftString);
        rightBtn.setText(rightString);

        View.OnClickListener btnOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    switch (v.getId()) {
                        case R.id.btn_common_left:
                            listener.onClick(dialog, LEFT_BUTTON_CLICK);
                            break;
                        case R.id.btn_common_right:
                            listener.onClick(dialog, RIGHT_BUTTON_CLICK);
                            break;
                    }
                }
            }
        };
        leftBtn.setOnClickListener(btnOnClickListener);
        rightBtn.setOnClickListener(btnOnClickListener);

        dialog.setContentView(contentView);
        // Touches outside the dialog are ignored, so only the buttons (through the listener) or
        // the Back key close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search key so it gets no default handling; every
                // other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * 设置对话框标题
     *
     * @param dialog 对话框
     * @param title  标题
     */
    public static void setDialogTitle(Dialog dialog, String title) {
        // Does nothing for a null dialog, or for one whose content has no tv_title view.
        if (dialog != null) {
            TextView titleText = (TextView) dialog.findViewById(R.id.tv_title);
            if (titleText != null)
                titleText.setText(title);
        }
    }
}
