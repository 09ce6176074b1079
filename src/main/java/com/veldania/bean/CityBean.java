/*
 * Plain holder for a city's id and name, both as strings.
 */
package com.veldania.bean;

public class CityBean {
    public String city_id;
    public String city_name;

    public CityBean() {

    }
}
