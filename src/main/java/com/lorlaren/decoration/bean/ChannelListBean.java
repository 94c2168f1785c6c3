/*
 * Holds a type string and a list field that is itself a String, not a collection.
 */
package com.lorlaren.decoration.bean;

public class ChannelListBean {
    private String type;
    private String list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }
}
