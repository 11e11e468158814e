/*
 * Shows one picture group as a swipeable image pager, with the work's author, description and send
 * time, and under it two tabs holding comment and ask-for-more fragments. onCreate reads the
 * WorkEntity and PicGroupEntity from the intent extras, then initUI builds views and both pagers,
 * and initListener wires the reply bar. Login-gated actions (comment, gift, ask-more, share,
 * report) go through ThemeController, SetReportController or other activities, and successful
 * replies switch the tab pager. Sharing loads the current picture with Glide, then posts a message
 * to mHandle, which calls the share controller for the chosen target.
 */
package com.quariria.show.ui.activity.lookpic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.lookpic.ThemeController;
import com.quariria.show.controller.share.QZoneShareController;
import com.quariria.show.controller.share.SinaShareController;
import com.quariria.show.controller.share.WeiXinShareController;
import com.quariria.show.controller.user.SetReportController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.PicGroupEntity;
import com.quariria.show.entity.userpage.PicSigleEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.gift.GiftShopActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.PasteEditText;
import com.quariria.show.ui.custom.my.SelectDialog;
import com.quariria.show.ui.custom.my.SelectImageDialog;
import com.quariria.show.ui.custom.viewer.HackyViewPager;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.works.AskMoreFragment;
import com.quariria.show.ui.fragment.works.CommentFragment;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.DateUtils;
import com.quariria.ushow.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class CopyOfScrollPicViewActivity extends BaseActivity {
    public static final int REQUESTCODE_DISCISS = 1;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUESTCODE_FULL_PIC_DETAIL = 2;

    /**
     * Intent extra keys: PICTURE_GROUP carries the WorkEntity and PICTURE_GROUPEntity the
     * PicGroupEntity, both read in onCreate; PICTURE_ISBUY and PICTURE_CHARM drive the reward
     * toast at the end of onCreate.
     */
    public static final String PICTURE_GROUP = "pictureGroup";
    public static final String PICTURE_GROUPEntity = "PicGroupEntity";
    public static final String COPY_IMAGE = "EASEMOBIMG";
    public static final String PICTURE_ISBUY = "isbuy";
    public static final String PICTURE_CHARM = "charm";

    /**
     * Handler `what` values for mHandle. They are not the integer codes passed to share(); share()
     * maps its own codes to these, e.g. code 5 becomes MESSAGE_SHARE_QZONE.
     */
    public static final int MESSAGE_SHARE_QZONE = 1;
    public static final int MESSAGE_SHARE_WECHAT_FRIEND = 2;
    public static final int MESSAGE_SHARE_WECHAT_CIRCLE = 3;
    public static final int MESSAGE_SHARE_SINA_WEIBO = 4;
    
    private CommentFragment commentFragment;
    private AskMoreFragment mayFragment;

    
    private LinearLayout bar_bottom;
    private View buttonSend;
    private RelativeLayout edittext_layout;
    private PasteEditText mEditTextContent;
    private View caccel_btn;
    private NetworkImageView userpic;
    private ImageView uservip;
    /**
     * Comment row currently highlighted as the reply target; setOpenDiscuss replaces it and the
     * send button and top-panel click clear its selection and background.
     */
    TextView mDiscusstextView;
    private WorkEntity workEntity;
    private PicGroupEntity picGroupEntity;
    private LinearLayout mtoppanel;
    private ImagePagerAdapter mImagePagerAdapter;
    /**
     * Username of the comment being replied to, stored by setOpenDiscuss.
     */
    private String matUsername = "";

    private TabPageIndicator mIndicator;

    private ViewPager m_vp;
    /**
     * Static tab titles shared by every instance; the array length (2) sets the tab count in
     * Adapter, and initUI overwrites both entries with a count suffix each time it runs.
     */
    private static final String[] CONTENT = new String[] { "评论", "求更多"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initUI because initUI reads workEntity and picGroupEntity
        // straight away.
        setContentView(R.layout.activity_image_pager);

        Intent intent = getIntent();
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        workEntity = (WorkEntity) intent.getSerializableExtra(PICTURE_GROUP);
        picGroupEntity = (PicGroupEntity) intent.getSerializableExtra(PICTURE_GROUPEntity);

        // The pager position is restored before initUI, since initUI passes pagerPosition to
        // initImageAdapter; on a fresh start it stays at its default 0.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // initUI must come first: initListener attaches listeners to the views it looks up.
        initUI();
        initListener();
        initData();

        // The reward toast appears only when the purchase flag is true and the charm amount is
        // positive; for example charm 10 shows a toast with 10 in it, while charm 0 or a missing
        // extra shows nothing.
        boolean isbuy = intent.getBooleanExtra(PICTURE_ISBUY, false);
        if(isbuy){
             int charm = intent.getIntExtra(PICTURE_CHARM, 0);
             if(charm>0){
                 OkToast.showToast("打赏了"+charm+"金币给该作者", Toast.LENGTH_SHORT);
             }
        }
    }

    /**
     * Looks up the views, fills the header from workEntity, or from picGroupEntity.retData when
     * there is no work, builds both pagers and prepares the share strings.
     */
    private void initUI() {

        mtoppanel = (LinearLayout) findViewById(R.id.topPanel);

        bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSend = findViewById(R.id.btn_send);
        caccel_btn = findViewById(R.id.caccel_btn);
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        userpic = (NetworkImageView) findViewById(R.id.avtar_user_image);
        uservip = (ImageView) findViewById(R.id.avtar_vip);
        
        if (workEntity.isVip()) {
            uservip.setVisibility(View.VISIBLE);
        } else {
            uservip.setVisibility(View.GONE);
        }
        TextView describeView = (TextView) findViewById(R.id.describe);
        TextView usernameView = (TextView) findViewById(R.id.rechargename);
        TextView sendTimeView = (TextView) findViewById(R.id.sendTime);
        if (workEntity != null) {
            describeView.setText("描述:" + workEntity.pgsummary);
            usernameView.setText(workEntity.uname);
            sendTimeView.setText("发送时间:" + DateUtils.formatDisplayTime(workEntity.createdate, null));
        } else if (picGroupEntity != null && picGroupEntity.retData !=null) {
            describeView.setText("描述:" + picGroupEntity.retData.pgsummary);
            usernameView.setText(picGroupEntity.retData.pgname);
            sendTimeView.setText("发送时间:" + DateUtils.formatDisplayTime(picGroupEntity.retData.updatedate, null));
        }
        // Both tab titles start with a count of zero, written into the shared static array before
        // the adapter reads it through getPageTitle.
        CONTENT[0] = "评论："+0;
        CONTENT[1] = "求更多："+0;
        m_vp = (ViewPager) findViewById(R.id.viewpager);
        // Both fragments are created once here with the work's pgid and handed out by
        // Adapter.getItem, so the tab pager always shows these same instances.
        commentFragment = new CommentFragment(workEntity.pgid);
        mayFragment = new AskMoreFragment(workEntity.pgid);

        m_vp.setAdapter(new Adapter(getSupportFragmentManager()));
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        // Binding the indicator after the adapter is set lets it read the tab count and titles
        // from Adapter.
        mIndicator.setViewPager(m_vp);
        
        // The bar title is the work description cut to at most 6 characters; a 10-character
        // description keeps its first 6, and a shorter one is kept whole.
        String title = "";
        // 默认获取 作品描述生成标题
        if(workEntity != null){
            title = workEntity.pgsummary;
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
        } 
        initTopBarForBoth(title, "返回", null, "更多", null);
        // Builds the image pager and jumps to the restored position.
        initImageAdapter(pagerPosition);
        
        // The share strings are read later by mHandle; the summary puts the author name in front
        // of a fixed resource text.
        shareTitleStr = getResources().getString(R.string.share_other_title);
        shareSummaryStr = workEntity.uname+getResources().getString(R.string.share_other_summary);
        shareWebpageUrlStr = getResources().getString(R.string.share_other_webpageUrl);
    }

    /**
     * Wires the reply bar (send, cancel, text watcher) and the author avatar.
     */
    private void initListener() {
       buttonSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Nothing happens unless checkLogin passes. After a send, the bar, keyboard,
                // highlight and top panel are all closed straight away, without waiting for the
                // server result, which sendGaveDiscuss handles on its own.
                if (checkLogin()) {
                    sendGaveDiscuss(mEditTextContent.getText().toString());
                    bar_bottom.setVisibility(View.GONE);
                    // 隐藏软件盘
                    InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(),0);
                    if (mDiscusstextView != null) {
                        mDiscusstextView.setSelected(false);
                        mDiscusstextView.setBackgroundColor(Color.TRANSPARENT);
                    }
                    mtoppanel.setVisibility(View.GONE);
                }
            }
        });
        // The send button is visible only while the input holds text, so an empty reply has no
        // button to press.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    buttonSend.setVisibility(View.VISIBLE);
                }else{
                    buttonSend.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        // Cancel hides the bar and the keyboard but leaves the highlighted row and the top panel
        // as they are.
        caccel_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bar_bottom.setVisibility(View.GONE);
                // 隐藏软件盘
                InputMethodManager imm = (InputMethodManager) 
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(),0);
            }
        });

        // The avatar is loaded and made clickable only when the work has a non-empty avatar path;
        // the path is expanded by BaseController.getPicAppendUrl and fetched through the shared
        // Volley ImageLoader.
        if (workEntity != null && !TextUtils.isEmpty(workEntity.uurl)) {
            userpic.setImageUrl(BaseController.getPicAppendUrl(workEntity.uurl), ImageDownloader.getInstance().getImageLoader());
            userpic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(CopyOfScrollPicViewActivity.this, PersonalHomePageActivity.class);
                    // Opens the author's home page in "other user" mode, passing the work's User
                    // object.
                    intent.putExtra("ismy", 0);//0是他人的   1是自己的
                    User user = workEntity.getUser();
                    intent.putExtra("userid", user);
                    startActivity(intent);
                }
            });
        }

    }

    private void initData() {
    }

    
    /**
     * Current image index; kept across recreation under STATE_POSITION by onSaveInstanceState and
     * onCreate.
     */
    private int pagerPosition;
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Builds the image pager only when both entities are present; the URL array follows the order
     * of picGroupEntity.rows, so pager index i shows rows[i], and share() depends on that match.
     */
    private void initImageAdapter(int pagerPosition) {
        if (workEntity != null && picGroupEntity != null) {
            String[] imageUrls = new String[picGroupEntity.rows.size()];
            int index = 0;
            for (PicSigleEntity picname : picGroupEntity.rows) {
                imageUrls[index] = picname.purl;
                index++;
            }
            mPager = (HackyViewPager) findViewById(R.id.pager);
            mImagePagerAdapter = new ImagePagerAdapter(imageUrls);
            mPager.setAdapter(mImagePagerAdapter);
            mPager.setCurrentItem(pagerPosition);
        }
    }

    private HackyViewPager mPager;

    /**
     * Pager adapter that creates one image page per URL on demand and keeps no state of its own.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private String[] images;
        private LayoutInflater inflater;
        ImagePagerAdapter(String[] images) {
            this.images = images;
           
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Each page is inflated without being attached and then added at child index 0; the
            // returned layout is the key that isViewFromObject compares and destroyItem removes.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Each relative path is expanded to a full URL and loaded by Glide with every form of
            // disk caching on, so swiping back to a page can reuse the cache.
            Glide.with(mContext).load(BaseController.getPicAppendUrl(images[position])).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            view.addView(imageLayout, 0);
            imageView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {

                }
            });
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null and ignoring restoreState means the adapter saves nothing; the current
         * page comes back only through STATE_POSITION.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Besides the base class handling, a tap on the right side of the title bar opens a dialog
     * listing share, report and cancel; the choice goes to SelectClickListener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.rl_title_bar_right:
                SelectDialog selectdia = new SelectDialog(mContext, new int[] { R.string.dialoglist_share,
                        R.string.dialoglist_report, -1, R.string.dialoglist_cancle }, 0);
                selectdia.registerSelectListener(new SelectClickListener());
                selectdia.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns a string with the current time in milliseconds, prefixed with type when type is not
     * null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Stores the current image index only when the image pager was built; otherwise the bundle
     * gets no position and onCreate keeps its default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(null!= mPager){
            outState.putInt(STATE_POSITION, mPager.getCurrentItem());
        }

    }
    /**
     * Click handler for the three bottom buttons, each gated by checkLogin. Discuss opens
     * SendDiscussActivity for a result under REQUESTCODE_DISCISS, gift opens the gift shop with
     * the author's id, name and avatar, and ask-more calls gaveAMay.
     */
    public void onTabSelect(View view) {
        switch (view.getId()) {
            case R.id.btn_img_discuss:
                if (checkLogin()) {
                    Intent intent = new Intent(CopyOfScrollPicViewActivity.this, SendDiscussActivity.class);
                    intent.putExtra("pgid", workEntity.pgid);
                    startActivityForResult(intent, REQUESTCODE_DISCISS);
                }
                break;
            case R.id.btn_img_gift:
                if (checkLogin()) {
                    Intent intent = new Intent(CopyOfScrollPicViewActivity.this, GiftShopActivity.class);
                    intent.putExtra("touid", workEntity.uid);
                    intent.putExtra("to_user_name", workEntity.uname);
                    intent.putExtra("to_user_avatar", workEntity.uurl);
                    startActivity(intent);
                }
                break;
            case R.id.btn_img_askmore:
                if (checkLogin()) {
                    gaveAMay();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful comment screen shows the experience toast and switches to the comment tab.
        // The value is 5, or 600 / 100 = 6 when the stored user is VIP.
        if (requestCode == REQUESTCODE_DISCISS) {
            if (resultCode == RESULT_OK) {
                int exp = 5;
                boolean isVip = ConfigDao.getInstance().isVip();
                if (isVip) {
                    exp = (600 / 100);
                }
                OkToast.showToast(String.format("评论发表成功!+%d经验值", exp), Toast.LENGTH_SHORT);

                if (commentFragment != null) {
                    m_vp.setCurrentItem(0);
                }
            }
        }else if(requestCode != REQUESTCODE_FULL_PIC_DETAIL && QZoneShareController.getInstance().mTencent !=null){
            QZoneShareController.getInstance().mTencent.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 给一个求更多
     */
    private void gaveAMay() {
        // Sends the user id as a string along with pgid. On "success" it shows a toast, logs a
        // stat event and switches to the ask-more tab (index 1); on "error" it shows the server's
        // message. A null result or any other status does nothing.
        long m_userid = ConfigDao.getInstance().getUserId();
        ThemeController.getInstance().gaveAMay(String.valueOf(m_userid), workEntity.pgid, new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                CommResEntity result = (CommResEntity) data;
                if (result != null && "success".equals(result.status)) {
                    OkToast.showToast("+1求更多", Toast.LENGTH_SHORT);
                    StatWrapper.onEvent(CopyOfScrollPicViewActivity.this, "seekmore_num");
                    m_vp.setCurrentItem(1);
                }else if (result != null && "error".equals(result.status)) {
                    OkToast.showToast(result.message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Posts discussMsg for this work, taking the text as typed, @ prefix included. Only a
     * "success" result gets feedback: the same 5 or 6 experience toast and a switch to the comment
     * tab. Failures are silent.
     */
    private void sendGaveDiscuss(String discussMsg) {
        long m_userid = ConfigDao.getInstance().getUserId();
        ThemeController.getInstance().gaveADiscuss(String.valueOf(m_userid), workEntity.pgid, discussMsg,
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        CommResEntity result = (CommResEntity) data;
                        if (result != null && "success".equals(result.status)) {
                            int exp = 5;
                            boolean isVip = ConfigDao.getInstance().isVip();
                            if (isVip) {
                                exp = (600 / 100);
                            }
                            OkToast.showToast(String.format("评论发表成功!+%d经验值", exp), Toast.LENGTH_SHORT);

                            if (commentFragment != null) {
                                m_vp.setCurrentItem(0);
                            }
                        }
                    }
                });

    }

    public void setOpenDiscuss(TextView ptextView, String atusername) {
        matUsername = atusername;
        if (mDiscusstextView != null) {
            mDiscusstextView.setSelected(false);
        }
        mDiscusstextView = ptextView;
        bar_bottom.setVisibility(View.VISIBLE);
        String nameStr  = "@" + atusername + " :";
        mEditTextContent.setText(nameStr);
        mEditTextContent.setSelection(nameStr.length());
        mtoppanel.setVisibility(View.VISIBLE);
        mEditTextContent.setFocusable(true);
        // The listener is attached again on every call. Tapping the top panel closes the bar and
        // keyboard and clears the highlight; mDiscusstextView is non-null here because it was
        // assigned above.
        mtoppanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                bar_bottom.setVisibility(View.GONE);
                // 隐藏软件盘
                InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                mDiscusstextView.setSelected(false);
                mDiscusstextView.setBackgroundColor(Color.TRANSPARENT);
                mtoppanel.setVisibility(View.GONE);

            }
        });
    }
    
    
    /**
     * Tab pager adapter: with CONTENT.length = 2, position % 2 maps 0 to commentFragment and 1 to
     * mayFragment, so the default branch is never reached.
     */
    public class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position % 2) {
            case 0:
                fragment = commentFragment;
                break;
            case 1:
                fragment = mayFragment;
                break;
            default:
                break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is taken modulo the array length, then upper-cased; for the current titles
            // this leaves them unchanged.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
    }
    
    /** 分享相关  */
    private String shareTitleStr = "";
    private String shareSummaryStr = null;
    private String shareWebpageUrlStr = null;
    
    /**
     * Runs the actual share on the main thread, fed by share(). The QZone case gets the image URL
     * and wraps it in a one-element list. The other cases get the loaded bitmap and shrink it with
     * BitmapUtil.iconBitmap at 120 by 120 before passing it as the icon.
     */
    Handler mHandle = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHARE_QZONE: {
                    String url = (String)msg.obj;
                    QZoneShareController qzone = QZoneShareController.getInstance();
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(url);
                    qzone.doShareQZone(CopyOfScrollPicViewActivity.this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, urls, new IUiListener() {

                        @Override
                        public void onError(UiError arg0) {
                            
                        }

                        @Override
                        public void onComplete(Object arg0) {
                            // Only a completed QZone share is logged; errors and cancels are
                            // ignored.
                            StatWrapper.onEvent(CopyOfScrollPicViewActivity.this, "share_picNum");
                        }

                        @Override
                        public void onCancel() {
                            
                        }
                    });
                    break;
                }

                case MESSAGE_SHARE_SINA_WEIBO: {
                    Bitmap bitmap = (Bitmap)msg.obj;
                    Bitmap icon = BitmapUtil.iconBitmap(bitmap, 120, 120);

                    SinaShareController.getInstance().share(CopyOfScrollPicViewActivity.this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, null, icon);
                    // For this target the response page is set after the share call, while the
                    // WeChat cases below set it before sharing.
                    SinaShareController.getInstance().setResponsePage(SinaShareController.SHARE_PAGE_3);
                    break;
                }
                case MESSAGE_SHARE_WECHAT_CIRCLE: {
                    Bitmap bitmap = (Bitmap)msg.obj;
                    Bitmap icon = BitmapUtil.iconBitmap(bitmap, 120, 120);

                    WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_3);
                    WeiXinShareController.getInstance().shareMoment(shareSummaryStr, shareTitleStr, shareWebpageUrlStr, icon);
                    break;
                }
                case MESSAGE_SHARE_WECHAT_FRIEND: {
                    Bitmap bitmap = (Bitmap)msg.obj;
                    Bitmap icon = BitmapUtil.iconBitmap(bitmap, 120, 120);

                    WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_3);
                    WeiXinShareController.getInstance().shareChat(shareTitleStr, shareSummaryStr, shareWebpageUrlStr, icon);
                    break;
                }
            }
        }
    };

    /**
     * Handles the title-bar dialog: share opens the target picker, and report opens a reason
     * picker; both require login.
     */
    private class SelectClickListener implements SelectDialog.OnSelectClickListener {

        @Override
        public void onClick(int strid) {
            switch (strid) {
                case R.string.dialoglist_share:
                    if (checkLogin()) {
                        SelectImageDialog selectdiaimage = new SelectImageDialog(mContext, new int[] {R.drawable.icon_qq_zone,
                                R.drawable.icon_weixin_zone, R.drawable.icon_weixin_friend, R.drawable.icon_xinlang }, 0);
                        selectdiaimage.registerSelectListener(new SelectImageClickListener());
                        selectdiaimage.show();

                    }
                      break;

                case R.string.dialoglist_report:
                    if (checkLogin()) {
                        SelectDialog selectdia = new SelectDialog(mContext, new int[] { R.string.seqing_button,
                                R.string.daoyong_button, R.string.other_button, R.string.dialoglist_cancle }, 0);
                        selectdia.registerSelectListener(new SelectDialog.OnSelectClickListener() {

                            @Override
                            public void onClick(int strid) {
                                switch (strid) {
                                    case R.string.seqing_button:
                                        // The preset reasons send the report with the type "pho",
                                        // a reason label and no callback, and the thank-you toast
                                        // is shown at once, whatever the outcome of the request.
                                        // The "other" reason opens FeedBackActivity in report mode
                                        // with the same id and type.
                                        SetReportController.getInstance().setReport(ConfigDao.getInstance().getUserId(),
                                                workEntity.pgid, "pho",
                                                "色情", null);
                                        OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
                                        break;
                                    case R.string.daoyong_button:
                                        SetReportController.getInstance().setReport(ConfigDao.getInstance().getUserId(),
                                                workEntity.pgid, "pho",
                                                "盗用", null);
                                        OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
                                        break;
                                    case R.string.other_button:
                                        Intent intent = new Intent(mContext, FeedBackActivity.class);
                                        intent.putExtra(FeedBackActivity.FEEDBACKFLAG, FeedBackActivity.REPORTSTRING);
                                        intent.putExtra("xid", workEntity.pgid);
                                        intent.putExtra("xtype", "pho");
                                        mContext.startActivity(intent);
                                        break;
                                }
                            }
                        });
                        selectdia.show();

                    }
                    break;

                default:

                    break;
            }
        }
    }
    
    /**
     * Maps the picked icon to a share() code: QZone icon 5, WeChat moments icon 4, WeChat friend
     * icon 2, Weibo icon 3.
     */
    private class SelectImageClickListener implements SelectImageDialog.OnSelectImageClickListener {
        
        @Override
        public void onClick(int strid) {
            switch (strid) {
                case R.drawable.icon_qq_zone:
                    share(5);
                    break;
                case R.drawable.icon_weixin_zone:
                    share(4);
                    break;
                case R.drawable.icon_weixin_friend:
                    share(2);
                    break;
                case R.drawable.icon_xinlang:
                    share(3);
                    break;
            }
        }
    }
    
    // share codes: 5 QZone, 2 WeChat friend, 4 WeChat moments, 3 Sina Weibo
    private void share(final int share) {
        // Does nothing when there is no picture group or image pager, or when the current pager
        // index is not inside rows (for example index 3 with 3 rows), which keeps the get below in
        // range.
        if(picGroupEntity==null||picGroupEntity.rows==null||mPager==null||picGroupEntity.rows.size()<=mPager.getCurrentItem()){
            return;
        }
        // Shares the picture on screen: the pager index selects the row because initImageAdapter
        // built the URLs in row order.
        final String uri = picGroupEntity.rows.get(mPager.getCurrentItem()).purl;
        final String url = BaseController.getPicAppendUrl(uri);
        // The full bitmap is loaded before any message is sent, so even QZone, which only uses the
        // URL, waits for the download. A failed load sends nothing, and an unknown code loads the
        // bitmap but posts no message.
        Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                if (share == 5) {
                    Message msg = mHandle.obtainMessage(MESSAGE_SHARE_QZONE);
                    msg.obj = url;
                    mHandle.sendMessage(msg);
                } else if (share == 2) {
                    Message msg = mHandle.obtainMessage(MESSAGE_SHARE_WECHAT_FRIEND);
                    msg.obj = bitmap;
                    mHandle.sendMessage(msg);
                } else if (share == 4) {
                    Message msg = mHandle.obtainMessage(MESSAGE_SHARE_WECHAT_CIRCLE);
                    msg.obj = bitmap;
                    mHandle.sendMessage(msg);
                } else if (share == 3) {
                    Message msg = mHandle.obtainMessage(MESSAGE_SHARE_SINA_WEIBO);
                    msg.obj = bitmap;
                    mHandle.sendMessage(msg);
                }
            }
        });
    }
   
}
