/*
 * Holds a phone number, the name saved with it and a user id for one list row.
 */
package com.quariria.show.ui.vo;

public class FriendOutUListVO {
	public String phoneNo = "";
	public int userid = 0;
	public String namePhone = "";
	
	public FriendOutUListVO(String phone,String pname,int uid){
		this.phoneNo = phone;
		this.userid = uid;
		this.namePhone = pname;
	}

}
