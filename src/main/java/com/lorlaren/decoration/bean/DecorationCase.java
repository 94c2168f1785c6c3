/*
 * Serializable record of one decoration case, with text fields for subject, cover image, house
 * type, style, area and price, an int favourite count, and a nested designer. Only designer is a
 * public field without accessors, and every other field goes through getters and setters.
 */
package com.lorlaren.decoration.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it so that older serialized copies no longer read back.
 */
public class DecorationCase implements Serializable {
    private String id;
    private String subject;
    private String title_img;
    private String housetype;
    private String style;
    private String area;
    private String price;
    /**
     * This is the only numeric field, and it reads 0 when never set, while the String fields read
     * null.
     */
    private int favorite_num;
    private String nums;
    private String label;
    private String is_recommended;
    private String recommend_algorithm;
    /**
     * Serializing a case needs this object to be Serializable too, which DesignerDetail is, and a
     * null designer is simply written as null.
     */
    public DesignerDetail designer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTitle_img() {
        return title_img;
    }

    public void setTitle_img(String title_img) {
        this.title_img = title_img;
    }

    public String getHousetype() {
        return housetype;
    }

    public void setHousetype(String housetype) {
        this.housetype = housetype;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIs_recommended() {
        return is_recommended;
    }

    public void setIs_recommended(String is_recommended) {
        this.is_recommended = is_recommended;
    }

    public String getRecommend_algorithm() {
        return recommend_algorithm;
    }

    public void setRecommend_algorithm(String recommend_algorithm) {
        this.recommend_algorithm = recommend_algorithm;
    }
}
