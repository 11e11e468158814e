/*
 * Carries a count together with a type, where the type is TYPE_COMMENT (0) or TYPE_ASK_MORE (1).
 */
package com.quariria.show.ui.event;

public class WorksCountEvent {
	
	public static final int TYPE_COMMENT  = 0;
	public static final int TYPE_ASK_MORE = 1;
	
	public int count;
	
	public int type; 

	public WorksCountEvent(int count, int type) {
		this.count = count;
		this.type  = type; 
	}
	
	
}
