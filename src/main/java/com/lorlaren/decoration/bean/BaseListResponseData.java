/*
 * Generic page of results: a list of T and an int total, which reads 0 and the list null until
 * set.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class BaseListResponseData<T> {
    private List<T> list;
    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
