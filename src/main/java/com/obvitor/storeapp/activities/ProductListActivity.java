/*
 * Builds a product-list request URL from the launching intent, downloads the list through
 * NetworkRequests and shows it in a RecyclerView through ProductListAdapter. onCreate works out
 * the group id and the full url, then calls downloadList. onResponse parses a FeedBackModel, keeps
 * the unfiltered result in loadedList, and has showList replace modelList, which row taps index
 * into. When a group id is known, the filter button stores a price range in AppController and
 * opens FiltersActivity. Its OK result either posts the filter choices or restores loadedList, and
 * a failed request offers a retry of whichever request its tag names.
 */
package com.obvitor.storeapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.ProductListAdapter;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.ProductListModel;
import com.obvitor.storeapp.model.TechnicalSpecMadel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list of products from a relative LINK (a group, search, slide, banner, home list or
 * notification link). A list for a group offers the filter screen.
 */
public class ProductListActivity extends AppCompatActivity implements View.OnClickListener, Interfaces.NetworkListeners {
    /**
     * onActivityResult ignores every other request code, so this must match the one passed to
     * startActivityForResult.
     */
    private static final int FILTER_REQUEST_CODE = 50;
    /**
     * Responses tagged TAG_LIST also replace loadedList; TAG_FILTER responses only change what is
     * shown, and the tag also picks what the retry button repeats.
     */
    private static final String TAG_LIST = "PRODUCT_LIST";
    private static final String TAG_FILTER = "PRODUCT_FILTER";

    RecyclerView recyclerView;
    /**
     * Built once in onCreate and reused unchanged by every downloadList call, including retries.
     */
    String url;
    /**
     * Zero or less means no group, which keeps the filter button hidden.
     */
    int groupId;
    /** What the list shows now (the adapter's list). */
    List<ProductListModel> modelList = new ArrayList<>();
    /** The list as loaded from LINK, before any filter. */
    List<ProductListModel> loadedList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.toolbar_title)).setText(intent.getStringExtra(Constants.TITLE));
        findViewById(R.id.toolbarClose).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.productList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        String link = intent.getStringExtra(Constants.LINK);
        if (link == null)
            link = Constants.PRODUCTS_LINK;
        groupId = intent.getIntExtra(Constants.GROUP_ID, 0);
        if (groupId <= 0) {
            // Used only when the intent's extra is absent or not positive; for example a link
            // "/list?GroupId=12&x=1" gives 12, since the match ignores case.
            Matcher matcher = Pattern.compile("groupid=(\\d+)", Pattern.CASE_INSENSITIVE).matcher(link);
            if (matcher.find())
                groupId = Integer.parseInt(matcher.group(1));
        }
        if (groupId > 0) {
            findViewById(R.id.toolbarFilter).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbarFilter).setOnClickListener(this);
        }

        url = Constants.WEB_SERVER + link;
        // For example a link "/products?q=a" gets "&apikey=..." appended, while "/products" gets
        // "?apikey=..."; a link that already carries an apikey is left as it is.
        if (!link.toLowerCase().contains("apikey="))
            url = url + (link.contains("?") ? "&" : "?") + "apikey=" + Constants.API_KEY;
        int maxNumber = intent.getIntExtra(Constants.MAX_NUMBER, 0);
        // The default of 0 leaves the count parameter off.
        if (maxNumber > 0)
            url = url + "&count=" + maxNumber;
        // The list type's sort parameter is added only when the link sets no sort itself; the
        // default is TYPE_NEW_ITEMS, and any other type adds nothing.
        if (!link.toLowerCase().contains("sortby")) {
            int listType = intent.getIntExtra(Constants.LIST_TYPE, Constants.TYPE_NEW_ITEMS);
            if (listType == Constants.TYPE_NEW_ITEMS)
                url = url + Constants.NEW_ITEMS_PARAMETER;
            else if (listType == Constants.TYPE_TOP_ITEMS)
                url = url + Constants.TOP_ITEMS_PARAMETER;
        }
        downloadList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the toolbar background back to fully opaque each time the screen comes back to the
        // front.
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    private void downloadList() {
        // Shows the loading overlay; NetworkRequests answers through this class's onResponse,
        // onError or onOffline with TAG_LIST.
        Snippets.showFade(findViewById(R.id.loadingLay), true, 0);
        NetworkRequests.getRequest(url, this, TAG_LIST);
    }

    /**
     * Posts the choices of FiltersActivity (AppController.saved_filters and the current price
     * range) for this group; the answer replaces the list.
     */
    private void downloadFilteredList() {
        // The group and the current price range go in the query, while the body is saved_filters
        // serialised as JSON.
        String filterUrl = Constants.POST_FILTER + groupId + "&minprice=" + AppController.current_min_price + "&maxprice=" + AppController.current_max_price;
        StringRequest request = NetworkRequests.postJson(filterUrl, new Gson().toJson(AppController.saved_filters), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Feeds the same parser as the plain list, but with TAG_FILTER, so the filtered
                // answer is shown without overwriting loadedList.
                ProductListActivity.this.onResponse(response, TAG_FILTER);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProductListActivity.this.onError(error, TAG_FILTER);
            }
        });
        Snippets.showFade(findViewById(R.id.loadingLay), true, 0);
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onResponse(String response, String tag) {
        // Hides the loading overlay before parsing, so it is gone on both the success path and the
        // error path.
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        Type collectionType = new TypeToken<FeedBackModel<ProductListModel>>() {
        }.getType();
        FeedBackModel<ProductListModel> feedBack = null;
        try {
            feedBack = new Gson().fromJson(response, collectionType);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }
        if (feedBack == null) {
            networkError(tag);
            return;
        }
        // A status other than 1, or a null value list, becomes an empty list, which shows the
        // "nodata" view rather than an error.
        List<ProductListModel> list = feedBack.getStatus() == 1 && feedBack.getValueList() != null ? feedBack.getValueList() : new ArrayList<ProductListModel>();
        // Only the unfiltered download updates loadedList, so the price range and the "no choice"
        // restore always use the original list.
        if (tag.equals(TAG_LIST))
            loadedList = list;
        showList(list);
    }

    @Override
    public void onError(VolleyError error, String tag) {
        networkError(tag);
    }

    @Override
    public void onOffline(String tag) {
        networkError(tag);
    }

    private void showList(List<ProductListModel> list) {
        // A new adapter is made on each call; modelList must be the list that adapter shows,
        // because openProductActivity indexes it by row position.
        modelList = list;
        recyclerView.setAdapter(new ProductListAdapter(modelList, this, this));
        // An empty list shows the "nodata" view; otherwise it is hidden.
        findViewById(R.id.nodata).setVisibility(modelList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void networkError(final String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        // The snackbar stays until acted on, and its retry re-runs the request that failed, chosen
        // by the tag captured here.
        Snackbar.make(findViewById(R.id.rootLayout), getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tag.equals(TAG_FILTER))
                            downloadFilteredList();
                        else
                            downloadList();
                    }
                })
                .setActionTextColor(Color.YELLOW)
                .show();
    }

    /**
     * Called by ProductListAdapter when a row is tapped; opens the product as MainActivity does
     * from a card.
     */
    public void openProductActivity(int position) {
        // position indexes the list shown now, which may be the filtered one.
        ProductListModel model = modelList.get(position);
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra(Constants.PRODUCT_ID, model.getId());
        intent.putExtra(Constants.TITLE, model.getTitle());
        intent.putExtra(Constants.HEADER_IMAGE, model.getThumbnail());
        // Products opened from this list are never marked as special offers.
        intent.putExtra(Constants.IS_SPECIAL_OFFER, false);
        intent.putExtra(Constants.LINK, model.getLink());
        startActivity(intent);
    }

    /**
     * The price range FiltersActivity offers: the lowest and highest numeric price of the
     * unfiltered list.
     */
    private void setPriceRange() {
        // found records whether any price has parsed yet, so min and max start from the first
        // numeric price; for example prices "300", "abc" and "120" give min 120 and max 300, and
        // if none parse both stay 0.
        boolean found = false;
        int min = 0, max = 0;
        for (ProductListModel model : loadedList) {
            try {
                int price = Integer.parseInt(model.getPrice());
                min = found ? Math.min(min, price) : price;
                max = found ? Math.max(max, price) : price;
                found = true;
            } catch (NumberFormatException e) {
                // "not-price" or an empty price takes no part in the range
            }
        }
        // Stored before FiltersActivity opens and compared again in onActivityResult to tell
        // whether the user narrowed the range.
        AppController.min_price = min;
        AppController.max_price = max;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbarClose:
                finish();
                break;
            case R.id.toolbarFilter:
                // Must run before FiltersActivity starts, so that it sees this list's range.
                setPriceRange();
                Intent intent = new Intent(this, FiltersActivity.class);
                intent.putExtra(Constants.GROUP_ID, groupId);
                startActivityForResult(intent, FILTER_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen, or any other request, leaves the shown list unchanged.
        if (requestCode != FILTER_REQUEST_CODE || resultCode != RESULT_OK)
            return;
        // For example, with a stored range of 100 to 500 and a chosen range of 100 to 400, the max
        // bound was lowered, so a filtered download is needed.
        boolean hasChoice = AppController.current_min_price > AppController.min_price
                || AppController.current_max_price < AppController.max_price;
        for (TechnicalSpecMadel spec : AppController.saved_filters) {
            if (spec.getSelectedValue() != null)
                hasChoice = true;
        }
        // With no choice at all, the unfiltered list is restored locally and no request is made.
        if (hasChoice)
            downloadFilteredList();
        else
            showList(loadedList);
    }
}
