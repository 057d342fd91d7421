package com.obvitor.storeapp.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * An article of the home strip and the article list; image and link are relative to WEB_SERVER.
 */
public class ArticleListModel {

    private int documentId;
    private String title;
    private String image;
    private String date;
    private String link;

    public ArticleListModel() {
    }

    /**
     * The articles cached (gson JSON) under spKey; an empty list when nothing, or nothing
     * readable, is stored.
     */
    public static List<ArticleListModel> getArticlesFromSP(String spKey) {
        String json = Snippets.getSP(spKey);
        List<ArticleListModel> list = null;
        if (json != null && !json.equals(Constants.FALSE)) {
            try {
                Type listType = new TypeToken<List<ArticleListModel>>() {
                }.getType();
                list = new Gson().fromJson(json, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<ArticleListModel>();
    }

    public int getDocumentId() {
        return documentId;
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
