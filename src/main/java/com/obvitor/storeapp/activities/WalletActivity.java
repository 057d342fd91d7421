/*
 * Lets the member whose id is stored in shared preferences add money to a wallet. The user enters
 * an amount and a description, and attemp_wallet checks them. postData then sends them as JSON to
 * CUSTOM_PAYMENT. A status-1 reply carries the created payment; its id, with a random suffix, is
 * used by getPaymentMethods to fetch the payment methods. On success PaymentActivity starts with
 * the methods, id, suffix and total. Every failure goes to networkError, which stops the progress
 * bar, re-enables the button and offers a retry that runs attemp_wallet again, so the fields are
 * checked before any new post.
 */
package com.obvitor.storeapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.CustomPaymentModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.PaymentMethodModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class WalletActivity extends AppCompatActivity {
    TextView lbl_wallet;
    EditText edt_wallet;
    Button btn_wallet_payment;
    TextView lbl_mablagh_wallet;
    TextView lbl_toman_wallet;
    EditText edt_desc_wallet;
    TextView lbl_wallet_desc;
    private boolean openedFromBrowser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        lbl_wallet = (TextView)findViewById(R.id.lbl_wallet);
        edt_wallet = (EditText)findViewById(R.id.edt_wallet);
        btn_wallet_payment = (Button)findViewById(R.id.btn_wallet_payment);
        lbl_mablagh_wallet = (TextView)findViewById(R.id.lbl_mablagh_wallet);
        lbl_toman_wallet = (TextView)findViewById(R.id.lbl_toman_wallet);
        edt_desc_wallet = (EditText)findViewById(R.id.edt_desc_wallet);
        lbl_wallet_desc = (TextView)findViewById(R.id.lbl_wallet_desc);
        // The progress bar starts hidden and is shown only while a request is out.
        Snippets.showFade(findViewById(R.id.progressBar), false, 500);
        btn_wallet_payment.setEnabled(true);

        initialView();
        BindViewControl();
    }
    private void initialView() {

        // Fonts are the static typefaces held by AppController.
        lbl_wallet.setTypeface(AppController.LightFontiran);
        edt_wallet.setTypeface(AppController.Fontiran);
        btn_wallet_payment.setTypeface(AppController.LightFontiran);
        lbl_mablagh_wallet.setTypeface(AppController.LightFontiran);
        lbl_toman_wallet.setTypeface(AppController.LightFontiran);
        edt_desc_wallet.setTypeface(AppController.LightFontiran);
        lbl_wallet_desc.setTypeface(AppController.LightFontiran);

        // Focus starts on the amount field.
        edt_wallet.requestFocus();
    }
    private void BindViewControl()
    {
        btn_wallet_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemp_wallet();
            }
        });
    }
    private void backToMainActivity(){
        Intent i = new Intent(WalletActivity.this, MainActivity.class);
        i.putExtra(Constants.PARENT_ID, 0);
        i.putExtra(Constants.FROM_SPLASH, true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
    private void attemp_wallet() {
        boolean cancle = false;
        // focusView ends on the last field that fails. When both fields fail, that is the
        // description, since its check comes later.
        View focusView = null;

        edt_desc_wallet.setError(null);
        edt_wallet.setError(null);

        // Spaces are stripped, as postData does before it parses the amount.
        String amount =edt_wallet.getText().toString().replaceAll(" ","");
        String desc =edt_desc_wallet.getText().toString();
        // An amount must be present, a whole number that fits an int, and at least 100. Exactly
        // 100 passes.
        if(amount.equals("") || amount == null)
        {
            cancle = true;
            focusView = edt_wallet;
            edt_wallet.setError("این فیلد نمی تواند خالی باشد");
        }
        else if(!amount.matches("\\p{Nd}{1,10}") || Long.parseLong(amount) > Integer.MAX_VALUE)
        {
            cancle = true;
            focusView = edt_wallet;
            edt_wallet.setError("مبلغ وارد شده معتبر نیست");
        }
        else if(Integer.parseInt(amount) <100)
        {
            cancle = true;
            focusView = edt_wallet;
            edt_wallet.setError("مبلغ پرداختی نمی تواتد از 100 تومان کمتر باشد");
        }
        // The description is checked on its own, so errors can show on both fields at once.
        if(desc.equals(""))
        {
            cancle = true;
            focusView = edt_desc_wallet;
            edt_desc_wallet.setError("این فیلد نمی تواند خالی باشد");
        }
        if(cancle)
            focusView.requestFocus();

        if(!cancle)
        {
            Snippets.showFade(findViewById(R.id.progressBar), true, 500);
            // The button stays disabled and the progress bar visible until PaymentActivity opens
            // or a failure calls networkError, which re-enables it.
            btn_wallet_payment.setEnabled(false);
            postData();
        }
    }
    public void postData() {
        // The membership id is added to CUSTOM_PAYMENT with &, so that link is expected to already
        // contain a query string.
        String url = Constants.CUSTOM_PAYMENT + "&membershipId="+Snippets.getSP(Constants.USER_MEMBERSHIP_ID) ;
        if(Constants.DEBUG)
            Log.w(Constants.LOG_TAG, "url: " + url);
        Gson gson = new Gson();
        CustomPaymentModel customPaymentModel = new CustomPaymentModel();
        // Spaces are stripped before the amount is parsed; the amount posted is the total paid.
        final int amount = Integer.parseInt(edt_wallet.getText().toString().replaceAll(" ",""));
        customPaymentModel.setAmount(amount);
        // Only spaces in the description are replaced with %20 before it goes into the JSON body;
        // for example, "new phone" becomes "new%20phone".
        customPaymentModel.setDescription(edt_desc_wallet.getText().toString().replaceAll(" ", "%20"));
        // Id 0 is sent for the new payment. The reply's payment supplies the id used in the next
        // step.
        customPaymentModel.setId(0);
        final String jsonData = gson.toJson(customPaymentModel);
        if(Constants.DEBUG)
            Log.w(Constants.LOG_TAG, "json post data: " + jsonData);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if(Constants.DEBUG)
                    Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<Object>>(){}.getType();
                FeedBackModel<Object> feedBack = gson.fromJson(response, collectionType);
                if(feedBack.getStatus() == 1){
                    CustomPaymentModel payment;
                    Random rnd = new Random();
                    // random falls in 10..109, because nextInt(100) gives 0..99 and 10 is added.
                    final int random = rnd.nextInt(100) + 10;

                    Type paymentType = new TypeToken<CustomPaymentModel>(){}.getType();
                    try{
                        // The value is re-read through toString and parsed. If that fails or gives
                        // nothing, there is no order id to pay, so the user gets the error and can send again.
                        payment  = Objects.requireNonNull(gson.fromJson(feedBack.getValue().toString(), paymentType));
                    }
                    catch (Throwable ex){
                        networkError(null);
                        return;
                    }
                    // The total is the amount posted, whatever the field holds by now.
                    getPaymentMethods(payment.getId(), random, amount);
                }
                else
                    networkError(feedBack.getMessage());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                networkError(null);
            }
        }) {

            @Override
            public String getBodyContentType() {
                // The content type declares JSON in Volley's params encoding, which is UTF-8
                // unless overridden.
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // bytes stays null if the encoding is not supported.
                byte[] bytes = null;
                try {
                    bytes = jsonData.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return bytes;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                // getBody above is overridden and never reads this map, so the request body is
                // only the JSON.
                params.put("text", "2");

                return params;

            }

        };



        // The timeout comes from Constants, and the retry count and backoff are Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When offline, nothing is queued and networkError stops the progress bar shown by
        // attemp_wallet.
        if (Snippets.isOnline(this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        }
        else
            networkError(null);
    }
    private void getPaymentMethods(final int id,final int random, final int total){
        // orderid is the payment id and the random suffix joined by a slash; for example, id 52
        // and random 37 give orderid=52/37.
        String url = Constants.PAYMENT_METHODS + "&membershipId="+Snippets.getSP(Constants.USER_MEMBERSHIP_ID)  + "&orderid=" + id + "/" + random;
        if(Constants.DEBUG)
            Log.w(Constants.LOG_TAG, "url: " + url);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if(Constants.DEBUG)
                    Log.e(Constants.LOG_TAG, "response: " + response);
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<PaymentMethodModel>>() {
                }.getType();
                FeedBackModel<PaymentMethodModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (Exception e) {
                }

                // A parse failure or a status other than 1 goes to networkError, with the server's
                // message when there is one.
                if (feedBack != null && feedBack.getStatus() == 1) {
                    // The method list is written back to JSON so it can travel as a String extra.
                    String paymeny_methods = gson.toJson(feedBack.getValueList());
                    Intent i = new Intent(WalletActivity.this, PaymentActivity.class);
                    i.putExtra("paymentMethods", paymeny_methods);
                    i.putExtra("ID", id);
                    i.putExtra("random", random);
                    i.putExtra("totalprice", total);
                    // The button stays disabled after PaymentActivity opens. onResume enables it
                    // again when the user comes back.
                    Snippets.showFade(findViewById(R.id.progressBar), false, 500);
                    startActivity(i);
                }
                else
                    networkError(feedBack != null ? feedBack.getMessage() : null);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                networkError(null);
            }
        });
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (Snippets.isOnline(WalletActivity.this)) {
            AppController.getInstance().addToRequestQueue(strReq, "request");
        }
        else
            networkError(null);
    }
    /**
     * A payment step failed: stops the progress bar, re-enables the button and shows message, or
     * the connection error when it is null, with a retry.
     */
    private void networkError(String message) {
        // This runs for failures in both requests, so the screen returns to the state it had
        // before the amount was sent.
        Snippets.showFade(findViewById(R.id.progressBar), false, 500);
        btn_wallet_payment.setEnabled(true);
        // The retry action runs attemp_wallet, which reads and checks both fields again rather
        // than resending the earlier values.
        SnackbarManager.show(
                Snackbar.with(getApplicationContext())
                        .text(message != null ? message : getString(R.string.connection_error))
                        .actionLabel(getString(R.string.retry))
                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .textTypeface(AppController.Fontiran)
                        .actionLabelTypeface(AppController.Fontiran)
                        .actionColor(Color.YELLOW)
                        .actionListener(new ActionClickListener() {@Override public void onActionClicked(Snackbar snackbar) {
                            attemp_wallet();
                        }
                        })
                , this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The button is enabled on every resume, including the first start and the return from
        // PaymentActivity.
        btn_wallet_payment.setEnabled(true);
    }


}
