// Stand-in for the Sina Weibo SDK: a web page item in a Weibo share, plain data.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
