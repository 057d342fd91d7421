/*
 * Serves as the Application object and keeps app-wide state in static fields: the application
 * context, three typefaces loaded from assets, saved addresses and filters, price bounds and a
 * location. onCreate fills the context, fonts and instance, so they stay null until the
 * application starts. Network calls go through one lazily created Volley queue reached via
 * getInstance. Requests are tagged so cancelPendingRequests can drop them by tag.
 */
package com.obvitor.storeapp.utilities;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.AddressModel;
import com.obvitor.storeapp.model.TechnicalSpecMadel;

import java.util.ArrayList;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    public static Typeface Fontiran,BoldFontiran,LightFontiran;
    public static Context applicationContext = null;
    public static boolean showlogs=true;
    public static ArrayList<AddressModel> saved_addresses =new ArrayList<>();
    public static AddressModel selected_address=new AddressModel();
    /**
     * Starts at -1, which lies outside any list index.
     */
    public static int selected_position=-1;
    public static int min_price,max_price;
    public static int current_min_price,current_max_price;
    public static ArrayList<TechnicalSpecMadel> saved_filters =new ArrayList<>();
    public static boolean ave=false;
    public static double lat=-1,lon=-1;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext=getApplicationContext();
        mInstance = this;
        Fontiran = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/iran.ttf");
        BoldFontiran = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/IRANSansWeb_Medium.ttf");
        LightFontiran = Typeface.createFromAsset(applicationContext.getAssets(), "fonts/IRANSansWeb_UltraLight.ttf");
        String savedToken=Snippets.getSP(Constants.DEVICE_ID);
        Log.d(Constants.LOG_TAG, "savedToken: "+savedToken);

        // Constants.COUNT is a shared static, overwritten here to 10 when the app-name resource
        // equals Constants.IRAN_FLY_SHOP. Code that reads it before onCreate sees its earlier
        // value.
        if(getString(R.string.app_name).equals(Constants.IRAN_FLY_SHOP)) {
            Constants.COUNT = 10;
        }

    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Creates the queue on first use with the application context, so it is not tied to any
     * activity's lifetime and is reused afterwards.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }


    /**
     * Relies on the static applicationContext, so it needs onCreate to have run. It returns true
     * only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) AppController.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty tag falls back to TAG, the same tag the one-argument overload uses.
     * cancelPendingRequests(TAG) therefore cancels every request added without its own tag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    /**
     * Does nothing when no request was ever queued, since the queue is created only on first use.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Writes at info level only while showlogs is true; clearing that flag silences every call
     * routed through here.
     */
    public static void log(String tag,String msg){
        if (showlogs) {
        Log.i(tag,msg);
        }
    }
}
