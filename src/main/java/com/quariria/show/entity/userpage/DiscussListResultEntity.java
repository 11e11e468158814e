/*
 * Holds one row of a comment list: the comment text and date plus the author's profile fields,
 * which getUser copies into a new User.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.login.User;

import java.io.Serializable;

/**
 *功能描述：评论列表中的视图数据实体
 *
 */
public class DiscussListResultEntity implements Serializable {
	private static final long serialVersionUID = 5265150495650455304L;
	public long uid;
	public String createdate;
	public String message;
	public String uname;
	public String url;
	public String usex;
	public String usummary;
	public String utype;
	/**
	 * Builds a fresh User on each call from the six profile fields only, so createdate and message
	 * are left out.
	 */
	public User getUser()
	{
		User user = new User();
		user.uid  = uid;
		user.uname = uname ;
		user.url = url;
		user.usex = usex;
		user.usummary = usummary;
		user.utype = utype;
		return user;
	}
	
	/**
	 * Case-sensitive match on "vip"; a null utype gives false.
	 */
	public boolean isVip()
	{
		return "vip".equals(utype);
	}
}
