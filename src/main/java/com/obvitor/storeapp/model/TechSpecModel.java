package com.obvitor.storeapp.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a product's technical specifications. Headers have parentId "0"; the rows under a
 * header have its id as parentId. propertyType is "-1", "0", "1" or "2" (a boolean row whose value
 * is "True" or not).
 */
public class TechSpecModel {

    private String id;
    private String parentId;
    private String property;
    private String value;
    private String propertyType;

    public TechSpecModel() {
    }

    /**
     * The items of list whose parentId equals parentId, in list order; empty for a null list.
     */
    public static List<TechSpecModel> getSubItems(List<TechSpecModel> list, String parentId) {
        List<TechSpecModel> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (TechSpecModel item : list) {
            if (item != null && item.parentId != null && item.parentId.equals(parentId)) {
                result.add(item);
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Never null; an empty value hides the row.
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    /**
     * Never null, since it is switched on.
     */
    public String getPropertyType() {
        return propertyType == null ? "" : propertyType;
    }
}
