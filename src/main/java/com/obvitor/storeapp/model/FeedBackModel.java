package com.obvitor.storeapp.model;

import java.util.List;

/**
 * Envelope of every server answer, read by gson. status 1 means success; a single result comes
 * in value and a list in valueList; message carries the server's text when something failed.
 */
public class FeedBackModel<T> {

    private int status;
    private String message;
    private T value;
    private List<T> valueList;

    public FeedBackModel() {
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getValue() {
        return value;
    }

    /**
     * gson fills this with an ArrayList, so callers may cast it to ArrayList.
     */
    public List<T> getValueList() {
        return valueList;
    }
}
