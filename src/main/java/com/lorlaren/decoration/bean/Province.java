/*
 * A province with its id, its name and the list of its cities. The setter keeps the list it is
 * given by reference without copying or null-checking it, so later changes to that list show up
 * here.
 */
package com.lorlaren.decoration.bean;

import java.util.List;

public class Province {
    private String province_id;
    private String province_name;
    private List<City> city_list;

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public List<City> getCity_list() {
        return city_list;
    }

    public void setCity_list(List<City> city_list) {
        this.city_list = city_list;
    }
}
