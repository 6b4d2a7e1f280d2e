/*
 * Shows the account settings screen and reacts to its entries: picking an avatar image, opening
 * RegisterActivity in update mode, a change-password toast and a profile-privacy switch. onCreate
 * inflates the preferences, then initPreferences hides some entries for social-login accounts,
 * seeds the privacy switch from the "privacy" int in PreferenceHelper and attaches this fragment
 * as listener. Avatar picking leaves through startActivityForResult with request code 101 and
 * returns in onActivityResult, which hands the resolved file path to uploadAvatar for a multipart
 * POST on a background task. Toggling privacy asks for confirmation in a MaterialDialog and, on
 * yes, sends a PUT through Volley whose response writes the server's privacy value back to
 * PreferenceHelper.
 */
package com.ph.sunstar.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.activity.RegisterActivity;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Tag for the upload response log.
     */
    private static String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Looked up once in initPreferences; the listener callbacks compare the incoming preference
     * against these fields with equals to choose a branch.
     */
    private Preference prefUpdateProfile, prefUpdateAvatar, prefChangePassword;
    private SwitchPreference prefPrivate;

    /**
     * Factory that attaches an empty argument bundle; no arguments are read anywhere in this
     * class.
     */
    public static SettingsFragment newInstance()
    {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment after a
     * configuration change or process restart.
     */
    public SettingsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before initPreferences runs, since findPreference finds
        // nothing for keys that have not been added yet.
        addPreferencesFromResource(R.xml.pref_settings);
        initPreferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image picker's request code 101 is handled; a cancelled pick arrives with null
        // data and is skipped. Utils.getPath turns the returned content Uri into a file path for
        // uploadAvatar.
        if (requestCode == 101 && data != null) {
            String newfile = Utils.getPath(getActivity(), data.getData());
            uploadAvatar(newfile);
        }
    }

    /**
     * Returns true for the three known entries and false for anything else, so other clicks keep
     * their default handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.equals(prefUpdateAvatar)) {
            Intent picIntent = new Intent(Intent.ACTION_GET_CONTENT);
            picIntent.setType("image/*");
            startActivityForResult(picIntent, 101);
        } else if (preference.equals(prefUpdateProfile)) {
            // Opens RegisterActivity with the boolean extra "isUpdate" set to true.
            startActivity(new Intent(getActivity(), RegisterActivity.class).putExtra("isUpdate", true));
        } else if (preference.equals(prefChangePassword)) {
            Utils.showToast(getActivity(), "Change Password!");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only the privacy switch is handled here. Returning true lets the framework save the toggled
     * value at once; the dialog callbacks then set the checked state explicitly, overriding it.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, Object o) {
        String key = preference.getKey();

        if (preference.equals(prefPrivate)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            final SwitchPreference prefs = (SwitchPreference) preference;
            // The change listener runs before the new value is saved, so value is the switch state
            // as it was before this tap.
            final boolean value = pref.getBoolean(key, false);

            // Example: with the switch on (value true) the dialog is titled "Make your Profile
            // Public" and offers "Yes, Publicize my profile"; with it off it uses the preference's
            // own title and "Yes, Make my profile private".
            String positiveBtn = (value) ? "Yes, Publicize my profile" : "Yes, Make my profile private";
            String negativeBtn = (value) ? "Don't publicize my profile" : "Don't make my profile private";
            String title = (!value) ? preference.getTitle()+"" : "Make your Profile Public";

            new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .content("Continue?")
                    .positiveText(positiveBtn)
                    .positiveColorRes(R.color.sunstar_purple)
                    .negativeText(negativeBtn)
                    .negativeColorRes(R.color.cat_sports)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Yes flips the switch relative to its old state and passes the old
                            // state to updatePrivacy, which sends 1 for true and 0 for false.
                            prefs.setChecked(!value);
                            updatePrivacy(value);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // No puts the switch back to its state before the tap, undoing the
                            // value saved when this listener returned true.
                            prefs.setChecked(value);
                        }
                    })
                    .show();
        } else {
            return false;
        }
        return true;
    }

    private void initPreferences() {
        prefUpdateProfile = findPreference("pref_update_profile");
        prefUpdateAvatar = findPreference("pref_update_avatar");
        prefChangePassword = findPreference("pref_change_password");
        prefPrivate = (SwitchPreference) findPreference("pref_switch_private");

        // Social-login accounts lose the avatar, profile and password entries; all other accounts
        // lose only the password entry. The removed entries stay referenced by the fields and
        // still get listeners below.
        PreferenceCategory cat = (PreferenceCategory) findPreference("prof_category");
        if (PreferenceHelper.getInstance(getActivity()).getBoolean("isSocialLogin", false)) {
            cat.removePreference(prefUpdateAvatar);
            cat.removePreference(prefUpdateProfile);
            cat.removePreference(prefChangePassword);
        } else {
            cat.removePreference(prefChangePassword);
        }

        // The switch is on when the stored privacy int is 0, which is also the default when
        // nothing is stored, and off for any other value.
        boolean privacy = (PreferenceHelper.getInstance(getActivity()).getInt("privacy", 0) == 0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = pref.edit();
        // Writing the same value into the default shared preferences keeps what onPreferenceChange
        // reads in step with the switch shown; commit writes synchronously.
        edit.putBoolean(prefPrivate.getKey(), privacy);
        edit.commit();
        prefPrivate.setChecked(privacy);

        prefUpdateAvatar.setOnPreferenceClickListener(this);
        prefUpdateProfile.setOnPreferenceClickListener(this);
        prefChangePassword.setOnPreferenceClickListener(this);
        prefPrivate.setOnPreferenceChangeListener(this);
    }

    /**
     * Stores a Boolean or String under key in the default shared preferences; values of any other
     * type are skipped, though commit still runs.
     */
    private void editPreferences(String key, Object obj) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = pref.edit();

        if (obj instanceof Boolean) {
            Log.d("preference", "preference value is boolean!");
            edit.putBoolean(key, (Boolean)obj);
        } else if (obj instanceof String) {
            Log.d("preference", "preference value is String!");
            edit.putString(key, obj.toString());
        }
        edit.commit();
    }

    /**
     * Sends a PUT to API_URL + "/user/me/privacy/" + the stored token, with the body {"privacy":1}
     * when currPrivacy is true and {"privacy":0} otherwise.
     */
    private void updatePrivacy(final boolean currPrivacy) {
        String owner = PreferenceHelper.getInstance(getActivity()).getToken();
        String url = SunstarConstants.API_URL + "/user/me/privacy/" + owner;

        JSONObject jBody = new JSONObject();
        try {
            jBody.put("privacy", (currPrivacy) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest updatePrivacy = new JsonObjectRequest(Request.Method.PUT, url, jBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("privacy", response.toString());
                try {
                    // On status 200 the server's data.privacy is stored, so the next
                    // initPreferences shows what the server accepted; any other status shows the
                    // server's message. Transport errors go to SunstarResponseErrorListener.
                    if (response.getInt("status") == 200) {
                        int privacy = response.getJSONObject("data").getInt("privacy");
                        PreferenceHelper.getInstance(getActivity()).setInt("privacy", privacy);
                    } else {
                        Utils.showToast(getActivity(), response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SunstarResponseErrorListener(getActivity(), null, null, "privacy"));
        // Volley runs the request off the main thread and delivers onResponse on the main thread,
        // so the toast above needs no thread hop.
        VolleyHelper.getInstance(getActivity()).addToRequestQueue(updatePrivacy);
    }

    private void uploadAvatar(String pathOfFile) {
        // The upload runs in an AsyncTask because blocking network I/O is not allowed on the main
        // thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... file) {
                try {
                    File file1 = new File(file[0]);
                    // The picked image is resized by Utils and re-encoded in memory as JPEG at
                    // quality 70 before sending.
                    Bitmap bitmap = Utils.imageResizeForUpload(file1.getAbsolutePath());

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    String attachmentName = "avatar";
                    String attachmentFileName = file1.getName();
                    String crlf = "\r\n";
                    String twoHyphens = "--";
                    // The fixed boundary "*****" must be the same in the Content-Type header and
                    // in every delimiter of the body.
                    String boundary = "*****";
                    URL url = new URL(SunstarConstants.API_URL + "/upload/avatar/" + PreferenceHelper.getInstance(getActivity()).getToken());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    //   Puts header
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    DataOutputStream request = new DataOutputStream(connection.getOutputStream());
                    // Body written below: "--*****\r\n", the Content-Disposition line naming field
                    // "avatar" and the picked file's name, an empty line, the JPEG bytes, "\r\n",
                    // then the closing "--*****--\r\n" whose trailing hyphens end the multipart
                    // body.
                    request.writeBytes(twoHyphens + boundary + crlf);
                    request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
                    request.writeBytes(crlf);
                    request.write(bos.toByteArray());
                    request.writeBytes(crlf);
                    request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                    request.flush();
                    request.close();
                    // getInputStream blocks until the server replies; an HTTP error status makes
                    // it throw IOException, handled by the catch below.
                    InputStream responseStream = new BufferedInputStream(connection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // Lines are rejoined with newlines so the whole response reaches the JSON
                    // parser.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();
                    String response = stringBuilder.toString();
                    responseStream.close();
                    connection.disconnect();

                    Log.d(TAG, "httpurlconnection::" + response);

                    final JSONObject jObj = new JSONObject(response);
                    // On status 200 the new avatar value from data.avatar is stored under "avatar"
                    // and the string "update_avatar" is posted on the default EventBus for any
                    // subscriber; other statuses change nothing.
                    if (jObj.getInt("status") == 200) {
                        PreferenceHelper.getInstance(getActivity()).setString("avatar", jObj.getJSONObject("data").getString("avatar"));
                        EventBus.getDefault().post("update_avatar");
                        try {
                            // Toasts must run on the UI thread while doInBackground runs on a
                            // worker thread; the surrounding try also absorbs failures such as
                            // getActivity returning null after the fragment detaches.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Utils.showToast(getActivity(), jObj.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(pathOfFile);
    }
}
