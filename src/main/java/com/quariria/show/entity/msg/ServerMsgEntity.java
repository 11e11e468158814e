package com.quariria.show.entity.msg;

/**
 * All values arrive as strings, and MsgEntity parses the ids and umtype.
 */
public class ServerMsgEntity {

	/** Id */
	public String messageid;

	/** 本人UID */
	public String uid;

	/** 发送给谁的UID */
	public String uidto;

	/** 发送人用户名 */
	public String uname;

	/** 发送人头像URL */
	public String url;

	/** vip-vip会员 */
	public String utype;

	/** 性别 */
	public String usex;

	/** 个人签名 */
	public String usummary;

	/** 发送的信息 */
	public String message;

	/** 消息类型 */
	public String umtype;

	/** 返回值 */
	public String umid;

}
