// Stand-in for Google Play services (com.google.android.gms.common): the failure handed to
// GoogleApiClient.OnConnectionFailedListener. The stand-in's client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
}
