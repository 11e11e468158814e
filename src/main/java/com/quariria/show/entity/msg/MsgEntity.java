/*
 * Chat message model built either empty or from a ServerMsgEntity. It compares its sender and
 * receiver ids against the logged-in user id from ConfigDao to decide direction and which
 * conversation shows it.
 */
package com.quariria.show.entity.msg;

import com.quariria.show.controller.BaseController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.util.DateUtils;

public class MsgEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 送信元Uid（10000はシステム） */
	public long fromUid;

	/** 送信先Uid */
	public long toUid;
	public String senderName;
	public String senderAvatar;
	public boolean isVIP;
	public String sex;
	public String toName;
	public String content;
	public int msgType;

	public long msgId;
	public long createTimestamp;
	public String commentImageUrl1;
	public String commentImageUrl2;
	public int status;// 消息发送状态
	
	// 时间分隔行
	public boolean isTimeBar;

	public MsgEntity() {

	}

	/**
	 * messageid, uid, uidto and umtype must be decimal strings, and utype must be non-null, or
	 * parsing or equals throws. createTimestamp, the image urls, status and isTimeBar keep their
	 * defaults.
	 */
	public MsgEntity(ServerMsgEntity msgEntity) {
		msgId = Long.parseLong(msgEntity.messageid);
		fromUid = Long.parseLong(msgEntity.uid);
		toUid = Long.parseLong(msgEntity.uidto);
		senderName = msgEntity.uname;
		senderAvatar = BaseController.getPicAppendUrl(msgEntity.url);
		isVIP = msgEntity.utype.equals("vip");
		sex = msgEntity.usex;
		// The receiver name is taken from the local config, not from the server message.
		toName = ConfigDao.getInstance().getUserName();
		content = msgEntity.message;
		msgType = Integer.parseInt(msgEntity.umtype);
	}

	public String getFormatDateTime() {
		return DateUtils.getFormatDate(createTimestamp);
	}

	public boolean isSystem() {
		return fromUid == 10000;
	}

	public boolean isSend() {
		// A message counts as sent when it is addressed to oneself or not addressed to the current
		// user. With current user 5: 5→7 is sent, 7→5 is received, and 5→5 is sent.
		return fromUid == toUid || toUid != ConfigDao.getInstance().getUserId();
	}

	/**
	 * Shows a message in the chat with peer toUserId. With current user 5, peer 7 sees 5→7 (sent,
	 * toUid 7) and 7→5 (received, fromUid 7).
	 */
	public boolean isNeedShow(long toUserId) {
		return isSend() ? toUserId == toUid : toUserId == fromUid;
	}
}
