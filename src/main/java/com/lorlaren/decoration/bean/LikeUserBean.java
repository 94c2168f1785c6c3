/*
 * Holds a user's avatar and nickname as two strings, each null until set through its setter.
 */
package com.lorlaren.decoration.bean;

public class LikeUserBean {
    private String avatar;
    private String nickname;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
