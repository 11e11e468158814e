/*
 * A model holding one tag string. parse returns null for null input, and otherwise a new GroupTag
 * whose tag is left null.
 */
package com.quariria.show.core.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class GroupTag{
    public String tag;
    
    public static GroupTag parse(JSONObject json) {
        if (null == json) return null;
        GroupTag groupTag = new GroupTag();
        return groupTag;
    }
}
