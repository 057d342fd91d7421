package com.obvitor.storeapp.model;

/**
 * A page listed in the drawer: title, icon path (relative to WEB_SERVER) and the page link, which
 * is relative and already carries a query string.
 */
public class MainMenuPageModel {

    private String title;
    private String image;
    private String link;

    public MainMenuPageModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
