package com.obvitor.storeapp.model;

/**
 * One gallery image of a product; image is a path relative to WEB_SERVER.
 */
public class ImageGalleryModel {

    private String image;

    public ImageGalleryModel() {
    }

    public ImageGalleryModel(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
