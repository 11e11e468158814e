/*
 * Carries a user list that MeeFragment passes to the fans page through setFollowData, without
 * copying it.
 */
package com.quariria.show.ui.event;

import com.quariria.show.entity.login.User;

import java.util.ArrayList;

public class MeFollowListEvent  {
	public ArrayList<User> myFollowList = null;
	
	public MeFollowListEvent(ArrayList<User> followList) {
		this.myFollowList = followList;
	}
}
