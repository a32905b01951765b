// Stand-in for Google Play services (com.google.android.gms.common.api): the client the Google Sign-In
// calls take. It connects to nothing, so OnConnectionFailedListener is never called; the options and
// the auto-managing activity are not used.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Reusing a clientId does not throw here, unlike Play services.
         */
        public Builder enableAutoManage(FragmentActivity fragmentActivity, int clientId,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity fragmentActivity,
                                        OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
