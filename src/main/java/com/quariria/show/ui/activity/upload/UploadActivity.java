/*
 * Composes a photo post from camera or album photos, a label choice and a text, then sends it.
 * Photo paths arrive through the launching intent or later through onNewIntent, and
 * setRemoteBitmap appends their thumbnails to the adapter's list, which is the source of photos
 * for viewing and uploading. onActivityResult continues the camera flow into MarkActivity and
 * turns the label screen's result into mTagList and charm. performUpload checks the input, stores
 * a local WorkEntity marked as publishing, starts a background re-encode that feeds reqUpload, and
 * leaves for MainActivity at once. reqUpload's callback later deletes that record on success or
 * marks it failed.
 */
package com.quariria.show.ui.activity.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.controller.UploadController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.common.LabelType;
import com.quariria.show.core.common.RequestCode;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.UploadEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.adapter.UploadPhotoAdapter;
import com.quariria.show.ui.custom.my.ActionSheet;
import com.quariria.show.ui.custom.my.CustomToast;
import com.quariria.show.ui.entity.GridPhotoEntity;
import com.quariria.show.ui.entity.UploadParamEntity;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.event.RefreshMeWorkLocalEvent;
import com.quariria.show.util.AppUtil;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.DateUtils;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.ListViewUtils;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.io.File;
import java.util.ArrayList;

public class UploadActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Serves only as the limit in onItemClick's check against the adapter's item count, and in
     * that check's toast.
     */
    private static final int MAX_SIZE = 9;
    private TextView mTvLabel;
    private EditText mEtTalk;
    private GridView mGvAddPhotos;
    private ActionSheet.Builder mSheetBuilder;
    private UploadPhotoAdapter mPhotoAdapter;
    private UploadController mUploadController;
    /**
     * The file the camera was told to write to. It is saved in onSaveInstanceState and restored in
     * onCreate, so it survives the activity being recreated while the camera app is in front. It
     * is passed to MarkActivity when the camera returns.
     */
    private String mTakePhotsPath;
    private ArrayList<String> mTagList, mPhotsPaths;
    /**
     * Value returned by the label screen. A nonzero value counts as a chosen label in
     * performUpload even when no tags were picked, and it triggers the paid-picture stat after a
     * successful upload.
     */
    private int charm = 0;
    /**
     * Overwritten from the extras on every intent, so after onNewIntent they reflect only the
     * latest one. They decide which source stats are sent after a successful upload.
     */
    private boolean mHasCameraPicture, mHasAlbumPicture;
    private ActionSheet.ActionSheetListener mSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:
                    // Index 0 is the camera. The photo goes to a new file named by the current
                    // time; if no such file can be made, nothing is launched.
                    Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File path = FileUtil.getMyCosFile(String.valueOf(System.currentTimeMillis()));
                    if (path != null) {
                        mTakePhotsPath = path.getAbsolutePath();
                        Uri currUri = Uri.fromFile(path);
                        photoIntent.putExtra("orientation", 0);
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, currUri);
                        startActivityForResult(photoIntent, RequestCode.REQ_UPLOAD_TO_MARK);
                    }
                    break;
                case 1:
                    // Index 1 opens the album picker. It is started without a request code, so
                    // onActivityResult handles no result for it.
                    startAnimActivity(AlbumBucketActivity.class);
                    break;
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }
    };
    /**
     * Four share targets in a fixed order; the index of the selected one is passed to MainActivity
     * as main_share_picture.
     */
    private ImageView[] mCbShare;
    /**
     * Local record of the post being sent. performUpload creates it, and reqUpload's callback
     * updates or deletes it.
     */
    private WorkEntity mWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        mUploadController = new UploadController();
        if (savedInstanceState != null) {
            mTakePhotsPath = savedInstanceState.getString("take_photo_path");
        }
        initRemote(getIntent());
        initView();
        initListener();
    }

    private void initRemote(Intent remote) {
        mPhotsPaths = remote.getStringArrayListExtra("extra_photo_path_list");
        mHasCameraPicture = remote.getBooleanExtra("extra_upload_camera", false);
        mHasAlbumPicture = remote.getBooleanExtra("extra_upload_album", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent replaces the path list and the flags, and its photos are appended to
        // those already shown.
        initRemote(intent);
        setRemoteBitmap();
    }

    private void initView() {
        initTopBarForBoth("发布", "返回", null, "发送", null);
        mEtTalk = (EditText) findViewById(R.id.et_upload_talk);
        mTvLabel = (TextView) findViewById(R.id.tv_upload_label);
        mGvAddPhotos = (GridView) findViewById(R.id.gv_upload);
        mPhotoAdapter = new UploadPhotoAdapter(mContext);
        mGvAddPhotos.setAdapter(mPhotoAdapter);
        setRemoteBitmap();

        mCbShare = new ImageView[4];
        mCbShare[0] = (ImageView) findViewById(R.id.cb_upload_wxhy);
        mCbShare[1] = (ImageView) findViewById(R.id.cb_upload_pyq);
        mCbShare[2] = (ImageView) findViewById(R.id.cb_upload_qq);
        mCbShare[3] = (ImageView) findViewById(R.id.cb_upload_sina);
    }

    // 将传入的图片路径(mPhotsPaths)加入图片列表
    private void setRemoteBitmap() {
        if (mPhotsPaths == null || mPhotsPaths.isEmpty()) {
            return;
        }
        // Appends to the adapter's live list rather than replacing it, so photos from earlier
        // intents stay. Thumbnails are decoded at width 128; the full file is only read again at
        // upload.
        ArrayList<GridPhotoEntity> data = mPhotoAdapter.getUploadData();
        for (String path : mPhotsPaths) {
            Bitmap bitmap = BitmapUtil.readBitmapFromFile(path, 128);
            GridPhotoEntity photo = new GridPhotoEntity(path, bitmap, false);
            data.add(photo);
        }

        // The stored select count is the total now shown: for example, 2 existing photos plus 1
        // new one give 3. onDestroy resets it to 0.
        mConfigDao.setSelectCnt(data.size());
        mPhotoAdapter.setListData(data);
        // The grid's height is recomputed from its children after the data changes.
        ListViewUtils.setGridViewHeightBasedOnChildren(mGvAddPhotos);
    }

    private void initListener() {
        mGvAddPhotos.setOnItemClickListener(this);
        findViewById(R.id.rl_add_label).setOnClickListener(this);
        for (int i = 0; i < mCbShare.length; i++) {
            mCbShare[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the four views a single choice: the clicked one is selected and tagged
                    // true, and every other one false. Clicking the selected one again keeps it
                    // selected, so once a view has been clicked no click can clear all four.
                    for (int i = 0; i < mCbShare.length; i++) {
                        mCbShare[i].setSelected(v.equals(mCbShare[i]));
                        mCbShare[i].setTag(v.equals(mCbShare[i]));
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int count = mPhotoAdapter.getCount();
        GridPhotoEntity item = (GridPhotoEntity) mPhotoAdapter.getItem(position);
        // Photos are added with added set to false, so tapping one opens the viewer with all photo
        // paths and the tapped position. Only items with added set lead on to the action sheet.
        if (!item.added) {// 查看图片
            ArrayList<GridPhotoEntity> glist = mPhotoAdapter.getUploadData();
            ArrayList<String> slist = new ArrayList<String>();
            for (GridPhotoEntity g : glist) {
                slist.add(g.path);
            }
            startAnimActivity(new Intent(mContext, UploadViewActivity.class)
                    .putExtra("extra_upload_view_url", slist)
                    .putExtra("extra_upload_view_index", position));
            return;
        }
        // For example, with an adapter count of 10 the toast shows and nothing opens; at 9 or
        // fewer the sheet opens.
        if (count > MAX_SIZE) {
            ToastUtil.showLongToast(mContext, "图片不能超过" + MAX_SIZE + "张");
        } else {
            showActionSheet();
        }
    }

    public void showActionSheet() {
        // The builder is made on first use and reused for later shows.
        if (mSheetBuilder == null) {
            mSheetBuilder = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "手机相册")
                    .setCancelableOnTouchOutside(true)
                    .setListener(mSheetListener);
        }
        mSheetBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or label screen changes nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case RequestCode.REQ_UPLOAD_TO_MARK:
                // The camera wrote to mTakePhotsPath. MarkActivity applies the watermark choice
                // and returns the path to this activity through onNewIntent.
                startAnimActivity(new Intent(this, MarkActivity.class)
                        .putExtra("extra_mark_photo_path", mTakePhotsPath));
                break;
            case RequestCode.REQ_UPLOAD_TO_LABEL:
                if (data != null) {
                    mTagList = (ArrayList<String>) data.getSerializableExtra("extra_label_choose");
                    charm = data.getIntExtra("extra_label_charm", 0);
                    // Builds the display text: each tag is mapped through LabelType.getLabel and
                    // the results are joined by "-", with the trailing "-" removed. With no tags
                    // the text is empty, and the text view keeps what it showed before.
                    StringBuffer pgtype = new StringBuffer();
                    if (mTagList != null && !mTagList.isEmpty()) {
                        for (String tag : mTagList) {
                            pgtype.append(LabelType.getLabel(tag)).append("-");
                        }
                        pgtype.deleteCharAt(pgtype.length() - 1);
                    }
                    if (!TextUtils.isEmpty(pgtype)) {
                        mTvLabel.setText(pgtype);
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    private void performUpload() {
        // Unlike the display text, the request uses the raw tag values joined by "-": tags a and b
        // give "a-b".
        final StringBuffer pgtype = new StringBuffer();
        final String pgsummary = mEtTalk.getText().toString();
        if (mTagList != null && !mTagList.isEmpty()) {
            for (String tag : mTagList) {
                pgtype.append(tag).append("-");
            }
            pgtype.deleteCharAt(pgtype.length() - 1);
        }
        // A label counts as chosen if charm is nonzero or at least one tag exists.
        if (charm == 0 && TextUtils.isEmpty(pgtype.toString())) {
            ToastUtil.showLongToast(mContext, "骚年，你还没选标签");
            return;
        } else {
            ArrayList<GridPhotoEntity> data = mPhotoAdapter.getUploadData();
            if (data == null || data.isEmpty()) {
                ToastUtil.showLongToast(mContext, "请选择图片");
                return;
            }
            // Entries with a null path are skipped, so fileToUpload can be shorter than the grid's
            // list.
            final ArrayList<String> fileToUpload = new ArrayList<String>();
            for (GridPhotoEntity e : data) {
                if (e.path == null) {
                    continue;
                }
                fileToUpload.add(e.path);
            }

            // Checked before any record is written or the screen is left, so an offline attempt
            // changes nothing.
            if (!AppUtil.isNetworkAvailable(this)) {
                ToastUtil.showLongToast(mContext, "未连接网络");
                return;
            }

            // Each photo is re-encoded at screen width into a new time-named file, and those
            // copies are uploaded. Two photos in the same millisecond would get the same name.
            // When no such file can be made, the photo itself is uploaded.
            SimpleTask<ArrayList<String>> task = new SimpleTask<ArrayList<String>>() {
                @Override
                protected ArrayList<String> doInBackground() {
                    ArrayList<String> retList = new ArrayList<String>();
                    for (String path : fileToUpload) {
                        File cosPath = FileUtil.getMyCosFile(String.valueOf(System.currentTimeMillis()));
                        if (cosPath == null) {
                            retList.add(path);
                            continue;
                        }
                        Bitmap bitmap = BitmapUtil.readBitmapFromFile(path, AppUtil.getScreenWidth());
                        BitmapUtil.compressBitmap(bitmap, cosPath.getAbsolutePath(), 300);
                        retList.add(cosPath.getAbsolutePath());
                    }
                    return retList;
                }

                @Override
                protected void onPostExecute(ArrayList<String> result) {
                    super.onPostExecute(result);
                    reqUpload(pgsummary, pgtype.toString(), charm, result);
                }
            };
            task.execute();

            // The first view tagged true wins. Because the click listener tags exactly one view
            // true, this yields that view's index, or -1 if none was ever clicked.
            int share = -1;
            if (mCbShare[0].getTag() != null && (Boolean) mCbShare[0].getTag()) {
                share = 0;
            } else if (mCbShare[1].getTag() != null && (Boolean) mCbShare[1].getTag()) {
                share = 1;
            } else if (mCbShare[2].getTag() != null && (Boolean) mCbShare[2].getTag()) {
                share = 2;
            } else if (mCbShare[3].getTag() != null && (Boolean) mCbShare[3].getTag()) {
                share = 3;
            }
            // The post is stored locally with publishStatus 1 without waiting for the request, so
            // RefreshMeEvent can show it right away. reqUpload's callback later uses mWork and
            // this id.
            mWork = generateWorks(fileToUpload);
            mWork.id = UserController.getInstance().insert(mWork);
            post(new RefreshMeEvent());
            // MainActivity opens on tab 3 with the share choice and the first original path, not
            // the re-encoded copy.
            startActivity(new Intent(mContext, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("main_tab_index", 3)
                    .putExtra("main_share_picture", share)
                    .putExtra("main_share_pic_path", fileToUpload.get(0)));
            // The experience shown is 10 per photo, raised by a fifth for VIP users: 3 photos give
            // 30, or 30 * 120 / 100 = 36 for VIP. Because the base is a multiple of 10, the
            // division is exact.
            int exp = fileToUpload.size() * 10;
            if (ConfigDao.getInstance().isVip()) {
                exp = exp * 120 / 100;
            }
            // This success toast appears before the server has answered.
            CustomToast.showToast(String.format("上传成功!+%d经验值", exp));
            UploadParamEntity params = new UploadParamEntity(pgsummary, pgtype.toString(), charm, fileToUpload, mWork);
            // The upload parameters, including the local record, are stored in ConfigDao before
            // this screen finishes.
            mConfigDao.setUploadParam(params);
            finish();
        }
    }

    private void reqUpload(final String pgsummary, final String pgtype, final int charm,
            final ArrayList<String> fileToUpload) {
        // The callback receives null when the request fails; otherwise it receives a CommResEntity
        // whose status string decides the outcome. It may arrive after finish(), and it acts only
        // through mWork, posted events and toasts.
        mUploadController.uploadPhotoList(pgsummary, pgtype, charm, fileToUpload, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                // On failure the local record is set to publishStatus 2 and saved, so it stays
                // visible as a failed post.
                if (data == null) {
                    ToastUtil.showLongToast(mContext, R.string.common_neterror);
                    mWork.publishStatus = 2;
                    UserController.getInstance().update(mWork);
                    post(new RefreshMeWorkLocalEvent());
                    post(new RefreshMeEvent());
                    return;
                }
                @SuppressWarnings("unchecked")
                CommResEntity<UploadEntity> entity = (CommResEntity<UploadEntity>) data;
                if ("success".equals(entity.status)) {
                    // On success the local record is deleted. Stats are sent for a nonzero charm
                    // and for each source flag that is set.
                    UserController.getInstance().delete(mWork.id);
                    if (charm != 0) {// 标签有钱
                        StatWrapper.onEvent(UploadActivity.this, "upload_paypic");
                    }
                    if (mHasAlbumPicture) {// 图库图片
                        StatWrapper.onEvent(UploadActivity.this, "upload_gallery");
                    }
                    if (mHasCameraPicture) {// 相机拍照
                        StatWrapper.onEvent(UploadActivity.this, "upload_camera");
                    }
                } else {
                    ToastUtil.showLongToast(mContext, entity.getMsg());
                    mWork.publishStatus = 2;
                    UserController.getInstance().update(mWork);
                }
                post(new RefreshMeWorkLocalEvent());
                post(new RefreshMeEvent());
            }
        });
    }

    /**
     * Builds the record from the stored user profile. uploadList must not be empty: its first path
     * becomes pgurl and its size becomes picCount.
     */
    private WorkEntity generateWorks(ArrayList<String> uploadList) {
        WorkEntity entity = new WorkEntity();
        entity.createdate = DateUtils.getTime(System.currentTimeMillis());
        entity.uid = mConfigDao.getUserId();
        entity.pgurl = uploadList.get(0);
        entity.uname = mConfigDao.getUserName();
        entity.usex = mConfigDao.getUserSex();
        entity.uurl = mConfigDao.getUserUrl();
        entity.picCount = uploadList.size();
        entity.publishStatus = 1;
        return entity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_add_label:
                startActivityForResult(new Intent(mContext, LabelActivity.class), RequestCode.REQ_UPLOAD_TO_LABEL);
                break;
            case R.id.rl_title_bar_right:
                performUpload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("take_photo_path", mTakePhotsPath);
    }

    @Override
    protected void onDestroy() {
        if (mPhotoAdapter != null) {
            // Frees the thumbnails decoded in setRemoteBitmap. The shared select count then goes
            // back to 0.
            mPhotoAdapter.releaseBitmap();
        }
        mConfigDao.setSelectCnt(0);
        super.onDestroy();
    }

}
