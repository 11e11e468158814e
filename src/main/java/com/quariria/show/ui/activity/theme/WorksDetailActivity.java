/*
 * Shows one work: its cover image, author, summary and posting time, with two tabbed fragments
 * below for comments and "ask for more" requests, plus actions to comment, gift, report and share.
 * onCreate reads the work and its picture group from intent extras, then builds the views and
 * fragments, wires listeners and loads data, in that order, since later steps use views and
 * controllers made by earlier ones. Count events rewrite the tab titles. Successful comment or
 * ask-more requests switch tabs and post events. Sharing re-encodes the loaded cover into a file
 * off the UI thread before handing it to the chosen platform.
 */
package com.quariria.show.ui.activity.theme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.ExposeController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.controller.share.QZoneShareController;
import com.quariria.show.controller.share.SinaShareController;
import com.quariria.show.controller.share.WeiXinShareController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.PicGroupEntity;
import com.quariria.show.entity.userpage.PicSigleEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.gift.GiftShopActivity;
import com.quariria.show.ui.activity.lookpic.SendDiscussActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.custom.my.BounceScrollView;
import com.quariria.show.ui.custom.my.ExposeItemPopup;
import com.quariria.show.ui.custom.my.ExposeMenuPopup;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.ScrollViewPager;
import com.quariria.show.ui.custom.my.ShareMenuPopup;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.event.CommentEvent;
import com.quariria.show.ui.event.WorksCountEvent;
import com.quariria.show.ui.event.WorksEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.works.AskMoreFragment;
import com.quariria.show.ui.fragment.works.CommentFragment;
import com.quariria.show.ui.helper.SoftKeyboardStateHelper;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.DateUtils;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class WorksDetailActivity extends BaseActivity {

	/**
	 * Tab titles, which also fix the page count at two. The array is static and its entries are
	 * overwritten by count events, so a changed title is shared by every instance of this screen.
	 */
	private static final String[] TITLE = new String[] { "评论", "求更多" };
	private WorkEntity workEntity;
	private PicGroupEntity groupEntity;
	private NetworkImageView mImageView;
	private NetworkImageView mAvatar;
	private WorksContrller mWorksContrller;
	private ExposeController mExposeController;
	private ExposeMenuPopup mExposePopupWindow;
	private ExposeItemPopup mReasonPopupWindow;
	private ShareMenuPopup mShareMenuPopup;
	private ArrayList<String> mWorksUrlList;
	private TabPageIndicator mIndicator;
	private ScrollViewPager mViewPager;
	private EditText mEtComment;
	private CommentFragment mCommentFragment;
	private AskMoreFragment mAskMoreFragment;
	private View mContentView;
	
	/**
	 * True when the caller asks for a toast reporting the coins spent on this work; read once in
	 * onCreate and used in reqWorksGroup.
	 */
	private boolean costTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_detail);
		// The extras are read before initUI because initUI dereferences workEntity right away; a
		// missing entity or group extra fails there or in reqWorksGroup.
		costTips = getIntent().getBooleanExtra("extra_works_detail_cost", false);
		workEntity = (WorkEntity) getIntent().getSerializableExtra("extra_works_detail_entity");
		groupEntity = (PicGroupEntity) getIntent().getSerializableExtra("extra_works_detail_group");
		// Registers for bus events such as WorksCountEvent; paired with unregister in onDestroy.
		register(this);
		this.initUI();
		this.initListener();
		this.initData();
	}

	private String title;

	private void initUI() {
		this.initTopBarForBoth(title, "返回", null, "更多", null);
		mImageView = (NetworkImageView) this.findViewById(R.id.network_imageview);
		mAvatar = (NetworkImageView) this.findViewById(R.id.avtar_user_image);
		// Both fragments are created once, keyed by the work id, and the pager adapter hands back
		// these same instances.
		mCommentFragment = new CommentFragment(workEntity.pgid);
		mAskMoreFragment = new AskMoreFragment(workEntity.pgid);
		FragmentStatePagerAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager());
		mViewPager = (ScrollViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(adapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mEtComment = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.avtar_vip).setVisibility(workEntity.isVip() ? View.VISIBLE : View.GONE);
		
		TextView describeView = (TextView) this.findViewById(R.id.describe);
		TextView usernameView = (TextView) this.findViewById(R.id.rechargename);
		TextView sendTimeView = (TextView) this.findViewById(R.id.sendTime);
		describeView.setText(workEntity.pgsummary);
		usernameView.setText(workEntity.uname);
		sendTimeView.setText(DateUtils.formatDisplayTime(workEntity.createdate, null));
		mContentView = findViewById(R.id.ll_content);
		mExposePopupWindow = new ExposeMenuPopup(this);
		mReasonPopupWindow = new ExposeItemPopup(this);
		mShareMenuPopup = new ShareMenuPopup(this);
		((BounceScrollView) findViewById(R.id.bounce_scroll)).requestChildFocus(mImageView, null);
	}

	private void initListener() {
		// Every click lands in this activity's onClick, which dispatches on the view id.
		this.findViewById(R.id.avtar_user_image).setOnClickListener(this);
		this.findViewById(R.id.rl_works_net_image).setOnClickListener(this);
		findViewById(R.id.btn_img_discuss).setOnClickListener(this);
		findViewById(R.id.btn_img_askmore).setOnClickListener(this);
		findViewById(R.id.btn_img_gift).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(mContentView);
		helper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx) {
				// Keyboard state only moves focus or hides the bottom comment bar; showCommentEdit
				// is what makes that bar visible again.
				mEtComment.requestFocus();
			}

			@Override
			public void onSoftKeyboardClosed() {
				findViewById(R.id.edit_bottom).setVisibility(View.GONE);
			}
		});

		// Menu button 0 opens the share menu and button 1 opens the report reasons, each anchored
		// to the content view after this menu closes.
		mExposePopupWindow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mExposePopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_0:
					mShareMenuPopup.showFromBottom(mContentView);
					break;
				case R.id.btn_1:
					mReasonPopupWindow.showFromBottom(mContentView);
					break;
				}
			}
		});
		// Reasons 0 and 1 send a report of this work with a fixed category and toast thanks
		// without waiting for a reply; reason 2 opens the feedback screen with the work id and
		// type "pho" instead.
		mReasonPopupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mReasonPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_0:
					mExposeController.reqExpose(ConfigDao.getInstance().getUserId(), workEntity.pgid, "pho", "色情", null);
					OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
					break;
				case R.id.btn_1:
					mExposeController.reqExpose(ConfigDao.getInstance().getUserId(), workEntity.pgid, "pho", "盗用", null);
					OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
					break;
				case R.id.btn_2:
					Intent intent = new Intent(mContext, FeedBackActivity.class);
					intent.putExtra(FeedBackActivity.FEEDBACKFLAG, FeedBackActivity.REPORTSTRING);
					intent.putExtra("xid", workEntity.pgid);
					intent.putExtra("xtype", "pho");
					startActivity(intent);
					break;
				}
			}
		});
		mShareMenuPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareMenuPopup.dismiss();
				performShare(v.getId());
			}
		});
	}

	/**
	 * Type 0 updates the comment tab and type 1 the ask-more tab, e.g. a type 0 event with count
	 * 12 gives "评论：12". Any other type changes no title but still refreshes the indicator.
	 */
	public void onEventMainThread(WorksCountEvent event) {
		if (event.type == 0) {
			TITLE[0] = "评论：" + event.count;
		} else if (1 == event.type) {
			TITLE[1] = "求更多：" + event.count;
		}
		mIndicator.notifyDataSetChanged();
	}

	public class FragmentPageAdapter extends FragmentStatePagerAdapter {

		public FragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 and 1 would return null, but getCount limits the pager to the
			// two titles.
			BaseFragment baseFragment = null;
			switch (position) {
			case 0:
				baseFragment = mCommentFragment;
				break;
			case 1:
				baseFragment = mAskMoreFragment;
				break;
			}
			return baseFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE even if the indicator asks for a larger
			// position.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	private void initData() {
		// The avatar path is turned into a full URL the same way as the work images.
		mAvatar.setImageUrl(BaseController.getPicAppendUrl(workEntity.uurl), ImageDownloader.getInstance().getImageLoader());
		mWorksContrller = new WorksContrller();
		mExposeController = new ExposeController();
		reqWorksGroup();
	}

	private void reqWorksGroup() {
		// URLs are appended rather than replaced, so the list only starts empty on the first call.
		if (mWorksUrlList == null) {
			mWorksUrlList = new ArrayList<String>();
		}
		for (PicSigleEntity s : groupEntity.rows) {
			mWorksUrlList.add(BaseController.getPicAppendUrl(s.purl));
		}
		// Only the first picture is shown here; the full list goes to WorksViewActivity when the
		// image is tapped.
		if (!mWorksUrlList.isEmpty()) {
			mImageView.setImageUrl(mWorksUrlList.get(0), ImageDownloader.getInstance().getImageLoader());
		}
		
		if(costTips && !StringUtil.isEmpty(workEntity.pgje)){
			// The stored amount is multiplied by 10 to get coins; VIP users see 90% of that,
			// truncated by the int cast. For example "3" gives 30, or 27 for a VIP; "5" gives 50
			// or 45. A non-numeric value makes parseInt throw.
			int chramnum = Integer.parseInt(workEntity.pgje)* 10 ;
			if(ConfigDao.getInstance().isVip()){
				chramnum = (int) (0.9 *chramnum);
			}
			
			StatWrapper.onEvent(this, "payPic_num");
			OkToast.showToast("打赏了" + chramnum + "金币给该作者" , Toast.LENGTH_SHORT);
		}
	}

	private void reqAskMore() {
		mWorksContrller.reqAskMore(workEntity.pgid, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				// A null result is treated as a network failure; otherwise the status string
				// decides between success and showing the server message.
				if (data == null) {
					ToastUtil.showLongToast(mContext, R.string.common_neterror);
				} else {
					BaseEntity entity = (BaseEntity) data;
					if ("success".equals(entity.status)) {
						OkToast.showToast("+1求更多", Toast.LENGTH_SHORT);
						StatWrapper.onEvent(mContext, "seekmore_num");
						// On success the pager jumps to the ask-more tab before the event is
						// posted.
						mViewPager.setCurrentItem(1);
						post(new WorksEvent());
					} else {
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
			}
		});
	}

	private void reqComment() {
		String message = mEtComment.getText().toString();
		// The hint is sent as a prefix of the message, so after showCommentEdit("Li") a reply "hi"
		// goes out as "@Li：hi".
		String hint = mEtComment.getHint().toString();

		if (TextUtils.isEmpty(message)) {
			ToastUtil.showLongToast(mContext, "请输入内容");
		} else {
			// Empty input stops here with a toast and no request is made.
			hideSoftKeyBoard();
			mWorksContrller.reqComment(workEntity.pgid, hint + message, new SimpleCallback() {
				@SuppressLint("DefaultLocale")
				@Override
				public void onCallback(Object data) {
					if (data == null) {
						ToastUtil.showLongToast(mContext, R.string.common_neterror);
					} else {
						BaseEntity entity = (BaseEntity) data;
						if ("success".equals(entity.status)) {
							// 清空编辑框
							mEtComment.setText("");
							// The experience shown is 5 normally; for VIP users 100 * 6 / 100
							// gives 6.
							int exp = 5;
							if (mConfigDao.isVip()) {
								exp = 100 * 6;
								exp = exp / 100;
							}
							OkToast.showToast(String.format("评论发表成功!+%d经验值", exp), Toast.LENGTH_SHORT);
							mViewPager.setCurrentItem(0);
							post(new CommentEvent());
						} else {
							ToastUtil.showLongToast(mContext, entity.getMsg());
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_img_discuss:// 去跟帖
			// Posting a reply, gifting and asking for more all need a login and only toast
			// otherwise; sending from the comment box does not check here.
			if (checkLogin()) {
				startActivity(new Intent(this, SendDiscussActivity.class).putExtra("pgid", workEntity.pgid));
			} else {
				ToastUtil.showLongToast(mContext, "请登录");
			}
			break;
		case R.id.btn_img_gift:
			if (checkLogin()) {
				// The gift screen is told who receives the gift: the author's id, name and avatar
				// path.
				startActivity(new Intent(this, GiftShopActivity.class).putExtra("touid", workEntity.uid)
																	  .putExtra("to_user_name", workEntity.uname)
																	  .putExtra("to_user_avatar", workEntity.uurl));
			} else {
				ToastUtil.showLongToast(mContext, "请登录");
			}
			break;
		case R.id.btn_img_askmore:// 求更多
			if (checkLogin()) {
				reqAskMore();
			} else {
				ToastUtil.showLongToast(mContext, "请登录");
			}
			break;
		case R.id.btn_send:// 评论
			reqComment();
			break;
		// The right title bar button opens the more menu, which leads to sharing or reporting.
		case R.id.rl_title_bar_right:
			mExposePopupWindow.showFromBottom(mContentView);
			break;
		case R.id.avtar_user_image:
			Intent intent = new Intent(mContext, PersonalHomePageActivity.class);
			// A User object, not an id string, is passed under the "userid" key, with "ismy" set
			// to 0.
			intent.putExtra("ismy", 0);
			User user = workEntity.getUser();
			intent.putExtra("userid", user);
			startActivity(intent);
			break;
		case R.id.rl_works_net_image:
			// The full list of picture URLs built in reqWorksGroup goes to the viewer together
			// with the summary as its title.
			startAnimActivity(new Intent(mContext, WorksViewActivity.class).putExtra("extra_works_view_list", mWorksUrlList)
																		   .putExtra("extra_works_view_title", workEntity.pgsummary));
			break;
		}
	}

	@Override
	public void onDestroy() {
		unregister(this);
		// The shared image memory cache is cleared whenever this screen is destroyed.
		ImageDownloader.getInstance().clearMemCache();
		super.onDestroy();
	}

	public void showCommentEdit(String userName) {
		findViewById(R.id.edit_bottom).setVisibility(View.VISIBLE);
		mEtComment.setHint("@" + userName + "：");
		showSoftKeyBoard();
	}

	/* ------------------------跳转分享 start-------------------------- */

	private void performShare(final int id) {
		// A new file named from the current time in milliseconds is used for each share, so
		// repeated shares don't overwrite one another.
		final File cosPath = FileUtil.getMyCosFile(String.valueOf(System.currentTimeMillis()));
		// The cover is read here on the UI thread; until it has loaded as a bitmap, or without a
		// file to write, nothing is shared.
		if (cosPath == null || !(mImageView.getDrawable() instanceof BitmapDrawable)) {
			return;
		}
		// The bitmap is taken here on the calling thread; only the encoding and re-reading run in
		// the background.
		final Bitmap cover = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
		SimpleTask<Bitmap> task = new SimpleTask<Bitmap>() {
			@Override
			protected Bitmap doInBackground() {
				// Targets 0 and 1 fall through to use quality 32 and width 128; targets 2 and 3
				// keep the larger defaults of 300 and 500.
				int quality = 300;
				int width = 500;
				switch (id) {
				case R.id.btn_0:
				case R.id.btn_1:
					quality = 32;
					width = 128;
				case R.id.btn_3:
					break;
				}
				// The cover is written to the file, then read back at the chosen width, so the
				// shared bitmap matches the file's encoding.
				BitmapUtil.compressBitmap(cover, cosPath.getAbsolutePath(), quality);
				return BitmapUtil.readBitmapFromFile(cosPath.getAbsolutePath(), width);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// Each share target gets the re-read bitmap, except target 2, which gets the file
				// path because its share call takes image paths.
				switch (id) {
				case R.id.btn_0:
					shareWithWeichat(bitmap);
					break;
				case R.id.btn_1:
					shareWithWeiComment(bitmap);
					break;
				case R.id.btn_2:
					shareWithQQZone(cosPath.getAbsolutePath());
					break;
				case R.id.btn_3:
					shareWithSina(bitmap);
					break;
				}
			}
		};
		task.execute();
	}

	private void shareWithWeichat(Bitmap bitmap) {
		if (mImageView != null) {
			String shareTitleStr = getString(R.string.share_other_title);
			String shareSummaryStr = workEntity.uname + getString(R.string.share_other_summary);
			String shareWebpageUrlStr = getString(R.string.share_other_webpageUrl);
			// The response page is set before the share call, while the Sina share below sets it
			// after calling share.
			WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_3);
			WeiXinShareController.getInstance().shareChat(shareTitleStr, shareSummaryStr, shareWebpageUrlStr, bitmap);
		}
	}

	private void shareWithWeiComment(Bitmap bitmap) {
		if (mImageView != null) {
			String shareTitleStr = getString(R.string.share_other_title);
			String shareSummaryStr = workEntity.uname + getString(R.string.share_other_summary);
			String shareWebpageUrlStr = getString(R.string.share_other_webpageUrl);
			WeiXinShareController.getInstance().setResponsePage(WeiXinShareController.SHARE_PAGE_3);
			// The moment share passes the summary and title in the opposite order from the chat
			// share.
			WeiXinShareController.getInstance().shareMoment(shareSummaryStr, shareTitleStr, shareWebpageUrlStr, bitmap);
		}
	}

	private void shareWithQQZone(String path) {
		if (mImageView != null) {
			String shareTitleStr = getString(R.string.share_other_title);
			String shareSummaryStr = workEntity.uname + getString(R.string.share_other_summary);
			String shareWebpageUrlStr = getString(R.string.share_other_webpageUrl);
			QZoneShareController qzone = QZoneShareController.getInstance();
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(path);
			// Only a completed share is counted; cancel and error are ignored.
			IUiListener iUiListener = new IUiListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Object arg0) {
					StatWrapper.onEvent(WorksDetailActivity.this, "share_picNum");
				}

				@Override
				public void onError(UiError arg0) {
				}
			};
			qzone.doShareQZone(this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, urls, iUiListener);
		}
	}

	private void shareWithSina(Bitmap bitmap) {
		if (mImageView != null) {
			String shareTitleStr = getString(R.string.share_other_title);
			String shareSummaryStr = workEntity.uname + getString(R.string.share_other_summary);
			String shareWebpageUrlStr = getString(R.string.share_other_webpageUrl);
			SinaShareController.getInstance().share(this, shareTitleStr, shareSummaryStr, shareWebpageUrlStr, null, bitmap);
			SinaShareController.getInstance().setResponsePage(SinaShareController.SHARE_PAGE_3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the Tencent instance when it exists, so the listener given in
		// shareWithQQZone can receive the outcome.
		if (QZoneShareController.getInstance().mTencent != null) {
			QZoneShareController.getInstance().mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/* ------------------------跳转分享 end-------------------------- */
}
