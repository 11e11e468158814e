// Stand-in for the Sina Weibo SDK: a request sent to the Weibo app; transaction tells requests apart.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
