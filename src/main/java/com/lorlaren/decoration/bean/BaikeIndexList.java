/*
 * Holds one entry's id and name with two lists: sub of BaikeIndexSubBean and storyList of
 * BaikeIndexStoryListBean.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class BaikeIndexList {
    private String id;
    private String name;
    /**
     * Both lists stay null until set and may be empty, so callers must check for null before
     * iterating.
     */
    private List<BaikeIndexSubBean> sub;
    private List<BaikeIndexStoryListBean> storyList;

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

    public List<BaikeIndexSubBean> getSub() {
        return sub;
    }

    public void setSub(List<BaikeIndexSubBean> sub) {
        this.sub = sub;
    }

    public List<BaikeIndexStoryListBean> getStoryList() {
        return storyList;
    }

    public void setStoryList(List<BaikeIndexStoryListBean> storyList) {
        this.storyList = storyList;
    }
}
