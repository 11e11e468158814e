/*
 * Empty class; MeeFragment answers it by fetching the follow list again.
 */
package com.quariria.show.ui.event;

public class MeSetFollowSuccessEvent{
 
	public MeSetFollowSuccessEvent() {   
	}   

}
