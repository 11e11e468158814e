/*
 * Carries a tab index and a count; MeeFragment writes the count into that tab's title.
 */
package com.quariria.show.ui.event;

public class MeCountEvent{
	/**
	 * 0 selects the works tab, 1 follows and 2 fans; MeeFragment ignores any other value.
	 */
	public int type; // 0 作品, 1 关注, 2 粉丝
	
	public int count;

	public MeCountEvent(int type,int count) {
		this.type = type;
		this.count = count; 
	} 

}
