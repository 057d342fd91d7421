package com.obvitor.storeapp.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * Volley GET requests whose results go to an Interfaces.NetworkListeners together with a tag.
 */
public class NetworkRequests {

    /**
     * Offline, only onOffline(tag) is called and nothing is queued. Otherwise the body arrives in
     * onResponse(response, tag), or the failure in onError(error, tag), on the main thread.
     */
    public static void getRequest(String url, final Interfaces.NetworkListeners listener, final String tag) {
        if (!AppController.isNetworkAvailable()) {
            listener.onOffline(tag);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response, tag);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error, tag);
            }
        }) {
            /**
             * The server sends UTF-8 JSON (Persian text) and may leave the charset out of its
             * Content-Type, where StringRequest would fall back to ISO-8859-1.
             */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
