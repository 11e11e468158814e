/*
 * Hosts the app's four main tabs as fragments in one container and switches between them by hiding
 * and showing. It also runs several startup jobs: a once-a-day re-login that brings back a login
 * reward, an upgrade check, and the unread-message badge. The badge is refreshed by events
 * received between register and unregister. The photo button opens a popup that leads either to
 * the album or to the camera, and the camera file path is passed to MarkActivity on return. A new
 * intent can carry a picture to share, which is compressed off the main thread and sent to one of
 * four channels. SService is started in onCreate and stopped in onDestroy.
 */
package com.quariria.show.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quariria.show.MainApp;
import com.quariria.show.controller.VersionController;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.msg.ConversationController;
import com.quariria.show.controller.share.QZoneShareController;
import com.quariria.show.controller.share.SinaShareController;
import com.quariria.show.controller.share.WeiXinShareController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.common.RequestCode;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.core.service.SService;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.UpgradeEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.upload.AlbumBucketActivity;
import com.quariria.show.ui.activity.upload.MarkActivity;
import com.quariria.show.ui.custom.my.RewardDialog;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.show.ui.event.RewardEvent;
import com.quariria.show.ui.event.UnreadMsgEvent;
import com.quariria.show.ui.fragment.home.MeeFragment;
import com.quariria.show.ui.fragment.home.MsgFragment;
import com.quariria.show.ui.fragment.home.RankingFragment;
import com.quariria.show.ui.fragment.home.ThemeFragment;
import com.quariria.show.ui.helper.UpgradeHelper;
import com.quariria.show.util.AppUtil;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.DateUtils;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.PixelUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time window in milliseconds in which a second back press leaves the activity.
     */
    private static final long QUIT_DUR = 3000;
    
    /**
     * Index order matches mFragments: 0 subject, 1 ranking, 2 messages, 3 me.
     */
    private View[] mTabs;
    private TextView mTvMsgCount;
    
    /**
     * mIndex is the tab just asked for and mCurrentTabIndex the one shown; setTab compares them,
     * then makes them equal.
     */
    private int mIndex;
    private int mCurrentTabIndex;
    private Fragment[] mFragments;
    
    private Fragment mSubjectFragment;
    private Fragment mRankingFrament;
    private Fragment mMsgFragment;
    private Fragment mMeFragment;
    
    
    private PopupWindow mPopupWindow;
    /**
     * File the camera is told to write into; it is read in onActivityResult and kept across
     * recreation through the saved state.
     */
    private String mCosPhotoPath;
    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long mQuitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restores the camera path so that a result arriving after recreation can still be passed
        // on to MarkActivity.
        if (savedInstanceState != null) {
            mCosPhotoPath = savedInstanceState.getString("cos_photo_path");
        }

        //注册
        register(this);
        // initView must run before onResume reads mTvMsgCount, and initTab fills mFragments, which
        // setTab indexes.
        initView();
        initTab();
        initData();
        
        startService(new Intent(this, SService.class));
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onUploadShare, which reads getIntent(), sees the new share
        // extras.
        setIntent(intent);
        
        // -1 means the intent asks for no share.
        int share = getIntent().getIntExtra("main_share_picture", -1);
        onUploadShare(share);
        // Without a tab extra the current mIndex is reused, so the shown tab stays the same.
        setTab(intent.getIntExtra("main_tab_index", mIndex));
    }

    /**
     * Share codes are 0 WeChat friend, 1 WeChat moments, 2 QZone and 3 Sina. The picture at
     * main_share_pic_path is read at screen width and compressed into a new timestamped file. It
     * is then read back at a smaller width and handed to the channel on the main thread.
     */
    private void onUploadShare(int share) {
        if (share != -1) {
            final String path = getIntent().getStringExtra("main_share_pic_path");
            final File cosPath = FileUtil.getMyCosFile(String.valueOf(System.currentTimeMillis()));
            // As with the camera, nothing is shared when no file can be made.
            if (cosPath == null) {
                return;
            }

            SimpleTask<Bitmap> task = new SimpleTask<Bitmap>() {

                @Override
                protected Bitmap doInBackground() {
                    // Codes 0 and 1 use quality 32 and read back at width 128; every other code
                    // uses 300 and 500.
                    int quality = 300;
                    int width = 500;
                    if (share == 0 || share == 1) {
                        quality = 32;
                        width = 128;
                    } 
                    Bitmap bitmap = BitmapUtil.readBitmapFromFile(path, AppUtil.getScreenWidth());
                    BitmapUtil.compressBitmap(bitmap, cosPath.getAbsolutePath(), quality);
                    
                    return BitmapUtil.readBitmapFromFile(cosPath.getAbsolutePath(), width);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);

                    if (share == 0) {
                        shareWithWeChat(bitmap);
                     } else if (share == 1) {
                        shareWithWeComment(bitmap);
                    } else if (share == 2) {
                        // QZone gets the path of the compressed file rather than the decoded
                        // bitmap, because doShareQZone takes a list of paths.
                        shareWithQZone(cosPath.getAbsolutePath());
                    } else if (share == 3) {
                        shareWithSina(bitmap);
                    }
                }
                
            };
            // Runs the read, compress and read-back steps off the main thread; onPostExecute then
            // shares on the main thread.
            task.execute();
        }
    }

    /**
     * 微信好友
     * 
     * @param bitmap
     */
    private void shareWithWeChat(Bitmap bitmap) {
        WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_1);
        WeiXinShareController.getInstance().shareChat(null, null, null, bitmap);
        // Every channel logs the shared upload_shareNum event plus one event of its own.
        StatWrapper.onEvent(this, "upload_shareNum");
        StatWrapper.onEvent(this, "upload_shareWX");
    }

    /**
     * 微信朋友圈
     * 
     * @param bitmap
     */
    private void shareWithWeComment(Bitmap bitmap) {
        WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_1);
        WeiXinShareController.getInstance().shareMoment(null, null, null, bitmap);
        StatWrapper.onEvent(this, "upload_shareNum");
        StatWrapper.onEvent(this, "upload_shareWXP");
    }

    /**
     * QQ空间
     * 
     * @param path
     */
    private void shareWithQZone(String path) {
        final QZoneShareController qzone = QZoneShareController.getInstance();
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(path);

        // The listener only reports the outcome with a toast, using the application context.
        qzone.doShareQZone(this, null, null, null, urls, new IUiListener() {

            @Override
            public void onError(UiError arg0) {
                ToastUtil.showLongToast(MainApp.getContext(), arg0.errorMessage);
            }

            @Override
            public void onComplete(Object arg0) {
                // 分享成功
                ToastUtil.showLongToast(MainApp.getContext(), "分享成功");
            }

            @Override
            public void onCancel() {
                // 取消分享
                ToastUtil.showLongToast(MainApp.getContext(), "取消分享");
            }
        });
        StatWrapper.onEvent(this, "upload_shareNum");
        StatWrapper.onEvent(this, "upload_shareQQ");
    }
    
    /**
     * sina空间
     * 
     * @param bitmap
     */
    private void shareWithSina(Bitmap bitmap) {
        SinaShareController.getInstance().share(this, null, null, null, null, bitmap);
        SinaShareController.getInstance().setResponsePage(SinaShareController.SHARE_PAGE_1);
        StatWrapper.onEvent(this, "upload_shareNum");
        StatWrapper.onEvent(this, "upload_shareWB");
    }

    @Override
    protected void onResume() {
        // The Me tab needs a user id above 0. If the user logged out while away, the activity
        // falls back to tab 0; otherwise Me is refreshed.
        if(mCurrentTabIndex == 3){
            if(ConfigDao.getInstance().getUserId() <= 0){
                setTab(0);
            }else{
                post(new RefreshMeEvent());
            }
        }
        
        // 设置消息数量
        onEventMainThread(new UnreadMsgEvent());

        super.onResume();
    }

    private void initData() {
        //奖励
        showReward();
        //是否升级
        reqUpgrade();
    }
    
    
    /**
     * Asks again only when logged in and when DateUtils.getDayDiff reports at least one day since
     * the stored reward time. The reward comes back in the login response and is shown by
     * showRewardDialog.
     */
    private void showReward() {
        // 如果用户是登录的
        if (mConfigDao.isLogin() ) {
            // 如果不是今天
            long lastRewardTime = mConfigDao.getRewardTimeInLong();
            if (DateUtils.getDayDiff(System.currentTimeMillis(), lastRewardTime) >= 1) {
                
                String loginType = mConfigDao.getLoginType();
                // 如果是账号登录
                if ("10".equals(loginType)) {
                    reqLogin();
                } else { // 则是授权登录
                    reqLoginWithAuth(loginType);
                }
            }
        }
    }

    /**
     * Needs both a stored phone and password; if either is empty nothing is sent and no reward is
     * checked.
     */
    private void reqLogin() {
        String utel = mConfigDao.getUserTel();
        String upass = mConfigDao.getUserPwd();
        if (!TextUtils.isEmpty(utel) && !TextUtils.isEmpty(upass)) {
            new LoginController().reqLogin(utel, upass, new SimpleCallback() {
                @Override
                public void onCallback(Object data) {
                    dismissLoading();
                    if (data == null) {
                        // 由于网络不可用由
                        ToastUtil.showLongToast(mContext, R.string.common_neterror);
                    } else {
                        RegisterEntity entity = (RegisterEntity) data;
                        if ("success".equals(entity.status)) {
                            // Storing the new user info first lets showRewardDialog read the
                            // reward from it. The stored time then blocks a second request on the
                            // same day.
                            mConfigDao.setUserInfo(entity);
                            showRewardDialog();
                            post(new RefreshMsgEvent());
                            ConfigDao.getInstance().setRewardTimeInLong(
                                    System.currentTimeMillis());
                        } else {
                            // 登录失败，退出登录
                            ConfigDao.getInstance().logout();
                            ToastUtil.showLongToast(mContext, entity.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the stored third-party credentials again with the saved login type. A reply with a
     * status other than "success" changes nothing and shows nothing.
     */
    private void reqLoginWithAuth(String loginType) {
        RegisterEntity user = mConfigDao.getUserInfo();
        String uname = user.retData.uname;
        String usex = user.retData.usex;
        String openid = user.retData.openid;
        String accesstoken = user.retData.accesstoken;
        String uregedittype = loginType;
        String fileToUpload = null;
        showLoading("获取登录奖励信息...");

        new LoginController().reqRegisterWithAuth(uname, usex, openid, accesstoken, uregedittype,
                fileToUpload, new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                    	dismissLoading();
                        if (data == null) {
                            // 由于网络不可用由
                            ToastUtil.showLongToast(mContext, R.string.common_neterror);
                        } else {
                            RegisterEntity entity = (RegisterEntity) data;

                            if ("success".equals(entity.status)) {
                                mConfigDao.setUserInfo(entity);
                                // Storing the time here stops showReward from asking again until
                                // the day difference reaches 1.
                                mConfigDao.setRewardTimeInLong(System.currentTimeMillis());
                                
                                // 刷新消息界面
                                post(new RefreshMsgEvent());
                                showRewardDialog();
                            }
                        }
                    }
                });
    }

    /**
     * Shows the dialog only when the stored user info carries a reward, with the user's
     * lcontinuous value from the same record.
     */
    private void showRewardDialog() {
        RegisterEntity user = mConfigDao.getUserInfo();
        if(user != null && user.reward != null){
            RewardDialog incent = new RewardDialog(mContext);
            incent.setRewardLayout(user.reward, user.retData.lcontinuous);
            incent.show();
        }
    }


    /**
     * Tab 0 starts selected to match mCurrentTabIndex, which starts at 0.
     */
    private void initView() {
        mTabs = new View[4];
        mTabs[0] = findViewById(R.id.btn_main_subject);
        mTabs[1] = findViewById(R.id.btn_main_rank);
        mTabs[2] = findViewById(R.id.btn_main_msg);
        mTabs[3] = findViewById(R.id.btn_main_me);
        mTabs[0].setSelected(true);

        mTvMsgCount = (TextView) findViewById(R.id.tv_main_msg_count);
    }

    /**
     * Hides the badge when the count is 0 or less and otherwise shows the number.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UnreadMsgEvent event) {
        int count = ConversationController.getInstance().getAllUnreadMsgNum();
        mTvMsgCount.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
        mTvMsgCount.setText(count + "");
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RewardEvent event){
        showReward();
    }
    
    /**
     * All four fragments are added at once and only the subject fragment is shown. Later switches
     * in setTab only hide and show; its isAdded check covers a fragment that is not yet attached.
     */
    private void initTab() {
        mSubjectFragment = new ThemeFragment();
        mRankingFrament = new RankingFragment();
        mMsgFragment = new MsgFragment();
        mMeFragment = new MeeFragment();
        mFragments = new Fragment[]{
                mSubjectFragment,
                mRankingFrament,
                mMsgFragment,
                mMeFragment };

        getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.fragment_container, mSubjectFragment)
        .add(R.id.fragment_container, mRankingFrament)
        .hide(mRankingFrament)
        .add(R.id.fragment_container, mMsgFragment)
        .hide(mMsgFragment)
        .add(R.id.fragment_container, mMeFragment)
        .hide(mMeFragment)
        .show(mSubjectFragment).commit();

    } 

    /**
     * The message and Me tabs return early when checkLogin fails, so the tab does not change. An
     * unknown id keeps mIndex, and setTab just re-applies the current tab.
     */
    public void onTabSelect(View view) {

        switch (view.getId()) {
            case R.id.btn_main_subject:
                mIndex = 0;
                break;
                
            case R.id.btn_main_rank:
                mIndex = 1;
                break;
                
            case R.id.btn_main_msg:
                if (!checkLogin()) {
                    return;
                }
                mIndex = 2;
                break;
                
            case R.id.btn_main_me:
                if (!checkLogin()) {
                    return;
                }
                StatWrapper.onEvent(this, "browse_personPage");
                mIndex = 3;
                break;
            default:
                break;
        }

        setTab(mIndex);
    }
    
    /**
     * The index must be 0 to 3. When it equals the current tab no transaction runs, but the
     * selected state is still set and Me still gets a refresh event.
     */
    public void setTab(int index){

        mIndex = index;
        if (mCurrentTabIndex != mIndex) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(mFragments[mCurrentTabIndex]);
            if (!mFragments[mIndex].isAdded()) {
                trx.add(R.id.fragment_container, mFragments[mIndex]);
            }
            trx.show(mFragments[mIndex]).commit();
        }
        mTabs[mCurrentTabIndex].setSelected(false);
        mTabs[mIndex].setSelected(true);
        
        mCurrentTabIndex = mIndex;
        
        if(mIndex == 3){
            post(new RefreshMeEvent());
        }
    }

    /**
     * The popup is built once and reused on later taps; login is checked first each time.
     */
    @SuppressLint("InlinedApi")
    public void onTakePhoto(View view) {
        if (!checkLogin()) {
            return;
        }

        if (mPopupWindow == null) {
            View menuLayout = getLayoutInflater().inflate(R.layout.layout_camera_pop, null);
            mPopupWindow = new PopupWindow(menuLayout, PixelUtil.dp2px(204), PixelUtil.dp2px(82),
                    true);
            menuLayout.findViewById(R.id.iv_pop_ablum).setOnClickListener(this);
            menuLayout.findViewById(R.id.iv_pop_camera).setOnClickListener(this);

            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        }

        showAtLocation(view, mPopupWindow);
    }
    
    /**
     * Centres the popup horizontally and puts its bottom 30 px above the anchor's top. Example:
     * screen width 1080 and popup width 612 px give offx = 540 - 306 = 234.
     */
    private void showAtLocation(View view, PopupWindow pop) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int offx = AppUtil.getScreenWidth() / 2 - pop.getWidth() / 2;
        
        pop.showAtLocation(view, Gravity.NO_GRAVITY, offx, location[1] - pop.getHeight() - 30);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pop_ablum:
                // The album path does not come back through onActivityResult; AlbumBucketActivity
                // is only started.
                startAnimActivity(AlbumBucketActivity.class);
                mPopupWindow.dismiss();
                break;
                
            case R.id.iv_pop_camera:
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // 指定拍照后保存的路径；
                File path = FileUtil.getMyCosFile(String.valueOf(System.currentTimeMillis()));
                if (path != null) {
                    mCosPhotoPath = path.getAbsolutePath();
                    Uri currUri = Uri.fromFile(path);
                    
                    photoIntent.putExtra("orientation", 0);
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, currUri);
                    startActivityForResult(photoIntent, RequestCode.REQ_MAIN_TO_MARK);
                    mPopupWindow.dismiss();
                }
                
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Any result other than cancel continues; mCosPhotoPath is kept in the saved state in
        // case the activity is recreated while the camera is open.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        
        switch (requestCode) {
            // Passes the path chosen before the camera opened; the result intent itself is not
            // read.
            case RequestCode.REQ_MAIN_TO_MARK:
                // 相机
                startAnimActivity(new Intent(mContext, MarkActivity.class).putExtra(
                        "extra_mark_photo_path", mCosPhotoPath));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cos_photo_path", mCosPhotoPath);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the hint. A second press within QUIT_DUR leaves, and
        // browse_mainOut is logged only if the user never entered a subject.
        if (isNeedQuit()){
            //统计退出
            if(!MainApp.isHadIntoSubject){
                StatWrapper.onEvent(this, "browse_mainOut");
            }
            super.onBackPressed();
        }
    }
    
    /**
     * Example: a press at 10000 ms stores 10000 and returns false. A press at 12000 is 2000 < 3000
     * and returns true. A press at 14000 instead stores a new time and returns false.
     */
    private boolean isNeedQuit() {
        boolean isNeedQuit = true;
        if (System.currentTimeMillis() - mQuitTime < QUIT_DUR) {
            isNeedQuit = true;
        } else {
            mQuitTime = System.currentTimeMillis();
            ToastUtil.showShortToast(mContext, "再按一次退出U秀", true);
            isNeedQuit = false;
        }
        return isNeedQuit;
    }

    /**
     * Compares the installed version code with currentVersion parsed as an integer. A value that
     * cannot be parsed is caught and nothing happens. The download URL is stored before the
     * dialog; an mcode of "0" suggests the upgrade and any other value forces it.
     */
    private void reqUpgrade() {
        VersionController.getInstance().reqUpgrade(new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    ToastUtil.showLongToast(mContext, R.string.common_neterror);
                } else {
                    RetDataEntity<UpgradeEntity> entity = (RetDataEntity<UpgradeEntity>) data;
                    if ("success".equals(entity.status)) {
                        // 获取版本号
                        if (!TextUtils.isEmpty(entity.retData.currentVersion)) {
                            int version = AppUtil.getVersionCode(mContext);
                            try {
                                if (version < Integer.parseInt(entity.retData.currentVersion)){
                                    mConfigDao.setNewVersionUrl(entity.retData.url);
                                    //升级
                                    if("0".equals(entity.retData.mcode)){
                                        // 建议升级
                                        new UpgradeHelper(MainActivity.this).confNorUpdate(entity.retData.upgradeMessage);
                                        
                                    } else {
                                        // 强制升级
                                        new UpgradeHelper(MainActivity.this).confForUpdate(entity.retData.upgradeMessage);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ToastUtil.showLongToast(mContext, entity.getMsg());
                    }
                }
            }
        });
    }
    

    /**
     * Undoes what onCreate set up: the event subscription and the service. It also resets the
     * select count and drops the image memory cache before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        unregister(this);
        mConfigDao.setSelectCnt(0);
        stopService(new Intent(this, SService.class));
        ImageDownloader.getInstance().clearMemCache();

        super.onDestroy();
    }

}
