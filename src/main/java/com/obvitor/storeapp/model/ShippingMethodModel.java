package com.obvitor.storeapp.model;

/**
 * A shipping method. Shipping is free (cost set to 0 by the cart) when the total exceeds a positive
 * freeShipingLimit (sic); a non-empty error disables the method.
 */
public class ShippingMethodModel {

    private int id;
    private String name;
    private String description;
    private String error;
    private int cost;
    private int freeShipingLimit;

    public ShippingMethodModel() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getFreeShipingLimit() {
        return freeShipingLimit;
    }
}
