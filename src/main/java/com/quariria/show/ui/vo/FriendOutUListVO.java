package com.quariria.show.ui.vo;

public class FriendOutUListVO {
	public String phoneNo = "";
	public int userid = 0;
	public String namePhone = "";
	
	/**
	 * The first argument is stored as phoneNo, not a user name.
	 */
	public FriendOutUListVO(String uname,String pname,int uid){
		this.phoneNo = uname;
		this.userid = uid;
		this.namePhone = pname;
	}

}
