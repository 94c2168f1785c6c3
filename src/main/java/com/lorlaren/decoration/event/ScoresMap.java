package com.lorlaren.decoration.event;

import java.util.HashMap;
import java.util.Map;

public class ScoresMap {

    private Map<String, Integer> scores = new HashMap<>();

    public ScoresMap(Map<String, Integer> scores) {
        this.scores.putAll(scores);
    }

    public Map<String, Integer> getScores() {
        return scores;
    }
}
