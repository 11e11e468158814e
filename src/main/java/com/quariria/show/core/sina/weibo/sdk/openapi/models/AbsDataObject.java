/*
 * Base for data models that turns a JSON string into a JSONObject and passes it to
 * parse(JSONObject), which subclasses override. This base version returns null.
 */
package com.quariria.show.core.sina.weibo.sdk.openapi.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据对象基类
 */
public class AbsDataObject implements IParseable{
    
    /***************************************
     **               实现接口              *
     ***************************************/
    @Override
    public Object parse (String jsonStr) {
        Object obj = null;
        // A null or empty string, or malformed JSON, yields null instead of throwing.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsobj = new JSONObject (jsonStr);
                obj = parse (jsobj);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return obj;
    }
    
    @Override
    public Object parse (JSONObject jsobj) {
        return null;
    }

}
