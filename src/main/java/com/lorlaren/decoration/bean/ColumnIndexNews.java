/*
 * Extends BaiKeItemBean with a showHeader flag, a parentTitle and the pid and sub_id strings.
 */
package com.lorlaren.decoration.bean;

public class ColumnIndexNews extends BaiKeItemBean {
    /**
     * A primitive boolean, so it is false until set; the getter is named getShowHeader, not
     * isShowHeader.
     */
    private boolean showHeader;
    private String parentTitle;
    private String pid;
    /**
     * sub_id has the same name as the field in ColumnIndex.
     */
    private String sub_id;

    public boolean getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }
}
