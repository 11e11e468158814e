/*
 * Search reply listing matched users in rows and works in array, plus an int code. The constructor
 * starts both lists empty, so a freshly built instance holds no null list.
 */
package com.quariria.show.entity.search;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.WorkEntity;

import java.util.ArrayList;

/**
 * 搜索结果封装类
 * 
 */

public class SearchEntity extends BaseEntity {

	private static final long serialVersionUID = 5160006130048156623L;
	public ArrayList<User> rows;
	public ArrayList<WorkEntity> array;
	public int code;

	public SearchEntity() {
		array = new ArrayList<WorkEntity>();
		rows = new ArrayList<User>();
	}

}
