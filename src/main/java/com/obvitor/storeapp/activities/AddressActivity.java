/*
 * Shows the member's delivery addresses and lets the user open the add-address form. The list
 * lives in AppController.saved_addresses, which is shared with AddAddressActivity. onCreate
 * downloads it only while it is empty, and onResume rebuilds the adapter from it each time, so an
 * address appended by the form shows up on return. A default address built from the stored user
 * profile is added to the downloaded list unless an entry already has the same address text, and
 * it becomes AppController.selected_address when none is set. Network failures show a persistent
 * snackbar whose retry action repeats the download.
 */
package com.obvitor.storeapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.AddressListAdapter;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddressActivity extends AppCompatActivity {

    // Views
    RecyclerView list_address;
    Toolbar toolbar;
    TextView lbl_add_address, select_address_title, lbl_save;
    Button btn_add_address;


    //List
    ArrayList<AddressModel> addressList = new ArrayList<>();
    /**
     * Built from the stored user profile in onCreate; it is listed next to the server addresses
     * and used as the fallback selection.
     */
    AddressModel defualt_address = new AddressModel();
    AddressListAdapter addressListAdapter;
    LinearLayoutManager layoutManager;

    //URL
    String url;
    /**
     * Serialized copy of the merged list, stored through Snippets.setSP with the request URL as
     * key.
     */
    String addressListJson;


    // flag for controlle defualt address
    boolean repeated_address = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        //Set Views
        list_address = (RecyclerView) findViewById(R.id.list_address);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        select_address_title = (TextView) findViewById(R.id.select_address_title);
        lbl_add_address = (TextView) findViewById(R.id.lbl_add_address);
        lbl_save = (TextView) findViewById(R.id.btn_save);
        btn_add_address = (Button) findViewById(R.id.btn_add_address);


        // The stored membership id is appended as a query parameter; the same string later serves
        // as storage key and log text.
        url = Constants.ADDRESSES + "&membershipId=" + Snippets.getSP(Constants.USER_MEMBERSHIP_ID);

        intialView();

        // -- generate defualt address for using in recyclerview
        String userInfo = Snippets.getSP(Constants.USER_INFO);
        Gson infogson = new Gson();
        Type collectionType = new TypeToken<UserModel>() {
        }.getType();
        // If USER_INFO is missing, empty or malformed, an empty user stands in, so the default
        // address is blank.
        UserModel defualt_user = null;
        try {
            defualt_user = infogson.fromJson(userInfo, collectionType);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }
        if (defualt_user == null)
            defualt_user = new UserModel();
        defualt_address.setAddress(defualt_user.getAddress());
        defualt_address.setTel(defualt_user.getTell());
        defualt_address.setTel2(defualt_user.getMobile());
        defualt_address.setPostCode(defualt_user.getPostalCode());
        // String concatenation turns a null name into the text "null" rather than null.
        defualt_address.setCity("" + defualt_user.getCityName());
        defualt_address.setProvince("" + defualt_user.getProvinceName());
        defualt_address.setReciver("" + defualt_user.getFullName());
        defualt_address.setLat(defualt_user.getLat());
        defualt_address.setLon(defualt_user.getLon());
        defualt_address.setIs_selected(false);

        //set as defualt if no address is selected yet
        if (AppController.selected_address.equals("")) {
            AppController.selected_address = defualt_address;

        }
        // -- ---------------


        BindViewControl();


        // Check global address list to not to rerequest server again
        if (AppController.saved_addresses.size() == 0) {
            downloadAddressList();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is rebuilt on every resume from the global list, which picks up an address
        // appended by AddAddressActivity while this screen was paused.
        layoutManager = new LinearLayoutManager(this);
        list_address.setLayoutManager(layoutManager);

        addressListAdapter = new AddressListAdapter(AppController.saved_addresses, this);
        list_address.setAdapter(addressListAdapter);
        if (AppController.saved_addresses.size() > 0) {
            // Scrolls to the last item, where newly appended addresses land, then hides the
            // progress bar and the no-data view.
            list_address.scrollToPosition(list_address.getAdapter().getItemCount() - 1);
            Snippets.showFade(findViewById(R.id.progressBar), false, 500);
            Snippets.showFade(findViewById(R.id.nodata), false, 10);

        }

    }

    private void intialView() {
        select_address_title.setTypeface(AppController.Fontiran);
        lbl_add_address.setTypeface(AppController.Fontiran);
        lbl_save.setTypeface(AppController.Fontiran);
        btn_add_address.setTypeface(AppController.Fontiran);

    }

    public void BindViewControl() {


        // This button just closes the screen.
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //Open add_user-address activity
        lbl_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a result callback; the new address reaches this screen through
                // AppController.saved_addresses and onResume.
                Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    //Request server for the address list of the user's membership id
    private void downloadAddressList() {
        if (Constants.DEBUG)
            Log.d(Constants.LOG_TAG, url);

        // Volley delivers both callbacks on the main thread, so the views are touched directly.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (Constants.DEBUG) {
                    Log.d(Constants.LOG_TAG, "response for " + url + " = " + response);
                }
                Gson gson = new Gson();
                Type collectionType = new TypeToken<FeedBackModel<AddressModel>>() {
                }.getType();
                FeedBackModel<AddressModel> feedBack = null;
                try {
                    feedBack = gson.fromJson(response, collectionType);
                } catch (JsonSyntaxException | IllegalStateException e) {
                    e.printStackTrace();
                }
                // Only status 1 counts as success; any other status leaves addressList as it was,
                // which on first load is empty, so the next block shows the default address alone.
                if (feedBack != null && feedBack.getStatus() == 1) {
                    addressList = (ArrayList<AddressModel>) feedBack.getValueList();

                    // manage duplicate address from server and defualt
                    repeated_address = false;
                    // Duplicates are judged by address text only: a server entry with the same
                    // address text but a different phone still keeps the default out.
                    for (int i = 0; i < addressList.size(); i++){
                        if (addressList.get(i).getAddress().equals(defualt_address.getAddress())){
                            repeated_address = true;
                        }
                    }
                    if (!repeated_address) {
                        addressList.add(defualt_address);
                    }

                    // store address list in appcontroler for global user in application
                    AppController.saved_addresses = addressList;

                    // save address list for appcontrol and save json and sp
                    addressListJson = gson.toJson(addressList);
                    Snippets.setSP(url, addressListJson);

                    list_address.setHasFixedSize(true);
                    layoutManager = new LinearLayoutManager(AddressActivity.this);
                    list_address.setLayoutManager(layoutManager);

                    addressListAdapter = new AddressListAdapter(addressList, AddressActivity.this);
                    list_address.setAdapter(addressListAdapter);

                    Snippets.showSlideUp(list_address, true, AddressActivity.this);
                    Snippets.showFade(findViewById(R.id.progressBar), false, 500);
                }

                // Reached with an empty list when the server status was not 1; a successful empty
                // reply skips it, because the default was already added and the size is 1. A reply
                // Gson could not parse (feedBack null) goes to networkError instead.
                if (feedBack != null && addressList.size() == 0) {
                    Snippets.showSlideUp(list_address, true, AddressActivity.this);
                    Snippets.showFade(findViewById(R.id.progressBar), false, 500);
                    // The list is rebuilt to hold just the default, then made the global list and
                    // shown.
                    addressList.clear();
                    addressList.add(defualt_address);
                    AppController.saved_addresses = addressList;
                    layoutManager = new LinearLayoutManager(AddressActivity.this);
                    list_address.setLayoutManager(layoutManager);
                    addressListAdapter = new AddressListAdapter(AppController.saved_addresses, AddressActivity.this);
                    list_address.setAdapter(addressListAdapter);
                } else if (feedBack == null)
                    networkError(0, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                networkError(0, url);
            }
        });
        // Timeout from Constants, one retry, default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Offline: no request is queued and the error snackbar appears at once.
        if (Snippets.isOnline(this))
            AppController.getInstance().addToRequestQueue(strReq, "request");
        else {
            networkError(0, url);
        }

    }

    /**
     * Hides the progress bar and shows an indefinite snackbar; its retry action passes type and
     * url back to retryDownload.
     */
    private void networkError(final int type, final String url) {
        Snippets.showFade(findViewById(R.id.progressBar), false, 500);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rootLayout), "خطا در اتصال", Snackbar.LENGTH_INDEFINITE)
                .setAction("تلاش دوباره", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryDownload(type, url);
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        // snackbar_text is the support design library's id for the message view, restyled here in
        // yellow.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();

    }

    private void retryDownload(final int type, final String url) {

        // Every networkError call here passes type 0, which maps to the address download; any
        // other value does nothing.
        if (type == 0) {
            downloadAddressList();
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
