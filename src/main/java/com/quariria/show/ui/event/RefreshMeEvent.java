/*
 * Empty class; MeeFragment answers it by filling the profile header and reloading the server
 * profile and both lists.
 */
package com.quariria.show.ui.event;

public class RefreshMeEvent{
	 
 
	public RefreshMeEvent() {
	}   

}
