// Stand-in for Google Play services (com.google.android.gms.common.api): an API that a GoogleApiClient
// is built with (Auth.GOOGLE_SIGN_IN_API), taking options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
}
