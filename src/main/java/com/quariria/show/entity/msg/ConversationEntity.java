package com.quariria.show.entity.msg;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.util.DateUtils;

/**
 * One chat conversation row: the peer's id, name, avatar and sex, the latest message text, unread
 * count, reply flag, type, table name, and start and update times. isSystem marks the system peer,
 * and getFormatDateTime shows the update time.
 */
public class ConversationEntity extends BaseEntity {
	
	private static final long serialVersionUID = -835369470783497452L;
	
	public boolean isReply;
	public int unreadCount;// 未读取消息数
	public long myUserId;// [本人的Id]
	public long userIdPk;// [定义userId为表主键用]
	public String userName;// [用户name]
	public String userAvatar;// [用户头像]
	public String sex; // [用户性别]
	public String latestMsgStr;// 最新消息
	public long createTimestamp;// [会话开始时间]
	public long updateTimestamp;// [会话更新时间]
	
	public int type;// [消息类型]
	public String tableName;
	
	public boolean isSystem(){
		// A peer id of 10000 is the system sender, matching the note on MsgEntity.fromUid.
		return userIdPk == 10000;
	}
	
	public String getFormatDateTime(){
		return DateUtils.getFormatDate(updateTimestamp);
	}
}
