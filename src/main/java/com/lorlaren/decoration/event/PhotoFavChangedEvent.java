/*
 * Keeps its own copy of the given id-to-count map, so later edits to the caller's map don't reach
 * it, and passing a null map makes putAll throw.
 */
package com.lorlaren.decoration.event;

import java.util.HashMap;
import java.util.Map;

public class PhotoFavChangedEvent {

    private Map<String, Integer> counts = new HashMap<>();

    public PhotoFavChangedEvent(Map<String, Integer> counts) {
        this.counts.putAll(counts);
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }
}
