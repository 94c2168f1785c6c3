/*
 * String helpers that measure display width, counting each char below 0x80 as 1 and every other
 * char as 2. One of them cuts a string to the longest prefix that fits within a width.
 */
package com.raltetor.base.common.utils.imageCompression;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 显示长度：非ASCII字符（如汉字）算2，其它算1
     */
    public static int getStringLen(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += charLen(str.charAt(i));
        }
        return len;
    }

    /**
     * 显示长度不超过maxLen的最长前缀
     */
    public static String getLimitSubstring(String str, int maxLen) {
        if (str == null) {
            return "";
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += charLen(str.charAt(i));
            // For "ab中" with maxLen 3, the running width is 1, 2, then 4, so at i=2 the method
            // returns "ab". If the char before i is a high surrogate, the cut moves back one. A
            // negative maxLen returns "".
            if (len > maxLen) {
                // 不拆开代理对
                return str.substring(0, i > 0 && Character.isHighSurrogate(str.charAt(i - 1)) ? i - 1 : i);
            }
        }
        return str;
    }

    private static int charLen(char c) {
        // Each UTF-16 char is counted separately, so a surrogate pair counts 4.
        return c < 0x80 ? 1 : 2;
    }
}
