/*
 * Holds one row of user data for an add-user list: name, id, icon, sex flag, signature and a
 * relation code, each set once by the constructor.
 */
package com.quariria.show.ui.vo;

public class AddUserListVO {
	public String username = "";
	public int userid = 0;
	public String usericon = "";
	public int sexflag = 0;
	public String userSign = "";
	public int ralation = 0;
	public AddUserListVO(String uname,String uicon,int uid,int sex,String sign,int rela){
		this.username = uname;
		this.userid = uid;
		this.usericon = uicon;
		this.sexflag = sex;
		this.userSign = sign;
		this.ralation = rela;
	}

}
