/*
 * Describes one photo together with a favourite entry and the user it belongs to, with one getter
 * and one setter per field. All values are Strings that start as null and are stored and returned
 * exactly as given, with no checks or conversions.
 */
package com.lorlaren.decoration.bean;

public class Photo {

    private String photo_id;
    private String photo_des;
    /**
     * There are three separate image fields, photo_img_s, photo_img_m and photo_img_l; each is set
     * independently, so any of them may be null while the others are filled.
     */
    private String photo_img_s;
    private String photo_img_m;
    private String photo_img_l;
    private String subject_id;
    /**
     * favorite_id and favorite_time are kept apart from photo_id, so one object can carry both the
     * photo and a favourite entry for it.
     */
    private String favorite_id;
    private String favorite_time;
    /**
     * The user details are held on the photo itself, so they change only when these setters are
     * called.
     */
    private String user_base_id;
    private String user_nickname;
    private String user_imgfile;
    /**
     * This count is held as text; parse it before incrementing, and expect null when it is unset.
     */
    private String photo_fav_nums;

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_des() {
        return photo_des;
    }

    public void setPhoto_des(String photo_des) {
        this.photo_des = photo_des;
    }

    public String getPhoto_img_s() {
        return photo_img_s;
    }

    public void setPhoto_img_s(String photo_img_s) {
        this.photo_img_s = photo_img_s;
    }

    public String getPhoto_img_m() {
        return photo_img_m;
    }

    public void setPhoto_img_m(String photo_img_m) {
        this.photo_img_m = photo_img_m;
    }

    public String getPhoto_img_l() {
        return photo_img_l;
    }

    public void setPhoto_img_l(String photo_img_l) {
        this.photo_img_l = photo_img_l;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public String getFavorite_time() {
        return favorite_time;
    }

    public void setFavorite_time(String favorite_time) {
        this.favorite_time = favorite_time;
    }

    public String getUser_base_id() {
        return user_base_id;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_imgfile() {
        return user_imgfile;
    }

    public void setUser_imgfile(String user_imgfile) {
        this.user_imgfile = user_imgfile;
    }

    public String getPhoto_fav_nums() {
        return photo_fav_nums;
    }

    public void setPhoto_fav_nums(String photo_fav_nums) {
        this.photo_fav_nums = photo_fav_nums;
    }
}
