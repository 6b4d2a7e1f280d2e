/*
 * Starts GCMRegistrationService each time the instance ID token is refreshed, so registration runs
 * again with the new token.
 */
package com.ph.sunstar.app.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListener extends InstanceIDListenerService {

    private static final String TAG = GCMInstanceIDListener.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        Intent intent = new Intent(this, GCMRegistrationService.class);
        startService(intent);
    }
}
