/*
 * Holds one banner's pic, appurl, h5url and title strings with plain getters and setters.
 */
package com.lorlaren.decoration.bean;

public class BannerListBean {
    private String pic;
    /**
     * appurl and h5url are separate fields, so a banner can carry either, both or neither; nothing
     * here chooses between them.
     */
    private String appurl;
    private String h5url;
    private String title;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
