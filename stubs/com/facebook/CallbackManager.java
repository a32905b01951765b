// Stand-in for the Facebook SDK (com.facebook): routes the activity results of Facebook screens to the
// callback registered for their request code (LoginManager registers the login's).
// The provider's login screen is not here. LoginManager.logInWithReadPermissions starts it (action
// "com.facebook.LOGIN", request code 64206) and logs in nobody by itself; the account comes back through
// the caller's onActivityResult, passed to CallbackManager.onActivityResult: RESULT_OK with the String
// extras "email", "first_name", "last_name", "picture_url" (each optional) logs that account in
// (onSuccess), RESULT_CANCELED calls onCancel, RESULT_OK without data calls onError.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public interface Callback {

        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
