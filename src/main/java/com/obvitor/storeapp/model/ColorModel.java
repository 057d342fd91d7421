package com.obvitor.storeapp.model;

import java.util.List;

/**
 * Colour option of a product (gson). A null size list means the colour has no sizes; the name
 * "false" marks the placeholder entry. qty is this colour's stock and sumQty the product total;
 * orderCount is the order step, a fractional amount as in SizeModel and MaterialModel.
 */
public class ColorModel {

    private int colorId;
    private String colorName;
    private String colorCode;
    private List<SizeModel> size;
    private int qty;
    private int sumQty;
    private int price;
    private double orderCount;

    public ColorModel() {
    }

    public int getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    /**
     * A colour such as "#RRGGBB"; only codes longer than 6 characters are drawn.
     */
    public String getColorCode() {
        return colorCode;
    }

    public List<SizeModel> getSize() {
        return size;
    }

    /**
     * Treats a null size list as zero entries.
     */
    public int GetSizeCount() {
        return size == null ? 0 : size.size();
    }

    public int getQty() {
        return qty;
    }

    public int getsumQty() {
        return sumQty;
    }

    public int getPrice() {
        return price;
    }

    public double getOrderCount() {
        return orderCount;
    }
}
