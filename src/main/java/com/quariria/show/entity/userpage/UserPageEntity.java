/*
 * Carries a profile page response: the User in retData and the profile's key and value rows in
 * rows.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.User;

import java.util.ArrayList;

/**
 *功能描述：个人资料页面实体信息
 *
 */
public class UserPageEntity extends BaseEntity {

	private static final long serialVersionUID = 5355251071451203969L;

	public User retData;
    public ArrayList<KeyValueEntity> rows;
	
}
