/*
 * Runs a two-product spec comparison on three kinds of GET request, told apart by tag. TAG_LIST
 * fetches the group's product list for the chooser. TAG_SPECS fetches this product's specs.
 * TAG_OTHER plus an id fetches the specs of the product the user picks. onCreate always requests
 * the list, and this product's specs only when LINK is given; a pick calls onItemClicked, which
 * sends the third request. Each spec answer stores into specs or otherSpecs and redraws the whole
 * table, so the two answers can arrive in either order. A failed request offers a retry that
 * resends the request matching its tag.
 */
package com.obvitor.storeapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.ProductListAdapter;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.ProductListModel;
import com.obvitor.storeapp.model.TechSpecModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Compares a product's specs (LINK) with those of a product of the same group (GROUP_ID) that
 * the user picks from the list below: one row per spec property, this product's value and the
 * chosen product's value.
 */
public class CompareProductActivity extends AppCompatActivity implements Interfaces.NetworkListeners {
    private static final String TAG_SPECS = "COMPARE_SPECS";
    private static final String TAG_LIST = "COMPARE_LIST";
    /**
     * Prefix only: the picked product's id is appended, giving each pick its own tag.
     */
    private static final String TAG_OTHER = "COMPARE_OTHER_";

    /**
     * Kept so the retry action can resend whichever request failed. otherUrl and otherTag always
     * describe the latest pick.
     */
    String specsUrl, listUrl, otherUrl, otherTag;
    /**
     * otherTitle starts empty so the header row shows a blank third cell until a product is
     * picked.
     */
    String title, otherTitle = "";
    /**
     * Starts as an empty list so showTable draws nothing until this product's specs arrive.
     */
    List<TechSpecModel> specs = new ArrayList<>();
    /**
     * Null until the first pick is answered. While it is null, showTable leaves the other column's
     * cells empty.
     */
    List<TechSpecModel> otherSpecs;
    LinearLayout table;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_product);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.products_compare));
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        table = (LinearLayout) findViewById(R.id.compareTable);
        title = getIntent().getStringExtra(Constants.TITLE);
        ((TextView) findViewById(R.id.compareTitle)).setText(title);
        String image = getIntent().getStringExtra(Constants.IMAGE);
        if (image != null && image.length() > 0)
            Picasso.with(this).load(image).error(R.drawable.ic_no_image).into((ImageView) findViewById(R.id.compareImage));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.compareProductList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        specsUrl = getIntent().getStringExtra(Constants.LINK);
        // The group id defaults to 0 when GROUP_ID is missing, and the list is still requested
        // with that value.
        listUrl = Constants.WEB_SERVER + Constants.PRODUCTS_LINK + "?apikey=" + Constants.API_KEY + "&groupid=" + getIntent().getIntExtra(Constants.GROUP_ID, 0);
        // Without LINK the no-data view shows at once, but the chooser list below still loads.
        if (specsUrl != null) {
            Snippets.showFade(findViewById(R.id.loadingLay), true, 0);
            NetworkRequests.getRequest(specsUrl, this, TAG_SPECS);
        } else {
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        }
        NetworkRequests.getRequest(listUrl, this, TAG_LIST);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    /**
     * Called by ProductListAdapter (chooser mode) when a product is picked; its specs are built
     * from its link the way ProductActivity builds the LINK of this screen.
     */
    public void onItemClicked(ProductListModel model) {
        otherTitle = model.getTitle();
        // Parameters are joined with & only, so the url is well formed only when the product link
        // already carries a ?-query.
        otherUrl = Constants.WEB_SERVER + model.getLink() + "&apikey=" + Constants.API_KEY + "&do=technicalspecifications";
        // A fresh tag per pick lets onResponse drop answers that belong to earlier picks.
        otherTag = TAG_OTHER + model.getId();
        Snippets.showFade(findViewById(R.id.loadingLay), true, 0);
        NetworkRequests.getRequest(otherUrl, this, otherTag);
    }

    @Override
    public void onResponse(String response, String tag) {
        // The list answer only fills the chooser. It leaves the loading overlay and the table
        // untouched.
        if (tag.equals(TAG_LIST)) {
            FeedBackModel<ProductListModel> feedBack = parse(response, new TypeToken<FeedBackModel<ProductListModel>>() {
            }.getType());
            if (feedBack != null && feedBack.getStatus() == 1 && feedBack.getValueList() != null) {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.compareProductList);
                recyclerView.setAdapter(new ProductListAdapter(feedBack.getValueList(), this, this, true));
            }
            return;
        }
        if (!tag.equals(TAG_SPECS) && !tag.equals(otherTag))
            return; // the answer for a product picked before the current one
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        FeedBackModel<TechSpecModel> feedBack = parse(response, new TypeToken<FeedBackModel<TechSpecModel>>() {
        }.getType());
        // A parse failure, a status other than 1 or a null list all become an empty list. For a
        // pick this makes every other-column cell a "-" rather than keeping values from the
        // previous product.
        List<TechSpecModel> list = feedBack != null && feedBack.getStatus() == 1 && feedBack.getValueList() != null ? feedBack.getValueList() : new ArrayList<TechSpecModel>();
        if (tag.equals(TAG_SPECS)) {
            specs = list;
            // The no-data view follows only this product's specs. An empty list also makes
            // showTable stop right after clearing the table.
            findViewById(R.id.nodata).setVisibility(specs.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            otherSpecs = list;
        }
        showTable();
    }

    /**
     * Returns null instead of throwing on malformed JSON, and callers treat that the same as a bad
     * status.
     */
    private <T> T parse(String response, Type type) {
        try {
            return new Gson().fromJson(response, type);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        networkError(tag);
    }

    @Override
    public void onOffline(String tag) {
        networkError(tag);
    }

    /**
     * The tag is captured as final so the Snackbar's retry resends exactly the failed request. A
     * failed answer for an older pick no longer equals otherTag, so its retry does nothing.
     */
    private void networkError(final String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        Snackbar.make(findViewById(R.id.rootLayout), getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tag.equals(TAG_LIST))
                            NetworkRequests.getRequest(listUrl, CompareProductActivity.this, TAG_LIST);
                        else if (tag.equals(TAG_SPECS))
                            NetworkRequests.getRequest(specsUrl, CompareProductActivity.this, TAG_SPECS);
                        else if (tag.equals(otherTag))
                            NetworkRequests.getRequest(otherUrl, CompareProductActivity.this, otherTag);
                    }
                })
                .setActionTextColor(Color.YELLOW)
                .show();
    }

    /**
     * The table: a title row, then under each header of this product's specs one row per
     * property: property | this product's value | chosen product's value.
     */
    private void showTable() {
        // Cleared and rebuilt on every spec answer, so rows never pile up.
        table.removeAllViews();
        if (specs.isEmpty())
            return;
        addRow(getString(R.string.products_compare_property), title, otherTitle, true);
        // The items getSubItems returns for "0" serve as section headers. getSubItems with a
        // header's id returns that section's property rows, and a header with no rows is skipped.
        for (TechSpecModel header : TechSpecModel.getSubItems(specs, "0")) {
            List<TechSpecModel> rows = TechSpecModel.getSubItems(specs, header.getId());
            if (rows.size() == 0)
                continue;
            addRow(header.getProperty(), "", "", true);
            for (TechSpecModel row : rows)
                addRow(row.getProperty(), valueText(row), otherSpecs == null ? "" : valueText(findOther(row.getProperty())), false);
        }
    }

    /**
     * Searches every section of the other product's specs and matches on property text alone. The
     * first match wins, and a null property never matches.
     */
    private TechSpecModel findOther(String property) {
        for (TechSpecModel header : TechSpecModel.getSubItems(otherSpecs, "0")) {
            for (TechSpecModel spec : TechSpecModel.getSubItems(otherSpecs, header.getId())) {
                if (property != null && property.equals(spec.getProperty()))
                    return spec;
            }
        }
        return null;
    }

    private String valueText(TechSpecModel spec) {
        if (spec == null || spec.getValue() == null || spec.getValue().equals(""))
            return "-";
        // Values of property type "2" are shown as yes or no. Exactly "True" gives yes, and any
        // other text gives no.
        if ("2".equals(spec.getPropertyType()))
            return getString(spec.getValue().equals("True") ? R.string.products_compare_yes : R.string.products_compare_no);
        // HTML line breaks in the value become newlines, because the TextView shows plain text.
        return spec.getValue().replaceAll("<br />", "\n");
    }

    private void addRow(String property, String value, String otherValue, boolean header) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Right to left whatever the locale: property, this product's value, the chosen one's.
        row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Header rows get the light primary color; property rows are white.
        row.setBackgroundColor(getResources().getColor(header ? R.color.colorPrimaryLight : R.color.white));
        int padding = Snippets.dpToPixels(this, 6);
        row.setPadding(padding, padding, padding, padding);
        for (String text : new String[]{property, value, otherValue}) {
            TextView cell = new TextView(this);
            cell.setText(text);
            cell.setGravity(Gravity.RIGHT);
            cell.setTextColor(getResources().getColor(R.color.text_dark));
            cell.setTypeface(header ? AppController.BoldFontiran : AppController.Fontiran);
            // Width 0 with weight 1 gives each of the three cells an equal third of the row.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        table.addView(row);
    }
}
