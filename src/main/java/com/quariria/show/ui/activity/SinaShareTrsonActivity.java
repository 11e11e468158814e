/*
 * Receives the Weibo share result sent back to the app, whether this activity is newly created or
 * reused. It passes the intent to the share API held by SinaShareController, then finishes at once
 * so no screen is shown. The SDK reports back through onResponse on this object, which reads the
 * page stored on the controller to choose stat events, a silver reward, and invite-or-share toast
 * wording.
 */
package com.quariria.show.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.share.SinaShareController;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.util.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaShareTrsonActivity extends BaseActivity implements IWeiboHandler.Response
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SinaShareController.getInstance().getShareAPI().handleWeiboResponse(getIntent(), this);
		// The activity closes right after dispatch, on both the onCreate and onNewIntent paths.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		SinaShareController.getInstance().getShareAPI().handleWeiboResponse(intent, this);
		finish();
	}

	@Override
	public void onResponse(BaseResponse baseResp)
	{

		// The page value on the shared controller drives every branch below. For example,
		// SHARE_PAGE_2 with errCode 0 adds silver, logs share_personNum and shows the
		// invite-success text; any other page uses the share wording.
		int page = SinaShareController.getInstance().getResponsePage();
		// errCode: 0 = success, 1 = canceled, 2 = failed
		switch (baseResp.errCode)
		{
			case 0:
				if (page == SinaShareController.SHARE_PAGE_2)
				{
					// 奖励金币
					PayController payController = new PayController();
					// The reward is only reached for a successful share when the page is
					// SHARE_PAGE_2.
					payController.addSilver(true);
					// 友盟统计。
					StatWrapper.onEvent(this, "share_personNum");
				}
				else if (page == SinaShareController.SHARE_PAGE_1)
				{
					// 上传作品经过的分享
					StatWrapper.onEvent(this, "upload_shareNum");
				}
				else if (page == SinaShareController.SHARE_PAGE_3)
				{
					// 经过发现的分享
					StatWrapper.onEvent(this, "share_picNum");
				}
				ToastUtil.showLongToast(mContext, page == SinaShareController.SHARE_PAGE_2 ? "邀请成功" : "分享成功");
				break;
			case 1:
				ToastUtil.showLongToast(mContext, page == SinaShareController.SHARE_PAGE_2 ? "您取消了邀请" : "您取消了分享");
				break;
			case 2:
				ToastUtil.showLongToast(mContext, page == SinaShareController.SHARE_PAGE_2 ? "邀请失败了" : "分享失败了");
				break;
			// Any other error code shows no toast and does nothing else.
			default:
				break;
		}
	}
}
