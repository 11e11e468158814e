/*
 * Shows a two-tab pager with an invite page and a friend list, and runs the share that the invite
 * page asks for. The invite fragment's callback passes a share id. Ids 1 and 5 go straight to
 * QZoneShareController with IUiListener callbacks. Ids 2, 3 and 4 first load the user's photo with
 * Glide in share(), then hand a 120x120 thumbnail to the WeiXin or Sina controller. The title,
 * summary and link texts are built once in onCreate and used by every path. QZone results arrive
 * through onActivityResult and WeiXin results through a broadcast receiver; on these two routes a
 * success calls PayController.addSilver.
 */
package com.quariria.show.ui.activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.share.QZoneShareController;
import com.quariria.show.controller.share.SinaShareController;
import com.quariria.show.controller.share.WeiXinShareController;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.user.FriendListFragment;
import com.quariria.show.ui.fragment.user.InviteFriendFragment;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class AddFriendActivity extends BaseActivity {

    /**
     * Share texts stay null until onCreate fills them, which happens before any share can start.
     */
    String shareTitleStr = null;
    String shareSummaryStr = null;
    String shareWebpageUrlStr = null;
    /**
     * 导航viewpager
     */
    public ViewPager m_vp;
    /**
     * viewpager适配器
     */
    MyViewPagerAdapter m_myViewPager;

    /**
     * Tab titles. The length of 2 sets the page count and the modulo in the adapter, and index 1
     * is also passed to the friend list fragment.
     */
    private static final String[] CONTENT = new String[] { "邀请好友", "好友", };
    private InviteFriendFragment fragmentList_inviteFriend;
    private FriendListFragment fragmentList_newFriend;
    // At most one WeChat result receiver, registered until its result arrives or the page closes.
    private MyBroadcastReciver mShareReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findfriend);
        m_vp = (ViewPager) findViewById(R.id.viewpagerfriend);

        shareTitleStr = getResources().getString(R.string.share_me_title);
        // The summary is the first resource text, then the current user id, then the second
        // resource text, so it holds the id as it was when the page opened.
        shareSummaryStr = getResources().getString(R.string.share_me_summary_first) +
        		ConfigDao.getInstance().getUserId() +
        		getResources().getString(R.string.share_me_summary_second);
        shareWebpageUrlStr = getResources().getString(R.string.share_me_webpageUrl);
        
        // The callback's shareid picks the channel: 1 and 5 share at once through
        // QZoneShareController, and 2, 3 and 4 go through share(). Any other id does nothing.
        fragmentList_inviteFriend = InviteFriendFragment.newInstance(new InviteFriendFragment.ClickShareListner() {
            @Override
            public void callback(int shareid) {
                // Read on each click, so a changed picture path is used by the next share.
                String photoUrl = BaseController.getPicAppendUrl(ConfigDao.getInstance().getUserUrl());
                switch (shareid) {
                case 1:
                    QZoneShareController qshare = QZoneShareController.getInstance();
                    qshare.doShareQFriend(AddFriendActivity.this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, photoUrl, new IUiListener() {

                        @Override
                        public void onError(UiError arg0) {
                            ToastUtil.showLongToast(MainApp.getContext(), arg0.errorMessage);
                        }

                        @Override
                        public void onComplete(Object arg0) {
                            // Success here calls addSilver(true), the same flag the WeiXin chat
                            // share uses. Unlike case 5, no success toast is shown.
                            PayController controller = new PayController();
                            controller.addSilver(true);
                            StatWrapper.onEvent(AddFriendActivity.this, "share_personNum");
                        }

                        @Override
                        public void onCancel() {
                            ToastUtil.showLongToast(MainApp.getContext(), "取消邀请");
                        }
                    });
                    break;
                case 2:
                    share(2, photoUrl);
                    break;
                case 3:
                    share(3, photoUrl);
                    break;
                case 4:
                    share(4, photoUrl);
                    break;
                case 5:
                    QZoneShareController qqshare = QZoneShareController.getInstance();
                    // doShareQZone takes a list of image URLs, so the one photo is wrapped in a
                    // one-item list.
                    final ArrayList<String> shareimageUrl = new ArrayList<String>();
                    shareimageUrl.add(photoUrl);
                    qqshare.doShareQZone(AddFriendActivity.this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, shareimageUrl,  new IUiListener() {

                        @Override
                        public void onError(UiError arg0) {
                            ToastUtil.showLongToast(MainApp.getContext(), arg0.errorMessage);
                        }

                        @Override
                        public void onComplete(Object arg0) {
                        	ToastUtil.showLongToast(MainApp.getContext(), "邀请成功");
                            PayController controller = new PayController();
                            // Passes false, the same flag as the WeiXin moments path (share id 4).
                            controller.addSilver(false);
                            StatWrapper.onEvent(AddFriendActivity.this, "share_personNum");
                        }

                        @Override
                        public void onCancel() {
                            ToastUtil.showLongToast(MainApp.getContext(), "取消邀请");
                        }
                    });
                    break;
                }
            }
        });
        // Both fragments are created once here and the adapter hands out these instances instead
        // of building new ones.
        fragmentList_newFriend = FriendListFragment.newInstance(CONTENT[1]);
        m_myViewPager = new MyViewPagerAdapter(getSupportFragmentManager());

        m_vp.setAdapter(m_myViewPager);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicatorFriend);
        indicator.setViewPager(m_vp);

        initTopBarForLeft("好友", "返回", null);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**在qq登录或者分享授权的时候，需要重写onActivityResult才能实现回调*/
		if(QZoneShareController.getInstance().mTencent != null){
			QZoneShareController.getInstance().mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment f;
            // Position 0 gives the invite fragment and 1 the friend list, e.g. 1 % 2 = 1. The
            // default arm only catches remainders such as -1 from a negative position and falls
            // back to the invite page.
            switch (position % CONTENT.length) {
            case 0:
                f = fragmentList_inviteFriend;
                break;
            case 1:
                f = fragmentList_newFriend;
                break;
            default:
                f = fragmentList_inviteFriend;
            }
            return f;
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

    }

    /**
     * share is the channel id from the invite callback (2, 3 or 4) and url is the picture to load.
     * All work happens in onResourceReady, so if the image never loads nothing is shared; other
     * share values are ignored.
     */
    private void share(final int share, String url) {

        Glide.with(this)
            .load(url)
            .asBitmap()
            .into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap icon, GlideAnimation glideAnimation) {

                    if (share == 2) {
                        boolean bSupportShare = WeiXinShareController.getInstance().checkWXSupport(AddFriendActivity.this);
                        // If the WeiXin support check fails, the share is skipped without any
                        // message.
                        if (bSupportShare) {
                            // Dropping the old receiver before registering a new one keeps at most
                            // one registered, so only the latest share's flag is credited.
                            if (mShareReceiver != null) {
                                unregisterReceiver(mShareReceiver);
                            }
                            // true marks the chat share; on success the receiver passes this flag
                            // to addSilver.
                            mShareReceiver = new MyBroadcastReciver(true);
                            IntentFilter iFilter = new IntentFilter();
                            iFilter.addAction("com.quariria.show.share.wxresult");
                            registerReceiver(mShareReceiver, iFilter);

                            Bitmap thumb = BitmapUtil.iconBitmap(icon, 120, 120);

                            WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_2);
                            WeiXinShareController.getInstance().shareChat(shareTitleStr, shareSummaryStr, shareWebpageUrlStr, thumb);
                        }
                    } else if (share == 4) {
                        boolean bSupportShare = WeiXinShareController.getInstance().checkWXSupport(AddFriendActivity.this);
                        if (bSupportShare) {
                            if (mShareReceiver != null) {
                                unregisterReceiver(mShareReceiver);
                            }
                            // false marks the moments share, matching the flag used by QZone case
                            // 5.
                            mShareReceiver = new MyBroadcastReciver(false);
                            IntentFilter iFilter = new IntentFilter();
                            iFilter.addAction("com.quariria.show.share.wxresult");
                            registerReceiver(mShareReceiver, iFilter);

                            Bitmap thumb = BitmapUtil.iconBitmap(icon, 120, 120);

                            WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_2);
                            WeiXinShareController.getInstance().shareMoment(shareSummaryStr, shareTitleStr, shareWebpageUrlStr, thumb);
                        }
                    } else if (share == 3) {

                        Bitmap thumb = BitmapUtil.iconBitmap(icon, 120, 120);
                        // The Sina path registers no receiver and credits no silver in this class.
                        SinaShareController.getInstance().share(AddFriendActivity.this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, null, thumb);
                        SinaShareController.getInstance().setResponsePage(SinaShareController.SHARE_PAGE_2);
                    }

                }
            });
    }

    /**
     * Waits for the WeiXin result broadcast; isfriend holds the flag chosen by the share that
     * registered it.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        boolean isfriend = false;

        public MyBroadcastReciver(boolean isfriend) {
            this.isfriend = isfriend;
        }

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals("com.quariria.show.share.wxresult")) {
                String result = arg1.getStringExtra("result");
                // Any result other than "success", including null, still ends the wait below, just
                // without credit.
                if ("success".equals(result)) {
                    PayController controller = new PayController();
                    controller.addSilver(isfriend);
                }
                System.out.println("result==>" + result);
                // Unregistering itself and clearing the field stops onDestroy or the next share
                // from unregistering it again, which would throw IllegalArgumentException.
                AddFriendActivity.this.unregisterReceiver(this);
                mShareReceiver = null;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        // Covers the case where the page closes before a WeiXin result arrives.
        if (mShareReceiver != null) {
            unregisterReceiver(mShareReceiver);
        }
        super.onDestroy();
    }

}
