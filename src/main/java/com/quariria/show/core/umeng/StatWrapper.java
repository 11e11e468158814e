/*
 * Holds the event ID strings used for Umeng analytics and forwards events to MobclickAgent through
 * three static methods. Each constant's value is identical to its own name, so the string sent is
 * exactly the constant's identifier. Callers pass a Context and one of these IDs, either alone,
 * with a map of string attributes, or with a map plus an integer value. Every forwarding call
 * first checks the REPORT flag, so clearing it stops all reporting through this class without any
 * change at the call sites.
 */
package com.quariria.show.core.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * IDs are compared as exact, case-sensitive strings, so upload_paypic and upload_payPic are two
 * separate events, and so are browse_firstFunny and browse_Firstfunny; a caller must use the exact
 * constant for the event it wants counted.
 */
public class StatWrapper {
	/********** 初始化数据类型 **********/
	/** 点击我要投稿次数*/
	public static final String amaRL_total_num = "amaRL_total_num";
	/** 今日上传图片次数*/
	public static final String amaRL_wk_num = "amaRL_wk_num";
	
	/********** 用户信息统计 **********/
	/** 用户充值金币 */
	public static final String gold = "gold";
	/** 充值礼物个数*/
	public static final String gift_num = "gift_num";
	/** 赠送免费礼物个数*/
	public static final String freegift_num = "freegift_num";
	/** 充值vip个数*/
	public static final String vip_num = "vip_num";
	/** VIP用户评论数量个数*/
	public static final String comment_num = "comment_num";
	/** 搜一搜总次数*/
	public static final String seekmore_num = "seekmore_num";
	/** 消息通知数量次数*/
	public static final String mesg_num = "mesg_num";
	/** 等级排行榜*/
	public static final String levelRL_num = "levelRL_num";
	/** 人气排行榜*/
	public static final String fansRL_num = "fansRL_num";
	/** 富豪排行榜*/
	public static final String richRL_wk_num = "richRL_wk_num";
	/** 土豪榜*/
	public static final String richRL_total_num = "richRL_total_num";
	/** 付费作品次数*/
	public static final String payPic_num = "payPic_num";
	/** 分享作品次数*/
	public static final String share_picNum = "share_picNum";
	/** 分享人物次数*/
	public static final String share_personNum = "share_personNum";
	


	/********** 上传图片页面统计 **********/
	/** 使用相册*/
	public static final String upload_gallery = "upload_gallery";
	/** 使用相机*/
	public static final String upload_camera = "upload_camera";
	/** 支持付费work*/
	public static final String upload_paypic = "upload_paypic";
	/** 微信支持数*/
	public static final String upload_shareWX = "upload_shareWX";
	/** 朋友圈支持数*/
	public static final String upload_shareWXP = "upload_shareWXP";
	/** QQ支持数*/
	public static final String upload_shareQQ = "upload_shareQQ";
	/** 微博支持数*/
	public static final String upload_shareWB = "upload_shareWB";
	/** 支持payPic数*/
	public static final String upload_payPic = "upload_payPic";
	/** 支持总数*/
	public static final String upload_shareNum = "upload_shareNum";
	
	
	
	/********** 首页统计 **********/
	/** 主页面view次数*/
	public static final String browse_mainIn = "browse_mainIn";
	/** 兴趣次数*/
	public static final String browse_anime = "browse_anime";
	/** 美女次数*/
	public static final String browse_kawai = "browse_kawai";
	/** 搞笑次数*/
	public static final String browse_funny = "browse_funny";
	/** 腐次数*/
	public static final String browse_fujoshi = "browse_fujoshi";
	/** 萌次数*/
	public static final String browse_benefit = "browse_benefit";
	/** 校园次数*/
	public static final String browse_uniform = "browse_uniform";
	/** 游戏次数*/
	public static final String browse_game = "browse_game";
	/** 主页面out次数*/
	public static final String browse_mainOut = "browse_mainOut";
	/** 一级页面swipe兴趣次数*/
	public static final String browse_firstAnime = "browse_firstAnime";
	/** 一级页面swipe美女次数*/
	public static final String browse_firstKawai = "browse_firstKawai";
	/** 一级页面swipe搞笑次数*/
	public static final String browse_firstFunny = "browse_firstFunny";
	/** 一级页面swipe腐次数*/
	public static final String browse_firstFujoshi = "browse_firstFujoshi";
	/** 一级页面swipe萌次数*/
	public static final String browse_firstBenefit = "browse_firstBenefit";
	/** 一级页面swipe校园次数*/
	public static final String browse_firstUniform = "browse_firstUniform";
	/** 一级页面swipe游戏次数*/
	public static final String browse_firstGame = "browse_firstGame";
	/** 兴趣界面进入兴趣人物页数量*/
	public static final String browse_personPage = "browse_personPage";
	/** 兴趣界面swipe搞笑页数量*/
	public static final String browse_Firstfunny = "browse_Firstfunny";
	
	/********** 注册登录界面统计 **********/
	/** 注册-手机*/
	public static final String reg_mobile = "reg_mobile";
	/** 注册-微博*/
	public static final String reg_weibo = "reg_weibo";
	/** 注册-QQ*/
	public static final String reg_qq = "reg_qq";
	/** 登录-腾讯*/
	public static final String login_qq = "login_qq";
	/** 登录-微博*/
	public static final String login_weibo = "login_weibo";
	/** 登录-ushow*/
	public static final String login_ushow = "login_ushow";
	/** 注册-性别-男*/
	public static final String reg_male = "reg_male";
	/** 注册-性别-女*/
	public static final String reg_female = "reg_female";
	/** 注册总数*/
	public static final String reg_totalNum = "reg_totalNum";
	/** 登录性别-男*/
	public static final String login_male = "login_male";
	/** 登录性别-女*/
	public static final String login_female = "login_female";
	/** 登陆总数*/
	public static final String login_totalNum = "login_totalNum";
	/** 登陆连续*/
	public static final String login_continue = "login_continue";

	/**
	 * Package-private and not final, so code in this package can turn reporting off at runtime;
	 * while it is false, all three methods below return without calling MobclickAgent.
	 */
	static boolean REPORT = true;
	
	/**
	 * Records one occurrence of the event id with no attributes.
	 */
	public static void onEvent(Context context, String id) {
		if (REPORT)
			MobclickAgent.onEvent(context, id);
	}

	/**
	 * Records the event together with the map's key/value pairs as string attributes.
	 */
	public static void onEvent(Context context, String id, HashMap<String, String> map) {
		if (REPORT)
			MobclickAgent.onEvent(context, id, map);
	}

	/**
	 * Forwards du unchanged as the event's numeric value, along with the attribute map.
	 */
	public static void onEventValue(Context context, String id, HashMap<String, String> map, int du) {
		if (REPORT)
			MobclickAgent.onEventValue(context, id, map, du);
	}
	
}
