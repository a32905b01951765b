/*
 * Holds the inputs for one network request: the URL, the body and header parameter maps, a
 * message, a context and activity, and the VolleyCallback that receives the result. The
 * constructor sets only the context. Each setter returns this, so the other values can be chained
 * after it, and any field left unset stays null. The maps are stored as the references given, so
 * later changes to a passed map show through.
 */
package com.jalberio.prestashopgenericapp.models;

import android.app.Activity;
import android.content.Context;

import com.jalberio.prestashopgenericapp.network.VolleySingleton;

import java.util.Map;

public class NetworkModel {
    private Context context;
    private Activity activity;
    private String message;
    private String URL;
    private Map<String, String> params;
    private Map<String, String> headerParams;
    private VolleySingleton.VolleyCallback volleyCallback;

    /**
     * The context can still be replaced later through setContext.
     */
    public NetworkModel(Context context) {
        this.context = context;
    }

    public Activity getActivity() {
        return activity;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public NetworkModel setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public NetworkModel setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public String getURL() {
        return URL;
    }

    public NetworkModel setURL(String URL) {
        this.URL = URL;
        return this;
    }

    /**
     * Returns null unless setVolleyCallback was called.
     */
    public VolleySingleton.VolleyCallback getVolleyCallback() {
        return volleyCallback;
    }

    public NetworkModel setVolleyCallback(VolleySingleton.VolleyCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
        return this;
    }

}
