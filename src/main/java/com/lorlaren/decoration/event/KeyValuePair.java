package com.lorlaren.decoration.event;

public class KeyValuePair {

    public final String key;
    public final String value;

    public KeyValuePair(String k, String v) {
        key = k;
        value = v;
    }
}
