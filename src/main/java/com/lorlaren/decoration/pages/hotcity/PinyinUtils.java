/*
 * Turns a city's pinyin into its index label. A first character that is a Latin letter is returned
 * uppercased, "0" and "1" give the locate and hot header labels, and anything else, including
 * empty or null input, gives the locate label. Example: "beijing" gives "B".
 */
package com.lorlaren.decoration.pages.hotcity;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 取拼音首字母作为索引
 */
public class PinyinUtils {
    public static String getFirstLetter(String cityPinyin) {
        String name = "";
        if (TextUtils.isEmpty(cityPinyin)) {
            name = "定位";
            return name;
        }
        name = cityPinyin.substring(0, 1);
        //判断结果是否为字母
        String patternCheck = "^[A-Za-z]+$";
        Pattern pattern = Pattern.compile(patternCheck);
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            return name.toUpperCase();
        } else if ("0".equals(name)) {
            name = "定位";
        } else if ("1".equals(name)) {
            name = "热门";
        } else {
            name = "定位";
        }
        return name;
    }
}
