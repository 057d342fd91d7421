/*
 * Describes one size option with id, title, quantity, price, order count and an optional material
 * list. toString returns the title, so anywhere the object is turned into text shows just its
 * name.
 */
package com.obvitor.storeapp.model;

import java.util.List;

public class SizeModel {
    int id;
    String title;
    List<MaterialModel> materials;
    int qyt;
    int price;
    double orderCount;

    public double getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(double orderCount) {
        this.orderCount = orderCount;
    }

    public SizeModel() {
    }

    /**
     * Leaves price and orderCount at zero and materials null; getMaterialsCount covers the null
     * case.
     */
    public SizeModel(int id, String title, int qty) {
        this.id = id;
        this.title = title;
        this.qyt = qty;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public int getQty() {
        return this.qyt;
    }

    public int Getprice() {
        return this.price;
    }

    public void setQty(int value) {
        this.qyt = value;
    }

    public List<MaterialModel> getMaterials() {
        return this.materials;
    }

    public void SetMaterials(List<MaterialModel> value) {
        this.materials = value;
    }

    /**
     * Counts the materials, giving 0 when the list was never set rather than failing on null.
     */
    public int getMaterialsCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public String toString() {
        return title;
    }
}
