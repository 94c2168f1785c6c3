/*
 * Holds one city's id and name together with its province's id and name, plus a pinyin string.
 */
package com.lorlaren.decoration.bean;

public class City {
    private String city_id;
    private String city_name;
    /**
     * Each City carries its own copy of the province id and name; there is no separate province
     * object here.
     */
    private String province_id;
    private String province_name;
    /**
     * pinyin is a plain string; nothing here sorts or indexes by it.
     */
    private String pinyin;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
