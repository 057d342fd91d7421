package com.obvitor.storeapp.model;

/**
 * Product row of the server's lists. Read by gson from FeedBackModel answers and by fastjson from
 * the cached gson JSON, so every property has a bean setter named after its field.
 * price and prevPrice are integer strings; price may contain "not-price" (call for price).
 * availability: 0 available, 1 unavailable, 2 coming soon, 3 discontinued.
 */
public class ProductListModel {

    private int id;
    private String title;
    private String englishTitle;
    private String desc;
    private String thumbnail;
    private String link;
    private String price;
    private String prevPrice;
    private int availability;

    public ProductListModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public void setEnglishTitle(String englishTitle) {
        this.englishTitle = englishTitle;
    }

    /**
     * Passed to Html.fromHtml, so a missing description reads as an empty one.
     */
    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * A path relative to WEB_SERVER.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrevPrice() {
        return prevPrice;
    }

    public void setPrevPrice(String prevPrice) {
        this.prevPrice = prevPrice;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }
}
