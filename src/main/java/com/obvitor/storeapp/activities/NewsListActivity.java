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
import com.obvitor.storeapp.model.NewsListModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The full news list (LINK: HOME_NEWS, maybe with ?groupid=N). A row opens NewsActivity as a home
 * card does.
 */
public class NewsListActivity extends AppCompatActivity implements Interfaces.NetworkListeners {
    Toolbar toolbar;
    int maxNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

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
        if (link == null) {
            showNoData();
            return;
        }
        String url = link + (link.contains("?") ? "&" : "?") + "apikey=" + Constants.API_KEY;
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        NetworkRequests.getRequest(url, this, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.getBackground().setAlpha(255);
    }

    @Override
    public void onResponse(String response, String tag) {
        FeedBackModel<NewsListModel> feedBack = null;
        Type collectionType = new TypeToken<FeedBackModel<NewsListModel>>() {
        }.getType();
        try {
            feedBack = new Gson().fromJson(response, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (feedBack != null && feedBack.getStatus() == 1 && feedBack.getValueList() != null
                && feedBack.getValueList().size() > 0)
            populateList(feedBack.getValueList());
        else
            showNoData();
    }

    @Override
    public void onError(VolleyError error, String tag) {
        showNoData();
    }

    @Override
    public void onOffline(String tag) {
        showNoData();
    }

    private void showNoData() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
    }

    private void populateList(List<NewsListModel> modelList) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        LinearLayout layOut = (LinearLayout) findViewById(R.id.listLinLay);
        int count = maxNumber > 0 ? Math.min(maxNumber, modelList.size()) : modelList.size();
        for (int i = 0; i < count; i++) {
            final NewsListModel model = modelList.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_news_list, layOut, false);

            Picasso.with(this).load(Constants.WEB_SERVER + model.getImage()).into((ImageView) row.findViewById(R.id.image));
            ((TextView) row.findViewById(R.id.title)).setText(model.getTitle());
            TextView date = (TextView) row.findViewById(R.id.date);
            // A date of "0" means none.
            if (model.getDate() == null || model.getDate().equals("0"))
                date.setVisibility(View.INVISIBLE);
            else
                date.setText(Constants.persianNumbers(model.getDate()));

            row.findViewById(R.id.newsCV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewsListActivity.this, NewsActivity.class);
                    intent.putExtra(Constants.PRODUCT_ID, model.getNewsId());
                    intent.putExtra(Constants.TITLE, model.getTitle());
                    intent.putExtra(Constants.HEADER_IMAGE, model.getImage());
                    intent.putExtra(Constants.LINK, model.getLink());
                    startActivity(intent);
                }
            });
            layOut.addView(row);
        }
        Snippets.setFontForActivity(layOut);
    }
}
