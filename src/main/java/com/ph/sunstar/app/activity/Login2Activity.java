/*
 * Runs the login screen, which offers email and password sign-in plus Facebook and Google sign-in,
 * and the forgot-password request. A single overlay input field collects the username, then the
 * password, and confirming the password sends the login POST. Every successful login, direct or
 * social, saves the returned user into PreferenceHelper and then fetches the user's categories.
 * That fetch decides the next screen: MainActivity2 when categories exist, InterestActivity
 * otherwise. A stored non-empty token skips the screen entirely in onStart.
 */
package com.ph.sunstar.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ph.sunstar.app.MainActivity2;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.model.Category;
import com.ph.sunstar.app.model.User;
import com.ph.sunstar.app.service.GCMRegistrationService;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen activity; one click listener handles every tappable view, switching on the view id.
 */
public class Login2Activity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Request code for the Google sign-in intent; onActivityResult sends results carrying it to
     * the Google handler and all others to Facebook.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Shared overlay field reused for both username and password; its hint records which one is
     * being typed.
     */
    private EditText etInputField;
    private TextView tvUsername, tvPassword, tvForgotPassword, tvSignUp;
    private ImageView ivDone, ivGPlus, ivFb;
    private FrameLayout containerInputField;
    private LinearLayout containerUsernameDisplay, containerPasswordDisplay;
    private RelativeLayout containerLogin;
    /**
     * Receives Facebook login results, which onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;

    private GoogleSignInOptions gso;
    /**
     * Google client built in setupGoogleSignIn; signIn and signOut both depend on it.
     */
    private GoogleApiClient gClient;
    /**
     * Inflates the layout, starts the registration service and wires views, Facebook and Google in
     * that order; the login requests later read the registration id from preferences as device_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        startService(new Intent(Login2Activity.this, GCMRegistrationService.class));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupViews(savedInstanceState);
        setupFacebookCallback();
        setupGoogleSignIn();
    }

    /**
     * Skips login when a token is already stored: opens MainActivity2 with CLEAR_TOP and finishes,
     * so back does not return here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!PreferenceHelper.getInstance(this).getToken().equalsIgnoreCase("")) {

            startActivity(new Intent(this, MainActivity2.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed username and password under "email" and "password"; setupViews reads
        // the same keys back on recreation.
        outState.putString("email", Utils.stringValue(tvUsername));
        outState.putString("password", Utils.stringValue(tvPassword));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google request code is handled here; any other request code goes to the
        // Facebook callback manager.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the overlay with a null type, so nothing is copied or submitted and the typed text is
     * discarded before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        hideInputField(null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_username_display:
                showInputField("username");
                break;
            case R.id.container_password_display:
                showInputField("password");
                break;
            case R.id.tv_forgot_password:
                showForgotPassword();
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.iv_gplus:
                signIn();
                break;
            case R.id.iv_fb:
                // Opens the Facebook login with birthday, email and public profile read
                // permissions; the outcome arrives through the callback registered in
                // setupFacebookCallback.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_birthday", "email", "public_profile"));
                break;
            // The hint is the upper-cased type set by showInputField, e.g. "USERNAME", which
            // hideInputField matches case-insensitively to decide what to do with the text.
            case R.id.iv_done:
                hideInputField(etInputField.getHint().toString());
                break;
        }
    }

    /**
     * Shows a dialog with an email field; the positive button's own click handler validates the
     * input before any request is sent.
     */
    private void showForgotPassword() {
        EditText et = new EditText(this);
        et.setHint("Email");
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(et, false)
                .title("Forgot Password")
                .positiveText("Send")
                .negativeText("Cancel")
                .show();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                final MDButton btnPos = dialog.getActionButton(DialogAction.POSITIVE);
                btnPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = et.getText().toString().trim();
                        if (email.length() > 0) {
                            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                dialog.dismiss();
                                forgotPassword(email);
                            } else {
                                Utils.showToast(v.getContext(), "Invalid email address");
                            }
                        } else {
                            Utils.showToast(v.getContext(), "Please enter your email");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a PUT to /password/forgot with the email and shows the server's "message" in a dialog;
     * the loading dialog is also given to the error listener.
     */
    private void forgotPassword(String email) {
        final MaterialDialog dialog = Utils.createLoadingDialog(this, "Forgot Password", "Please wait...");
        dialog.show();

        String url = SunstarConstants.API_URL + "/password/forgot";

        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());

                try {
                    // A JSONException from a missing "message" is only printed, after the loading
                    // dialog is already dismissed.
                    if (dialog.isShowing()) dialog.dismiss();
                    Utils.showSimpleDialog(Login2Activity.this, response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SunstarResponseErrorListener(this, dialog, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Binds views, restores the saved username and password, underlines the two text links and
     * registers this activity as click listener for every clickable view.
     */
    private void setupViews(Bundle savedInstance) {
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvPassword = (TextView) findViewById(R.id.tv_password);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        etInputField = (EditText) findViewById(R.id.et_input_field);
        ivDone = (ImageView) findViewById(R.id.iv_done);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        containerInputField = (FrameLayout) findViewById(R.id.container_input_field);
        containerUsernameDisplay = (LinearLayout) findViewById(R.id.container_username_display);
        containerPasswordDisplay = (LinearLayout) findViewById(R.id.container_password_display);
        ivGPlus = (ImageView) findViewById(R.id.iv_gplus);
        ivFb = (ImageView) findViewById(R.id.iv_fb);
        containerLogin = (RelativeLayout) findViewById(R.id.container_login);

        if (savedInstance != null) {
            tvUsername.setText(savedInstance.getString("email"));
            tvPassword.setText(savedInstance.getString("password"));
        }

        // Requires the login container's background to be an AnimationDrawable.
        showAndAnimateBackgroundFromView(containerLogin);

        tvSignUp.setPaintFlags(tvSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvForgotPassword.setPaintFlags(tvForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ivDone.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        containerInputField.setOnClickListener(this);
        containerUsernameDisplay.setOnClickListener(this);
        containerPasswordDisplay.setOnClickListener(this);
        ivGPlus.setOnClickListener(this);
        ivFb.setOnClickListener(this);
    }

    /**
     * On Facebook success, the access token is sent to the backend with no auth code; cancel and
     * error are only logged.
     */
    private void setupFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "FB login success");
                loginSocial("fb", loginResult.getAccessToken().getToken(), null);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                Log.d(TAG, error.toString());
            }
        });
    }

    /**
     * Requests email, an ID token and a server auth code, forcing a code that can be exchanged for
     * a refresh token; the ID token and code are what loginSocial sends for Google.
     */
    private void setupGoogleSignIn() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", true)
                .build();


        // Auto-manage ties the client's connect and disconnect to this activity's lifecycle.
        gClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Launches the Google account picker; the result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(gClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A null result does nothing; on success the ID token goes as access_token and the server auth
     * code as auth_code, while failure only logs the status code.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {

            Log.d(TAG, "handleSignInResult:" + result.isSuccess());

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // Logs only whether each credential is present, not its value.
                Log.d(TAG, "G+ ID TOKEN received: " + (acct.getIdToken() != null));
                Log.d(TAG, "G+ AUTH CODE received: " + (acct.getServerAuthCode() != null));
                loginSocial("gplus", acct.getIdToken(), acct.getServerAuthCode());
            } else {
                Log.d(TAG, "GPLUS sign in failed ::: " + result.getStatus().getStatusCode());
            }
        }
    }

    /**
     * Signs out of Google only when the client is connected, ignoring the returned status.
     */
    private void signOut() {
        if (gClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(gClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                        }
                    });
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputField, InputMethodManager.SHOW_IMPLICIT);
        imm.hideSoftInputFromWindow(etInputField.getWindowToken(), 0);
    }

    /**
     * Hint is the type in upper case, e.g. "password" becomes "PASSWORD"; password masks input,
     * username uses the email keyboard and any other type is plain text.
     */
    private void showInputField(@NonNull String type) {
        etInputField.setHint(type.toUpperCase());
        if (type.equalsIgnoreCase("password")) {
            etInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etInputField.requestFocus();
        } else if (type.equalsIgnoreCase("username")) {
            etInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etInputField.requestFocus();
        } else {
            etInputField.setInputType(InputType.TYPE_CLASS_TEXT);
            etInputField.requestFocus();
        }

        containerInputField.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * Hides the overlay and keyboard, then acts on the type: the username is copied and the
     * password field is reopened, while the password is copied, masked and login is called.
     */
    private void hideInputField(@Nullable String type) {
        containerInputField.setVisibility(View.GONE);
        hideKeyboard();

        if (type != null) {
            if (type.equalsIgnoreCase("password")) {
                tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tvPassword.setText(etInputField.getText().toString());
                login();
            } else if (type.equalsIgnoreCase("username")) {
                tvUsername.setText(etInputField.getText().toString());
                // Reopens the overlay right away, so entering a username always leads to the
                // password prompt.
                showInputField("password");
            }
        }

        // Runs after both branches, so the reopened password prompt starts empty and the username
        // text does not carry over.
        etInputField.setText("");
    }

    /**
     * Starts the animated background drawable of the given view.
     *
     * @param rl view whose background is an AnimationDrawable
     */
    private void showAndAnimateBackgroundFromView(final View rl) {
        // The cast fails with ClassCastException if the view's background is not an
        // AnimationDrawable; fades are 600 ms each way.
        final AnimationDrawable animationDrawable = (AnimationDrawable) rl.getBackground();
        animationDrawable.setEnterFadeDuration(600);
        animationDrawable.setExitFadeDuration(600);
        animationDrawable.start();
    }

    /**
     * socialmedia is "fb" or "gplus" and becomes the last path segment; authCode is only added to
     * the body when non-null, which only the Google path supplies.
     */
    private void loginSocial(final String socialmedia, String accessToken, String authCode) {
        final MaterialDialog dialog = Utils.createLoadingDialog(this, "LOGIN", "Logging in... Please wait");
        dialog.show();

        String url = SunstarConstants.API_URL + "/login/" + socialmedia;

        JSONObject body = new JSONObject();
        try {
            body.put("device_id", PreferenceHelper.getInstance(this).getGCMRegistrationID());
            body.put("device_type", "android");
            body.put("access_token", accessToken);

            if (authCode != null) {
                body.put("auth_code", authCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    // The loading dialog closes and the provider session ends before the status is
                    // checked, so even a failed backend login leaves the user signed out of
                    // Facebook or Google.
                    if (dialog.isShowing()) dialog.dismiss();

                    if (socialmedia.equalsIgnoreCase("fb")) {
                        LoginManager.getInstance().logOut();
                    } else {
                        if (gClient.isConnected()) {
                            signOut();
                        }
                    }

                    // Success is judged by the "status" field in the JSON body, not the HTTP code;
                    // a social success also sets the isSocialLogin flag before the user is saved.
                    if (response.getInt("status") == 200) {
                        PreferenceHelper.getInstance(Login2Activity.this).setBoolean("isSocialLogin", true);

                        Gson gson = new Gson();
                        // Maps "data" into a User and stores token, names, birthdate, email,
                        // gender, avatar and id as separate preferences; retrieveCategories then
                        // reads the token saved here.
                        User me = gson.fromJson(response.getJSONObject("data").toString(), User.class);
                        PreferenceHelper prefs = PreferenceHelper.getInstance(Login2Activity.this);
                        prefs.setToken(me.getToken());
                        prefs.setString("firstname", me.getFirstname());
                        prefs.setString("lastname", me.getLastname());
                        prefs.setString("birthdate", me.getBirthdate());
                        prefs.setString("email", me.getEmail());
                        prefs.setInt("gender", me.getGender());
                        prefs.setString("avatar", me.getAvatar());
                        prefs.setInt("id", me.getId());

                        retrieveCategories(dialog);
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                        Utils.showToast(Login2Activity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SunstarResponseErrorListener(this, dialog, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Posts the displayed email and password with the device registration id and type; any
     * JSONException while building the body is only printed.
     */
    private void login() {
        final MaterialDialog dialog = Utils.createLoadingDialog(this, "LOGIN", "Logging in... Please wait");
        dialog.show();

        String url = SunstarConstants.API_URL + "/login";

        JSONObject body = new JSONObject();
        try {
            body.put("email", tvUsername.getText().toString());
            body.put("password", tvPassword.getText().toString());
            body.put("device_id", PreferenceHelper.getInstance(this).getGCMRegistrationID());
            body.put("device_type", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        Gson gson = new Gson();
                        User me = gson.fromJson(response.getJSONObject("data").toString(), User.class);
                        PreferenceHelper prefs = PreferenceHelper.getInstance(Login2Activity.this);
                        prefs.setToken(me.getToken());
                        prefs.setString("firstname", me.getFirstname());
                        prefs.setString("lastname", me.getLastname());
                        prefs.setString("birthdate", me.getBirthdate());
                        prefs.setString("email", me.getEmail());
                        prefs.setInt("gender", me.getGender());
                        prefs.setString("avatar", me.getAvatar());
                        prefs.setInt("id", me.getId());

                        // Unlike loginSocial, the loading dialog is still showing here and is
                        // closed by retrieveCategories when the categories arrive.
                        retrieveCategories(dialog);
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                        Utils.showToast(Login2Activity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SunstarResponseErrorListener(this, dialog, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Fetches the user's categories with the stored token as a path segment; with no method given
     * and a null body, Volley issues a GET.
     */
    private void retrieveCategories(final MaterialDialog dialog) {
        String url = SunstarConstants.API_URL + "/categories/me/" + PreferenceHelper.getInstance(this).getToken();

        Log.d(TAG, "retrieving categories");

        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                // The dialog is dismissed before the status is checked, so every response path
                // ends with it closed.
                if (dialog.isShowing()) dialog.dismiss();

                try {
                    if (response.getInt("status") == 200) {
                        if (response.has("data")) {
                            Gson gson = new Gson();
                            ArrayList<Category> temp = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<Category>>() {
                            }.getType());

                            // A non-empty list is serialized to the category file named by
                            // PreferenceHelper before MainActivity2 opens; e.g. a list of three
                            // categories goes to main, while an empty list or a missing "data" key
                            // opens InterestActivity.
                            if (temp.size() > 0) {
                                ObjectSerializer.saveSerializedObject(Login2Activity.this, temp, PreferenceHelper.getInstance(Login2Activity.this).getCategoryFileName());
                                startActivity(new Intent(Login2Activity.this, MainActivity2.class));
                                finish();
                            } else {
                                startActivity(new Intent(Login2Activity.this, InterestActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(Login2Activity.this, InterestActivity.class));
                            finish();
                        }
                    } else {
                        // A non-200 status only shows the message, and the user stays on the login
                        // screen while still holding the saved token.
                        Utils.showToast(Login2Activity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new SunstarResponseErrorListener(this, dialog, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }
}
