// Stand-in for the Sina Weibo SDK: a single-item Weibo share, plain data.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
