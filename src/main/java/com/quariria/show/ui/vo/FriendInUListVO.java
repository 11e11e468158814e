/*
 * Holds one friend row with the user's name, id, image, a relation code and the name stored for
 * that user in the phone; the uicon argument fills userimage.
 */
package com.quariria.show.ui.vo;

public class FriendInUListVO {
	public String username = "";
	public int userid = 0;
	public String userimage = "";
	public int relation = 0;
	public String nameInPhone = "";

	public FriendInUListVO(String uname,String uicon,int uid,int rela,String namePhone){
		this.username = uname;
		this.userid = uid;
		this.userimage = uicon;
		this.relation = rela;
		this.nameInPhone = namePhone;
	}

}
