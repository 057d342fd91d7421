/*
 * Pays for an item whose id, random value, total and payment methods arrive as intent extras, the
 * methods as a JSON list. Each method becomes a row with a radio button, and the listeners keep
 * only one of them chosen. Pay opens the chosen method's URL under WEB_SERVER in another app and
 * sets waitForPayment, so the next onResume asks CHECK_PAYMENT_STATUS_LINK about the tracking code
 * id/random. A status answer clears the flag and shows that the payment is done, or the server's
 * message, or a not-done text.
 */
package com.obvitor.storeapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.PaymentMethodModel;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;
import com.rey.material.widget.RadioButton;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Pays a wallet top-up: lists the payment methods, opens the chosen method's bank page and, back
 * in the app, checks the payment status of tracking code ID/random.
 */
public class PaymentActivity extends AppCompatActivity implements Interfaces.NetworkListeners {

    /**
     * Taken from the ID, random and totalprice extras, each 0 when absent. id and random form the
     * tracking code, and total is only displayed.
     */
    int id, random, total;
    /**
     * The selected method and its radio button. Both stay null until a row is checked, and pay
     * requires a method to be chosen.
     */
    PaymentMethodModel chosenPayment;
    RadioButton chosenRadioButton;
    /**
     * Set when the payment page is opened, so the return to this screen triggers a status check. A
     * status answer or a failed launch clears it; an error or offline result leaves it set, so the
     * next resume checks again.
     */
    boolean waitForPayment = false;
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.payment);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        message = (TextView) findViewById(R.id.message);
        id = getIntent().getIntExtra("ID", 0);
        random = getIntent().getIntExtra("random", 0);
        total = getIntent().getIntExtra("totalprice", 0);
        ((TextView) findViewById(R.id.total)).setText(getString(R.string.account_total_payable) + " "
                + Constants.persianNumbers(Constants.formatPrice(String.valueOf(total))) + getString(R.string.account_toman));

        // Missing or malformed JSON leaves methods null and no rows are shown, so pay can only
        // report that no method is chosen.
        List<PaymentMethodModel> methods = null;
        try {
            methods = new Gson().fromJson(getIntent().getStringExtra("paymentMethods"),
                    new TypeToken<List<PaymentMethodModel>>() {
                    }.getType());
        } catch (Exception e) {
        }
        if (methods != null)
            showPaymentMethods(methods);

        findViewById(R.id.payBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));
    }

    private void showPaymentMethods(List<PaymentMethodModel> methods) {
        LinearLayout lay = (LinearLayout) findViewById(R.id.paymentMethodsLay);
        for (final PaymentMethodModel payment : methods) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_payment_method, lay, false);
            final RadioButton radioButton = (RadioButton) row.findViewById(R.id.radioBtn);
            ((TextView) row.findViewById(R.id.priceValue)).setText(Constants.persianNumbers(
                    Constants.formatPrice(String.valueOf(payment.getExtraCost()))) + getString(R.string.rial));
            // The name and description replace the layout's text only when they are longer than
            // one character.
            if (payment.getName() != null && payment.getName().length() > 1)
                ((TextView) row.findViewById(R.id.title)).setText(payment.getName());
            if (payment.getDesc() != null && payment.getDesc().length() > 1)
                ((TextView) row.findViewById(R.id.desc)).setText(payment.getDesc());
            // Each row has its own radio button, so only one choice is kept by hand. Checking a
            // button unchecks the previous one with setCheckedImmediately and records the new
            // method; uncheck events are ignored.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        if (chosenRadioButton != null && chosenRadioButton != radioButton)
                            chosenRadioButton.setCheckedImmediately(false);
                        chosenPayment = payment;
                        chosenRadioButton = radioButton;
                    }
                }
            });
            // An image path longer than five characters is loaded from WEB_SERVER. Otherwise the
            // image view's width is set to 1, so it takes almost no space.
            if (payment.getImage() != null && payment.getImage().length() > 5)
                Picasso.with(this).load(Constants.WEB_SERVER + payment.getImage())
                        .into((ImageView) row.findViewById(R.id.image));
            else
                row.findViewById(R.id.image).getLayoutParams().width = 1;
            Snippets.setFontForActivity(row);
            lay.addView(row);
        }
    }

    /**
     * The flag is set before startActivity so that returning from the payment page finds it. If no
     * app can open the URL, the flag is reset and an error is shown.
     */
    private void pay() {
        if (chosenPayment == null) {
            showMessage(getString(R.string.choose_a_payment_method));
            return;
        }
        message.setVisibility(View.GONE);
        waitForPayment = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEB_SERVER + chosenPayment.getUrl()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            waitForPayment = false;
            showMessage(getString(R.string.connection_error));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
        // onResume also runs on first start, while the flag is still false, so no check is made
        // before pay has been used.
        if (waitForPayment)
            checkForPaymentStatus();
    }

    /** As ProductShoppingCartActivity.checkForPaymentStatus: status 1 = paid, else the message. */
    private void checkForPaymentStatus() {
        String url;
        try {
            // id and random are joined with "/" and url-encoded. Example: 57 and 1234 become
            // 57%2F1234.
            url = Constants.CHECK_PAYMENT_STATUS_LINK + "&trackingcode=" + URLEncoder.encode(id + "/" + random, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        if (!Snippets.isOnline(this)) {
            // When offline it reports without sending a request and leaves waitForPayment set.
            onOffline(url);
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), true, 300);
        NetworkRequests.getRequest(url, this, url);
    }

    @Override
    public void onResponse(String response, String tag) {
        // Any status answer, whether paid or not, ends the wait, so later resumes do not check
        // again.
        waitForPayment = false;
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        FeedBackModel<String> feedBack = null;
        try {
            feedBack = new Gson().fromJson(response, new TypeToken<FeedBackModel<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (feedBack != null && feedBack.getStatus() == 1) {
            showMessage(getString(R.string.payment_done));
            // After a successful payment the pay button is hidden, so the same item cannot be paid
            // for again from this screen.
            findViewById(R.id.payBtn).setVisibility(View.GONE);
        } else if (feedBack != null && feedBack.getMessage() != null && feedBack.getMessage().length() > 0) {
            showMessage(feedBack.getMessage());
        } else {
            showMessage(getString(R.string.account_payment_not_done));
        }
    }

    @Override
    public void onError(VolleyError error, String tag) {
        // The flag is not cleared here, so the next return to the screen checks the payment again.
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        showMessage(getString(R.string.connection_error));
    }

    @Override
    public void onOffline(String tag) {
        showMessage(getString(R.string.you_are_offline));
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }
}
