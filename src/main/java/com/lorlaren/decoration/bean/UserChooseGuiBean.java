/*
 * Collects a user's choices of style, house type, area, decoration stage and decoration substage
 * as five independent String fields with plain accessors.
 */
package com.lorlaren.decoration.bean;

public class UserChooseGuiBean {
    private String style_id;
    private String house_type_id;
    /**
     * Area is text, not a number, so no unit or range is enforced here.
     */
    private String area;
    private String decoration_stage;
    /**
     * The substage is stored separately from the stage; nothing here checks that it belongs to the
     * chosen stage.
     */
    private String decoration_substage;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStyle_id() {
        return style_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public String getHouse_type_id() {
        return house_type_id;
    }

    public void setHouse_type_id(String house_type_id) {
        this.house_type_id = house_type_id;
    }

    public String getDecoration_stage() {
        return decoration_stage;
    }

    public void setDecoration_stage(String decoration_stage) {
        this.decoration_stage = decoration_stage;
    }

    public String getDecoration_substage() {
        return decoration_substage;
    }

    public void setDecoration_substage(String decoration_substage) {
        this.decoration_substage = decoration_substage;
    }
}
