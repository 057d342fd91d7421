package com.obvitor.storeapp.model;

import java.util.List;

/**
 * A filterable specification of a group (TECHNICAL_SPEC_FILTER) with its possible values. The
 * filter screen sets selectedValue (null = any) and the list is posted to POST_FILTER.
 */
public class TechnicalSpecMadel {

    private int id;
    private String title;
    private List<String> values;
    private String selectedValue;

    public TechnicalSpecMadel() {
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

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }
}
