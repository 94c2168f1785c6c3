/*
 * Holds an id, name and img3 string plus a color int for one column entry.
 */
package com.lorlaren.decoration.bean;

public class BaikeColumnBean {
    private String id;
    private String name;
    private String img3;
    /**
     * An int, unlike the other fields, so it reads 0 when never set.
     */
    private int color;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
