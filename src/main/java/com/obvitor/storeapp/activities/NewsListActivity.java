package com.obvitor.storeapp.activities;

import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.NewsListModel;
import com.obvitor.storeapp.utilities.Snippets;

import java.util.List;

/**
 * The full news list (LINK: HOME_NEWS, maybe with ?groupid=N), shown as the article list is. A row
 * opens NewsActivity as a home card does.
 */
public class NewsListActivity extends ArticleListActivity {

    @Override
    public void onResponse(String response, String tag) {
        List<NewsListModel> modelList = rows(response, new TypeToken<FeedBackModel<NewsListModel>>() {
        }.getType());
        for (NewsListModel model : modelList)
            addRow(R.layout.item_news_list, R.id.newsCV, NewsActivity.class, model.getNewsId(),
                    model.getTitle(), model.getImage(), model.getDate(), model.getLink());
        Snippets.setFontForActivity(findViewById(R.id.listLinLay));
    }
}
