// Stand-in for Google Play services (com.google.android.gms.common.api): the answer of a Google API
// call, handed to a ResultCallback posted on the main looper.
package com.google.android.gms.common.api;

public interface PendingResult<R> {

    void setResultCallback(ResultCallback<? super R> callback);
}
