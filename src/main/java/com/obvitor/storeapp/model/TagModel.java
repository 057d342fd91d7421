package com.obvitor.storeapp.model;

/**
 * Element of GroupModel's tags list. No member of a tag is used; the class only lets fastjson and
 * gson build the list.
 */
public class TagModel {

    public TagModel() {
    }
}
