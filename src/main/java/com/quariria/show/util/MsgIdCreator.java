package com.quariria.show.util;

public class MsgIdCreator {
	
	 /**
	  * This holds the last ID issued and is used to avoid repeats. It is not synchronized, so
	  * concurrent callers may collide.
	  */
	 public static long sLatestMsgId = 0;
	
	public static long createMsgId(long userUUid) {
		return createMsgId(userUUid, System.currentTimeMillis());
	}
	
	/**
	 * The bits are laid out as 63-32 for the low 32 bits of userUUid, 31-8 for the low 24 bits of
	 * the time value, and 7-0 for a sequence byte that starts at 0. A repeat of the last ID's user
	 * and time bumps its sequence; at 255 it moves the time forward by 1 instead.
	 */
	public static long createMsgId(long userUUid, long standardseconds) {
		long newMsgId = 0;
		newMsgId |= (((userUUid >>> 24) & 0xffL) << 56);
		newMsgId |= (((userUUid >>> 16) & 0xffL) << 48);
		newMsgId |= (((userUUid >>> 8) & 0xffL) << 40);
		newMsgId |= ((userUUid & 0xffL) << 32);
		newMsgId |= (((standardseconds >>> 16) & 0xffL) << 24);
		newMsgId |= (((standardseconds >>> 8) & 0xffL) << 16);
		newMsgId |= ((standardseconds & 0xffL) << 8);
		
		if ((~0xffL & sLatestMsgId) == newMsgId) {
			long low = sLatestMsgId & 0xffL;
			if (low >=255) {
				newMsgId = createMsgId(userUUid, standardseconds + 1);
				return newMsgId;
			}
			newMsgId = (~0xffL & newMsgId) | (low + 1);
		}
		sLatestMsgId = newMsgId;
		return newMsgId;
	}

}
