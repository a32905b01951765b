// Stand-in for the Facebook SDK (com.facebook): the token of the logged-in account. It holds the
// fields the login screen returned (extras "email", "first_name", "last_name", "picture_url"), which
// GraphRequest.newMeRequest answers with. The current token (kept in memory) is the logged-in account.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    final Bundle fields;

    public AccessToken(Bundle fields) {
        this.fields = fields;
    }

    /**
     * Package-private here; public in the Facebook SDK.
     */
    static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
