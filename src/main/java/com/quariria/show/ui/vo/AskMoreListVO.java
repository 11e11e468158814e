/*
 * Carries a user's name, id and icon for one list row; the constructor takes the icon before the
 * id.
 */
package com.quariria.show.ui.vo;

public class AskMoreListVO {
	public String username = "";
	public int userid = 0;
	public String usericon = "";
	
	public AskMoreListVO(String uname,String uicon,int uid){
		this.username = uname;
		this.userid = uid;
		this.usericon = uicon;
	}

}
