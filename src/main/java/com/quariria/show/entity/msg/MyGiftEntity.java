/*
 * Record of one gift entry: a uid with its user fields, a second uid named uidto, a date, and the
 * gift's id, name, count, summary and type.
 */
package com.quariria.show.entity.msg;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.User;

public class MyGiftEntity extends BaseEntity {
	private static final long serialVersionUID = -7454063270354594322L;
	public String createdate;

	public long uid;
	public String uname;
	public String url;
	public String usex;
	public String usummary;
	public String utype;

	public long uidto;

	public String pid;

	public String pname;
	public long pnum;
	public String psummary;
	public String ptype;

	/**
	 * Builds a new User from the six user fields on each call; uidto, the date and the gift fields
	 * are not carried over.
	 */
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
	
}
