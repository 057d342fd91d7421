package com.obvitor.storeapp.model;

/**
 * Answer to a registered order; trackingCode has the form "orderId/salt".
 */
public class OrderResponseModel {

    private String trackingCode;

    public OrderResponseModel() {
    }

    /**
     * Never null; "" means no code was given.
     */
    public String getTrackingCode() {
        return trackingCode == null ? "" : trackingCode;
    }
}
