/*
 * Holds two city lists, all cities and hot cities, each null until set and stored by reference
 * without copying, so callers must check for null.
 */
package com.lorlaren.decoration.pages.hotcity;

import com.lorlaren.decoration.bean.City;

import java.util.List;

/**
 * 城市列表：全部城市与热门城市
 */
public class CityData {
    private List<City> city_list;
    private List<City> hot_city_list;

    public List<City> getCity_list() {
        return city_list;
    }

    public void setCity_list(List<City> city_list) {
        this.city_list = city_list;
    }

    public List<City> getHot_city_list() {
        return hot_city_list;
    }

    public void setHot_city_list(List<City> hot_city_list) {
        this.hot_city_list = hot_city_list;
    }
}
