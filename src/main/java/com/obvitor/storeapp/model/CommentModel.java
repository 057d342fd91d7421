package com.obvitor.storeapp.model;

import java.util.List;

/**
 * A product comment with its replies in subReviews. The five-argument constructor builds the
 * body posted to ADD_COMMENT_LINK; objId is the product id.
 */
public class CommentModel {

    private String author;
    private String title;
    private String text;
    private String email;
    private int objId;
    private List<CommentModel> subReviews;

    public CommentModel() {
    }

    public CommentModel(String author, String title, String text, String email, int objId) {
        this.author = author;
        this.title = title;
        this.text = text;
        this.email = email;
        this.objId = objId;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null; line breaks from the server come as "&lt;br /&gt;".
     */
    public String getText() {
        return text == null ? "" : text;
    }

    public List<CommentModel> getSubReviews() {
        return subReviews;
    }
}
