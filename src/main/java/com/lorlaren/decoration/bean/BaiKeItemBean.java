/*
 * Holds one list item's image URL, title, short summary, date and link as strings;
 * BaikeIndexStoryListBean and ColumnIndexNews extend it to reuse these fields.
 */
package com.lorlaren.decoration.bean;

public class BaiKeItemBean {
    private String img_url;
    private String title;
    private String short_summary;
    /**
     * date is kept as the raw string it was given; nothing here parses or checks its format.
     */
    private String date;
    private String link;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShort_summary() {
        return short_summary;
    }

    public void setShort_summary(String short_summary) {
        this.short_summary = short_summary;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
