/*
 * Serializable store record holding id, name, address, opening hours and coordinates, all as
 * Strings.
 */
package com.lorlaren.decoration.bean;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, adding or removing fields changes the derived one, and
 * earlier serialized stores then no longer read back.
 */
public class Store implements Serializable {
    private String id;
    private String name;
    private String address;
    private String business_hours;
    /**
     * Latitude and longitude are Strings, so callers must parse them, for example with
     * Double.parseDouble, which throws on null or non-numeric text.
     */
    private String latitude;
    private String longitude;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusiness_hours() {
        return business_hours;
    }

    public void setBusiness_hours(String business_hours) {
        this.business_hours = business_hours;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
