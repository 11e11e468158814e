/*
 * Carries the User whose fields MeeFragment writes into the profile header views.
 */
package com.quariria.show.ui.event;

import com.quariria.show.entity.login.User;

public class RefreshMeInfoInViewEvent {
	public User retData;
	 
	public RefreshMeInfoInViewEvent(User retData) {
		super();
		this.retData = retData;
	} 
	

}
