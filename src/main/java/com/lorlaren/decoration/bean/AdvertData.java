/*
 * Holds three string values, h5_url, time_length and end, with a getter and setter each;
 * time_length is a string, so a caller needing a number must parse it.
 */
package com.lorlaren.decoration.bean;

public class AdvertData {
    private String h5_url;
    private String time_length;
    private String end;

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getTime_length() {
        return time_length;
    }

    public void setTime_length(String time_length) {
        this.time_length = time_length;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
