/*
 * Holds one gift-list row: gift id, name, summary, type and count, a creation time, sender and
 * receiver ids, and the sender's profile. getUser lifts that profile out as a User.
 */
package com.quariria.show.entity.gift;

import com.quariria.show.entity.login.User;

import java.io.Serializable;

/**
 * Rows里的对象封装类(礼物list)
 * 
 */

public class GiftEntity implements Serializable {

	private static final long serialVersionUID = 8145552103846820759L;
	public String pid;
	public String pname;
	public String psummary;
	public String ptype;
	public long pnum;
	public String createdate;
	public long uid;
	public long uidto;
	public String uname;
	public String url;
	public String usex;
	public String usummary;
	public String utype;

	/**
	 * 转换成User
	 * @see com.quariria.show.entity.login.User
	 */
	public User getUser() {
		// Copies uid, uname, url, usex, usummary and utype. uidto and the gift fields are not
		// carried over, and the User's numeric counters stay zero.
		User user = new User();
		user.uid = this.uid;
		user.uname = this.uname;
		user.url = this.url;
		user.usex = this.usex;
		user.usummary = this.usummary;
		user.utype = this.utype;
		return user;
	}
}
