package com.obvitor.storeapp.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A news item of the home strip and the news list; image and link are relative to WEB_SERVER.
 */
public class NewsListModel {

    private int newsId;
    private String title;
    private String image;
    private String date;
    private String link;

    public NewsListModel() {
    }

    /**
     * The news cached (gson JSON) under spKey; an empty list when nothing, or nothing readable,
     * is stored.
     */
    public static List<NewsListModel> getListFromSP(String spKey) {
        String json = Snippets.getSP(spKey);
        List<NewsListModel> list = null;
        if (json != null && !json.equals(Constants.FALSE)) {
            try {
                Type listType = new TypeToken<List<NewsListModel>>() {
                }.getType();
                list = new Gson().fromJson(json, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<NewsListModel>();
    }

    public int getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /**
     * "0" means no date, also when the server sent none.
     */
    public String getDate() {
        return date == null ? "0" : date;
    }

    public String getLink() {
        return link;
    }
}
