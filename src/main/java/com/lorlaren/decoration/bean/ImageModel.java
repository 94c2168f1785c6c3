/*
 * Describes one image with its ids, description, favourite count, pixel size, big and small URLs,
 * some status strings, and a nested SubjectInfo with details of the subject it belongs to. Width
 * and height feed getRatio, subject_info is a public field with no accessors, and everything else
 * uses getters and setters.
 */
package com.lorlaren.decoration.bean;

public class ImageModel {
    private String id;
    private String des;
    /**
     * This is an int, so it reads 0 rather than null when never set.
     */
    private int favorite_num;
    /**
     * Width and height are plain ints with no range check, and getRatio is the only code here that
     * combines them.
     */
    private int width;
    private int height;
    private String imgurl_big;
    private String imgurl_small;
    /**
     * Kept as a String like the other flags, and nothing here converts it to a boolean.
     */
    private String is_jiatu_processed;
    private String is_recommended;
    private String label;
    private String recommend_algorithm;
    /**
     * Stored separately from subject_info, and nothing here keeps the two in agreement.
     */
    private String subject_id;
    /**
     * Null until assigned, so callers reading its fields must check it first.
     */
    public SubjectInfo subject_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRatio() {
        // Returns height over width as a float, so width 400 and height 600 give 600 / 400 = 1.5.
        // A width of 0 returns 0 instead of dividing, since float division by zero would give
        // Infinity, or NaN when height is also 0.
        return width == 0 ? 0 : (float) height / width;
    }

    public String getImgurl_big() {
        return imgurl_big;
    }

    public void setImgurl_big(String imgurl_big) {
        this.imgurl_big = imgurl_big;
    }

    public String getImgurl_small() {
        return imgurl_small;
    }

    public void setImgurl_small(String imgurl_small) {
        this.imgurl_small = imgurl_small;
    }

    public String getIs_jiatu_processed() {
        return is_jiatu_processed;
    }

    public void setIs_jiatu_processed(String is_jiatu_processed) {
        this.is_jiatu_processed = is_jiatu_processed;
    }

    public String getIs_recommended() {
        return is_recommended;
    }

    public void setIs_recommended(String is_recommended) {
        this.is_recommended = is_recommended;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRecommend_algorithm() {
        return recommend_algorithm;
    }

    public void setRecommend_algorithm(String recommend_algorithm) {
        this.recommend_algorithm = recommend_algorithm;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    /**
     * Static nested class, so it needs no ImageModel instance. All six of its fields are Strings,
     * area and price included, and none of them are parsed.
     */
    public static class SubjectInfo {
        private String subject_name;
        private String subject_title_img_s;
        private String house_type_name;
        private String style_name;
        private String area;
        private String price;

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }

        public String getSubject_title_img_s() {
            return subject_title_img_s;
        }

        public void setSubject_title_img_s(String subject_title_img_s) {
            this.subject_title_img_s = subject_title_img_s;
        }

        public String getHouse_type_name() {
            return house_type_name;
        }

        public void setHouse_type_name(String house_type_name) {
            this.house_type_name = house_type_name;
        }

        public String getStyle_name() {
            return style_name;
        }

        public void setStyle_name(String style_name) {
            this.style_name = style_name;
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
    }
}
