/*
 * Plain holder for one app's descriptive record (identity, logo and download links, version, share
 * link, title, description, publish flag and contact number), with one getter and one setter per
 * field. Nothing is validated or derived: every setter overwrites its field, and every getter
 * returns it unchanged, or null until it has been set.
 */
package com.lorlaren.decoration.bean;

/**
 * <p>
 * APP信息
 */
public class AppInfo {
    /**
     * Every field is kept as a String, including numeric-looking ones such as id, so callers must
     * parse values before comparing them or doing arithmetic.
     */
    private String id;
    private String app_logo;
    private String app_url;
    /**
     * Stored as raw text; no date format is imposed or checked here.
     */
    private String app_date;
    /**
     * Version is text too, so ordering two versions needs a parse; plain compareTo would put "10"
     * before "9".
     */
    private String app_version;
    private String share_url;
    private String app_title;
    private String app_desc;
    private String app_identifier;
    private String app_name_cn;
    /**
     * This is a String rather than a boolean, so the caller decides which text counts as
     * published.
     */
    private String is_publish;
    private String app_tel;
    private String ja_url;

    public String getJa_url() {
        return ja_url;
    }

    public void setJa_url(String ja_url) {
        this.ja_url = ja_url;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public void setApp_logo(String app_logo) {
        this.app_logo = app_logo;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getApp_date() {
        return app_date;
    }

    public void setApp_date(String app_date) {
        this.app_date = app_date;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getApp_title() {
        return app_title;
    }

    public void setApp_title(String app_title) {
        this.app_title = app_title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_desc() {
        return app_desc;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public String getApp_identifier() {
        return app_identifier;
    }

    public void setApp_identifier(String app_identifier) {
        this.app_identifier = app_identifier;
    }

    public String getApp_name_cn() {
        return app_name_cn;
    }

    public void setApp_name_cn(String app_name_cn) {
        this.app_name_cn = app_name_cn;
    }

    public String getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(String is_publish) {
        this.is_publish = is_publish;
    }

    public String getApp_tel() {
        return app_tel;
    }

    public void setApp_tel(String app_tel) {
        this.app_tel = app_tel;
    }
}
