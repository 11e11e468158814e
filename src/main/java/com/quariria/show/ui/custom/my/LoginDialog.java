/*
 * Shows a login choice dialog and routes each tap. The register and text-login taps start
 * VerifyActivity or LoginActivity directly, while the Sina and QQ taps go to a registered
 * listener. Every tap on a wired view closes the dialog afterward, including the back image.
 * Without a listener, the Sina and QQ taps only dismiss.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.quariria.show.ui.activity.login.LoginActivity;
import com.quariria.show.ui.activity.login.VerifyActivity;
import com.quariria.ushow.R;

public class LoginDialog implements View.OnClickListener {

    public interface OnLoginClickListener {

        void onClickSina();

        void onClickQQ();

        void onClickUShow();

        void onClickLogin();
    }

    private Context mContext;
    private Dialog mDialog;
    /**
     * Stays null until registerLoginListener is called; onClick calls only onClickSina and
     * onClickQQ on it.
     */
    private OnLoginClickListener mClickListener;

    public LoginDialog(Context context) {
        this.mContext = context;

        mDialog = new Dialog(context, R.style.dialog_common);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_login_dialog, null);
        contentView.findViewById(R.id.btn_login_register).setOnClickListener(this);
        contentView.findViewById(R.id.btn_login_sina).setOnClickListener(this);
        contentView.findViewById(R.id.btn_login_qq).setOnClickListener(this);
        contentView.findViewById(R.id.tv_login_txt).setOnClickListener(this);
        contentView.findViewById(R.id.iv_login_back).setOnClickListener(this);

        mDialog.setContentView(contentView);
        // A touch outside also closes the dialog, without calling any listener.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void registerLoginListener(OnLoginClickListener l) {
        mClickListener = l;
    }

    public void show() {
        if (null != mDialog) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // iv_login_back has no case here, so a tap on it goes straight to dismiss.
        switch (v.getId()) {
            case R.id.btn_login_register:
                mContext.startActivity(new Intent(mContext, VerifyActivity.class));
                break;
            case R.id.tv_login_txt:
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.btn_login_sina:
                if (null != mClickListener) {
                    mClickListener.onClickSina();
                }
                break;
            case R.id.btn_login_qq:
                if (null != mClickListener) {
                    mClickListener.onClickQQ();
                }
                break;
        }
        // Runs after every case, so the dialog closes right after the activity is started or the
        // listener returns.
        dismiss();
    }
}
