/*
 * Serializable designer profile holding name, logo, case count, description, price, province and
 * city, and the company's id, name and logo. Every value, case_num included, is a String, so
 * counts arrive unparsed and callers convert them.
 */
package com.lorlaren.decoration.bean;

import java.io.Serializable;

/**
 * It is embedded in DecorationCase, so it must stay Serializable, and with no declared
 * serialVersionUID any change to its fields changes the derived one and breaks reading old
 * serialized data.
 */
public class DesignerDetail implements Serializable {
    private String id;
    private String name;
    private String logo;
    /**
     * This is a String rather than a number, so it may be null or non-numeric, and
     * Integer.parseInt would throw on either.
     */
    private String case_num;
    private String description;
    private String price;
    private String province;
    private String city;
    private String company_id;
    private String company_name;
    private String company_logo;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCase_num() {
        return case_num;
    }

    public void setCase_num(String case_num) {
        this.case_num = case_num;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }
}
