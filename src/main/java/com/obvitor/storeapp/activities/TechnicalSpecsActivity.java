/*
 * Shows a product's technical specifications, grouped under headers, from a link passed in the
 * intent extras. onCreate sets up the toolbar, status bar tint and font. It then shows the no-data
 * view when the link extra is absent, or calls downloadInfo. downloadInfo adds the user's email
 * when logged in, queues a GET through AppController and parses a FeedBackModel of TechSpecModel.
 * Status 1 with rows draws them; status 1 with no rows, or status 2, shows no data; anything else
 * goes to networkError, whose retry calls downloadInfo again. showDownloadedInfo builds header and
 * row views into baseLinear from modelList.
 */
package com.obvitor.storeapp.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.TechSpecModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.List;

public class TechnicalSpecsActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * The font is loaded once in onCreate and applied to the title and to every header, caption
     * and value.
     */
    Typeface tf;
    /**
     * This holds the link as received, without the user parameter. downloadInfo changes only its
     * own copy, so each retry from networkError adds the parameter once rather than twice.
     */
    String url;
    /**
     * Set by a status-1 response and read by showDownloadedInfo. It holds headers and rows in one
     * list, which getSubItems splits by parent id.
     */
    List<TechSpecModel> modelList;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_specs);

        toolbar=(Toolbar) findViewById(R.id.toolbar);
        // This screen reuses the shared toolbar but hides its search and cart controls; close
        // finishes the activity.
        findViewById(R.id.toolbarSearch).setVisibility(View.GONE);
        findViewById(R.id.toolbarShoppingCart).setVisibility(View.GONE);
        findViewById(R.id.toolbarShoppingCartBadge).setVisibility(View.GONE);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        // Context.getColor(int) exists from API 23 (M), so older releases use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tintManager.setTintColor(getColor(R.color.colorPrimary));
        else
            tintManager.setTintColor(getResources().getColor(R.color.colorPrimary));

        tf = Typeface.createFromAsset(getAssets(), "fonts/theme.ttf");
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText(getString(R.string.technical_specs));
        tv.setTypeface(tf);

        // getExtras() must not be null, so this screen has to be started with extras. A missing
        // LINK falls back to Constants.FALSE, which the next line treats as no data.
        url= getIntent().getExtras().getString(Constants.LINK, Constants.FALSE);

        if (url.equals(Constants.FALSE))
            findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        else {
            downloadInfo(url);
        }


    }

    private void downloadInfo(String url) {
        if (Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE))
            url= url + "&user=" +Uri.encode(Snippets.getSP(Constants.USER_EMAIL));

        if (Constants.DEBUG)
            Log.d(Constants.LOG_TAG, " url = " +url);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG)
                    Log.d(Constants.LOG_TAG, " response = " +response);

                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<TechSpecModel>>(){}.getType();
                FeedBackModel<TechSpecModel> feedBack = null;
                // Malformed JSON, or a body that does not match the type, leaves feedBack null.
                // That is then handled as a network error.
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (JsonSyntaxException | IllegalStateException e) {
                    e.printStackTrace();
                }
                if(feedBack == null) {
                    networkError();
                } else if (feedBack.getStatus() == 1){
                    modelList = feedBack.getValueList();
                    // A status of 1 with a null or empty list is shown as no data rather than as
                    // an error.
                    if (modelList == null || modelList.size() == 0) {
                        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                        Snippets.showFade(findViewById(R.id.nodata), true, 400);
                    }
                    else{
                        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
                        showDownloadedInfo();
                    }
                } else if(feedBack.getStatus() == 2) {
                    Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
                    Snippets.showFade(findViewById(R.id.nodata), true, 400);
                } else {
                    networkError();
                }

            }

        }, new Response.ErrorListener() {

            // Volley errors hide the loading layout and offer a retry.
            @Override
            public void onErrorResponse(VolleyError error) {
                networkError();
            }
        });

        // The timeout comes from Constants, and the retry count and backoff are Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When offline, nothing is queued and the retry is offered at once.
        if (Snippets.isOnline(this)) {
            // The loading layout is made visible before the request is queued. Each later outcome
            // fades it out again.
            findViewById(R.id.loadingLay).setVisibility(View.VISIBLE);
            AppController.getInstance().addToRequestQueue(strReq, "request");
        } else {
            networkError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 0xFF is 255, so the toolbar background is fully opaque again on every resume.
        toolbar.getBackground().setAlpha(0xFF);
    }

    /**
     * Fades out the loading layout and shows a Snackbar that stays until it is acted on. Its
     * action passes the url field to downloadInfo, so the user parameter is added fresh each time.
     */
    private void networkError() {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
        Snackbar
                .make(findViewById(R.id.rootLayout), getString(R.string.connection_error), Snackbar.LENGTH_INDEFINITE)
                .setAction("تلاش دوباره", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadInfo(url);
                    }
                })
                .setActionTextColor(Color.YELLOW)
                .show();
    }

    /**
     * CutPasteId is suppressed because the same ids, caption and value, are looked up in several
     * switch branches.
     */
    @SuppressLint("CutPasteId")
    private void showDownloadedInfo() {
        LinearLayout baseLinear=(LinearLayout) findViewById(R.id.baseLinLay);

        // Headers are the items returned for parent "0", and each header's rows are the items
        // returned for that header's id.
        for (TechSpecModel header : TechSpecModel.getSubItems(modelList,"0")) {
            // A header with no rows is skipped; the headers after it are still drawn.
            if (TechSpecModel.getSubItems(modelList, header.getId()).size() == 0)
                continue;

            View v = LayoutInflater.from(TechnicalSpecsActivity.this).inflate(R.layout.item_tech_spech_header, baseLinear, false);
            TextView textView = (TextView)v.findViewById(R.id.title);
            textView.setText(header.getProperty());
            textView.setTypeface(tf);
            baseLinear.addView(v);

            List<TechSpecModel> subItems = TechSpecModel.getSubItems(modelList,header.getId());
            for (TechSpecModel subItem : subItems) {
                // Rows with an empty value are not drawn. A header whose rows are all empty still
                // gets its header view, because the skip above only checks how many rows there
                // are.
                if (subItem.getValue().equals(""))
                    continue;
                // The property type picks the view. "-1" and "0" give a plain text row, "1" a text
                // row colored colorPrimaryDark, and "2" a row with an image. Any other type draws
                // nothing.
                switch (subItem.getPropertyType()){
                    case "-1":
                        v = LayoutInflater.from(TechnicalSpecsActivity.this).inflate(R.layout.item_tech_spech_row, baseLinear, false);
                        TextView caption=(TextView) v.findViewById(R.id.caption);
                        caption.setText(subItem.getProperty());
                        caption.setTypeface(tf);
                        TextView value=(TextView) v.findViewById(R.id.value);
                        // Each "<br />" in the value becomes a newline. The pattern has no regex
                        // metacharacters, so replaceAll matches it literally.
                        value.setText(subItem.getValue().replaceAll("<br />", "\n"));
                        value.setTypeface(tf);
                        baseLinear.addView(v);
                        break;
                    case "1":
                        v = LayoutInflater.from(TechnicalSpecsActivity.this).inflate(R.layout.item_tech_spech_row, baseLinear, false);
                        caption=(TextView) v.findViewById(R.id.caption);
                        caption.setText(subItem.getProperty());
                        caption.setTypeface(tf);
                        value=(TextView) v.findViewById(R.id.value);
                        value.setText(subItem.getValue().replaceAll("<br />", "\n"));
                        value.setTypeface(tf);
                        value.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        baseLinear.addView(v);
                        break;
                    case "0":
                        v = LayoutInflater.from(TechnicalSpecsActivity.this).inflate(R.layout.item_tech_spech_row, baseLinear, false);
                        caption=(TextView) v.findViewById(R.id.caption);
                        caption.setText(subItem.getProperty());
                        caption.setTypeface(tf);
                        value=(TextView) v.findViewById(R.id.value);
                        value.setTypeface(tf);
                        value.setText(subItem.getValue().replaceAll("<br />", "\n"));
                        baseLinear.addView(v);
                        break;
                    case "2":
                        v = LayoutInflater.from(TechnicalSpecsActivity.this).inflate(R.layout.item_tech_spech_row_boolean, baseLinear, false);
                        caption = (TextView) v.findViewById(R.id.caption);
                        caption.setText(subItem.getProperty());
                        caption.setTypeface(tf);
                        ImageView imageView = (ImageView) v.findViewById(R.id.value);
                        // Only the exact string "True" shows true_img. Anything else, including
                        // "true", shows false_img.
                        if (subItem.getValue().equals("True"))
                            imageView.setImageResource(R.drawable.true_img);
                        else
                            imageView.setImageResource(R.drawable.false_img);
                        baseLinear.addView(v);
                        break;
                }
            }
        }
    }
}
