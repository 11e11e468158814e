/*
 * Lets the user choose between the captured photo as is and a watermarked copy before it goes on
 * to the upload screen. onCreate reads the photo path from the intent, and setScreenBitmap decodes
 * it at screen width off the main thread into mSrcBitmap. The two choice views in onClick swap the
 * preview between mSrcBitmap and a newly built mWaterBitmap, and keep mAddedWater in step with
 * what is shown. The title bar's right button overwrites the file with the watermarked bitmap only
 * when mAddedWater is set, then passes the path on to UploadActivity and finishes. onDestroy
 * recycles both bitmaps.
 */
package com.quariria.show.ui.activity.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.util.AppUtil;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class MarkActivity extends BaseActivity {
    /**
     * Path of the camera file. It is read for the preview, overwritten if a watermark is saved,
     * and is the single path handed to UploadActivity.
     */
    private String mImagePath;
    private TextView mTvNull, mTvMine;
    private ImageView mIvPhoto;
    private Bitmap mSrcBitmap, mWaterBitmap;
    /**
     * True only while the preview shows a non-null mWaterBitmap; it decides whether saving
     * rewrites the file.
     */
    private boolean mAddedWater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark);
        mImagePath = getIntent().getStringExtra("extra_mark_photo_path");

        initView();
        initListener();
        initData();
    }

    private void initListener() {
        findViewById(R.id.iv_mark_null).setOnClickListener(this);
        findViewById(R.id.iv_mark_mine).setOnClickListener(this);
    }

    private void initView() {
        initTopBarForBoth("水印", "取消", null, "完成", null);
        mTvNull = (TextView) findViewById(R.id.tv_water_null);
        mTvMine = (TextView) findViewById(R.id.tv_water_mine);
        mIvPhoto = (ImageView) findViewById(R.id.iv_mark_photo);
    }

    private void initData() {
        setScreenBitmap();
    }

    /** 将拍摄的原图进行缩放 */
    private void setScreenBitmap() {
        // Decoding runs in doInBackground so a large camera image does not block the UI. The
        // bitmap is sized to the screen width and is also passed to writeBitmap2Cache under the
        // photo's path.
        SimpleTask<Bitmap> task = new SimpleTask<Bitmap>() {
            @Override
            protected Bitmap doInBackground() {
                int width = AppUtil.getScreenWidth();
                Bitmap bitmap = BitmapUtil.readBitmapFromFile(mImagePath, width);
                BitmapUtil.writeBitmap2Cache(bitmap, mImagePath);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // On a null decode mSrcBitmap stays null and the user is only told by a toast.
                if (result == null) {
                    ToastUtil.showLongToast(mContext, "内存不足，请从相册中选择");
                } else {
                    mSrcBitmap = result;
                    mIvPhoto.setImageBitmap(mSrcBitmap);
                }
            }

        };
        task.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_title_bar_right:
                // Saving runs in the background between showLoading and dismissLoading. Without a
                // watermark nothing is written and the result is true, so the unchanged file goes
                // on.
                SimpleTask<Boolean> simple = new SimpleTask<Boolean>() {
                    @Override
                    protected Boolean doInBackground() {
                        if (mAddedWater) {
                            return BitmapUtil.writeBitmap2File(mWaterBitmap, mImagePath);
                        } else {
                            return true;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        dismissLoading();
                        // A photo whose watermark could not be written is not handed on; the
                        // user stays on this screen.
                        if (!result) {
                            ToastUtil.showLongToast(mContext, "水印保存失败");
                            return;
                        }
                        // The upload screen expects a list, so the one camera photo is wrapped in
                        // a one-element list and flagged as a camera upload.
                        ArrayList<String> paths = new ArrayList<String>(1);
                        paths.add(mImagePath);
                        Intent upload = new Intent(mContext, UploadActivity.class)
                                .putExtra("extra_photo_path_list", paths)
                                .putExtra("extra_upload_camera", true);
                        // CLEAR_TOP with SINGLE_TOP returns to an UploadActivity already in the
                        // task and delivers this intent to its onNewIntent, rather than creating a
                        // second instance.
                        upload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startAnimActivity(upload);
                        finish();
                    }
                };
                showLoading(null);
                simple.execute();
                break;
            case R.id.iv_mark_null:
                // The bottom compound drawable marks the selected choice; only one of the two
                // labels carries it.
                mTvNull.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_water_select);
                mTvMine.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mIvPhoto.setImageBitmap(mSrcBitmap);
                mAddedWater = false;
                break;
            case R.id.iv_mark_mine:
                mTvMine.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_water_select);
                mTvNull.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A new watermark bitmap is built from the logo and the user name on each click,
                // on the main thread. If createWaterBitmap returns null, the preview and the flag
                // keep their earlier state, but the selection marker has already moved.
                Bitmap waterMy = BitmapUtil.createPurgeableBitmap(getResources(), R.drawable.icon_water_logo);
                mWaterBitmap = BitmapUtil.createWaterBitmap(mSrcBitmap, waterMy, mConfigDao.getUserName());
                if (mWaterBitmap != null) {
                    mAddedWater = true;
                    mIvPhoto.setImageBitmap(mWaterBitmap);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees both bitmaps; either may still be null here if decoding failed or no watermark was
        // made.
        BitmapUtil.recycle(mSrcBitmap);
        BitmapUtil.recycle(mWaterBitmap);
        super.onDestroy();
    }

}
