package com.jalberio.prestashopgenericapp.network;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.jalberio.prestashopgenericapp.classes.AppConstants;
import com.jalberio.prestashopgenericapp.classes.AppPreferences;
import com.jalberio.prestashopgenericapp.classes.CommonHelper;
import com.jalberio.prestashopgenericapp.models.NetworkModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends every request of the app to the store as a form POST and hands the reply text to the
 * request's callback on the main thread.
 */
public class VolleySingleton {

    public interface VolleyCallback {
        void onSuccess(String result);

        void onError(VolleyError error);
    }

    /**
     * One queue for the whole process, created on first use.
     */
    private static VolleySingleton instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // Keeps the application context rather than the caller's, so the queue holds no activity
        // that could be destroyed.
        this.context = context.getApplicationContext();
        // Built from HurlStack: Volley.newRequestQueue also links the Apache HTTP client
        requestQueue = new RequestQueue(new DiskBasedCache(new File(this.context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so two threads can't build two queues. Only the first caller's context is used;
     * later ones are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    /**
     * A URL that starts with "?" is a full query string (the seller pages), which takes the
     * store URL in front and the API version behind; anything else is a route name.
     */
    private String buildUrl(String url) {
        // Example: "?id_seller=3" becomes the store URL, then "?id_seller=3", then apiVersion.
        if (url.startsWith("?")) {
            return AppPreferences.getViewStoreUrl(context) + url + AppConstants.apiVersion;
        }
        return CommonHelper.buildPrefixedPath(context, url);
    }

    /**
     * Logs the message, then posts the model's params as a form. Volley runs the callbacks on the
     * main thread. The reply text goes to onSuccess unparsed.
     */
    public void sendRequest(final NetworkModel networkModel) {
        CommonHelper.logIfEnabled(networkModel.getMessage(), context);
        StringRequest request = new StringRequest(Request.Method.POST, buildUrl(networkModel.getURL()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        networkModel.getVolleyCallback().onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only timeouts and lost connections get a toast. Every error, toasted or
                        // not, is still logged and passed to onError.
                        if (error instanceof TimeoutError) {
                            Toast.makeText(context, AppConstants.requestTimeoutMessage, Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(context, AppConstants.noInternetMessage, Toast.LENGTH_SHORT).show();
                        }
                        // The log entry carries the signed-in customer's email and the request's
                        // message.
                        CommonHelper.logNetworkError(context, CommonHelper.getUserEmail(context), networkModel.getMessage(), String.valueOf(error));
                        networkModel.getVolleyCallback().onError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Form encoding refuses null values, which some callers send
                Map<String, String> params = new HashMap<String, String>();
                if (networkModel.getParams() != null) {
                    for (Map.Entry<String, String> param : networkModel.getParams().entrySet()) {
                        params.put(param.getKey(), param.getValue() == null ? "" : param.getValue());
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // A missing header map is sent as no headers, not as a null.
                return networkModel.getHeaderParams() != null ? networkModel.getHeaderParams() : new HashMap<String, String>();
            }
        };
        // These are posts, so replies are never stored in the disk cache.
        request.setShouldCache(false);
        // Form posts add to carts and place orders: a slow reply must not send them twice
        request.setRetryPolicy(new DefaultRetryPolicy(4 * DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
