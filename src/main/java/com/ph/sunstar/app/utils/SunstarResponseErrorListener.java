/*
 * Handles failed Volley requests by logging the error, stopping the caller's progress indicator
 * and showing a message that depends on the error type. The context, dialog, refresh layout and
 * log tag come from the constructor, and either UI element may be null.
 */
package com.ph.sunstar.app.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class SunstarResponseErrorListener implements Response.ErrorListener {
  private Context context;
  private String TAG;
  private MaterialDialog dialog;
  private SwipeRefreshLayout srl;

  public SunstarResponseErrorListener(Context context, MaterialDialog dialog, SwipeRefreshLayout srl, String TAG){
    this.context = context;
    this.TAG = TAG;
    this.dialog = dialog;
    this.srl = srl;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    error.printStackTrace();
    Log.wtf(TAG, "error: " + error.getLocalizedMessage());
    // At most one indicator is stopped: if the dialog is showing, the refresh spinner is left
    // alone.
    if(dialog != null && dialog.isShowing()) dialog.dismiss();
    else if(srl != null && srl.isRefreshing()) srl.setRefreshing(false);

    NetworkResponse response = error.networkResponse;
    // NoConnectionError extends NetworkError in Volley, so it has to be tested first or it would
    // get the network message.
    if(error instanceof NoConnectionError){
      Utils.showSimpleDialog(context, "There seems to be a problem with your Internet connection");
    }else if(error instanceof NetworkError){
      Utils.showSimpleDialog(context, "There seems to be a problem with your Network connection");
    }else if(error instanceof TimeoutError){
      Utils.showSimpleDialog(context, "No Respond from the server. Please try again");
    }else if(error instanceof ServerError){
      Utils.showSimpleDialog(context, "An error occurred in the server. Please try again later");
    }else if(response != null && response.data != null){
      //error response
      Log.d(TAG, response.toString());
    }
  }
}
