// Stand-in for the Sina Weibo SDK: a Weibo share of text, picture and media item together, plain data.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
