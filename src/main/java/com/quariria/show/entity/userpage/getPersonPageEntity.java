/*
 * Carries a response's type, code, status and message, with the returned User in userinfo.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.User;

public class getPersonPageEntity extends BaseEntity {
	private static final long serialVersionUID = 5160006130048156623L;
	
	public int type;
	public String message;
	public String code;
	public String status;
    public User userinfo;
	
}
