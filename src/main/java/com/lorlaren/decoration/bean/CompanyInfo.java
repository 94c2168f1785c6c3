/*
 * Holds one company's profile: name, logo, address, distance, coordinates, counts and text fields
 * as strings, an authentication int, and three lists of DecorationCase, DesignerDetail and Store.
 * It implements Serializable, so it can be stored or passed whole through Java serialization.
 */
package com.lorlaren.decoration.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing fields makes copies serialized before the change fail to read back.
 */
public class CompanyInfo implements Serializable {
    private String id;
    private String short_name;
    private String logo;
    private String address;
    /**
     * distance is kept as text, with no unit attached here.
     */
    private String distance;
    /**
     * An int, so it reads 0 when never set; its meaning is not defined here.
     */
    private int authentication;
    /**
     * Counts are strings, so callers must parse them before comparing or adding.
     */
    private String subject_count;
    private String designer_count;
    private String description;
    /**
     * join_url is stored as given; nothing here checks that it is a valid URL.
     */
    private String join_url;
    private String company_service;
    private String company_project;
    /**
     * latitude and longitude are strings; map code needs to parse them into numbers and handle
     * null or bad text.
     */
    private String latitude;
    private String longitude;
    /**
     * Serializing this object also writes each list element, so DecorationCase, DesignerDetail and
     * Store must be Serializable when a list holds any items.
     */
    private List<DecorationCase> subject_list;
    private List<DesignerDetail> designer_list;
    private List<Store> store_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getAuthentication() {
        return authentication;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public String getSubject_count() {
        return subject_count;
    }

    public void setSubject_count(String subject_count) {
        this.subject_count = subject_count;
    }

    public String getDesigner_count() {
        return designer_count;
    }

    public void setDesigner_count(String designer_count) {
        this.designer_count = designer_count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJoin_url() {
        return join_url;
    }

    public void setJoin_url(String join_url) {
        this.join_url = join_url;
    }

    public String getCompany_service() {
        return company_service;
    }

    public void setCompany_service(String company_service) {
        this.company_service = company_service;
    }

    public String getCompany_project() {
        return company_project;
    }

    public void setCompany_project(String company_project) {
        this.company_project = company_project;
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

    public List<DecorationCase> getSubject_list() {
        return subject_list;
    }

    public void setSubject_list(List<DecorationCase> subject_list) {
        this.subject_list = subject_list;
    }

    public List<DesignerDetail> getDesigner_list() {
        return designer_list;
    }

    public void setDesigner_list(List<DesignerDetail> designer_list) {
        this.designer_list = designer_list;
    }

    public List<Store> getStore_list() {
        return store_list;
    }

    public void setStore_list(List<Store> store_list) {
        this.store_list = store_list;
    }
}
