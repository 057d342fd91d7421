/*
 * Downloads a list of articles from the LINK extra, with the API key appended, and builds one
 * inflated card row per item inside a LinearLayout. onCreate shows the progress bar and sends the
 * request. The NetworkRequests callbacks then either fill the rows through rows() and addRow() or
 * replace the progress bar with the no-data view. rows() and addRow() take the row layout, the
 * card id and the target activity as arguments. A positive MAX_NUMBER caps how many rows appear.
 */
package com.obvitor.storeapp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.ArticleListModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The full article list (LINK: HOME_ARTICLES, maybe with ?groupid=N). A row opens ArticleActivity
 * as a home card does. NewsListActivity shows the news the same way.
 */
public class ArticleListActivity extends AppCompatActivity implements Interfaces.NetworkListeners {
    Toolbar toolbar;
    /**
     * Row cap read from MAX_NUMBER in onCreate and applied only in rows().
     */
    int maxNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        else
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra(Constants.TITLE));
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        // 0 means no limit.
        maxNumber = getIntent().getIntExtra(Constants.MAX_NUMBER, 0);
        String link = getIntent().getStringExtra(Constants.LINK);
        // With no link there is nothing to fetch, so the no-data view shows and no request is
        // sent.
        if (link == null) {
            showNoData();
            return;
        }
        // Joins the key with & when the link already has a query and with ? otherwise. For
        // example, HOME_ARTICLES?groupid=3 gets &apikey=..., while a bare HOME_ARTICLES gets
        // ?apikey=....
        String url = link + (link.contains("?") ? "&" : "?") + "apikey=" + Constants.API_KEY;
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // The full url also serves as the request tag. The callbacks in this class ignore the tag.
        NetworkRequests.getRequest(url, this, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);
    }

    @Override
    public void onResponse(String response, String tag) {
        // By the time this returns, rows() has already hidden the progress bar or shown no-data.
        // An empty result therefore adds no rows.
        List<ArticleListModel> modelList = rows(response, new TypeToken<FeedBackModel<ArticleListModel>>() {
        }.getType());
        for (ArticleListModel model : modelList)
            addRow(R.layout.item_article_list, R.id.articleCV, ArticleActivity.class, model.getDocumentId(),
                    model.getTitle(), model.getImage(), model.getDate(), model.getLink());
        // Fonts are applied again because these rows were inflated after onCreate's
        // setFontForActivity call.
        Snippets.setFontForActivity(findViewById(R.id.listLinLay));
    }

    @Override
    public void onError(VolleyError error, String tag) {
        showNoData();
    }

    @Override
    public void onOffline(String tag) {
        showNoData();
    }

    /**
     * Used by every failure path: no link, a network error, being offline, or an unusable answer.
     */
    private void showNoData() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
    }

    /**
     * The answer's list, at most maxNumber long; empty, with the no-data view shown, when there is
     * none.
     */
    protected <T> List<T> rows(String response, Type listType) {
        // A parse failure is printed and leaves feedBack null. That case falls into the no-data
        // branch below, as do a status other than 1 and a null or empty list.
        FeedBackModel<T> feedBack = null;
        try {
            feedBack = new Gson().fromJson(response, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (feedBack == null || feedBack.getStatus() != 1 || feedBack.getValueList() == null
                || feedBack.getValueList().size() == 0) {
            showNoData();
            return new ArrayList<>();
        }
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        List<T> modelList = feedBack.getValueList();
        // Returns a subList view of the parsed list. For example, with 8 items, maxNumber 5 gives
        // the first 5, while 0 or any value of 8 or more gives all 8.
        return maxNumber > 0 && maxNumber < modelList.size() ? modelList.subList(0, maxNumber) : modelList;
    }

    /**
     * One row of rowLayout; its card (cardId) opens itemActivity with the extras a home card gives.
     */
    protected void addRow(int rowLayout, int cardId, final Class<?> itemActivity, final int id, final String title,
                          final String image, String date, final String link) {
        LinearLayout layOut = (LinearLayout) findViewById(R.id.listLinLay);
        // Inflated with the list as parent but not attached (false). The parent supplies the right
        // layout params, and addView at the end does the attaching.
        View row = LayoutInflater.from(this).inflate(rowLayout, layOut, false);

        Picasso.with(this).load(Constants.WEB_SERVER + image).into((ImageView) row.findViewById(R.id.image));
        ((TextView) row.findViewById(R.id.title)).setText(title);
        // A missing date uses INVISIBLE rather than GONE, so the row keeps its space. Any other
        // date is passed through Constants.persianNumbers before display.
        TextView dateTxt = (TextView) row.findViewById(R.id.date);
        // A date of "0" means none.
        if (date == null || date.equals("0"))
            dateTxt.setVisibility(View.INVISIBLE);
        else
            dateTxt.setText(Constants.persianNumbers(date));

        // The listener captures the final parameters, so each card starts itemActivity with its
        // own id, title, image and link under PRODUCT_ID, TITLE, HEADER_IMAGE and LINK.
        row.findViewById(cardId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleListActivity.this, itemActivity);
                intent.putExtra(Constants.PRODUCT_ID, id);
                intent.putExtra(Constants.TITLE, title);
                intent.putExtra(Constants.HEADER_IMAGE, image);
                intent.putExtra(Constants.LINK, link);
                startActivity(intent);
            }
        });
        layOut.addView(row);
    }
}
