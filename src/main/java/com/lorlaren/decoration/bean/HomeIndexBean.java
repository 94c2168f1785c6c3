/*
 * Holds two lists, banner_list and channel_list, through plain accessors. Nothing initializes
 * them, so each stays null until set and callers must check before iterating.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class HomeIndexBean {
    private List<BannerListBean> banner_list;
    private List<ChannelListBean> channel_list;

    public List<BannerListBean> getBanner_list() {
        return banner_list;
    }

    public void setBanner_list(List<BannerListBean> banner_list) {
        this.banner_list = banner_list;
    }

    public List<ChannelListBean> getChannel_list() {
        return channel_list;
    }

    public void setChannel_list(List<ChannelListBean> channel_list) {
        this.channel_list = channel_list;
    }
}
