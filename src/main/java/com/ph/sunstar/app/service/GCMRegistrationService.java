/*
 * Runs on the IntentService worker thread, fetches this install's token from InstanceID with the
 * package name as the authorized entity and "GCM" as the scope, and saves it through
 * PreferenceHelper. A failed fetch is only logged, which leaves whatever value was stored before.
 */
package com.ph.sunstar.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.ph.sunstar.app.utils.PreferenceHelper;

import java.io.IOException;

/**
 * Asks InstanceID for this install's push token and stores it; login and register send it as
 * device_id.
 */
public class GCMRegistrationService extends IntentService {

    private static final String TAG = GCMRegistrationService.class.getSimpleName();

    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks on network I/O, which onHandleIntent may do because it runs off the
            // main thread.
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            PreferenceHelper.getInstance(this).setGCMRegistrationID(token);
        } catch (IOException e) {
            Log.d(TAG, "could not get a registration id", e);
        }
    }
}
