/*
 * Wraps one shared QQ SDK client for login. getInstance creates it once and swaps in the caller's
 * context on every call. login starts a login when no valid session exists and otherwise logs out.
 * handleLoginData must later receive the result intent so it reaches the listener stored by login.
 */
package com.quariria.show.core.auth.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ授权类
 */
public class QQHelper {

	private static volatile QQHelper sInstance;
	private Context mContext;
	private Tencent mTencent;
	private IUiListener mListener;

	public final static QQHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (QQHelper.class) {
				if (sInstance == null) {
					sInstance = new QQHelper(context);
				}
			}
		}
		sInstance.mContext = context;
		return sInstance;
	}

	/**
	 * The context is replaced by each getInstance call, and login casts the latest one to
	 * Activity.
	 */
	private QQHelper(Context context) {
		this.mContext = context;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
	}

	public void login(String scope, IUiListener listener) {
		// Kept so that handleLoginData, called later with the result intent, reports to this same
		// listener.
		mListener = listener;
		
		if (!mTencent.isSessionValid()) {
			mTencent.login((Activity) mContext, scope, mListener);
		} else {
			mTencent.logout((Activity) mContext);
		}
	}

	public void handleLoginData(Intent intent) {
		mTencent.handleLoginData(intent, mListener);
	}
	
	public Tencent getTencent() {
		return mTencent;
	}
}
