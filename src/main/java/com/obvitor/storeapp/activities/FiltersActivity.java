/*
 * Builds a filter form for one product group and writes the user's choices into static fields of
 * AppController. onCreate prefills the price boxes and, when a group id is given, downloads the
 * group's filterable specs. showSpecs turns each spec into a title plus a spinner. apply reads the
 * spinners back by index, so specs and spinners must keep the same order and length; showSpecs
 * keeps them aligned by rebuilding both together. The caller then reads the new choices from the
 * shared AppController fields.
 */
package com.obvitor.storeapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.TechnicalSpecMadel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter of a group's product list: a spinner per filterable spec of the group (GROUP_ID)
 * and a price range. Apply stores the choices in AppController and answers RESULT_OK.
 */
public class FiltersActivity extends AppCompatActivity implements Interfaces.NetworkListeners {
    String url;
    /**
     * Parallel to spinners: the spec at index i belongs to the spinner at index i.
     */
    List<TechnicalSpecMadel> specs = new ArrayList<>();
    List<Spinner> spinners = new ArrayList<>();
    EditText minPrice, maxPrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.products_filter));
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        minPrice = (EditText) findViewById(R.id.filterMinPrice);
        maxPrice = (EditText) findViewById(R.id.filterMaxPrice);
        // Both boxes start at the full price range held in AppController.min_price and max_price.
        minPrice.setText(String.valueOf(AppController.min_price));
        maxPrice.setText(String.valueOf(AppController.max_price));
        findViewById(R.id.filterApplyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        // The hidden drawer row opens this screen with no extras: no group, so no specs.
        int groupId = getIntent().getIntExtra(Constants.GROUP_ID, 0);
        if (groupId > 0) {
            // This url is also used as the request tag and is kept for the retry in networkError.
            url = Constants.TECHNICAL_SPEC_FILTER + "&groupId=" + groupId;
            downloadSpecs();
        } else {
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    private void downloadSpecs() {
        Snippets.showFade(findViewById(R.id.loadingLay), true, 0);
        NetworkRequests.getRequest(url, this, url);
    }

    @Override
    public void onResponse(String response, String tag) {
        // The overlay is hidden before parsing, so it goes away whatever the outcome.
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        Type collectionType = new TypeToken<FeedBackModel<TechnicalSpecMadel>>() {
        }.getType();
        FeedBackModel<TechnicalSpecMadel> feedBack = null;
        try {
            feedBack = new Gson().fromJson(response, collectionType);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }
        // Malformed JSON is handled like a lost connection and offers a retry. A valid answer with
        // a bad status or no specs shows no-data instead.
        if (feedBack == null) {
            networkError();
        } else if (feedBack.getStatus() == 1 && feedBack.getValueList() != null && feedBack.getValueList().size() > 0) {
            showSpecs(feedBack.getValueList());
        } else {
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        networkError();
    }

    @Override
    public void onOffline(String tag) {
        networkError();
    }

    /**
     * Adds, for each spec, its title and a spinner of "همه" (any) followed by its values. The
     * spinner's tag is the spec's title.
     */
    private void showSpecs(List<TechnicalSpecMadel> list) {
        LinearLayout specsLay = (LinearLayout) findViewById(R.id.filterSpecsLay);
        // Clearing the layout, specs and spinners together keeps the index pairs aligned if specs
        // arrive again after a retry.
        specsLay.removeAllViews();
        specs = list;
        spinners.clear();
        for (TechnicalSpecMadel spec : specs) {
            TextView title = new TextView(this);
            title.setText(spec.getTitle());
            title.setTextColor(getResources().getColor(R.color.text_dark));
            title.setPadding(0, Snippets.dpToPixels(this, 8), 0, 0);
            specsLay.addView(title);

            List<String> items = new ArrayList<>();
            // The "any" entry is always position 0, which shifts every value up by one; apply
            // undoes that shift.
            items.add(getString(R.string.products_filter_all));
            if (spec.getValues() != null)
                items.addAll(spec.getValues());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(adapter);
            // The tag holds the spec's title. Nothing in this class reads it back.
            spinner.setTag(spec.getTitle());
            specsLay.addView(spinner);
            spinners.add(spinner);
        }
        // Fonts are applied again because these views were created after onCreate's
        // setFontForActivity call.
        Snippets.setFontForActivity(specsLay);
    }

    private void apply() {
        ArrayList<TechnicalSpecMadel> chosen = new ArrayList<>();
        // Each spec object is updated in place, and those same objects go into saved_filters. If
        // specs never loaded, both lists are empty and only the prices are saved.
        for (int i = 0; i < specs.size(); i++) {
            TechnicalSpecMadel spec = specs.get(i);
            // For example, values [A, B, C] give items [any, A, B, C]. Position 3 stores C, and
            // position 0 stores null.
            int position = spinners.get(i).getSelectedItemPosition();
            // Position 0 is "همه": any value, sent as null.
            spec.setSelectedValue(position > 0 ? spec.getValues().get(position - 1) : null);
            chosen.add(spec);
        }
        // Replaces any earlier saved_filters list as a whole; old choices are not merged in.
        AppController.saved_filters = chosen;
        AppController.current_min_price = readPrice(minPrice, AppController.min_price);
        AppController.current_max_price = readPrice(maxPrice, AppController.max_price);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Blank text, text that is not a number, or a number beyond int range all throw
     * NumberFormatException and fall back to the default. For example, "12a" in the min box yields
     * min_price.
     */
    private int readPrice(EditText editText, int defaultValue) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The retry reruns downloadSpecs with the same url. When it later succeeds, showSpecs clears
     * any earlier rows.
     */
    private void networkError() {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        Snackbar.make(findViewById(R.id.rootLayout), getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadSpecs();
                    }
                })
                .setActionTextColor(Color.YELLOW)
                .show();
    }
}
