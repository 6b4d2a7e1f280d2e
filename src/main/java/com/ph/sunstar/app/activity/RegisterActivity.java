/*
 * Collects a user's profile through one form that either registers a new account or updates the
 * stored profile, chosen by the "isUpdate" intent extra. Tapping a row opens a shared text overlay
 * or a dialog, and the typed or picked value is copied back into that row's TextView. On submit,
 * those TextViews, together with the birthdate and selectedGender fields, are validated and sent
 * with Volley. On a 200 status the returned user is written into PreferenceHelper, and the screen
 * then either opens InterestActivity or posts an EventBus "update" event and goes back.
 */
package com.ph.sunstar.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.model.User;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every row click itself through onClick, where each clickable view is routed by its id.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";
    private TextView tvEmail;
    private TextView tvPassword;
    private LinearLayout containerEmail;
    private LinearLayout containerPassword;
    private LinearLayout containerFirstname;
    private LinearLayout containerLastname;
    private LinearLayout containerGender;
    private TextView tvFirstname;
    private TextView tvLastname;
    private TextView tvGender;
    private EditText etInputField;
    private FrameLayout containerInputfield;
    private LinearLayout containerBirthdate;
    private TextView tvBirthdate;
    private ImageView ivDone;
    private Button btnRegister;

    /**
     * Index of the option chosen in the gender dialog (0 Female, 1 Male, 2 Others), sent as the
     * gender field. It stays 0 until a choice is made, restored or loaded, and is loaded as -1
     * when preferences hold no gender.
     */
    private int selectedGender;
    /**
     * Birthdate in the year-month-day form sent to the API. It is kept apart from tvBirthdate,
     * which holds the longer display text, and is null for a new registration until a date is
     * picked.
     */
    private String birthdate;
    /**
     * True when the screen edits the current profile. It is read once from the intent and passed
     * down to the setup, validation and submit steps.
     */
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run first, because setupActionBar and initViews both branch on isUpdate.
        initData();
        setupActionBar(isUpdate);
        initViews(isUpdate, savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // While the text overlay is open, Back only closes it. Passing null skips the copy, so
        // whatever was typed is discarded when hideInputField clears the field.
        if (containerInputfield.isShown()) {
            hideInputField(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown texts, including the password, plus the two non-view values, so
        // initViews can rebuild the form after recreation. Birthdate is kept both raw, for the
        // request, and formatted, for display.
        outState.putString("email", Utils.stringValue(tvEmail));
        outState.putString("password", Utils.stringValue(tvPassword));
        outState.putString("firstname", Utils.stringValue(tvFirstname));
        outState.putString("lastname", Utils.stringValue(tvLastname));
        outState.putString("birthdate", birthdate);
        outState.putString("birthdateStr", Utils.stringValue(tvBirthdate));
        outState.putInt("selectedGender", selectedGender);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the overlay container itself match no case and do nothing.
        switch (v.getId()) {
            case R.id.iv_done:
                // The overlay's hint names the field being edited, as set by showInputField, so it
                // tells hideInputField which row receives the typed text.
                hideInputField(etInputField.getHint().toString());
                break;
            case R.id.container_email:
                showInputField("email");
                break;
            case R.id.container_password:
                showInputField("password");
                break;
            case R.id.container_firstname:
                showInputField("first name");
                break;
            case R.id.container_lastname:
                showInputField("last name");
                break;
            case R.id.container_gender:
                showGenderSelection();
                break;
            case R.id.container_birthdate:
                showBirthdate();
                break;
            case R.id.btn_register:
                registerUser(isUpdate);
                break;
        }
    }

    private void initData() {
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
    }

    /**
     * Binds the views, then fills them in two layers. In update mode they are filled first from
     * stored preferences; if saved state is present it is applied afterwards and so overrides the
     * stored profile after a rotation. Listeners are attached last.
     */
    private void initViews(boolean isUpdate, Bundle savedInstance) {
        tvEmail = (TextView) findViewById(R.id.tv_email);
        tvPassword = (TextView) findViewById(R.id.tv_password);
        tvFirstname = (TextView) findViewById(R.id.tv_firstname);
        tvLastname = (TextView) findViewById(R.id.tv_lastname);
        tvGender = (TextView) findViewById(R.id.tv_gender);
        tvBirthdate = (TextView) findViewById(R.id.tv_birthdate);
        etInputField = (EditText) findViewById(R.id.et_input_field);
        ivDone = (ImageView) findViewById(R.id.iv_done);
        containerEmail = (LinearLayout) findViewById(R.id.container_email);
        containerPassword = (LinearLayout) findViewById(R.id.container_password);
        containerFirstname = (LinearLayout) findViewById(R.id.container_firstname);
        containerLastname = (LinearLayout) findViewById(R.id.container_lastname);
        containerGender = (LinearLayout) findViewById(R.id.container_gender);
        containerBirthdate = (LinearLayout) findViewById(R.id.container_birthdate);
        containerInputfield = (FrameLayout) findViewById(R.id.container_input_field);
        btnRegister = (Button) findViewById(R.id.btn_register);

        if(isUpdate) {
            btnRegister.setText("UPDATE");
            // Email and password cannot be changed here, so their section is hidden, matching
            // checkFields, which skips them in update mode.
            findViewById(R.id.container_account).setVisibility(View.GONE);
            populateViews();
        }

        if (savedInstance != null) {
            // The restored values pass through a User so that genderInText can turn the saved
            // index back into the gender label.
            User u = new User(0, savedInstance.getString("firstname"), savedInstance.getString("lastname"), savedInstance.getString("email"), savedInstance.getString("birthdate"), null, savedInstance.getInt("selectedGender"), null);
            tvEmail.setText(u.getEmail());
            tvPassword.setText(savedInstance.getString("password"));
            tvFirstname.setText(u.getFirstname());
            tvLastname.setText(u.getLastname());
            tvBirthdate.setText(savedInstance.getString("birthdateStr"));
            tvGender.setText(u.genderInText());
            birthdate = u.getBirthdate();
            selectedGender = u.getGender();
        }

        containerEmail.setOnClickListener(this);
        containerPassword.setOnClickListener(this);
        containerFirstname.setOnClickListener(this);
        containerLastname.setOnClickListener(this);
        containerGender.setOnClickListener(this);
        containerBirthdate.setOnClickListener(this);
        containerInputfield.setOnClickListener(this);
        ivDone.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    private void setupActionBar(boolean isUpdate) {
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        // The Up arrow reaches onBackPressed through onOptionsItemSelected. The built-in title is
        // blanked because a TextView inside the toolbar shows the title instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        if(isUpdate) {
            TextView tvTitle = (TextView) t.findViewById(R.id.tv_activity_title);
            tvTitle.setText("UPDATE");
        }

    }

    /**
     * Reads the current profile from PreferenceHelper, using empty strings and gender -1 as
     * defaults when nothing is stored. It copies the profile both into the views and into the
     * birthdate and selectedGender fields that the update request sends.
     */
    private void populateViews() {
        PreferenceHelper phelper = PreferenceHelper.getInstance(this);
        User user = new User(
                phelper.getInt("id", 0),
                phelper.getString("firstname", ""),
                phelper.getString("lastname", ""),
                null,
                phelper.getString("birthdate", ""),
                phelper.getString("avatar", ""),
                phelper.getInt("gender", -1),
                null
        );

        tvFirstname.setText(user.getFirstname());
        tvLastname.setText(user.getLastname());
        tvGender.setText(user.genderInText());
        tvBirthdate.setText(user.getFormattedBirthdate());

        birthdate = user.getBirthdate();
        selectedGender = user.getGender();

        Log.d(TAG, "birthdate: " + birthdate);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInputField, InputMethodManager.SHOW_IMPLICIT);
        imm.hideSoftInputFromWindow(etInputField.getWindowToken(), 0);
    }

    /**
     * Opens the shared overlay for one text field. The hint becomes the label in upper case
     * ("first name" becomes "FIRST NAME") and the keyboard type matches the field. Focus is
     * requested before the keyboard is shown, so the soft input targets etInputField.
     */
    private void showInputField(@NonNull String type) {
        etInputField.setHint(type.toUpperCase());

        if (type.equalsIgnoreCase("password")) {
            etInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etInputField.requestFocus();

        } else if (type.equalsIgnoreCase("email")) {
            etInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etInputField.requestFocus();

        } else {
            etInputField.setInputType(InputType.TYPE_CLASS_TEXT);
            etInputField.requestFocus();
        }

        containerInputfield.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    /**
     * Closes the overlay and, when type is given, copies the typed text into the matching row. The
     * comparison ignores case because the hint was upper-cased, so "FIRST NAME" still matches
     * "first name"; an unknown type copies nothing. The input is cleared in every case, so the
     * next field opens empty.
     */
    private void hideInputField(@Nullable String type) {
        containerInputfield.setVisibility(View.GONE);
        hideKeyboard();
        if (type != null) {
            if (type.equalsIgnoreCase("password")) {
                // The row itself gets the password input type, so the copied text shows masked.
                tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tvPassword.setText(etInputField.getText().toString());

            } else if (type.equalsIgnoreCase("email")) {
                tvEmail.setText(etInputField.getText().toString());

            } else if (type.equalsIgnoreCase("first name")) {
                tvFirstname.setText(etInputField.getText().toString());

            } else if (type.equalsIgnoreCase("last name")) {
                tvLastname.setText(etInputField.getText().toString());

            }
        }

        etInputField.setText("");
    }

    /**
     * Shows a single-choice list with index 0 preselected. The callback returns true to accept the
     * tap, storing the chosen index in selectedGender and its label in tvGender.
     */
    private void showGenderSelection() {
        new MaterialDialog.Builder(this)
                .title("GENDER")
                .items("Female", "Male", "Others")
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        selectedGender = which;
                        tvGender.setText(text.toString());
                        return true;
                    }
                })
                .widgetColorRes(R.color.sunstar_orange2)
                .positiveText("OK")
                .positiveColorRes(R.color.sunstar_orange2)
                .show();
    }

    /**
     * Opens a date picker at today's date and makes today the latest selectable day, so future
     * birthdates cannot be chosen.
     */
    private void showBirthdate() {
        Calendar now = Calendar.getInstance();

        DatePickerDialog dialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and the parts are not
                        // zero-padded. For example, 7 March 1990 arrives as (1990, 2, 7) and
                        // becomes "1990-3-7", while the label below reads "Wed, Mar 07, 1990".
                        birthdate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        Calendar selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
                        tvBirthdate.setText(sdf.format(selectedDate.getTime()));
                    }
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dialog.setMaxDate(now);
        dialog.show(getFragmentManager(), "datepicker");
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, showing a toast for it
     * and returning false. Names, birthdate and gender are checked only for non-empty text. The
     * email and password rules apply only when registering, and the email must match Android's
     * EMAIL_ADDRESS pattern.
     */
    private boolean checkFields(boolean isUpdate) {
        boolean success = false;

        if (Utils.stringValue(tvFirstname).length() == 0) {
            showToast("Please enter Firstname");

        } else if (Utils.stringValue(tvLastname).length() <= 0) {
            showToast("Please enter Lastname");

        } else if (Utils.stringValue(tvBirthdate).length() <= 0) {
            showToast("Please enter Birth date");

        } else if (Utils.stringValue(tvGender).length() <= 0) {
            showToast("Please select Gender");

        } else if(!isUpdate && Utils.stringValue(tvEmail).length() <= 0) {
            showToast("Please enter Email");

        } else if(!isUpdate && !Patterns.EMAIL_ADDRESS.matcher(Utils.stringValue(tvEmail)).matches()) {
            showToast("Please enter valid Email");

        } else if(!isUpdate && Utils.stringValue(tvPassword).length() <= 0) {
            showToast("Please enter Password");

        }  else {
            success = true;
        }

        return success;
    }

    /**
     * Does nothing unless checkFields passes. Otherwise it shows a loading dialog, builds the JSON
     * body and queues one Volley request. Registering sends a POST to /register with the full form
     * plus the GCM registration ID and device type; updating sends a PUT to
     * /user/me/update/<token> with only the profile fields.
     */
    private void registerUser(final boolean isUpdate) {
        if (checkFields(isUpdate)) {
            String dialogTitle = (isUpdate) ? "UPDATE" : "REGISTER";
            String dialogContent = (isUpdate) ? "Your profile is being updated... Please wait" : "You are being registered... Please wait";
            // The same dialog is also handed to the error listener below.
            final MaterialDialog dialog = Utils.createLoadingDialog(RegisterActivity.this, dialogTitle, dialogContent);
            dialog.show();

            JSONObject params = new JSONObject();
            try {
                if (!isUpdate) {
                    params.put("firstname", Utils.stringValue(tvFirstname));
                    params.put("lastname", Utils.stringValue(tvLastname));
                    params.put("birthdate", birthdate);
                    params.put("gender", selectedGender);
                    params.put("email", Utils.stringValue(tvEmail));
                    params.put("password", Utils.stringValue(tvPassword));
                    params.put("device_id", PreferenceHelper.getInstance(this).getGCMRegistrationID());
                    params.put("device_type", "android");

                } else {
                    params.put("firstname", Utils.stringValue(tvFirstname));
                    params.put("lastname", Utils.stringValue(tvLastname));
                    params.put("birthdate", birthdate);
                    params.put("gender", selectedGender);

                    Log.d(TAG, params.toString());
                }

            } catch (JSONException e) {
                // A JSONException here only prints a trace; the request is still sent with
                // whatever keys were added before it.
                e.printStackTrace();
            }

            String url = (isUpdate) ? SunstarConstants.API_URL + "/user/me/update/" + PreferenceHelper.getInstance(this).getToken() : SunstarConstants.API_URL + "/register";
            JsonObjectRequest request = new JsonObjectRequest((isUpdate)? Request.Method.PUT : Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // the response data carries the session token, so only the status is logged
                    Log.d(TAG, "status: " + response.optInt("status"));
                    // Dismissed before parsing, so the dialog closes even when the body turns out
                    // to be malformed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    try {
                        // Only status 200 counts as success; any other status shows the server's
                        // message and leaves the form open.
                        if (response.getInt("status") == 200) {
                            Gson gson = new Gson();
                            User user = gson.fromJson(response.getJSONObject("data").toString(), User.class);

                            // Profile fields are refreshed in both modes, so populateViews and
                            // other readers of these preferences see the new values.
                            PreferenceHelper phelper = PreferenceHelper.getInstance(RegisterActivity.this);
                            phelper.setString("firstname", user.getFirstname());
                            phelper.setString("lastname", user.getLastname());
                            phelper.setString("birthdate", user.getBirthdate());
                            phelper.setInt("gender", user.getGender());

                            if (!isUpdate) {
                                // Only registration also stores the token, email, avatar and id.
                                // finish() then removes this form, so Back from InterestActivity
                                // does not return to it.
                                phelper.setToken(user.getToken());
                                phelper.setString("email", user.getEmail());
                                phelper.setString("avatar", user.getAvatar());
                                phelper.setInt("id", user.getId());

                                startActivity(new Intent(RegisterActivity.this, InterestActivity.class));
                                finish();

                            } else {
                                Log.d(TAG, "update");
                                // Subscribers on the default EventBus that accept a String receive
                                // "update", and onBackPressed then leaves this screen.
                                EventBus.getDefault().post("update");
                                onBackPressed();
                            }

                        } else {
                            showToast(response.getString("message"));
                        }

                    } catch (JSONException e) {
                        // A missing status, message or data key ends here with only a stack trace;
                        // by then the dialog has already been dismissed.
                        e.printStackTrace();
                    }
                }
            }, new SunstarResponseErrorListener(this, dialog, null, TAG));

            Log.d(TAG, "request: " + (isUpdate ? "update" : "register"));
            VolleyHelper.getInstance(this).addToRequestQueue(request);
        }
    }
}
