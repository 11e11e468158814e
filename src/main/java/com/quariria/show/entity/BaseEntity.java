/*
 * Shared base for server reply entities: a serializable record holding an id, a status string and
 * a message.
 */
package com.quariria.show.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 实体类基本信息封装类
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = -8180992932845386624L;
	/**
	 * 唯一标识
	 */
	public long id;
	/**
	 * 处理结果
	 */
	public String status;
	/**
	 * 消息
	 */
	public String message;

	public String getMsg() {
		String strRet = "";
		// TextUtils.isEmpty treats null and "" alike, so either one yields the fixed default
		// prompt instead of an empty result.
		if (TextUtils.isEmpty(message)) {
			// 默认错误提示
			strRet += "\u7f51\u7edc\u6216\u670d\u52a1\u5668\u5f02\u5e38";
		} else {
			strRet += message;
		}
		return strRet;
	}
}
