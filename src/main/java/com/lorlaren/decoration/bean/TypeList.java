/*
 * One node of a tree with id, name and icon, plus a public sub list of child TypeList nodes that
 * has no accessors and stays null unless assigned.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class TypeList {
    private String id;
    private String name;
    private String icon;
    public List<TypeList> sub;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
