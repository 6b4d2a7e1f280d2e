// Stand-in for Google Play services sign-in: play services are not served and sign-in is an outside service.
// getSignInIntent gives an intent with SIGN_IN_ACTION that Login2Activity starts for result;
// getSignInResultFromIntent reads the result's extras "id_token" and "server_auth_code" (either one
// present: success), else fails with the extra "status_code" (default STATUS_CANCELED).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";
    public static final int STATUS_CANCELED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SIGN_IN_ACTION);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Bundle extras = data == null ? null : data.getExtras();
            if (extras == null) extras = new Bundle();
            String idToken = extras.getString("id_token");
            String authCode = extras.getString("server_auth_code");
            if (idToken == null && authCode == null) {
                return new GoogleSignInResult(null, new Status(extras.getInt("status_code", STATUS_CANCELED)));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(idToken, authCode), new Status(Status.SUCCESS));
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    }
}
