/*
 * Empty class; MsgFragment answers it by reloading the whole conversation list.
 */
package com.quariria.show.ui.event;

public class RefreshMsgEvent{
	 
   
	public RefreshMsgEvent() {   
	}   

}
