// Stand-in for the Sina Weibo SDK: the callback of a Weibo sign-in. onComplete gets a Bundle with the
// strings "uid", "access_token" and "expires_in" (seconds from now).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
