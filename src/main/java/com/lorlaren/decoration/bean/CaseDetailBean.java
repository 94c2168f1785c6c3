/*
 * Holds the detail of one case: an InfoBean with text fields and a designer, plus two lists of
 * CaseDetailImage, housemap and imageBox. Every field is null until set, and the nested InfoBean
 * is static, so it can be built on its own.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class CaseDetailBean {
    private InfoBean info;
    /**
     * Both image lists share the CaseDetailImage type; only the field they sit in tells them
     * apart.
     */
    private List<CaseDetailImage> housemap;
    private List<CaseDetailImage> imageBox;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<CaseDetailImage> getHousemap() {
        return housemap;
    }

    public void setHousemap(List<CaseDetailImage> housemap) {
        this.housemap = housemap;
    }

    public List<CaseDetailImage> getImageBox() {
        return imageBox;
    }

    public void setImageBox(List<CaseDetailImage> imageBox) {
        this.imageBox = imageBox;
    }

    /**
     * All values here are strings except designer, so numbers such as area, price and favorite_num
     * must be parsed by callers.
     */
    public static class InfoBean {
        private String subject;
        private String title_img;
        private String housetype;
        private String style;
        private String area;
        /**
         * price is stored as received; no unit or format is set here.
         */
        private String price;
        private String building;
        private String description;
        /**
         * favorite_num is a string, so a count change means parsing, updating and writing it back
         * with setFavorite_num.
         */
        private String favorite_num;
        /**
         * h5_url sits in the info, while CaseDetailImage entries carry their own photo_url values.
         */
        private String h5_url;
        /**
         * The only non-string field; it stays null when no designer is set.
         */
        private DesignerDetail designer;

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

        public String getBuilding() {
            return building;
        }

        public void setBuilding(String building) {
            this.building = building;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFavorite_num() {
            return favorite_num;
        }

        public void setFavorite_num(String favorite_num) {
            this.favorite_num = favorite_num;
        }

        public String getH5_url() {
            return h5_url;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public DesignerDetail getDesigner() {
            return designer;
        }

        public void setDesigner(DesignerDetail designer) {
            this.designer = designer;
        }
    }
}
