package com.obvitor.storeapp.model;

/**
 * Price option chosen on the product page. It travels inside the saved cart JSON; nothing reads
 * its members.
 */
public class PriceModel {

    private String title;
    private int price;
    private String picture;

    public PriceModel() {
    }

    public PriceModel(String title, int price, String picture) {
        this.title = title;
        this.price = price;
        this.picture = picture;
    }
}
