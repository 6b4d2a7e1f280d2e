// Stand-in for Google Play services sign-in: play services are not served and sign-in is an outside service.
// Login2Activity only names this type in its OnConnectionFailedListener; the stand-in never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
