package com.obvitor.storeapp.utilities;

import com.android.volley.VolleyError;

/**
 * Callback interfaces shared by the screens.
 */
public class Interfaces {

    /**
     * Results of NetworkRequests.getRequest. The tag is the one passed with the request, so one
     * listener can tell several requests apart.
     */
    public interface NetworkListeners {
        void onResponse(String response, String tag);

        void onError(VolleyError error, String tag);

        void onOffline(String tag);
    }
}
