package com.lorlaren.decoration.event;

import java.util.HashMap;
import java.util.Map;

public class CountsMap {

    private Map<String, Integer> counts = new HashMap<>();

    public CountsMap(Map<String, Integer> scores) {
        this.counts.putAll(scores);
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }
}
