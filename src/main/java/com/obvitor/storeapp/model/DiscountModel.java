package com.obvitor.storeapp.model;

/**
 * A discount code the server accepted: id 0 means none; dicount (sic) is the amount taken off the
 * total.
 */
public class DiscountModel {

    private int id;
    private int dicount;

    public DiscountModel() {
    }

    public int getId() {
        return id;
    }

    public int getDicount() {
        return dicount;
    }
}
