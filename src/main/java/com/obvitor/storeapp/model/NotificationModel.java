package com.obvitor.storeapp.model;

/**
 * A push message's "data" payload, read by fastjson. linkType: 0 product, 1, 3 and 4 product
 * list, 2 a link opened in a viewer; compiledLink is the link itself.
 */
public class NotificationModel {

    private String title;
    private String text;
    private int linkType;
    private String compiledLink;

    public NotificationModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getCompiledLink() {
        return compiledLink;
    }

    public void setCompiledLink(String compiledLink) {
        this.compiledLink = compiledLink;
    }
}
