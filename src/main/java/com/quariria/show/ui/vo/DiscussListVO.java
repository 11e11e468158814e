/*
 * Holds one discussion row: the poster's name, id and icon, the discussion text, its time string
 * and a distance value, each set by the constructor.
 */
package com.quariria.show.ui.vo;

public class DiscussListVO {
	public String username = "";
	public int userid = 0;
	public String usericon = "";
	public int distance = 0;
	public String discussText = "";
	public String discussTime = "";
	public DiscussListVO(String uname,String uicon,int uid,String distext,String disTime,int dist){
		this.username = uname;
		this.userid = uid;
		this.usericon = uicon;
		this.distance = dist;
		this.discussText = distext;
		this.discussTime = disTime;
	}

}
