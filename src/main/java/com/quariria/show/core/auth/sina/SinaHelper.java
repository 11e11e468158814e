/*
 * Drives Weibo single sign-on for one screen. The constructor builds AuthInfo from the app key,
 * redirect URL and SCOPE. getSsoHandler lazily creates one SsoHandler bound to the context, and
 * authorize starts the flow through it. authorizeCallBack must be fed the activity result so the
 * same handler can finish the flow.
 */
package com.quariria.show.core.auth.sina;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.quariria.show.MainApp;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.util.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaHelper {

	private Context mContext;
	private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
	
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public SinaHelper(Context context) {
		this.mContext = context;
		mAuthInfo = new AuthInfo(mContext, "YOUR_SINA_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);		
	}
	
    public SsoHandler getSsoHandler() {  
    	if (mSsoHandler == null) {
    		// The context must be a BaseActivity or this cast throws ClassCastException; the
    		// handler is then reused, so authorize and authorizeCallBack share it.
    		mSsoHandler = new SsoHandler((BaseActivity) mContext, mAuthInfo);
		}
        return mSsoHandler;  
    }
    
    public void authorize(WeiboAuthListener weiboAuthListener) {
    	try { 
        	getSsoHandler().authorize(weiboAuthListener);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			ToastUtil.showLongToast(MainApp.getContext(), "微博客户端未安装或微博客户端是非官方版本。");
		}
    }
    
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    	getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
    }
	
}
