/*
 * Covers two uses of RegisterActivity: signing up from the login screen and editing the profile
 * from Settings. Both reach it through open, which builds the screen from the intent the previous
 * activity started. Rows are filled with type, using the same click-row, set-field, press-done
 * steps as the login screen. Results are checked in stored preferences and in the next activity
 * started. They are also checked in the user the server returns for a fresh login with the same
 * credentials.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ph.sunstar.app.activity.InterestActivity;
import com.ph.sunstar.app.activity.Login2Activity;
import com.ph.sunstar.app.activity.RegisterActivity;
import com.ph.sunstar.app.fragment.SettingsFragment;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration from the login screen, and the profile update from Settings. */
public class RegisterTest extends TestSupport {

    /**
     * The row click must come first; it reveals the shared input field that the done button then
     * commits.
     */
    private static void type(Activity a, int row, String text) {
        a.findViewById(row).performClick();
        ((EditText) a.findViewById(R.id.et_input_field)).setText(text);
        a.findViewById(R.id.iv_done).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent and fails unless it targets RegisterActivity.
     */
    private static RegisterActivity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    @Test
    public void registerWithEveryFieldStoresTheUserAndOpensInterests() throws Exception {
        Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        RegisterActivity reg = open(login);

        // With nothing filled, registration stops at the first missing field, the first name.
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter Firstname", ShadowToast.getTextOfLatestToast());
        // back first closes an open field, and only then the screen
        reg.findViewById(R.id.container_firstname).performClick();
        reg.onBackPressed();
        assertEquals(View.GONE, reg.findViewById(R.id.container_input_field).getVisibility());
        assertFalse(reg.isFinishing());

        type(reg, R.id.container_firstname, "Mara");
        type(reg, R.id.container_lastname, "Santos");
        type(reg, R.id.container_email, "demo@example.com");
        type(reg, R.id.container_password, "mara1234");

        reg.findViewById(R.id.container_gender).performClick();
        MaterialDialog gender = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // List position 1 is shown as Male and saved as gender 1, as the server check at the end
        // confirms.
        gender.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        gender.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Male", text(reg, R.id.tv_gender));

        reg.findViewById(R.id.container_birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) reg.getFragmentManager().findFragmentByTag("datepicker");
        // The month argument counts from zero: 2 is displayed as Mar and saved to the server as 3.
        picker.onDayOfMonthSelected(1992, 2, 14);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("Sat, Mar 14, 1992", text(reg, R.id.tv_birthdate));

        reg.findViewById(R.id.btn_register).performClick();
        // The first email is already registered on the server, so the error is shown and the
        // screen stays open for a new address.
        waitUntil(() -> "That email is already registered.".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.container_email, "mara@example.com");
        reg.findViewById(R.id.btn_register).performClick();
        // Success finishes the screen after the token and email are stored.
        waitUntil(reg::isFinishing);

        PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        assertTrue(server.tokenValid(prefs.getToken()));
        assertEquals("mara@example.com", prefs.getString("email", ""));
        // A fresh login with the new credentials returns the saved user, proving the name,
        // birthdate and gender reached the server.
        JsonObject user = new Gson().fromJson(call("POST", "/login",
                "{\"email\":\"mara@example.com\",\"password\":\"mara1234\"}"), JsonObject.class);
        assertEquals("Mara", user.get("firstname").getAsString());
        assertEquals("1992-3-14", user.get("birthdate").getAsString());
        assertEquals(1, user.get("gender").getAsInt());
        assertEquals(InterestActivity.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateProfileFromSettingsRenamesTheDrawerHeader() throws Exception {
        Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
        // Logs in as the demo user through the same overlay, without the hint check the login
        // tests make.
        type(login, R.id.container_username_display, "demo@example.com");
        ((EditText) login.findViewById(R.id.et_input_field)).setText("demo1234");
        login.findViewById(R.id.iv_done).performClick();
        waitUntil(login::isFinishing);
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class,
                shadowOf(login).getNextStartedActivity()).setup();
        MainActivity2 main = controller.get();

        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the selection handler directly instead of going through the menu.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.container_main) instanceof SettingsFragment);
        SettingsFragment settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.container_main);
        // Calling the click handler directly starts RegisterActivity for the stored user.
        settings.onPreferenceClick(settings.findPreference("pref_update_profile"));

        RegisterActivity reg = open(main);
        // The account rows are hidden when editing a profile, and the other rows come filled from
        // the stored user.
        assertEquals(View.GONE, reg.findViewById(R.id.container_account).getVisibility());
        assertEquals("Dana", text(reg, R.id.tv_firstname));
        assertEquals("Reyes", text(reg, R.id.tv_lastname));
        assertEquals("Male", text(reg, R.id.tv_gender));
        assertEquals("Thu, May 17, 1990", text(reg, R.id.tv_birthdate));

        type(reg, R.id.container_firstname, "Danica");
        reg.findViewById(R.id.btn_register).performClick();
        waitUntil(reg::isFinishing);

        // Pausing and resuming is expected to make the main screen show the new first name in its
        // header.
        controller.pause().resume();
        assertEquals("Danica Reyes", text(main, R.id.tv_name));
        JsonObject user = new Gson().fromJson(call("POST", "/login",
                "{\"email\":\"demo@example.com\",\"password\":\"demo1234\"}"), JsonObject.class);
        assertEquals("Danica", user.get("firstname").getAsString());
        // The birthdate sent back unchanged shows that only the first name was edited.
        assertEquals("1990-5-17", user.get("birthdate").getAsString());
    }
}
