/*
 * Keeps app settings, the logged-in user's profile and third-party login tokens in one private
 * SharedPreferences file, through a lazily created singleton bound to the application context.
 * Every setter chains its puts on a single shared Editor and commits, so each change is written to
 * disk before the setter returns. Login state comes only from the stored user id: any id above 0
 * counts as logged in, and logout writes a placeholder user with uid -1. The user is stored twice,
 * as a full JSON copy and as flat per-field keys, and setUserInfo writes both in one commit so
 * they stay in step.
 */
package com.quariria.show.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.quariria.show.MainApp;
import com.quariria.show.core.auth.qq.QQHelper;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.entity.UploadParamEntity;
import com.quariria.show.util.JsonUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

public class ConfigDao {
	private final SharedPreferences mSharePref;
	/**
	 * Obtained once in the constructor and reused by every setter, instead of calling edit() on
	 * each write.
	 */
	private final SharedPreferences.Editor mEditor;
	
	private static volatile ConfigDao sInstance;
	
	/**
	 * Renaming this file makes every getter fall back to its default, because values already
	 * stored stay in the old file.
	 */
	private final String SETTING_INFOS = "ushow.conf";
	
	private ConfigDao(Context context) {
		mSharePref = context.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		mEditor = mSharePref.edit();
	}
	
	/**
	 * Double-checked lazy init; sInstance is volatile, so the first construction is published
	 * safely.
	 */
	public static ConfigDao getInstance() {
		if (sInstance == null) {
			synchronized (ConfigDao.class) {
				if (sInstance == null) sInstance = new ConfigDao(MainApp.getContext());
			}
		}
		return sInstance;
	}

	/************************** 启动相关 ****************************/
	private static final String IS_FIRST_USED = "is_first_used";
	/**
	 * Defaults to true when nothing is stored, so a fresh install counts as first use until
	 * setFirstUse(false) is called.
	 */
	public boolean getIsFirstUse() {
		return mSharePref.getBoolean(IS_FIRST_USED, true);
	}
	public void setFirstUse(boolean isFirst) {
		mEditor.putBoolean(IS_FIRST_USED, isFirst).commit();
	}

	/************************** 图片上传相关 ****************************/
	public int getSelectCnt() {
		// Key strings in this class must stay exactly as written; a changed key reads the default
		// (0 here) and leaves the stored value orphaned.
		return mSharePref.getInt("curr_selcet_photo_count", 0);
	}
	public void setSelectCnt(int cnt) {
		mEditor.putInt("curr_selcet_photo_count", cnt).commit();
	}
	
	/************************** 好友邀请相关 ****************************/
	public long getFriendInViteTime() {
		// 0 means no invite time has been recorded yet.
		return mSharePref.getLong("friend_invite_time", 0L);
	}
	public void setFriendInviteTime(long time) {
		mEditor.putLong("friend_invite_time", time).commit();
	}
	public int getFriendInViteCnt() {
		return mSharePref.getInt("friend_invite_count", 0);
	}
	public void setFriendInviteCnt(int cnt) {
		mEditor.putInt("friend_invite_count", cnt).commit();
	}
	
	/************************** 空间邀请相关 ****************************/
	public long getZoneInViteTime() {
		return mSharePref.getLong("zone_invite_time", 0L);
	}
	public void setZoneInviteTime(long time) {
		mEditor.putLong("zone_invite_time", time).commit();
	}
	public int getZoneInViteCnt() {
		return mSharePref.getInt("zone_invite_count", 0);
	}
	public void setZoneInviteCnt(int cnt) {
		mEditor.putInt("zone_invite_count", cnt).commit();
	}
	
	/************************** 设置页面相关 ****************************/
	public boolean getAllCanSeeDiscuss() {
		return mSharePref.getBoolean("all_can_see_discuss", true);
	}
	public void setAllCanSeeDiscuss(boolean isAllCanSee) {
		mEditor.putBoolean("all_can_see_discuss", isAllCanSee).commit();
	}
	
	/************************** 用户信息相关 ****************************/
	public void logout() {
		// Stores a fresh User whose uid is -1 through setUserInfo, which overwrites user_uuid, so
		// isLogin becomes false. The reward time is then reset to 0 and comment visibility to
		// true. Login type, stored password and third-party tokens are left as they are.
		RegisterEntity entity = new RegisterEntity();
		entity.retData = new User();
		entity.retData.uid = -1L;
		getInstance().setUserInfo(entity);
		setRewardTimeInLong(0L);
		setAllCanSeeDiscuss(true);
	}
	public boolean isMy(String uid) {// 判断是否是当前登录用户
		long userId = getInstance().getUserId();
		// Returns false while logged out, before uid is touched; when logged in, a null uid
		// throws. Example: stored id 42 matches "42" but not "042", because the match is against
		// the plain decimal string.
		return (userId > 0 && uid.equals(userId + ""));
	}
	public long getUserId() {
		// The default of -1 agrees with the placeholder that logout writes, so a fresh install and
		// a logged-out user both read as not logged in.
		return mSharePref.getLong("user_uuid", -1);
	}
	public String getUserName() {
		return mSharePref.getString("user_name", "");
	}
	public String getUserSex() {
		return mSharePref.getString("user_sex", null);
	}
	public String getUserUrl() {
		return mSharePref.getString("user_url", null);
	}
	public boolean isVip() {
		// Only the exact string "vip" counts; a null or any other stored type returns false.
		String userType = mSharePref.getString("user_vip", null);
		return "vip".equals(userType);
	}
	public void setUserInfo(RegisterEntity entity) {
		// Requires entity.retData to be non-null. The JSON copy read by getUserInfo, getUserGold
		// and getUserSilver, and the flat keys read by getUserName, getUserId and the other
		// single-field getters, are written in the same commit.
		mEditor.putString("user_info", JsonUtils.toJson(entity))
			.putString("user_name", entity.retData.uname)
			.putString("user_sex", entity.retData.usex)
			.putString("user_vip", entity.retData.utype)
			.putLong("user_uuid", entity.retData.uid)
			.putLong("user_charm", entity.retData.charm)
			.putLong("user_rich", entity.retData.rich)
			.putLong("user_fans", entity.retData.fans)
			.putLong("user_gold", entity.retData.gold)
			.putLong("user_silver", entity.retData.silver)
			.putLong("user_coupon", entity.retData.coupon)
			.putString("user_url", entity.retData.url)
			.putString("user_tel", entity.retData.utel)
			.putInt("user_level", entity.retData.level)
			.commit();
	}
	public boolean isLogin() {
		return getUserId() > 0;
	}
	public RegisterEntity getUserInfo() {
		String info = mSharePref.getString("user_info", null);
		// info is null when no user has ever been stored, so the result then depends on how
		// JsonUtils.fromJson handles null.
		return JsonUtils.fromJson(info, RegisterEntity.class);
	}
	public long getUserGold() {
		RegisterEntity entity = getUserInfo();
		// Reads gold from the JSON copy rather than the flat user_gold key, and returns 0 when
		// there is no stored entity or retData.
		return entity != null && entity.retData != null ? entity.retData.gold : 0;
	}
	public long getUserSilver() {
		RegisterEntity entity = getUserInfo();
		return entity != null && entity.retData != null ? entity.retData.silver : 0;
	}
	public long getRewardTimeInLong() {
		return mSharePref.getLong("reward_time_in_long", 0L);
	}
	public void setRewardTimeInLong(long time) {
		mEditor.putLong("reward_time_in_long", time).commit();
	}
	public String getLoginType() {
		return mSharePref.getString("user_login_type", null);
	}
	public void setLoginType(String type) {
		mEditor.putString("user_login_type", type).commit();
	}
	public String getUserPwd() {
		return mSharePref.getString("xx_uu_ff", null);
	}
	public void setUserPwd(String pwd) {
		mEditor.putString("xx_uu_ff", pwd).commit();
	}
	public String getUserTel() {
		return mSharePref.getString("user_tel", null);
	}
	public int getUserLev() {
		// -1 when no level has been stored.
		return mSharePref.getInt("user_level", -1);
	}

	/************************** 第三方支持相关 ****************************/
	// 获取SinaAccessToken
	public Oauth2AccessToken readSinaAccessToken() {
		// Always returns a new token object; when nothing is saved, uid and token are null and the
		// expiry is -1, and the caller decides whether the token is usable.
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setUid(mSharePref.getString("sina_uid", null));
		accessToken.setToken(mSharePref.getString("sina_access_token", null));
		accessToken.setExpiresTime(mSharePref.getLong("sina_expires_in", -1));
		return accessToken;
	}
	// 记录SinaAccessToken
	public void writeSinaAccessToken(Oauth2AccessToken accessToken) {
		// A null token is ignored, which leaves the previously saved Weibo values in place.
		if (accessToken != null) {
			mEditor.putString("sina_uid", accessToken.getUid())
					.putString("sina_access_token",accessToken.getToken())
					.putLong("sina_expires_in", accessToken.getExpiresTime())
					.commit();
		}
	}
	
	// 记录QQToken
	public void writeQQAccessToken(final Tencent tencent) {
		if (tencent != null) {
			mEditor.putString("qq_token", tencent.getAccessToken());
			mEditor.putString("qq_openid", tencent.getOpenId());
			mEditor.putLong("qq_expires", tencent.getExpiresIn());
			// The three puts are written together by this single commit; a null Tencent writes
			// nothing.
			mEditor.commit();
		}
	}
	
	public Tencent readQQAccessToken() {
		// Loads the saved values into the Tencent instance held by QQHelper and returns that same
		// object, so the shared instance is changed. When nothing is saved, the expiry is passed
		// as the string "0", and the token and openid as "".
		Tencent tencent = QQHelper.getInstance(MainApp.getContext()).getTencent();
		String expires = String.valueOf(mSharePref.getLong("qq_expires", 0));
		tencent.setAccessToken(mSharePref.getString("qq_token", ""), expires);
		tencent.setOpenId(mSharePref.getString("qq_openid", ""));
		return tencent;
	}
	
	/************************** 更新，上传相关 ****************************/
	// 新版本url
	public void setNewVersionUrl(String url) {
		mEditor.putString("new_verison_url", url).commit();
	}
	public String getNewVersionUrl() {
		// An empty string means no new-version URL has been stored.
		return mSharePref.getString("new_verison_url", "");
	}
	// 上传需要的参数
	public UploadParamEntity getUploadParam() {
		String str = mSharePref.getString("upload_params", null);
		// When nothing has been saved, null is passed to JsonUtils.fromJson.
		return JsonUtils.fromJson(str, UploadParamEntity.class);
	}
	public void setUploadParam(UploadParamEntity entity) {
		mEditor.putString("upload_params", JsonUtils.toJson(entity)).commit();
	}
	
	public long getStatLoginContinueTimeInLong() {
		// The key is a lowercase spelling of the getter name; as with the other keys, it must stay
		// unchanged so stored values can still be read.
		return mSharePref.getLong("getstatlogincontinuetimeinlong", 0);
	}
	public void setStatLoginContinueTimeInLong(long time) {
		mEditor.putLong("getstatlogincontinuetimeinlong", time).commit();
	}
	
}
