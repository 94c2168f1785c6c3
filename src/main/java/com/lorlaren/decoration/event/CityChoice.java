/*
 * Pairs a chosen City with a position; the city is fixed by the constructor, while position stays
 * 0 until setPosition is called.
 */
package com.lorlaren.decoration.event;

import com.lorlaren.decoration.bean.City;

public class CityChoice {

    private City city;
    private int position;

    public CityChoice(City city) {
        this.city = city;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public City getCity() {
        return city;
    }
}
