// Stand-in for the Facebook SDK (com.facebook.login): Facebook login and logout.
// The provider's login screen is not here. LoginManager.logInWithReadPermissions starts it (action
// "com.facebook.LOGIN", request code 1) and logs in nobody by itself; the account comes back through
// the caller's onActivityResult, passed to CallbackManager.onActivityResult: RESULT_OK with the String
// extras "email", "first_name", "last_name", "picture_url" (each optional) logs that account in
// (onSuccess), RESULT_CANCELED calls onCancel, RESULT_OK without data calls onError.
// A login makes the account's AccessToken the current one; logOut forgets it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 1;
    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The permissions are ignored here; the returned account's extras alone decide what Graph
     * requests answer.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    AccessToken accessToken = new AccessToken(data.getExtras());
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onError(new FacebookException("Facebook login returned no account."));
                }
                return true;
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
