package com.lorlaren.decoration.event;

/**
 * <p>
 * 确定包含一对字符串（key，value）对象
 */
public class StringPair {

    public final String first;
    public final String second;

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }
}
