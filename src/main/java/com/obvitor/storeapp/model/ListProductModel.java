package com.obvitor.storeapp.model;

/**
 * A home list card: its picture (relative to WEB_SERVER), its name and the product-list link it
 * opens.
 */
public class ListProductModel {

    private String mobilePic;
    private String name;
    private String link;

    public ListProductModel() {
    }

    public String getMobilePic() {
        return mobilePic;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
