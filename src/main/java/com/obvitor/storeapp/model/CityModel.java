/*
 * Gson data holder for a city's id and name, with getters only.
 */
package com.obvitor.storeapp.model;

/**
 * A city of a ProvinceModel.
 */
public class CityModel {

    private int id;
    private String name;

    public CityModel() {
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
