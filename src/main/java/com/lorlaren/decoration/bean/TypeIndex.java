/*
 * Holds a position and a map from id to index.
 */
package com.lorlaren.decoration.bean;

import java.util.HashMap;
import java.util.Map;

public class TypeIndex {
    public int pos;
    private Map<String, Integer> sub_map = new HashMap<>();

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setSub_index(String id, int index) {
        sub_map.put(id, index);
    }

    /**
     * An id never passed to setSub_index yields null, and unboxing that null throws
     * NullPointerException.
     */
    public int getSub_map(String id) {
        return sub_map.get(id);
    }
}
