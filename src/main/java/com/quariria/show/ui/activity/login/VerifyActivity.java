/*
 * Runs the first step of registration. The user enters a phone number, asks for an SMS code, picks
 * a sex icon and sets an avatar, then moves on to RegisterActivity with those four values. A
 * successful code request starts a 60-second countdown on the send button and registers an
 * observer on the SMS store that is handed the code field. The avatar goes through camera or
 * gallery, then a crop, then a background task that rereads, maybe rotates and rewrites the file
 * at mLocAvatarPath before showing it. mLocAvatarPath, mIsFromCamera and mDegree carry state
 * between these result callbacks and are kept in the saved instance state.
 */
package com.quariria.show.ui.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.smssdk.SMSSDK;

import com.quariria.show.controller.TakePhotoController;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.common.RequestCode;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.ActionSheet;
import com.quariria.show.ui.observer.SmsContent;
import com.quariria.show.util.AppUtil;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.io.File;

/**
 * BaseActivity serves as the click listener for every clickable view here, and onClick dispatches
 * on the view id.
 */
public class VerifyActivity extends BaseActivity {
    private Button mBtnVerify;
    private EditText mEtPhone;
    private EditText mEtCode;
    private ImageView mIvAvatar;
    private LoginController mLoginController;
    private VerifyDownTimer mCountDownTimer;
    private ImageView mIvSex;
    /**
     * Absolute path of the avatar file. It is chosen before the camera or gallery opens and is
     * then reused as the crop target and the final cached image; checkNext requires the file to be
     * non-empty.
     */
    private String mLocAvatarPath;
    /**
     * Built lazily on the first avatar tap and reused afterwards.
     */
    private ActionSheet.Builder mSheetBuilder;
    /**
     * The SMS observer currently registered; reqSms keeps it to at most one at a time.
     */
    private SmsContent mSmsContent;

    /**
     * Rotation read from the camera photo, applied in cachePictureToApp only when mIsFromCamera is
     * true.
     */
    private int mDegree;
    private boolean mIsFromCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        mLoginController = new LoginController();
        // Restoring these before any result arrives matters because onActivityResult can run on a
        // recreated instance that depends on the avatar path and rotation chosen earlier.
        if (savedInstanceState != null) {
            mLocAvatarPath = savedInstanceState.getString("avatar_path");
            mIsFromCamera = savedInstanceState.getBoolean("from_camera");
            mDegree = savedInstanceState.getInt("degree");
        }
        initView();
        initListener();
        initData();
    }

    private void initData() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read back in onCreate.
        outState.putString("avatar_path", mLocAvatarPath);
        outState.putBoolean("from_camera", mIsFromCamera);
        outState.putInt("degree", mDegree);
    }

    private void initView() {
        initTopBarForLeft(getString(R.string.register_title), "返回", null);
        setTopBarBackgrountNull();
        mIvSex = (ImageView) findViewById(R.id.iv_register_sex);
        mBtnVerify = (Button) findViewById(R.id.btn_verify);
        mEtPhone = (EditText) findViewById(R.id.et_verify_phone);
        mEtCode = (EditText) findViewById(R.id.et_verify_code);
        mIvAvatar = (ImageView) findViewById(R.id.iv_verify_set_avatar);
        // 倒计时控制器创建
        mCountDownTimer = new VerifyDownTimer(60000, 1000);
    }

    private void initListener() {
        mBtnVerify.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        mIvSex.setOnClickListener(this);
        findViewById(R.id.btn_verify_next).setOnClickListener(this);
        findViewById(R.id.btn_verify_cancel).setOnClickListener(this);
        findViewById(R.id.btn_register_male).setOnClickListener(this);
        findViewById(R.id.btn_register_female).setOnClickListener(this);
    }


    /**
     * Sends the code request only for a non-empty number, with a loading dialog up until the
     * callback arrives.
     */
    private void reqSms() {
        String phone = mEtPhone.getText().toString();
        if (checkPhone(phone)) {
            showLoading(null);
            mLoginController.reqSmsSend(phone, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    dismissLoading();
                    // A null result is treated as a network failure.
                    if (data == null) {
                        ToastUtil.showLongToast(mContext, R.string.common_neterror);
                    } else {
                        // The callback's Message carries the event in arg1 and the result code in
                        // arg2; on failure obj holds the text that is shown.
                        Message msg = (Message) data;
                        int event = msg.arg1;
                        // 结果完成(-1)且事件为获取验证码(2)
                        if (msg.arg2 == SMSSDK.RESULT_COMPLETE && event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // 请求发送成功
                            // 验证按钮倒计时
                            mCountDownTimer.start();
                            // The button stays disabled until VerifyDownTimer.onFinish re-enables
                            // it, so no second request can be sent during the countdown.
                            mBtnVerify.setEnabled(false);
                            // 监听短信
                            if (mSmsContent != null) {
                                // Dropping the previous observer keeps repeated sends from
                                // stacking observers on the same SMS content.
                                getContentResolver().unregisterContentObserver(mSmsContent);
                            }
                            mSmsContent = new SmsContent(VerifyActivity.this, new Handler(), mEtCode);
                            //注册短信变化监听
                            getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                                true, mSmsContent);
                            ToastUtil.showLongToast(mContext, "验证码已经发送");
                        } else {
                            // 请求验证码错误提示
                            ToastUtil.showLongToast(mContext, msg.obj.toString());
                        }
                    }
                }
            });
        }
    }


    /**
     * 检查手机号码
     */
    private boolean checkPhone(String phone) {
        // Only emptiness is checked, so any non-empty text, such as "abc", passes and is sent.
        boolean result = true;
        if (TextUtils.isEmpty(phone)) {
            result = false;
            ToastUtil.showLongToast(mContext, "请输入手机号码");
        }
        return result;
    }


    /**
     * 检查下一步
     */
    private boolean checkNext() {
        // Checks run in order and stop at the first failure, which shows its own toast: phone,
        // then code, then avatar.
        boolean result = false;
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showLongToast(mContext, "请输入手机号码");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showLongToast(mContext, "请输入验证码");
        } else if (TextUtils.isEmpty(mLocAvatarPath) || new File(mLocAvatarPath).length() == 0) {
            ToastUtil.showLongToast(mContext, "请设置头像");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_verify:
                reqSms();
                break;
            case R.id.iv_register_sex:
                // Toggles between the tags "g" and "m"; any other tag, including null, falls to
                // the else branch and becomes "g".
                if ("g".equals(mIvSex.getTag())) {
                    // 女
                    mIvSex.setTag("m");
                    mIvSex.setBackgroundResource(R.drawable.icon_login_male);
                } else {
                    // 男
                    mIvSex.setTag("g");
                    mIvSex.setBackgroundResource(R.drawable.icon_login_femal);
                }
                break;
            case R.id.iv_verify_set_avatar:
                showActionSheet();
                break;
            case R.id.btn_register_male:
                // Acts only when the tag is "g"; a tag that is already "m" is left unchanged.
                if ("g".equals(mIvSex.getTag())) {
                    // 女
                    mIvSex.setTag("m");
                    mIvSex.setBackgroundResource(R.drawable.icon_login_male);
                }
                break;
            case R.id.btn_register_female:
                // Mirror of the male button, acting only when the tag is "m".
                if ("m".equals(mIvSex.getTag())) {
                    // 男
                    mIvSex.setTag("g");
                    mIvSex.setBackgroundResource(R.drawable.icon_login_femal);
                }
                break;
            case R.id.btn_verify_next:
                String phone = mEtPhone.getText().toString();
                String code = mEtCode.getText().toString();
                if (checkNext()) {
                    // The sex extra is the icon's tag string, "m" or "g", and the avatar extra is
                    // the local path of the processed file.
                    startAnimActivity(new Intent(mContext, RegisterActivity.class)
                        .putExtra("user_avatar", mLocAvatarPath)
                        .putExtra("user_sex", mIvSex.getTag().toString())
                        .putExtra("user_tel", phone)
                        .putExtra("user_code", code));
                }
                break;
            case R.id.btn_verify_cancel:
                finish();
                break;
        }
    }

    /**
     * Shows the camera and album choices, whose indexes 0 and 1 are handled in mSheetListener.
     */
    public void showActionSheet() {
        if (mSheetBuilder == null) {
            mSheetBuilder = ActionSheet
                    .createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照",
                                          "手机相册")
                    .setCancelableOnTouchOutside(true)
                    .setListener(mSheetListener);
        }
        mSheetBuilder.show();
    }

    private ActionSheet.ActionSheetListener mSheetListener = new ActionSheet.ActionSheetListener() {

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:// 拍照
                    // Naming by the current time gives a new file for each pick, so earlier
                    // avatars are not overwritten.
                    File myAvatarCam = FileUtil.getMyAvatarFile(String.valueOf(System.currentTimeMillis()));
                    mLocAvatarPath = myAvatarCam.getAbsolutePath();
                    Uri imageUri = Uri.fromFile(myAvatarCam);
                    // The camera writes straight to mLocAvatarPath through EXTRA_OUTPUT; the
                    // camera result then reads the file from that path, since data may carry no image.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                                                                                                imageUri),
                                           RequestCode.REQ_REGISTER_AVATAR_CAMEAR);

                    break;
                case 1:// 手机相册
                    // For the album this path is only the destination for a scaled copy, not the
                    // picked image itself.
                    File myAvatarLoc = FileUtil.getMyAvatarFile(String.valueOf(System.currentTimeMillis()));
                    mLocAvatarPath = myAvatarLoc.getAbsolutePath();
                    Intent innerIntent = new Intent(Intent.ACTION_PICK);
                    innerIntent.setType("image/*");
                    Intent wrapperIntent = Intent.createChooser(innerIntent, null);
                    startActivityForResult(wrapperIntent, RequestCode.REQ_REGISTER_AVATAR_ALBUM);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled camera or gallery leaves mLocAvatarPath set to a
        // missing or empty file, which checkNext then refuses.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case RequestCode.REQ_REGISTER_AVATAR_CAMEAR:
                    // Nothing happens when external storage isn't mounted; the avatar path is left
                    // pointing at the camera file.
                    if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                        File tempFile = new File(mLocAvatarPath);
                        // The rotation has to be read from the untouched camera file, before the
                        // crop rewrites it.
                        mDegree = BitmapUtil.readPictureDegree(tempFile.getAbsolutePath());
                        uri = Uri.fromFile(tempFile);
                        // The crop reads from and writes back to the same file (EXTRA_OUTPUT is
                        // the input uri), so after the crop mLocAvatarPath holds the 200x200
                        // result.
                        startImageAction(uri, 200, 200, RequestCode.REQ_REGISTER_AVATAR_CROP, true);
                        // Read later by cachePictureToApp when the crop result returns.
                        mIsFromCamera = true;
                    }
                    break;
                case RequestCode.REQ_REGISTER_AVATAR_ALBUM:
                    if (data != null) {
                        if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                            uri = data.getData();
                            // The picked content uri is resolved to a file path, decoded with the
                            // screen width passed as the length limit, and written to
                            // mLocAvatarPath, so the crop works on the app's own copy rather than
                            // the gallery original.
                            String filePath = new TakePhotoController().getFilePathFromUri(uri, this);
                            int maxLength = AppUtil.getScreenWidth();
                            Bitmap bitmap = BitmapUtil.readBitmapFromFile(filePath, maxLength);
                            BitmapUtil.writeBitmap2Cache(bitmap, mLocAvatarPath);
                            uri = Uri.fromFile(new File(mLocAvatarPath));
                            startImageAction(uri, 200, 200, RequestCode.REQ_REGISTER_AVATAR_CROP, true);
                            // Album images are never rotated.
                            mIsFromCamera = false;
                        }
                    }
                    break;
                case RequestCode.REQ_REGISTER_AVATAR_CROP:
                    // The crop result is processed only when data is non-null; the loading dialog
                    // shown here is closed in the task's onPostExecute.
                    if (data != null) {
                        showLoading(null);
                        cachePictureToApp(mLocAvatarPath);
                    }
                    break;
            }
        }
    }

    /**
     * Both callers pass isCrop true. The extras ask for a square 1:1 crop scaled to outputX by
     * outputY, written to the input uri as JPEG and not returned in the intent.
     */
    private void startImageAction(Uri uri, int outputX, int outputY, int requestCode, boolean isCrop) {
        Intent intent;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // If no installed app handles the crop intent, startActivityForResult throws
        // ActivityNotFoundException and the user gets a toast instead of a crash.
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            ToastUtil.showLongToast(mContext, "该手机不能裁剪相片");
        }
    }

    /**
     * The only caller passes mLocAvatarPath, so the cropped file is read, rotated if needed and
     * written back to the same path, and RegisterActivity later receives this final version.
     */
    private void cachePictureToApp(final String data) {
        SimpleTask<Bitmap> task = new SimpleTask<Bitmap>() {
            @Override
            protected Bitmap doInBackground() {
                Bitmap modelBmp = BitmapUtil.readBitmapFromFile(data, AppUtil.getScreenWidth());
                // For example, a camera shot read as 90 degrees is turned by 90 here, while a 0
                // degree shot or any album image is written back unrotated.
                if (mIsFromCamera && mDegree != 0) {
                    modelBmp = BitmapUtil.rotaingImageView(mDegree, modelBmp);
                }
                BitmapUtil.writeBitmap2Cache(modelBmp, mLocAvatarPath);
                return modelBmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                dismissLoading();
                mIvAvatar.setImageBitmap(bitmap);
            }
        };
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the button after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Removes every handler registered with SMSSDK.
        SMSSDK.unregisterAllEventHandler();
        // The observer registered in reqSms must be removed, or the content resolver keeps a
        // reference to this activity.
        if (mSmsContent != null) {
            getContentResolver().unregisterContentObserver(mSmsContent);
        }
        super.onDestroy();
    }


    /**
     * Counts down over the send button. Built with 60000 ms and 1000 ms in initView, it ticks
     * about once a second for a minute.
     */
    class VerifyDownTimer extends CountDownTimer {
        private String textFormat = "重新发送(%s)";

        public VerifyDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mBtnVerify != null) {
                // Integer division truncates, so 59400 ms left shows 重新发送(59).
                mBtnVerify.setText(String.format(textFormat, String.valueOf(millisUntilFinished / 1000)));
            }
        }

        @Override
        public void onFinish() {
            if (mBtnVerify != null) {
                mBtnVerify.setText(getString(R.string.login_get_verify_code));
                mBtnVerify.setEnabled(true);
            }
        }
    }


}
