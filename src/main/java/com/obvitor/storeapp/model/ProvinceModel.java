package com.obvitor.storeapp.model;

import java.util.ArrayList;

/**
 * A province with its cities, read by gson from the asset texts/cities.txt.
 */
public class ProvinceModel {

    private int id;
    private String name;
    private ArrayList<CityModel> citites;

    public ProvinceModel() {
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityModel> getCitites() {
        return citites;
    }
}
