// Stand-in for Google Play services' InstanceIDListenerService: play services are not served and push
// is an outside service. Nothing refreshes the token here; the app's subclass overrides onTokenRefresh.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
