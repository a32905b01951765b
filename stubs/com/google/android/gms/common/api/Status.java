// Stand-in for Google Play services (com.google.android.gms.common.api): the result of a call that
// returns nothing else (GoogleSignInApi.signOut).
package com.google.android.gms.common.api;

public final class Status {
}
