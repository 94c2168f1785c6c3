/*
 * Wraps one HashMap of call parameters; put replaces an earlier value for the same key, and null
 * keys and values are allowed.
 */
package com.lorlaren.analyticslib.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one analytics call.
 */
public class AnalyEventMap {
    private final Map<String, Object> map = new HashMap<>();

    public void put(String key, Object value) {
        map.put(key, value);
    }

    /** The live map: changes to it change this object. */
    public Map<String, Object> getMap() {
        return map;
    }
}
