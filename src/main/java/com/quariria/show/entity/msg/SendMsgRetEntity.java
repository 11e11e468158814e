package com.quariria.show.entity.msg;

/**
 * All ids are strings here, and they must be parsed before use as numbers.
 */
public class SendMsgRetEntity{

	/** 返回值 */
	public String umid;
	/** 消息ID */
	public String messageid;

	/** 本人UID */
	public String uid;
	/** 发送给谁的UID */
	public String uidto;
	/** 发送的信息 */
	public String message;
	/** 消息类型 */
	public String umtype;
}
