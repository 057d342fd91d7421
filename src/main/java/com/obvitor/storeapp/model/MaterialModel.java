/*
 * Holds one material's public id, title, picture, quantity, price and fractional order count, read
 * through capitalized getters; only orderCount also has a setter.
 */
package com.obvitor.storeapp.model;

public class MaterialModel {
    public int id;
    public String title;
    public String picture;
    public int qyt;
    public int price;
    public double orderCount;

    public double getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(double orderCount) {
        this.orderCount = orderCount;
    }

    public int GetID() {
        return this.id;
    }

    public String Gettitle() {
        return this.title;
    }

    public int GetQty() {
        return this.qyt;
    }

    public int GetPrice() {
        return this.price;
    }

    /**
     * Gives price as plain decimal digits, e.g. 1500 becomes "1500", with no grouping or currency
     * sign.
     */
    public String GetPriceString() {
        return String.valueOf(this.price);
    }

    public String Getpicture() {
        return this.picture;
    }

}
