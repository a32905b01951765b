// Stand-in for the Facebook SDK (com.facebook): a request to the Graph API, answered here without a
// server. newMeRequest(token, callback).executeAsync() answers, posted on the main looper, with the
// token's account: {"email", "first_name", "last_name", "picture": {"data": {"url"}}}, leaving out the
// fields the login did not return.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignored here: the reply carries every field the login returned, whatever "fields" asks for,
     * unlike the Graph API.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject me = readMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject readMe() {
        Map<String, Object> me = new LinkedHashMap<>();
        for (String field : new String[]{"email", "first_name", "last_name"}) {
            if (accessToken.fields.getString(field) != null) {
                me.put(field, accessToken.fields.getString(field));
            }
        }
        String pictureUrl = accessToken.fields.getString("picture_url");
        if (pictureUrl != null) {
            me.put("picture", new JSONObject(Collections.singletonMap("data",
                    new JSONObject(Collections.singletonMap("url", pictureUrl)))));
        }
        return new JSONObject(me);
    }
}
