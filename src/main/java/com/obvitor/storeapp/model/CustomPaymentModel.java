package com.obvitor.storeapp.model;

/**
 * A wallet top-up: posted to CUSTOM_PAYMENT with amount and description, and read back from the
 * answer for the id of the payment order.
 */
public class CustomPaymentModel {

    private int id;
    private int amount;
    private String description;

    public CustomPaymentModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
