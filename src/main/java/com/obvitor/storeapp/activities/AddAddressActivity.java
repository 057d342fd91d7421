/*
 * Collects a new delivery address from a form, checks it and appends it to the app-wide address
 * list held in AppController. onCreate loads province and city data from a JSON asset. initialView
 * then styles the views and fills the province spinner, and BindViewControl wires the listeners.
 * Picking a province swaps the city spinner's adapter to that province's cities, and both spinners
 * write the chosen city into the shared addressModel. On save, coordinates found in
 * AppController.lat and lon are copied in and then reset to -1, as they also are on back; saving
 * ends the activity with RESULT_OK and makes the new address the selected one.
 */
package com.obvitor.storeapp.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.adapters.CitySpinAdapter;
import com.obvitor.storeapp.adapters.SpinnerAdapter;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.CityModel;
import com.obvitor.storeapp.model.ProvinceModel;
import com.obvitor.storeapp.utilities.AppController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class AddAddressActivity extends AppCompatActivity{

    //Views
    TextView toolbar_title;
    Toolbar toolbar;
    //city province
    TextView lbl_province_title, lbl_city_title;
    FrameLayout fml_province, fml_city;
    Spinner spin_province, spin_city;
    //user address form
    TextView lbl_postal_code, lbl_phone, lbl_mobile, lbl_address_title, lbl_deliver_name;
    EditText edt_postal_code, edt_phone, edt_mobile, edt_address, edt_deliver_name;
    FrameLayout fml_address;
    Button btn_save_address;
    //select location views
    LinearLayout lin_select_location;
    TextView lbl_select_location;

    //Json
    String cities_json = "";
    //city object
    ArrayList<ProvinceModel> provices = new ArrayList<>();
    /**
     * Single address instance filled by the spinner listeners and by the save step; this same
     * object is what gets added to AppController.saved_addresses and set as selected_address.
     */
    AddressModel addressModel = new AddressModel();

    /**
     * Validation state reset at the start of each attempSaveAddress call: cancle records that any
     * field was empty, and focusView holds the last empty field found.
     */
    boolean cancle = false;
    View focusView = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // Keeps the soft keyboard hidden on entry, even though initialView later requests focus on
        // the receiver name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        //initial views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        lbl_province_title = (TextView) findViewById(R.id.lbl_province_title);
        fml_province = (FrameLayout) findViewById(R.id.fml_province);
        spin_province = (Spinner) findViewById(R.id.spin_province);
        lbl_city_title = (TextView) findViewById(R.id.lbl_city_title);
        fml_city = (FrameLayout) findViewById(R.id.fml_city);
        spin_city = (Spinner) findViewById(R.id.spin_city);
        lbl_postal_code = (TextView) findViewById(R.id.lbl_postal_code);
        edt_postal_code = (EditText) findViewById(R.id.edt_postal_code);
        lbl_phone = (TextView) findViewById(R.id.lbl_phone);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        lbl_mobile = (TextView) findViewById(R.id.lbl_mobile);
        edt_mobile = (EditText) findViewById(R.id.edt_mobile);
        lbl_address_title = (TextView) findViewById(R.id.lbl_address_title);
        edt_address = (EditText) findViewById(R.id.edt_address);
        fml_address = (FrameLayout) findViewById(R.id.fml_address);
        btn_save_address = (Button) findViewById(R.id.btn_save_address);
        lbl_deliver_name = (TextView) findViewById(R.id.lbl_deliver_name);
        edt_deliver_name = (EditText) findViewById(R.id.edt_deliver_name);
        //select location
        lin_select_location = (LinearLayout) findViewById(R.id.lin_select_location);
        lbl_select_location = (TextView) findViewById(R.id.lbl_select_location);
        lbl_select_location.setTypeface(AppController.Fontiran);


        //load provinces and cities from assets
        BufferedReader reader = null;
        try {

            // Lines are appended with their line breaks dropped, building one JSON string; a read
            // failure leaves whatever was read before it in cities_json.
            reader =new BufferedReader(new InputStreamReader(getAssets().open("texts/cities.txt"), "UTF-8"));
            // read until end of file
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                cities_json += mLine;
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
        Gson gson = new Gson();
        // The TypeToken carries the generic element type, so Gson builds ProvinceModel objects
        // instead of untyped maps.
        Type collectionType = new TypeToken<ArrayList<ProvinceModel>>(){}.getType();
        try{
            // On a syntax error the assignment never happens, so provices keeps the empty list it
            // was initialised with.
            provices = gson.fromJson(cities_json , collectionType);
        }catch (JsonSyntaxException | IllegalStateException e){
            e.printStackTrace();
        }

        // provices is parsed before either call runs, so the province listener attached in
        // BindViewControl can match names against it.
        initialView();
        BindViewControl();
    }

    private void initialView() {

        toolbar_title.setTypeface(AppController.Fontiran);
        lbl_province_title.setTypeface(AppController.Fontiran);
        lbl_city_title.setTypeface(AppController.Fontiran);
        lbl_postal_code.setTypeface(AppController.Fontiran);
        edt_postal_code.setTypeface(AppController.Fontiran);
        lbl_phone.setTypeface(AppController.Fontiran);
        edt_phone.setTypeface(AppController.Fontiran);
        lbl_mobile.setTypeface(AppController.Fontiran);
        edt_mobile.setTypeface(AppController.Fontiran);
        lbl_address_title.setTypeface(AppController.Fontiran);
        edt_address.setTypeface(AppController.Fontiran);
        btn_save_address.setTypeface(AppController.Fontiran);
        lbl_deliver_name.setTypeface(AppController.Fontiran);
        edt_deliver_name.setTypeface(AppController.Fontiran);

        edt_deliver_name.requestFocus();

        // Province names come from a string-array resource, not from the JSON; the province
        // listener pairs them with JSON entries by exact name equality, so both sources must spell
        // each name the same way.
        SpinnerAdapter spinAdapter = new SpinnerAdapter(
                this, android.R.layout.simple_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.province_array)));
        spin_province.setAdapter(spinAdapter);

    }

    private void BindViewControl() {
        lin_select_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSystemService can return null, and then the tap does nothing.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {

                    // GPS off: a warning that cannot be cancelled, whose confirm button leads to
                    // the system location settings. GPS on: the map screen opens.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        final SweetAlertDialog pDialog = new SweetAlertDialog(AddAddressActivity.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                        pDialog.setTitleText("لطفا GPS"+"خود را روشن کنید");

                        pDialog.setConfirmText("تایید");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog cannot be cancelled, so the only way out is through
                                // the settings screen; dismiss() releases it.
                                pDialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        pDialog.setCancelable(false);
                        pDialog.show();

                    }else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                        // Started without a result callback; attempSaveAddress reads
                        // AppController.lat and lon at save time instead.
                        Intent intent = new Intent(AddAddressActivity.this, MapsActivity.class);
                        startActivity(intent);
                    }


                }
            }
        });
        //save the new address
        btn_save_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                attempSaveAddress();

            }
        });
        spin_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Scans every province, and on a name match gives the city spinner that province's
                // cities; if several entries share a name, the last match wins because each one
                // replaces the adapter.
                for (int i =0 ;i<provices.size();i++){
                    if (parent.getSelectedItem().equals(provices.get(i).getName())){
                        CitySpinAdapter cityAdapter = new CitySpinAdapter (
                                AddAddressActivity.this, android.R.layout.simple_spinner_item,
                                provices.get(i).getCitites());
                        spin_city.setAdapter(cityAdapter);


                        // The first city is recorded at once, so addressModel holds a city of the
                        // newly chosen province even before spin_city reports a selection; a later
                        // city pick overwrites it.
                        CityModel cityModel = cityAdapter.getItem(0);
                        addressModel.setCity(cityModel.getName());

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
                // The cast holds because CitySpinAdapter items are CityModel objects, as its
                // getItem above returns.
                CityModel cityModel = (CityModel) parent.getSelectedItem();
                addressModel.setCity(cityModel.getName());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Checks the five text fields, then either marks the errors or fills addressModel and hands it
     * back through AppController.
     */
    private void attempSaveAddress() {
        // Reset errors.
        edt_phone.setError(null);
        edt_mobile.setError(null);
        edt_address.setError(null);
        edt_postal_code.setError(null);
        edt_deliver_name.setError(null);
        // Cleared so that a failure from an earlier tap does not block this attempt.
        cancle = false;
        focusView = null;

        // Fields are checked in the order phone, receiver name, mobile, address, postal code, and
        // each empty one overwrites focusView; with phone and address both empty, focus lands on
        // address.
        if (edt_phone.getText().toString().equals("")){
            edt_phone.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_phone;
        }
        if (edt_deliver_name.getText().toString().equals("")){
            edt_deliver_name.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_deliver_name;
        }
        if (edt_mobile.getText().toString().equals("")){
            edt_mobile.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_mobile;
        }
        if (edt_address.getText().toString().equals("")){
            edt_address.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_address;
        }

        if (edt_postal_code.getText().toString().equals("")){
            edt_postal_code.setError("این فیلد نمی تواند خالی بماند");
            cancle = true;
            focusView = edt_postal_code;
        }

        if (cancle) {
            // There was an error; don't save and focus the last checked
            // form field with an error.
            focusView.requestFocus();
        }
        if(!cancle){
            // The province is the spinner's current text, while the city was already written by
            // the spinner listeners.
            addressModel.setProvince(spin_province.getSelectedItem().toString());
            addressModel.setTel(edt_phone.getText().toString());
            addressModel.setTel2(edt_mobile.getText().toString());
            addressModel.setAddress(edt_address.getText().toString());
            addressModel.setPostCode(edt_postal_code.getText().toString());
            addressModel.setReciver(""+edt_deliver_name.getText().toString());

            // -1 marks an unset coordinate and both must be set: lat 35.7 with lon -1 stores
            // neither, and the model keeps its own values.
            if (AppController.lat != -1 && AppController.lon != -1 ){
                addressModel.setLat(AppController.lat);
                addressModel.setLon(AppController.lon);
            }

            // Reset after every save so that a later address does not inherit this map pick.
            AppController.lat = -1;AppController.lon = -1;

            addressModel.setIs_selected(false);


            AppController.saved_addresses.add(addressModel);
            // Index of the entry just appended: with three saved addresses it becomes 2.
            AppController.selected_position = AppController.saved_addresses.size()-1;
            AppController.selected_address = addressModel;
            Intent intent = new Intent();
            // RESULT_OK tells a caller that started this for a result that a new address is now in
            // saved_addresses and selected.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //destroy saved lat , lon in activity
        AppController.lat = -1;AppController.lon=-1;

        // RESULT_CANCELED signals that nothing was added.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
