package com.obvitor.storeapp.model;

/**
 * Stock the server reports for one variant in the cart check: id is the colour, size or material
 * id, count the amount in stock.
 */
public class SentModelForCheckCount {

    private int id;
    private double count;

    public SentModelForCheckCount() {
    }

    public int getId() {
        return id;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }
}
