/*
 * Sends account requests to the server: password login, an SMS verification code, registration by
 * phone or by third-party credentials, and password reset. Login and reset build GsonRequest
 * objects and place them on the shared mNetEngine queue. Both registration paths build a multipart
 * body and post it with an UploadTask, while the code request goes through SMSSDK rather than the
 * app server. Each server path hands either a parsed entity or null to the caller's
 * SimpleCallback, with null standing for a network error or an empty reply.
 */
package com.quariria.show.controller.login;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.core.task.UploadTask;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.util.JsonUtils;
import com.quariria.show.util.MD5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class LoginController extends BaseController {

	protected static final String TAG = "LoginController";
	
	/**
	 * Codes meant for the uregedittype argument of reqRegister and reqRegisterWithAuth, which
	 * forward that string to the server unchanged.
	 */
	public interface URegeditType {
		String TYPE_USHOW = "10"; // 用户通过ushow注册
		String TYPE_QQ = "20"; // 用户通过qq注册
		String TYPE_SINA = "30"; // 用户通过sina注册
	}

	/**
	 * Single-letter codes meant for the usex argument of the registration requests.
	 */
	public interface UserSex {
		String FEMALE = "g";
		String MALE = "m";
	}

	/**
	 * Posts the phone number and the hashed password, and reports the parsed RegisterEntity on
	 * success or null on any network error.
	 */
	public void reqLogin(final String utel, final String upass, final SimpleCallback callback) {
		GsonRequest<RegisterEntity> req = new GsonRequest<RegisterEntity>(getUrl("ususer/login"), new Response.Listener<RegisterEntity>() {
			@Override
			public void onResponse(RegisterEntity response) {
				onCallback(callback, response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}

		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("utel", utel);
				// reqRegister and reqRestPwd hash with this same MD5Util call, so all three must
				// change together or the sent and stored passwords stop matching.
				params.put("upass", MD5Util.encrypt_string(upass));
				return params;
			}
		};
		// The response type is set before the request is queued, so the reply can be parsed as a
		// RegisterEntity; the anonymous TypeToken subclass keeps that type at runtime.
		req.setTypeOfT(new TypeToken<RegisterEntity>() {
		}.getType());
		// Queued under TAG, so every request from this controller shares one tag on mNetEngine.
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * 知道请求获取短信验证码用于注册
	 * @param UTEL
	 * @param callback
	 */
	public void reqSmsSend(final String UTEL, final SimpleCallback callback) {
		//注册一个事件回调，为了接收SDK返回的数据
		SMSSDK.registerEventHandler(new EventHandler() {
			// The handler unregisters itself on the first event of any kind, so one reqSmsSend
			// call reports at most once and repeated calls do not leave handlers stacking up.
			public void afterEvent(int event, int result, Object data) {
				//用来生成message参数值
				SMSSDK.unregisterEventHandler(this);
				// The receiver must unpack the event code from arg1, the result code from arg2 and
				// the SDK's data from obj.
				Message msg = new Message();
				
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				
				//用log观察是否回调成功
				Log.d(TAG, msg.arg1 + "      " + msg.arg2 + "      " + msg.obj);		
				// Unlike the Volley paths, which call onCallback, this delivers the Message
				// through onCallbackOnUIThread.
				onCallbackOnUIThread(callback, msg);
			}
		});
		Log.d(TAG, UTEL);
		// The handler above is registered before this call starts the request, so the SDK's reply
		// has a listener when it arrives.
		SMSSDK.getVerificationCode("86", UTEL);
	}
	
	/**
	 * Registers a phone account with a multipart upload: the plain password is hashed first, then
	 * mDataHandler packs it with the profile fields, SMS code, app key, zone and optional image.
	 */
	public void reqRegister(String uname, String usex, String upass, String phone, String code, String uregedittype, String fileToUpload, final SimpleCallback callback) {
		String MD5upass = MD5Util.encrypt_string(upass);
		String appkey = "YOUR_SMSSDK_APPKEY";
		String zone = "86";
		MultipartEntity multipartEntity = mDataHandler.getRegisterParams(uname, usex, MD5upass, phone, code, appkey, zone, uregedittype, fileToUpload);
		UploadTask uploadTask = new UploadTask(multipartEntity, new UploadTask.UploadCallback() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onProgress(Integer... progresses) {
				
			}
			@Override
			public void onFinished(String result) {
				Log.d(TAG, result);
				// An empty or null upload result is reported as null, the same way the Volley
				// paths report network errors.
				if (TextUtils.isEmpty(result)) {
					onCallback(callback, null);
				} else {
					// A non-empty result is parsed as JSON into a RegisterEntity, which is the
					// same type reqLogin returns.
					RegisterEntity registerEntity = (RegisterEntity) JsonUtils.jsonToBean(result, new TypeToken<RegisterEntity>() {}.getType());
					onCallback(callback, registerEntity);
				}
			}
			// Cancellation is not passed on, so a cancelled upload never reaches the callback.
			@Override
			public void onCancelled() {
				
			}
		});
		String url = getUrl("ususer/registration");
		// The URL is handed to the task as its single execute argument.
		uploadTask.execute(new String[] { url});
	}
	
	// 第三方登陆授权注册(使用qq和新浪认证信息登录)-----------
	public void reqRegisterWithAuth(String uname, String usex, String openid, String accesstoken, String uregedittype, String fileToUpload, final SimpleCallback callback) {
		// Unlike reqRegister, this builds the multipart body itself: it sends the open id and
		// access token in place of a password and SMS code, and it goes to the same registration
		// endpoint.
		MultipartEntity multipartEntity = new MultipartEntity();
		// StringBody's constructor declares UnsupportedEncodingException, but UTF-8 is a charset
		// every Java platform must support.
		try {
			StringBody sbody;
			sbody = new StringBody(uname, Charset.forName("UTF-8"));
			multipartEntity.addPart("uname", sbody);
			
			sbody = new StringBody(usex, Charset.forName("UTF-8"));
			multipartEntity.addPart("usex", sbody);
			
			sbody = new StringBody(openid, Charset.forName("UTF-8"));
			multipartEntity.addPart("openid", sbody);
			
			sbody = new StringBody(accesstoken, Charset.forName("UTF-8"));
			multipartEntity.addPart("accesstoken", sbody);
			
			sbody = new StringBody(uregedittype, Charset.forName("UTF-8"));
			multipartEntity.addPart("uregedittype", sbody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The image part is added only for a non-empty path, and it is sent as image/png whatever
		// the file holds.
		if (!TextUtils.isEmpty(fileToUpload)) {
			File file = new File(fileToUpload);
			ContentBody cbFile = new FileBody(file, "image/png");
			multipartEntity.addPart("fileToUpload", cbFile);
		}
		
		// The result is handled exactly as in reqRegister: empty becomes null, and anything else
		// is parsed into a RegisterEntity.
		UploadTask uploadTask = new UploadTask(multipartEntity, new UploadTask.UploadCallback() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onProgress(Integer... progresses) {
				
			}
			@Override
			public void onFinished(String result) {
				Log.d(TAG, result);
				if (TextUtils.isEmpty(result)) {
					onCallback(callback, null);
				} else {
					RegisterEntity registerEntity = (RegisterEntity) JsonUtils.jsonToBean(result, new TypeToken<RegisterEntity>() {}.getType());
					onCallback(callback, registerEntity);
				}
			}
			@Override
			public void onCancelled() {
				
			}
		});
		String url = getUrl("ususer/registration");
		uploadTask.execute(new String[] { url});
	}
	
	/**
	 * Resets the password for a phone number with an SMS code and reports the parsed BaseEntity,
	 * or null on a network error.
	 */
	public void reqRestPwd(final String phone, final String code, final String upassnew, final SimpleCallback callback) {
		GsonRequest<BaseEntity> req = new GsonRequest<BaseEntity>(getUrl("ususer/resetupass"), new Response.Listener<BaseEntity>() {
			@Override
			public void onResponse(BaseEntity response) {
				onCallback(callback, response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onCallback(callback, null);
			}

		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				String appkey = "YOUR_SMSSDK_APPKEY";
				String zone = "86";
				// The same number is sent under both phone and utel.
				params.put("phone", phone);
				params.put("utel", phone);
				params.put("code", code);
				// Only the MD5Util digest of the new password is sent, which matches how reqLogin
				// hashes its password.
				params.put("upassnew", MD5Util.encrypt_string(upassnew));
				params.put("appkey", appkey);
				params.put("zone", zone);
				return params;
			}
		};
		req.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}
