/*
 * Lists the logged-in member's orders. The URL is built once from USER_ORDERS and the stored
 * membership id, then fetched with the URL itself as the request tag. A parsed answer with status
 * 1 and at least one order fills the RecyclerView, and any other parsed answer shows the no-data
 * view. Unreadable answers, network errors and being offline all end in an indefinite snackbar
 * whose action runs the same download again.
 */
package com.obvitor.storeapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.OrderListAdapter;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.OrderModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.util.ArrayList;

/**
 * The member's orders from USER_ORDERS; a row opens OrdersItemActivity.
 */
public class OrderListActivity extends AppCompatActivity implements Interfaces.NetworkListeners {

    RecyclerView list;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.account_orders_title);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (RecyclerView) findViewById(R.id.list_orders);
        list.setLayoutManager(new LinearLayoutManager(this));
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        // The membership id is read from shared preferences, where the login screen stores it, and
        // is appended as it is.
        url = Constants.USER_ORDERS + "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);
        download();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    /**
     * When offline it goes straight to the snackbar without sending anything. The loading layer
     * fades in only when a request is actually sent.
     */
    private void download() {
        if (!Snippets.isOnline(this)) {
            onOffline(url);
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), true, 300);
        // The URL doubles as the tag. The callbacks ignore the tag because this screen sends only
        // one kind of request.
        NetworkRequests.getRequest(url, this, url);
    }

    @Override
    public void onResponse(String response, String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        FeedBackModel<OrderModel> feedBack = null;
        try {
            // A parse failure leaves feedBack null, which is reported as a connection error rather
            // than as an empty list.
            feedBack = new Gson().fromJson(response, new TypeToken<FeedBackModel<OrderModel>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (feedBack == null) {
            networkError(getString(R.string.connection_error));
        } else if (feedBack.getStatus() == 1 && feedBack.getValueList() != null && feedBack.getValueList().size() > 0) {
            // The orders are copied into a new ArrayList, which is handed to the adapter together
            // with this activity.
            list.setAdapter(new OrderListAdapter(new ArrayList<OrderModel>(feedBack.getValueList()), this));
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.nodata).setVisibility(View.GONE);
        } else {
            // A status other than 1, or a missing or empty list, counts as having no orders.
            list.setVisibility(View.GONE);
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        networkError(getString(R.string.connection_error));
    }

    @Override
    public void onOffline(String tag) {
        // Nothing is faded out here, because download returns before fading the loading layer in
        // when offline.
        networkError(getString(R.string.you_are_offline));
    }

    private void networkError(String text) {
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its action is tapped,
        // so the retry stays available.
        Snackbar.make(findViewById(R.id.rootLayout), text, Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        download();
                    }
                })
                .setActionTextColor(Color.YELLOW)
                .show();
    }
}
