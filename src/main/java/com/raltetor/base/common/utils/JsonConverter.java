/*
 * Turns objects into JSON text and parses JSON text back into one object or a typed list through
 * fastjson's static JSON facade.
 */
package com.raltetor.base.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson的封装；null或空串解析为null
 */
public final class JsonConverter {

    private JsonConverter() {
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObjectFromJsonString(String json, Class<T> clazz) {
        // Null or empty input never reaches fastjson. Any non-empty text, well-formed or not, goes
        // to the parser unchanged.
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseListFromJsonString(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSON.parseArray(json, clazz);
    }
}
