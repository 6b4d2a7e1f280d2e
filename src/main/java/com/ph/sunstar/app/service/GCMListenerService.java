/*
 * Handles incoming GCM messages. onMessageReceived parses the JSON string under the bundle's
 * "data" key, reads its "type" field and maps the nested "data" object to an Item with Gson. A
 * "feed-update" item becomes a high-priority notification whose tap opens Item2Activity with the
 * item; a "flash-report" item is posted on the default EventBus; any other type is dropped.
 */
package com.ph.sunstar.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.activity.Item2Activity;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMListenerService extends GcmListenerService {

    /**
     * One fixed ID means each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 901;
    private static final String TAG = GCMListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String data, Bundle bundle) {
        super.onMessageReceived(data, bundle);

        Log.d(TAG, "From: " + data);
        Log.d(TAG, "Bundle: " + bundle);

        // A message without a "data" string is only logged; a payload without "type" is skipped
        // silently.
        String tempData = bundle.getString("data");

        if (tempData != null) {
            try {
                JSONObject temp = new JSONObject(tempData);
                if (temp.has("type")) {
                    String type = temp.getString("type");

                    if (type == null || type.equalsIgnoreCase(""))                     {
                        Log.d(TAG, "type unknown");
                    } else {
                        Gson gson = new Gson();
                        // A missing or non-object nested "data" throws JSONException, which is
                        // caught below and logged, so nothing is shown or posted.
                        Item item = gson.fromJson(temp.getJSONObject("data").toString(), Item.class);

                        if (type.equals("feed-update")) {
                            String tempCategory = item.getCategory_name();
                            // Example: category_name "Sports" gives "A new news update for
                            // category Sports has been received"; a null category gives the
                            // generic text.
                            String msg = (tempCategory != null) ? "A new news update for category " + tempCategory + " has been received" : "A new news update has been received.";
                            processNotificationBase(msg, item);
                        }else if(type.equals("flash-report"))
                            EventBus.getDefault().post(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Log.d(TAG, "no data present");

    }

    private void processNotificationBase(String msg, Item item) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 102 with FLAG_CANCEL_CURRENT cancels any earlier pending intent, so a tap
        // opens the item from the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 102, new Intent(this, Item2Activity.class).putExtra("item", item), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("My Daily News")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000})
                        .setColor(getResources().getColor(R.color.sunstar_yellow2));

        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // On KitKat and older (SDK 19 or below) the message is also shown as a toast.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) Utils.showToast(this, msg);
    }
}
