/*
 * Holds a single url string, which is null until setUrl is called.
 */
package com.lorlaren.decoration.bean;

public class ModularBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
