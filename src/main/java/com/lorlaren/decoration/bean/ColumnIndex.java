/*
 * Holds a column's id, sub_id and columns strings with a newlist of ColumnIndexNews items.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class ColumnIndex {
    private String id;
    private String sub_id;
    /**
     * columns is a single String, not a list.
     */
    private String columns;
    /**
     * Null until set; each item also carries its own sub_id field through ColumnIndexNews.
     */
    private List<ColumnIndexNews> newlist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public List<ColumnIndexNews> getNewlist() {
        return newlist;
    }

    public void setNewlist(List<ColumnIndexNews> newlist) {
        this.newlist = newlist;
    }
}
