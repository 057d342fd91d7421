package com.obvitor.storeapp.model;

/**
 * A payment method. id "19" is payment from the member's credit; the others open url (relative to
 * WEB_SERVER) in the browser. extraCost is added to the total.
 */
public class PaymentMethodModel {

    private String id;
    private String name;
    private String desc;
    private String image;
    private String url;
    private int extraCost;

    public PaymentMethodModel() {
    }

    /**
     * Never null, since callers compare it with "19".
     */
    public String getId() {
        return id == null ? "" : id;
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

    public String getUrl() {
        return url;
    }

    public int getExtraCost() {
        return extraCost;
    }
}
