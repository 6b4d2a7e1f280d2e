/*
 * Lazily creates one RequestQueue on the first getInstance call and hands every later request to
 * it. The queue is built from the application context, so the static instance does not hold on to
 * the activity that first asked for it.
 */
package com.ph.sunstar.app.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the whole app, made from the application context.
 */
public class VolleyHelper {
  private static VolleyHelper instance;

  private RequestQueue requestQueue;

  public static VolleyHelper getInstance(Context context) {
    if (instance == null) {
      instance = new VolleyHelper(context.getApplicationContext());
    }
    return instance;
  }

  private VolleyHelper(Context appContext) {
    // newRequestQueue also starts the queue's dispatcher threads, so added requests run without a
    // separate start call.
    requestQueue = Volley.newRequestQueue(appContext);
  }

  public <T> void addToRequestQueue(Request<T> request) {
    requestQueue.add(request);
  }
}
