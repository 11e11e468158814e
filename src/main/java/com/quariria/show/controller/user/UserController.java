/*
 * Covers the user centre: profile reads and edits, password change, avatar upload, follow lists
 * and a user's works, plus a local cache of the current user's works. One lazily created instance
 * is shared. Most server calls build a form map and go through reqPost with the reply type, while
 * the avatar goes as a multipart upload through UploadTask and its raw result is parsed here.
 * Cache methods delegate to one WorksDao, and those that take no user id use the id held by
 * mConfigDao.
 */
package com.quariria.show.controller.user;

import android.text.TextUtils;
import android.util.Log;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.core.task.UploadTask;
import com.quariria.show.dao.works.WorksDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.util.JsonUtils;
import com.quariria.show.util.MD5Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 用户中心：个人资料、关注、作品，以及本地作品缓存
 */
public class UserController extends BaseController {

	protected static final String TAG = "UserController";

	private static volatile UserController instance;

	/**
	 * Created once with the instance and used by every cache method below.
	 */
	private WorksDao mWorksDao = new WorksDao();

	public static UserController getInstance() {
		if (instance == null) {
			synchronized (UserController.class) {
				if (instance == null) {
					instance = new UserController();
				}
			}
		}
		return instance;
	}

	private UserController() {

	}

	/**
	 * 个人主页：myUid 看 uid 的资料
	 */
	public void getpersonPage(long myUid, long uid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		// uid is whose page is shown and myuid is who is looking; both go as decimal strings.
		params.put("myuid", String.valueOf(myUid));
		reqPost("ususer/getuser", params, new TypeToken<UserPageEntity>() {
		}.getType(), callback);
	}

	/**
	 * 修改一项资料，pkey 如 uname、usummary、constellat、local、area、game、all
	 */
	public void updateProp(long uid, String pkey, String pvalue, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("pkey", pkey);
		params.put("pvalue", pvalue);
		reqPost("userprop/updateprop", params, new TypeToken<BaseEntity>() {
		}.getType(), callback);
	}

	/**
	 * 修改密码，新旧密码都是明文，提交前做MD5
	 */
	public void updatePw(long uid, String upass, String upassnew, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("upass", MD5Util.encrypt_string(upass));
		params.put("upassnew", MD5Util.encrypt_string(upassnew));
		reqPost("ususer/updateupass", params, new TypeToken<BaseEntity>() {
		}.getType(), callback);
	}

	/**
	 * 上传新头像，返回更新后的用户
	 */
	public void reqChangeAvterRegister(long uid, String fileToUpload, final SimpleCallback callback) {
		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			// If UTF-8 were unsupported, the uid part would be left out and the upload still sent.
			StringBody sbody = new StringBody(String.valueOf(uid), Charset.forName("UTF-8"));
			multipartEntity.addPart("uid", sbody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// An empty or null path skips the file part, so only the uid is uploaded.
		if (!TextUtils.isEmpty(fileToUpload)) {
			File file = new File(fileToUpload);
			// The part is always labelled image/png, whatever the file's real format.
			ContentBody cbFile = new FileBody(file, "image/png");
			multipartEntity.addPart("fileToUpload", cbFile);
		}

		UploadTask uploadTask = new UploadTask(multipartEntity, new UploadTask.UploadCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(Integer... progresses) {

			}

			@Override
			public void onFinished(String result) {
				Log.d(TAG, String.valueOf(result));
				// An empty or null result is treated as failure and reported as null.
				if (TextUtils.isEmpty(result)) {
					onCallback(callback, null);
				} else {
					// A non-empty result is parsed as a RegisterEntity and passed on as is.
					RegisterEntity registerEntity = (RegisterEntity) JsonUtils.jsonToBean(result, new TypeToken<RegisterEntity>() {
					}.getType());
					onCallback(callback, registerEntity);
				}
			}

			@Override
			public void onCancelled() {

			}
		});
		// The URL is built before execute and passed as the task's only argument.
		String url = getUrl("ususer/updateurl");
		uploadTask.execute(new String[] { url });
	}

	/**
	 * 好友（互相关注）
	 */
	public void getFriendlist(long uid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		reqPost("ufollow/getfriend", params, new TypeToken<CommResEntity<User>>() {
		}.getType(), callback);
	}

	/**
	 * uid 关注的人
	 */
	public void getfollowyou(String uid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// Here the uid arrives as a String and is sent unchanged, unlike the long ids elsewhere.
		params.put("uid", uid);
		reqPost("ufollow/getfollowyou", params, new TypeToken<CommResEntity<User>>() {
		}.getType(), callback);
	}

	/**
	 * uid 的粉丝
	 */
	public void getfollowme(String uid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		reqPost("ufollow/getfollowme", params, new TypeToken<CommResEntity<User>>() {
		}.getType(), callback);
	}

	/**
	 * uid 关注 uidto
	 */
	public void setFollows(long uid, long uidto, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("uidto", String.valueOf(uidto));
		// Follow and unfollow send the same fields and reply type; only the action differs.
		reqPost("ufollow/setfollow", params, new TypeToken<CommResEntity<Object>>() {
		}.getType(), callback);
	}

	/**
	 * uid 取消关注 uidto
	 */
	public void setUnFollows(long uid, long uidto, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("uidto", String.valueOf(uidto));
		reqPost("ufollow/unfollow", params, new TypeToken<CommResEntity<Object>>() {
		}.getType(), callback);
	}

	/**
	 * uid 发布的作品，新的在前
	 */
	public void getWorksList(long uid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		// The viewer's id comes from mConfigDao, while uid selects whose works are listed.
		params.put("myuid", String.valueOf(mConfigDao.getUserId()));
		reqPost("photogroup/getphotogrouplist", params, new TypeToken<CommResEntity<WorkEntity>>() {
		}.getType(), callback);
	}

	/**
	 * 删除自己的作品
	 */
	public void deleteWorks(long uid, String pgid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("pgid", pgid);
		reqPost("photogroup/delphotogroup", params, new TypeToken<BaseEntity>() {
		}.getType(), callback);
	}

	// 本地作品缓存（当前登录用户）-----------

	public long insert(WorkEntity work) {
		return mWorksDao.insert(work);
	}

	public boolean insert(ArrayList<WorkEntity> works) {
		// A null list returns false without touching the DAO.
		if (works == null) {
			return false;
		}
		return mWorksDao.insert(works);
	}

	public int update(WorkEntity work) {
		return mWorksDao.update(work);
	}

	/**
	 * 清掉已发布的作品，发布中和发布失败的本地记录保留
	 */
	public int delete() {
		// Scoped to the id held by mConfigDao, so other users' cached works are not passed for
		// deletion.
		return mWorksDao.delete(mConfigDao.getUserId(), WorkEntity.PublishStatus.PUBLISHED);
	}

	public boolean delete(long id) {
		// Takes only a row id, with no user or status filter passed.
		return mWorksDao.delete(id);
	}

	public ArrayList<WorkEntity> getAll() {
		// Passes the id held by mConfigDao, so the listing follows the stored login.
		return mWorksDao.getAll(mConfigDao.getUserId());
	}

	/**
	 * Form parameters go in the POST body; the reply is parsed into type, and null reaches the
	 * callback on any failure.
	 */
	private void reqPost(String action, final Map<String, String> params, Type type, final SimpleCallback callback) {
		// Typed as Object so one helper serves every reply type; type decides what Gson builds.
		GsonRequest<Object> req = new GsonRequest<Object>(getUrl(action), new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				onCallback(callback, response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "onErrorResponse error=" + error);
				// Every failure is logged and then reported to the callback as null.
				onCallback(callback, null);
			}

		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		req.setTypeOfT(type);
		mNetEngine.addToRequestQueue(req, TAG);
	}
}
