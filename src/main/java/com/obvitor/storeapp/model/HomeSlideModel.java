package com.obvitor.storeapp.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A home slide or banner: image path relative to WEB_SERVER, link, and type (0 product, 1 product
 * list, 2 web link, 3 and 4 as handled by the home page).
 */
public class HomeSlideModel {

    private String image;
    private String link;
    private int type;

    public HomeSlideModel() {
    }

    /**
     * The slides cached (gson JSON) under spKey; an empty list when nothing, or nothing readable,
     * is stored.
     */
    public static List<HomeSlideModel> getHomeSliderFromSP(String spKey) {
        String json = Snippets.getSP(spKey);
        List<HomeSlideModel> list = null;
        if (json != null && !json.equals(Constants.FALSE)) {
            try {
                Type listType = new TypeToken<List<HomeSlideModel>>() {
                }.getType();
                list = new Gson().fromJson(json, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<HomeSlideModel>();
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }
}
