/*
 * Holds one image's id, url, description, width and height, all as strings.
 */
package com.lorlaren.decoration.bean;

public class CaseDetailImage {
    /**
     * photo_id is just a string, with no link to other objects here.
     */
    private String photo_id;
    private String photo_url;
    private String photo_des;
    /**
     * width and height are strings, so any size or aspect calculation must parse them first and
     * cope with null or non-numeric text.
     */
    private String width;
    private String height;

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getPhoto_des() {
        return photo_des;
    }

    public void setPhoto_des(String photo_des) {
        this.photo_des = photo_des;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
