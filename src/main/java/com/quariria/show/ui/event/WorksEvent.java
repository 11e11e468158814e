/*
 * Empty class; its type alone is the signal posted to subscribers.
 */
package com.quariria.show.ui.event;

public class WorksEvent{
	 
 
	public WorksEvent() {    
	}    

}
