package com.quariria.show.core.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博服务端 SDK API：Oauth 认证。<br/>
 *
 */
public class LogoutAPI extends AbsOpenAPI {
    
    /**
     * OAuth endpoint that revokes the token the request carries.
     */
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    
    /**
     * 构造函数
     * @param context
     * @param appKey
     * @param accessToken
     */
    public LogoutAPI (Context context, String appKey, Oauth2AccessToken accessToken) {
        super (context, appKey, accessToken);
    }
    
/*************************************
 *              接口请求类             
 *************************************/
    
    /**
     * 收回 OAuth 授权，该接口只适用于 OAuth 认证用户。
     * @param listener 异步请求回调接口
     */
    public void logout (RequestListener listener) {
        // Only the app key is put into the parameters here.
        WeiboParameters params = new WeiboParameters(mAppKey);
        // Sent as a POST without blocking; the outcome arrives through the listener.
        requestAsync (REVOKE_OAUTH_URL, params, "POST", listener);
    }
}
