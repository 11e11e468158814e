package com.quariria.show.core.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

/**
 * 定义数据解析接口
 */
public interface IParseable {

    /**
     * 使用JSON解析结果
     */
    public Object parse(String jsonStr);
    
    /**
     * 使用JSON解析结果
     */
    public Object parse (JSONObject jsonObj);
}
