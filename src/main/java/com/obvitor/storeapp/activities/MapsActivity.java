/*
 * Lets the user confirm a GPS fix. onCreate shows the last known GPS location straight away, and
 * while the screen is resumed each GPS update replaces the shown and held location. Confirm copies
 * the held latitude and longitude into the static AppController fields and returns RESULT_OK. With
 * no fix yet, it shows a message and the screen stays open. A missing location permission shows up
 * as a SecurityException, which both the first read and the update request catch.
 */
package com.obvitor.storeapp.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obvitor.storeapp.R;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Snippets;

/**
 * Shows the device's GPS position; confirming stores it in AppController.lat/lon for the address
 * and profile forms.
 */
public class MapsActivity extends AppCompatActivity implements LocationListener {

    LocationManager locationManager;
    /**
     * The latest non-null fix. It stays null until the first fix arrives, and the confirm button
     * checks for that.
     */
    Location location;
    TextView locationTxt, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.account_map_title);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        locationTxt = (TextView) findViewById(R.id.locationTxt);
        message = (TextView) findViewById(R.id.message);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // getLastKnownLocation can return null. showLocation ignores a null and leaves the
            // text and the held location unchanged.
            showLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            message.setText(R.string.account_no_location_permission);
            message.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location == null) {
                    message.setText(R.string.account_no_location);
                    message.setVisibility(View.VISIBLE);
                    return;
                }
                AppController.lat = location.getLatitude();
                AppController.lon = location.getLongitude();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Null fixes are ignored, so an earlier location is never cleared. A real fix also hides any
     * message shown earlier.
     */
    private void showLocation(Location newLocation) {
        if (newLocation == null)
            return;
        location = newLocation;
        locationTxt.setText(location.getLatitude() + ", " + location.getLongitude());
        message.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
        try {
            // Asks for updates at most every 1000 ms with no minimum distance. A missing
            // permission or an absent GPS provider is swallowed, which leaves only the last known
            // location.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException | IllegalArgumentException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the screen is not in the foreground. It is paired with the request
        // made in onResume.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        showLocation(newLocation);
    }

    /**
     * The remaining LocationListener callbacks do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
