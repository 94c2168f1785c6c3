/*
 * Groups the hot and list collections; both start as empty lists, not null.
 */
package com.lorlaren.decoration.bean;

import java.util.ArrayList;
import java.util.List;

public class BaikeIndexBean {

    public List<BaikeIndexStoryListBean> hot = new ArrayList<>();

    public List<BaikeIndexList> list = new ArrayList<>();
}
