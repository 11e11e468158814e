/*
 * Serializable record of a user's fields with a message and date; getUser copies the six user
 * fields into a new User.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.login.User;

import java.io.Serializable;

public class FollowEntity implements Serializable{

	private static final long serialVersionUID = 5265150495650455304L;

	public long uid;
	public String uname;
	public String url;
	public String usummary;
	public String usex;
	public String utype;
	
	public String message;

	public String createdate;

	public User getUser() {
		User user = new User();
		user.uid = uid;
		user.uname = uname;
		user.url = url;
		user.usex = usex;
		user.usummary = usummary;
		user.utype = utype;
		return user;
	}

	/**
	 * True only when utype equals "vip"; a null utype gives false.
	 */
	public boolean isVip() {
		return "vip".equals(utype);
	}
}
