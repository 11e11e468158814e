// Stand-in for the Sina Weibo SDK: a music item in a Weibo share, plain data.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {

	public String dataUrl;
	public String dataHdUrl;
	public int duration;
}
