package com.obvitor.storeapp.model;

/**
 * Special-offer product: a ProductListModel plus the offer's title and the time left.
 * endDateMS is a numeric string (parsed with Double.parseDouble) giving the remaining seconds.
 */
public class ProductSpecialListModel extends ProductListModel {

    private String offerTitle;
    private String endDateMS;

    public ProductSpecialListModel() {
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public String getEndDateMS() {
        return endDateMS;
    }

    public void setEndDateMS(String endDateMS) {
        this.endDateMS = endDateMS;
    }
}
