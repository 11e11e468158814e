// Stand-in for the Tencent Open SDK: a QZone share needs no QQ app here; it is reported done on the
// activity's UI thread, and the last shared Bundle is kept for tests (getLastShared).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class QzoneShare {

	private static volatile Bundle sLastShared;

	private QQToken mToken;

	public QzoneShare(Context context, QQToken token) {
		mToken = token;
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		sLastShared = params;
		if (listener == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(response);
			}
		});
	}

	public void releaseResource() {
		mToken = null;
	}

	public static Bundle getLastShared() {
		return sLastShared;
	}
}
