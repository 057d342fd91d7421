package com.obvitor.storeapp.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Volley GET requests whose results go to an Interfaces.NetworkListeners together with a tag, and
 * JSON POST requests; both read the answer as UTF-8.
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
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return utf8(response);
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * A POST of json (UTF-8), whose answer is decoded as UTF-8; the caller queues it.
     */
    public static StringRequest postJson(String url, final String json, Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return json.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return utf8(response);
            }
        };
    }

    /**
     * The server sends UTF-8 JSON (Persian text) and may leave the charset out of its
     * Content-Type, where StringRequest would fall back to ISO-8859-1.
     */
    private static Response<String> utf8(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
