// Stand-in for Google Play services sign-in: play services are not served and sign-in is an outside service.
// The result is known at once, so setResultCallback calls back straight away.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
