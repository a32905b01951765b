// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), reached as Auth.GoogleSignInApi.
// It signs in nobody by itself:
// - getSignInIntent returns an Intent with action "com.google.android.gms.auth.GOOGLE_SIGN_IN" for the
//   provider's sign-in screen, which does not exist here (under Robolectric, starting it is only recorded).
// - getSignInResultFromIntent(data) reads what that screen returns from the result Intent's String extras
//   "email", "displayName" and "photoUrl" (a URL; optional). Null data or no "email": unsuccessful.
//   A successful result's account becomes the last account signed in (kept in memory for the process).
// - silentSignIn answers at once (isDone) with the last account signed in; unsuccessful when there is none.
// - signOut forgets that account and answers a Status to the ResultCallback, posted on the main looper.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    private static GoogleSignInAccount lastSignedInAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return new GoogleSignInResult(null);
        }
        String photoUrl = data.getStringExtra("photoUrl");
        lastSignedInAccount = new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(lastSignedInAccount);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new DoneResult<>(new GoogleSignInResult(lastSignedInAccount));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        lastSignedInAccount = null;
        return new DoneResult<>(new Status());
    }

    private static final class DoneResult<R> implements OptionalPendingResult<R> {

        private final R result;

        DoneResult(R result) {
            this.result = result;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public R get() {
            return result;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
