/*
 * Shows the lines of one order. The order id from the ORDER_ID extra, 0 when absent, goes into the
 * title and, with the stored membership id, into the ORDER_ITEM URL. A status 1 answer with lines
 * is drawn by showLines, which inflates one row per line and sums the line totals into the order
 * total. Any other parsed answer shows the no-data view. Parse failures, network errors and being
 * offline all show a snackbar whose action repeats the request.
 */
package com.obvitor.storeapp.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.ShoppingCartProductModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.util.List;

/**
 * The lines of one order (extra "ORDER_ID") from ORDER_ITEM, with the order's total.
 */
public class OrdersItemActivity extends AppCompatActivity implements Interfaces.NetworkListeners {

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_item);

        // The title shows the id through Constants.persianNumbers, while the URL keeps the plain
        // digits.
        int orderId = getIntent().getIntExtra("ORDER_ID", 0);
        ((TextView) findViewById(R.id.toolbar_title)).setText(
                getString(R.string.account_order_details) + " " + Constants.persianNumbers("" + orderId));
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        url = Constants.ORDER_ITEM + "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID)
                + "&orderId=" + orderId;
        download();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    private void download() {
        if (!Snippets.isOnline(this)) {
            onOffline(url);
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), true, 300);
        NetworkRequests.getRequest(url, this, url);
    }

    @Override
    public void onResponse(String response, String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        FeedBackModel<ShoppingCartProductModel> feedBack = null;
        try {
            feedBack = new Gson().fromJson(response, new TypeToken<FeedBackModel<ShoppingCartProductModel>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (feedBack == null) {
            networkError(getString(R.string.connection_error));
        } else if (feedBack.getStatus() == 1 && feedBack.getValueList() != null && feedBack.getValueList().size() > 0) {
            showLines(feedBack.getValueList());
        } else {
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each line's total is its unit price times its count. Example: price "2500" with count 3
     * gives 7500.0, which is added to sum. The order total is written only after all rows are
     * built.
     */
    private void showLines(List<ShoppingCartProductModel> lines) {
        LinearLayout base = (LinearLayout) findViewById(R.id.itemsLinLay);
        // Clearing first means a retry or a second answer replaces the rows instead of adding to
        // them.
        base.removeAllViews();
        double sum = 0;
        for (ShoppingCartProductModel line : lines) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_order_line, base, false);
            double unit = 0;
            // A price that is null or not a number counts as 0, so that line adds nothing to the
            // total but is still shown.
            try {
                unit = Double.parseDouble(line.getPrice());
            } catch (Exception e) {
            }
            double lineTotal = unit * line.getCount();
            sum += lineTotal;
            ((TextView) row.findViewById(R.id.title)).setText(line.getTitle());
            ((TextView) row.findViewById(R.id.count)).setText(getString(R.string.account_count) + " "
                    + Constants.persianNumbers(number(line.getCount())));
            ((TextView) row.findViewById(R.id.unitPrice)).setText(getString(R.string.account_unit_price) + " " + price(unit));
            ((TextView) row.findViewById(R.id.lineTotal)).setText(getString(R.string.account_line_total) + " " + price(lineTotal));

            // Collects the color, size and material labels with two spaces between them. trim
            // drops the trailing gap, and the view is hidden when no option is present.
            String options = "";
            if (line.getSelectedColor() != null && present(line.getSelectedColor().getColorName()))
                options += getString(R.string.account_color) + " " + line.getSelectedColor().getColorName() + "  ";
            if (line.getSelectedSize() != null && present(line.getSelectedSize().getTitle()))
                options += getString(R.string.account_size) + " " + line.getSelectedSize().getTitle() + "  ";
            if (line.getSelectedMaterial() != null && present(line.getSelectedMaterial().Gettitle()))
                options += getString(R.string.account_material) + " " + line.getSelectedMaterial().Gettitle();
            TextView optionsTxt = (TextView) row.findViewById(R.id.options);
            optionsTxt.setText(options.trim());
            optionsTxt.setVisibility(options.length() > 0 ? View.VISIBLE : View.GONE);

            Snippets.setFontForActivity(row);
            base.addView(row);
        }
        ((TextView) findViewById(R.id.total)).setText(getString(R.string.account_total) + " " + price(sum));
        findViewById(R.id.nodata).setVisibility(View.GONE);
    }

    /**
     * An option value counts only when it is non-null, non-empty and not the literal text "false".
     */
    private static boolean present(String text) {
        return text != null && text.length() > 0 && !text.equals("false");
    }

    /**
     * Whole numbers are printed without decimals. Example: 3.0 becomes "3", while 2.5 stays "2.5".
     */
    private static String number(double value) {
        return value % 1 == 0 ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * The value goes through String.valueOf, so a sum such as 7500.0 reaches formatPrice with its
     * ".0". The rial label is appended after the digits are converted.
     */
    private String price(double value) {
        return Constants.persianNumbers(Constants.formatPrice(String.valueOf(value))) + getString(R.string.rial);
    }

    @Override
    public void onError(VolleyError error, String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        networkError(getString(R.string.connection_error));
    }

    @Override
    public void onOffline(String tag) {
        // No fade-out is needed here, because download never fades the loading layer in when
        // offline.
        networkError(getString(R.string.you_are_offline));
    }

    private void networkError(String text) {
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
