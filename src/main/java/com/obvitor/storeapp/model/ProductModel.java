package com.obvitor.storeapp.model;

import java.util.List;

/**
 * Full product as the product page shows it, read by gson. gson fills the list fields with
 * ArrayLists, so the page may add to and remove from them.
 * price and prevPrice are integer strings (price may contain "not-price"); availability uses the
 * codes of ProductListModel. kVariant1..3 name the colour, size and material levels.
 */
public class ProductModel {

    private int id;
    private int groupId;
    private String title;
    private String englishTitle;
    private String desc;
    private String longDesc;
    private String image;
    private List<ImageGalleryModel> imageGallery;
    private String markImage;
    private String mark;
    private String status;
    private List<ColorModel> colorList;
    private List<SizeModel> allSizes;
    private List<SizeModel> sizesAvailable;
    private List<MaterialModel> materialsAvailable;
    private String price;
    private String prevPrice;
    private int availability;
    private boolean callForPrice;
    private boolean hasTechSpec;
    private List<ProductListModel> relatedProducts;
    private String kVariant1;
    private String kVariant2;
    private String kVariant3;
    private String f1;
    private String f2;
    private String shareLink;

    public ProductModel() {
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String getImage() {
        return image;
    }

    public List<ImageGalleryModel> getImageGallery() {
        return imageGallery;
    }

    public String getMarkImage() {
        return markImage;
    }

    public String getMark() {
        return mark;
    }

    /**
     * The status sentence; never null, an empty one hides the line.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public List<ColorModel> getColorList() {
        return colorList;
    }

    public int getColorListSize() {
        return colorList == null ? 0 : colorList.size();
    }

    public List<SizeModel> getAllSizes() {
        return allSizes;
    }

    public List<SizeModel> getSizesAvailable() {
        return sizesAvailable;
    }

    public List<MaterialModel> getMaterialsAvailable() {
        return materialsAvailable;
    }

    public String getPrice() {
        return price;
    }

    public String getPrevPrice() {
        return prevPrice;
    }

    public int getAvailability() {
        return availability;
    }

    public boolean getcallForPrice() {
        return callForPrice;
    }

    public boolean hasTechSpec() {
        return hasTechSpec;
    }

    public List<ProductListModel> getRelatedProducts() {
        return relatedProducts;
    }

    /**
     * Never null; "" means the default label is kept.
     */
    public String getkVariant1() {
        return kVariant1 == null ? "" : kVariant1;
    }

    public String getkVariant2() {
        return kVariant2 == null ? "" : kVariant2;
    }

    public String getkVariant3() {
        return kVariant3 == null ? "" : kVariant3;
    }

    public String getF1() {
        return f1;
    }

    public String getF2() {
        return f2;
    }

    public String getShareLink() {
        return shareLink;
    }
}
