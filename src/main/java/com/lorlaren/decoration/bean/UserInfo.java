/*
 * A user's profile holding id, login name, nickname, image file, phone, province and city names,
 * and a has_password value, all as Strings read and written through plain accessors.
 */
package com.lorlaren.decoration.bean;

public class UserInfo {
    private String id;
    /**
     * Kept separately from nickname, and the two setters are independent, so neither fills in the
     * other.
     */
    private String loginname;
    private String nickname;
    private String imgfile;
    /**
     * Stored as given, with no format check.
     */
    private String phone;
    private String province_name;
    private String city_name;
    /**
     * This is a String rather than a boolean, and nothing here interprets it, so callers decide
     * which values count as having a password.
     */
    private String has_password;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImgfile() {
        return imgfile;
    }

    public void setImgfile(String imgfile) {
        this.imgfile = imgfile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getHas_password() {
        return has_password;
    }

    public void setHas_password(String has_password) {
        this.has_password = has_password;
    }
}
