package com.obvitor.storeapp.model;

/**
 * One cart line, saved as gson JSON under SP_SHOPPING_CART. count is the ordered amount and
 * orderCount the order step, which is also the smallest amount that can be ordered; both may be
 * fractional. inventoryCount is the stock the line may still use, -1 meaning no inventory
 * control. The address fields are filled just before the order is sent.
 */
public class ShoppingCartProductModel {

    private int productId;
    private double count;
    private String title;
    private String price;
    private String thumbnail;
    private String englishTitle;
    private String desc;
    private MaterialModel selectedMaterial;
    private PriceModel selectedPrice;
    private ColorModel selectedColor;
    private SizeModel selectedSize;
    private double inventoryCount;
    private double orderCount;

    private String tel;
    private String tel2;
    private String postCode;
    private String address;
    private String province;
    private String city;
    private String reciver;
    private double lat;
    private double lon;

    public ShoppingCartProductModel() {
    }

    /**
     * count is the amount the line starts with, orderCount the step; price is the unit price of
     * the chosen variant as an integer string.
     */
    public ShoppingCartProductModel(int productId, double count, String title, String price, String thumbnail,
                                    String englishTitle, String desc, MaterialModel selectedMaterial,
                                    PriceModel selectedPrice, ColorModel selectedColor, SizeModel selectedSize,
                                    double inventoryCount, double orderCount) {
        this.productId = productId;
        this.count = count;
        this.title = title;
        this.price = price;
        this.thumbnail = thumbnail;
        this.englishTitle = englishTitle;
        this.desc = desc;
        this.selectedMaterial = selectedMaterial;
        this.selectedPrice = selectedPrice;
        this.selectedColor = selectedColor;
        this.selectedSize = selectedSize;
        this.inventoryCount = inventoryCount;
        this.orderCount = orderCount;
    }

    public int getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    /**
     * Passed to Html.fromHtml, so a missing description reads as an empty one.
     */
    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPrice() {
        return price;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    /**
     * The order step. A line saved without one (0) steps by 1, as the product page does when the
     * server gives 0.
     */
    public double getOrderCount() {
        return orderCount > 0 ? orderCount : 1;
    }

    /**
     * Adds one order step.
     */
    public void increaseCount() {
        count = round(count + getOrderCount());
    }

    /**
     * Takes one order step off. An amount below the step (the minimum) becomes 0, which the cart
     * treats as removing the line.
     */
    public void decreaseCount() {
        double step = getOrderCount();
        count = round(count - step);
        if (count < step) {
            count = 0;
        }
    }

    /**
     * Rounds to six decimals so repeated fractional steps such as 0.1 do not drift.
     */
    private static double round(double value) {
        return Math.round(value * 1000000d) / 1000000d;
    }

    public double getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(double inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public ColorModel getSelectedColor() {
        return selectedColor;
    }

    public SizeModel getSelectedSize() {
        return selectedSize;
    }

    public MaterialModel getSelectedMaterial() {
        return selectedMaterial;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getReciver() {
        return reciver;
    }

    public void setReciver(String reciver) {
        this.reciver = reciver;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
