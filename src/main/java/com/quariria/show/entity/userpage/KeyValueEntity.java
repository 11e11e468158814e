/*
 * Holds one profile row of strings (IDs, parent ID, key, value, remark and dates), alongside a set
 * of TAG_ string constants.
 */
package com.quariria.show.entity.userpage;

import java.io.Serializable;

/**
 *功能描述：个人资料中的单条健值对信息实体
 *
 */
public class KeyValueEntity implements Serializable{
	
	/**
	 * Each constant's value is the lowercase text after TAG_. For example, TAG_vip is "vip", the
	 * same text that isVip checks in the other entities.
	 */
	public static final String TAG_fans = "fans";
	public static final String TAG_usex = "usex";
	public static final String TAG_level = "level";
	public static final String TAG_gold = "gold";
	public static final String TAG_silver = "silver";
	public static final String TAG_constellation = "constellation";
	public static final String TAG_charm = "charm";
	public static final String TAG_vip = "vip";
	public static final String TAG_rich = "rich";
	public static final String TAG_ord = "ord";
	public static final String TAG_game = "game";
	public static final String TAG_area = "area";
	public static final String TAG_local = "local";
	public static final String TAG_my = "my";
	private static final long serialVersionUID = 1322446124302956234L;
	/**
	 * Kept as a string here, although the other entities hold uid as a long.
	 */
	public String uid;//用户id    10001,10002
	public String updatedate;//是 更新日期
	public String createdate;//是 是	创建日期
	public String upid;//是 父级id	10001
	public String pkey;// 是 变量键	unk1
	public String pvalue;//是 变量值	标签名称
	public String remark;//是 备注	标签描述
}
