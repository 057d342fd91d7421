/*
 * Shows and edits the signed-in user's profile. onCreate fills the form from values kept in shared
 * preferences, and restores the province and city spinners from a JSON list read from the app
 * assets. The spinner listeners keep provice_name/provice_id and city_name/city_id in step with
 * the selection. attemptEdit merges those with the form fields and the stored user into a new
 * UserModel and posts it as JSON. A status-1 reply overwrites the stored user and closes the
 * screen after a dialog. AppController.lat and AppController.lon carry a chosen location, with -1
 * meaning none, and are reset after a successful save or on back.
 */
package com.obvitor.storeapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.CitySpinAdapter;
import com.obvitor.storeapp.adapters.SpinnerAdapter;
import com.obvitor.storeapp.model.CityModel;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.ProvinceModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {

    private EditText mNameView;
    private EditText mAddressView;
    private AutoCompleteTextView mEmailView;
    private EditText mTellView;
    private EditText mPostalCodeView;
    private EditText mMobileView;
    /**
     * Floating-label wrappers around the form fields; initialView only sets their typeface.
     */
    TextInputLayout
            til_name,
            til_email,
            til_address,
            til_postalCode,
            til_tell,
            til_mobile
            ;


    Button mSaveButton
            ;

    /**
     * The stored user; an empty model when none is stored, so the form opens blank.
     */
    UserModel userModel = new UserModel();
    //Spinner
    String cities_json = "";
    TextView
            lbl_province_title,
            lbl_city_title
    ;
    Spinner
            spin_province,
            spin_city
            ;
    /**
     * Provinces parsed from the cities asset, each holding its own cities. Their order is expected
     * to match the province_array resource, because onCreate indexes both with the same position.
     */
    ArrayList<ProvinceModel> provices = new ArrayList<>();
    LinearLayout
            lin_select_location
            ;
    TextView
            lbl_select_location
    ;
    /**
     * The current province and city choice, written by onCreate and the spinner listeners and
     * copied into the posted model by attemptEdit.
     */
    String
            provice_name = "",
            city_name = ""
    ;
    int
            provice_id,
            city_id
    ;
    /**
     * Counts province selection events that matched a parsed province. While it is 1 and the
     * stored user has a city name, the listener keeps the city list that onCreate restored instead
     * of rebuilding it. From the second event on, each province change reloads that province's
     * cities and selects the first one.
     */
    int count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_profile);
        // Keeps the soft keyboard closed when the screen opens, even though initialView requests
        // focus on the name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        AppController.applicationContext=this;
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mNameView = (EditText) findViewById(R.id.name);
        mAddressView = (EditText) findViewById(R.id.address);
        mPostalCodeView = (EditText) findViewById(R.id.postalCode);
        mTellView = (EditText) findViewById(R.id.tell);
        mMobileView = (EditText) findViewById(R.id.mobile);

        til_name = (TextInputLayout)findViewById(R.id.til_name);
        til_email = (TextInputLayout)findViewById(R.id.til_email);
        til_address = (TextInputLayout)findViewById(R.id.til_address);
        til_postalCode = (TextInputLayout)findViewById(R.id.til_postalCode);
        til_tell = (TextInputLayout)findViewById(R.id.til_tell);
        til_mobile = (TextInputLayout)findViewById(R.id.til_mobile);

        mSaveButton = (Button) findViewById(R.id.signUpBtn);

        //Spinner
        lbl_province_title = (TextView)findViewById(R.id.lbl_province_title);
        spin_province = (Spinner)findViewById(R.id.spin_province);

        lbl_city_title = (TextView)findViewById(R.id.lbl_city_title);
        spin_city = (Spinner)findViewById(R.id.spin_city);

        lin_select_location = (LinearLayout)findViewById(R.id.lin_select_location);
        lbl_select_location = (TextView)findViewById(R.id.lbl_select_location);

        // Must run after the views are found and before the stored province is selected, since it
        // sets the province spinner's adapter that setSelection below depends on.
        initialView();

        String user_info = Snippets.getSP(Constants.USER_INFO);
        // The stored user is parsed only when the value is not the FALSE marker; otherwise the
        // empty model stays.
        if(user_info.equals(Constants.FALSE)!= true){
            Gson gson = new Gson();
            Type collectionType = new TypeToken<UserModel>(){}.getType();
            userModel = gson.fromJson(user_info, collectionType);
        }

        // Email and name come from their own preference keys; the other fields come from the
        // parsed user model.
        mEmailView.setText(Snippets.getSP(Constants.USER_EMAIL));
        mNameView.setText(Snippets.getSP(Constants.USER_NAME));
        mAddressView.setText(userModel.getAddress());
        mPostalCodeView.setText(userModel.getPostalCode());
        mTellView.setText(userModel.getTell());
        mMobileView.setText(userModel.getMobile());


        // A stored location is published to AppController only when both coordinates are non-zero;
        // otherwise AppController keeps its current values.
        if(userModel.getLat()!=0 && userModel.getLon() != 0) {
            AppController.lat = userModel.getLat();
            AppController.lon = userModel.getLon();
        }

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptEdit();
            }
        });


        {
            // Reads the whole cities asset as UTF-8, joining lines with no separator, which keeps
            // JSON intact. A read failure is swallowed, so cities_json keeps whatever was read
            // before it. The reader is closed in finally whether or not reading failed.
            BufferedReader reader = null;
            try {

                reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("texts/cities.txt"), "UTF-8"));
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    cities_json=cities_json.concat(mLine);
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        //Spinner
        Gson gson = new Gson();
        Type collectionType = new TypeToken<ArrayList<ProvinceModel>>(){}.getType();
        // A malformed asset is only logged, leaving the earlier provices value in place.
        try {
            provices = gson.fromJson(cities_json, collectionType);
        } catch (JsonSyntaxException | IllegalStateException e) {
            e.printStackTrace();
        }


        List<String> provinceNames = Arrays.asList(getResources().getStringArray(R.array.province_array));

        // Concatenating with an empty string turns a null province name into the text "null", so
        // this block runs only when the stored user has a province name.
        if(("" + userModel.getProvinceName()).equals("null")!=true) {

            // Finds the stored province by name in the spinner's resource array, selects it, and
            // uses the same index into provices to fill the city spinner. For example, a name at
            // index 3 selects row 3 and loads the cities of provices.get(3). The stored city is
            // then selected by name; if no city matches, city_name and city_id are not set here.
            for(int i=0;i<provinceNames.size();i++)
                if(provinceNames.get(i).equals(userModel.getProvinceName())) {
                    spin_province.setSelection(i);
                    provice_name = userModel.getProvinceName();
                    provice_id = userModel.getProvinceId();

                    ArrayList<CityModel> city_list = provices.get(i).getCitites();
                    CitySpinAdapter cityAdapter = new CitySpinAdapter(
                            this,
                            android.R.layout.simple_spinner_item,
                            city_list
                    );
                    spin_city.setAdapter(cityAdapter);

                    for(int j=0;j<city_list.size();j++)
                        if(city_list.get(j).getName().equals(userModel.getCityName())) {
                            spin_city.setSelection(j);
                            city_name = userModel.getCityName();
                            city_id = userModel.getCityId();
                        }
                }
        }



        // Listeners are attached after the restored selections; the province listener's count
        // check keeps the first selection event from replacing the restored city list.
        BindViewControl();


        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));
    }

    /**
     * Validates the form, then posts the merged profile to the edit-profile URL. Each empty field
     * among name, address, postal code, phone and mobile gets an error, and focus goes to the last
     * one checked. With name and mobile empty, for example, both show errors and the mobile field
     * is focused. Email is not checked. The error snackbar's retry calls this method again, so it
     * re-reads the current form.
     */
    private void attemptEdit() {
        final Gson gson = new Gson();
        // Reset errors.
        mEmailView.setError(null);
        mNameView.setError(null);
        mAddressView.setError(null);
        mPostalCodeView.setError(null);
        mTellView.setError(null);
        mMobileView.setError(null);


        String email = mEmailView.getText().toString();
        String name = mNameView.getText().toString();
        String address = mAddressView.getText().toString();
        String postalCode = mPostalCodeView.getText().toString();
        String tell = mTellView.getText().toString();
        String mobile = mMobileView.getText().toString();


        View focusView = null;
        boolean cancel = false;


        if (TextUtils.isEmpty(name)) {
            mNameView.setError(getString(R.string.please_input_name));
            focusView = mNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(address)) {
            mAddressView.setError(getString(R.string.please_input_address));
            focusView = mAddressView;
            cancel = true;
        }

        if (TextUtils.isEmpty(postalCode)) {
            mPostalCodeView.setError(getString(R.string.please_input_postal_code));
            focusView = mPostalCodeView;
            cancel = true;
        }

        if (TextUtils.isEmpty(tell)) {
            mTellView.setError(getString(R.string.please_input_tell));
            focusView = mTellView;
            cancel = true;
        }

        if (TextUtils.isEmpty(mobile)) {
            mMobileView.setError(getString(R.string.please_input_mobile));
            focusView = mMobileView;
            cancel = true;
        }




        if (cancel) {
            // There was an error; don't attempt the edit and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // hide keyboard

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The membership id from preferences is appended as a query parameter to the
            // edit-profile base URL.
            String url = Constants.EDIT_PROFILE+"&membershipid="+Snippets.getSP(Constants.USER_MEMBERSHIP_ID);

            if(Constants.DEBUG)
                Log.w(Constants.LOG_TAG, "url: " + url);

            // Starts from the form values, then copies the ids, credit, debt, enable flag and
            // national id from the stored user so the post carries them unchanged.
            UserModel userModel = new UserModel(name,email ,"Nothing",address,postalCode,tell,mobile);
            userModel.setUserId(this.userModel.getUserId());
            userModel.setCredit(this.userModel.getCredit());
            userModel.setDebt(this.userModel.getDebt());
            userModel.setMembershipId(this.userModel.getMembershipId());
            // The stored city and province ids set here are overwritten just below by the current
            // spinner choice.
            userModel.setCityId(this.userModel.getCityId());
            userModel.setProvinceId(this.userModel.getProvinceId());
            userModel.setIsEnable(this.userModel.isEnable());
            userModel.setNationalId(this.userModel.getNationalId());


            userModel.setCityName(city_name);
            userModel.setCityId(city_id);
            userModel.setProvinceName(provice_name);
            userModel.setProvinceId(provice_id);

            // -1 in either coordinate means no location is chosen, and then no coordinates are set
            // on the model here.
            if(AppController.lon != -1 &&  AppController.lat != -1) {
                userModel.setLon(AppController.lon);
                userModel.setLat(AppController.lat);
            }

            final String jsonData = gson.toJson(userModel);
            if(Constants.DEBUG)
                Log.w(Constants.LOG_TAG, "json post data: " + jsonData);

            // Post params to be sent to the server
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            if(Constants.DEBUG)
                                Log.e(Constants.LOG_TAG, "response: " + response);


                            //convert response string to object
                            Type collectionType = new TypeToken<FeedBackModel<UserModel>>(){}.getType();
                            // The reply is a status wrapper around the saved user. Status 1 means
                            // success; any other status shows the server's message.
                            FeedBackModel<UserModel> feedBack = gson.fromJson(response, collectionType);

                            if (feedBack.getStatus()==1) {
                                // Reverses the loading state shown when the request was queued:
                                // the loading view fades out and the form slides back.
                                Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
                                Snippets.showSlideUp(findViewById(R.id.email_login_form), true, ProfileActivity.this);

                                UserModel userModel = feedBack.getValue();
                                //save the updated user info
                                Snippets.setSP(Constants.IS_LOGGED_IN, Constants.TRUE);
                                Snippets.setSP(Constants.USER_INFO,gson.toJson(userModel));
                                Snippets.setSP(Constants.USER_NAME,userModel.getFullName());

                                // Clears the chosen location so a later edit does not resend it.
                                AppController.lon = -1;
                                AppController.lat = -1;

                                SweetAlertDialog pDialog = new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("\u062a\u0628\u0631\u06cc\u06a9");
                                pDialog.setContentText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0645\u06cc\u0632 \u0628\u0648\u062f.");
                                pDialog.show();
                                // Confirming the dialog closes the screen.
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        ProfileActivity.this.finish();
                                    }
                                });
                            } else{
                                SnackbarManager.show(
                                        Snackbar.with(ProfileActivity.this) // context
                                                .type(SnackbarType.SINGLE_LINE)
                                                .textTypeface(AppController.Fontiran)
                                                .textColor(Color.YELLOW) // text color
                                                .text(feedBack.getMessage()) // text to display
                                                .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                                                .animation(false),
                                        ProfileActivity.this);

                                Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
                                Snippets.showSlideUp(findViewById(R.id.email_login_form), true, ProfileActivity.this);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A timeout, no connection or a server error restores the form and offers a
                    // retry.
                    SnackbarManager.show(
                            Snackbar.with(ProfileActivity.this)
                                    .text(getString(R.string.connection_error))
                                    .actionLabel(getString(R.string.retry))
                                    .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                    .textTypeface(AppController.Fontiran)
                                    .actionLabelTypeface(AppController.Fontiran)
                                    .actionColor(Color.YELLOW)
                                    .actionListener(new ActionClickListener() {@Override public void onActionClicked(Snackbar snackbar) {
                                        attemptEdit();
                                    }
                                    }),
                            ProfileActivity.this);

                    Snippets.showFade(findViewById(R.id.loadingLay), false, 400);
                    Snippets.showSlideUp(findViewById(R.id.email_login_form), true, ProfileActivity.this);
                }
            }){
                // The body is the JSON model encoded with the request's parameter encoding, and
                // the content type names the same charset.
                public String getBodyContentType() {
                    return "application/json; charset=" + getParamsEncoding();
                }
                public byte[] getBody() throws AuthFailureError {
                    byte[] body = null;
                    try {
                        body = jsonData.getBytes(getParamsEncoding());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return body;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("text", "2");

                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 1,
                    1.0F));
            // The request is queued only when the device is online; otherwise nothing happens and
            // the form stays visible. Queuing swaps the form for the loading view, and each
            // response path swaps it back.
            if(Snippets.isOnline(this)==true) {
                AppController.getInstance().addToRequestQueue(strReq, "request");
                Snippets.showFade(findViewById(R.id.email_login_form), false, 400);
                Snippets.showSlideUp(findViewById(R.id.loadingLay), true, this);
            }
        }
    }

    /**
     * Applies the app font to every field, label and button. It also fills the province spinner
     * from the province_array resource, the same array onCreate searches by name.
     */
    private void initialView() {
        mEmailView.setTypeface(AppController.Fontiran);
        mNameView.setTypeface(AppController.Fontiran);
        mAddressView.setTypeface(AppController.Fontiran);
        mPostalCodeView.setTypeface(AppController.Fontiran);
        mTellView.setTypeface(AppController.Fontiran);
        mMobileView.setTypeface(AppController.Fontiran);

        til_name.setTypeface(AppController.Fontiran);
        til_email.setTypeface(AppController.Fontiran);
        til_address.setTypeface(AppController.Fontiran);
        til_postalCode.setTypeface(AppController.Fontiran);
        til_tell.setTypeface(AppController.Fontiran);
        til_mobile.setTypeface(AppController.Fontiran);

        mSaveButton.setTypeface(AppController.Fontiran);

        //spinner
        lbl_province_title.setTypeface(AppController.Fontiran);
        lbl_city_title.setTypeface(AppController.Fontiran);

        lbl_select_location.setTypeface(AppController.Fontiran);

        SpinnerAdapter spinAdapter = new SpinnerAdapter(
                ProfileActivity.this,
                android.R.layout.simple_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.province_array))
        );

        spin_province.setAdapter(spinAdapter);

        mNameView.requestFocus();
    }

    /**
     * Wires the two spinners and the location row. Province selection matches the selected name
     * against provices to set provice_name and provice_id, and may rebuild the city spinner. City
     * selection stores the chosen CityModel's name and id.
     */
    private  void BindViewControl() {

        //select_city
        spin_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < provices.size(); i++) {
                    if (parent.getSelectedItem().equals(provices.get(i).getName())) {
                        provice_name = provices.get(i).getName();
                        provice_id = provices.get(i).getID();

                        count++;

                        // The city list is rebuilt when the stored user has no city name, or on
                        // any event after the first. Rebuilding selects the first city at once, so
                        // city_name and city_id follow the new province even before the user
                        // touches the city spinner.
                        if (("" + userModel.getCityName()).equals("null") || count > 1) {
                            ArrayList<CityModel> citites = provices.get(i).getCitites();


                            CitySpinAdapter cityAdapter = new CitySpinAdapter(
                                    ProfileActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    citites
                            );
                            spin_city.setAdapter(cityAdapter);

                            CityModel cityModel = cityAdapter.getItem(0);
                            city_name = cityModel.getName();
                            city_id = cityModel.getID();
                        }
                    }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spin_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items of the city spinner are the CityModel objects given to CitySpinAdapter, so
                // the selected item is cast back to read its name and id.
                CityModel cityModel = ((CityModel) parent.getSelectedItem());
                city_name = cityModel.getName();
                city_id = cityModel.getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lin_select_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map screen only when the GPS provider is enabled. Otherwise it shows a
                // non-cancelable warning whose confirm button dismisses it and opens the system
                // location settings. If no location service is returned, the click does nothing.
                LocationManager service = (LocationManager)getSystemService(LOCATION_SERVICE);
                if (service != null) {
                    boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!enabled) {

                        final SweetAlertDialog pDialog = new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("\u0644\u0637\u0641\u0627 GPS\u062e\u0648\u062f \u0631\u0627 \u0631\u0648\u0634\u0646 \u06a9\u0646\u06cc\u062f");
                        pDialog.setConfirmText("\u062a\u0627\u06cc\u06cc\u062f");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                pDialog.dismiss();
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });

                        pDialog.setCancelable(false);
                        pDialog.show();

                    }else if(enabled){
                        Intent intent = new Intent(ProfileActivity.this, MapsActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Leaving with back discards any location picked for this edit by resetting both coordinates
     * to -1.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppController.lon = -1;
        AppController.lat = -1;
    }

}
