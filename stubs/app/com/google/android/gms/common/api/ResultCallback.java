// Stand-in for Google Play services sign-in: play services are not served and sign-in is an outside service.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
