/*
 * A named group with a key and a list of TypeList entries, which can nest further through their
 * sub lists, and all of its fields stay null until set.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class TypeBean {
    private String key;
    private String name;
    private List<TypeList> list;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TypeList> getList() {
        return list;
    }

    public void setList(List<TypeList> list) {
        this.list = list;
    }
}
