/*
 * Plain holder for one location fix: coordinates as doubles and the address broken into country,
 * province, city, district and street, with codes for country and city. It has no logic; every
 * field is set and read only through its getter and setter pairs.
 */
package com.lorlaren.decoration.baiduMap;

/**
 * One location fix as MainActivity keeps it.
 */
public class LocationBean {
    /**
     * Stays 0.0 until set, so an unset fix cannot be told apart from a real zero coordinate by
     * value alone.
     */
    private double latitude;
    /**
     * The spelling lontitude carries into getLontitude and setLontitude; callers must use that
     * spelling.
     */
    private double lontitude;
    /**
     * The string fields stay null until set, so readers need a null check.
     */
    private String city;
    private String cityCode;
    private String country;
    private String countryCode;
    private String district;
    private String addr;
    private String province;
    private String street;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLontitude() {
        return lontitude;
    }

    public void setLontitude(double lontitude) {
        this.lontitude = lontitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
