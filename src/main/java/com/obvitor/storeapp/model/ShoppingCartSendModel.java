package com.obvitor.storeapp.model;

/**
 * An order line as posted (gson) to ORDER_LINK and SHIPPING_METHOD_LINK. Its field names are the
 * server's keys. colorId, sizeId and materialId are 0 when the line has no such choice; price is
 * the line's unit price (that of the deepest chosen variant).
 */
public class ShoppingCartSendModel {

    private int productId;
    private double count;
    private int price;
    private int colorId;
    private int sizeId;
    private int materialId;
    private String tel;
    private String tel2;
    private String postCode;
    private String address;
    private String province;
    private String city;
    private String reciver;
    private double lat;
    private double lon;

    public ShoppingCartSendModel() {
    }

    public ShoppingCartSendModel(ShoppingCartProductModel model) {
        this.productId = model.getProductId();
        this.count = model.getCount();
        try {
            this.price = (int) Double.parseDouble(model.getPrice());
        } catch (Exception e) {
            this.price = 0;
        }
        if (model.getSelectedColor() != null) {
            this.colorId = model.getSelectedColor().getColorId();
        }
        if (model.getSelectedSize() != null) {
            this.sizeId = model.getSelectedSize().getId();
        }
        if (model.getSelectedMaterial() != null) {
            this.materialId = model.getSelectedMaterial().GetID();
        }
        this.tel = model.getTel();
        this.tel2 = model.getTel2();
        this.postCode = model.getPostCode();
        this.address = model.getAddress();
        this.province = model.getProvince();
        this.city = model.getCity();
        this.reciver = model.getReciver();
        this.lat = model.getLat();
        this.lon = model.getLon();
    }
}
