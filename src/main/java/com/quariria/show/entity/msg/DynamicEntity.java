/*
 * Activity-feed entry: who sent it and to whom, the sender's name, avatar and int sex, start and
 * update times, read state, a type taken from DynType (gift 1, normal 2), and comment content with
 * two image urls, a work id, a commenter uid and the related WorkEntity. The display time comes
 * from updateTimestamp.
 */
package com.quariria.show.entity.msg;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.util.DateUtils;

/**
 * 動態中心
 */
public class DynamicEntity extends BaseEntity {

  private static final long serialVersionUID = -835369470783497452L;

  public interface DynType {
    /** 礼物动态 */
    public static final int DYN_GIFT = 1;
    /** 普通动态 */
    public static final int DYN_NOR = 2;

  }

  public long fromUid;// 发送者uid
  public long myUid;// 我的uid

  public String nickName;// [用户name]
  public String avatar;// [用户头像]
  public int sex; // [用户性别]
  public long createTimestamp;// [开始时间]
  public long updateTimestamp;// [更新时间]

  public boolean isReply;
  public int unreadCount;//未读取消息数

  public int type;// [消息类型 （1） 礼物 （2） 普通动态]

  public String commentImgUrl1;
  public String commentImgUrl2;
  public String content;
  public String pgid;// [作品id]
  public long uid;// [评论者uid]
  public WorkEntity work;// [所在作品]

  public DynamicEntity() {

  }

  /**
   * Sets only the eleven given fields. isReply, unreadCount, pgid, uid and work keep their
   * defaults (false, 0 or null) until assigned.
   */
  public DynamicEntity(long fromUid, long myUid, String nickName, String avatar, int sex,
      long createTimestamp, long updateTimestamp, int type, String commentImgUrl1,
      String commentImgUrl2, String content) {
    super();
    this.fromUid = fromUid;
    this.myUid = myUid;
    this.nickName = nickName;
    this.avatar = avatar;
    this.sex = sex;
    this.createTimestamp = createTimestamp;
    this.updateTimestamp = updateTimestamp;
    this.type = type;
    this.commentImgUrl1 = commentImgUrl1;
    this.commentImgUrl2 = commentImgUrl2;
    this.content = content;
  }

  /**
   * Formats updateTimestamp, not createTimestamp, so the shown time follows the latest update.
   */
  public String getFormatDateTime(){
    return DateUtils.getFormatDate(updateTimestamp);
  }

}
