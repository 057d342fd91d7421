package com.obvitor.storeapp.model;

/**
 * A packaging option offered at checkout; price is added to the total.
 */
public class PackageMethodModel {

    private int id;
    private String name;
    private String desc;
    private String image;
    private int price;

    public PackageMethodModel() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }
}
