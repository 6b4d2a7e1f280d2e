/*
 * Drives the login screen under Robolectric and checks what each path leaves behind: requests the
 * server received, stored preferences, toasts, dialogs and the next activity started. A fresh
 * Login2Activity is built before each test. Text goes in through one shared input overlay, so the
 * helpers click a row, set the field and press done, in that order. body reads back what the app
 * sent by scanning server.requests, treating each entry as a method and path, a space, then a JSON
 * body. The social sign-ins go through signInWith, which answers the launched sign-in screen with
 * a prepared result and waits for the activity to finish.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ph.sunstar.app.activity.InterestActivity;
import com.ph.sunstar.app.activity.Login2Activity;
import com.ph.sunstar.app.service.GCMRegistrationService;
import com.ph.sunstar.app.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Email, Facebook and Google login, and forgot password, on Login2Activity's own screen. */
public class LoginTest extends TestSupport {

    /**
     * Rebuilt before every test, so no activity state carries over from one test to the next.
     */
    private Login2Activity login;

    @Before
    public void openLogin() {
        // setup carries the activity through create, start, resume and visible, so its views exist
        // and anything it starts at launch is already recorded before a test touches it.
        login = Robolectric.buildActivity(Login2Activity.class).setup().get();
    }

    /**
     * The row click must come first because it reveals the shared input field. Pressing done then
     * commits the text to that row.
     */
    private void type(int row, String text) {
        login.findViewById(row).performClick();
        ((EditText) login.findViewById(R.id.et_input_field)).setText(text);
        login.findViewById(R.id.iv_done).performClick();
    }

    /** The username row, then the password overlay that its done button shows. */
    private void logIn(String email, String password) {
        type(R.id.container_username_display, email);
        // Confirming the username reuses the same field for the password. The hint check makes
        // sure the overlay switched to the password step rather than closing.
        EditText input = (EditText) login.findViewById(R.id.et_input_field);
        assertTrue(input.isShown());
        assertEquals("PASSWORD", input.getHint().toString());
        input.setText(password);
        login.findViewById(R.id.iv_done).performClick();
    }

    /** Answers the JSON body of the first request to the stand-in that starts with the given call. */
    private JsonObject body(String call) {
        for (String r : server.requests) {
            // Matching on the call plus a space keeps "POST /api/login" from matching "POST
            // /api/login/fb". For "POST /api/login" the substring starts at 16, just past that
            // space, and the first matching request wins.
            if (r.startsWith(call + " ")) return new Gson().fromJson(r.substring(call.length() + 1), JsonObject.class);
        }
        // A missing request fails as an assertion rather than surfacing as a null result later.
        throw new AssertionError("no " + call);
    }

    private String startedClass() {
        // getNextStartedActivity consumes the recorded intent, so each call returns the next
        // activity started.
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void demoLoginSendsTheRegistrationIdAndOpensMainScreen() throws Exception {
        // The activity starts the registration service at launch. Robolectric only records the
        // intent, so the test builds and runs the service itself.
        Intent service = shadowOf(login).getNextStartedService();
        assertEquals(GCMRegistrationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GCMRegistrationService.class, service).create().startCommand(0, 1);
        PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        // Logging in before the id is stored could send an empty device_id.
        waitUntil(() -> !prefs.getGCMRegistrationID().isEmpty());

        logIn("demo@example.com", "demo1234");
        // Finishing marks the point where the reply has been handled and the next screen started.
        waitUntil(login::isFinishing);

        assertEquals(prefs.getGCMRegistrationID(), body("POST /api/login").get("device_id").getAsString());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // Building the next screen from the captured intent checks that the name returned at login
        // reaches the drawer header.
        Activity main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        assertEquals("Dana Reyes", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndNoCategoriesLeadToInterests() throws Exception {
        // Creates a fresh account directly through the server API. A successful login with it is
        // expected to lead to InterestActivity rather than the main screen.
        call("POST", "/register", "{\"firstname\":\"Nina\",\"lastname\":\"Cruz\",\"birthdate\":\"1995-1-2\","
                + "\"gender\":0,\"email\":\"nina@example.com\",\"password\":\"nina4321\"}");
        logIn("nina@example.com", "wrong");
        waitUntil(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password leaves the login screen open for another try.
        assertFalse(login.isFinishing());

        // Only the password row is retyped; the username from the first attempt is still held.
        type(R.id.container_password_display, "nina4321");
        waitUntil(login::isFinishing);
        assertEquals(InterestActivity.class.getName(), startedClass());
    }

    @Test
    public void categoriesFailingAfterLoginClosesTheLoadingDialog() throws Exception {
        logIn("demo@example.com", "demo1234");
        // Captured now so the later wait can tell this loading dialog apart from any dialog shown
        // after the failure.
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        // the server goes away once the login answer is in, before the app asks for the categories
        long end = System.currentTimeMillis() + 30000;
        // Polls delivered() for up to 30 seconds. If the deadline passes, the loop gives up and
        // the server is stopped anyway.
        while (!delivered() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        server.stop();
        // Waits until answered() holds and some dialog other than the loading one is the latest.
        waitUntil(() -> answered() && ShadowDialog.getLatestDialog() != loading);
        assertFalse(loading.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenShowsServerMessage() throws Exception {
        login.findViewById(R.id.tv_forgot_password).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Runs queued main-thread work so the dialog has finished showing before its custom view
        // is used.
        shadowOf(Looper.getMainLooper()).idle();
        EditText email = (EditText) dialog.getCustomView();

        // An empty field and an address without "@" each produce a toast, and the dialog stays
        // open.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        email.setText("demo.example.com");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        email.setText("demo@example.com");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The success text is read from the newest dialog, which is expected to replace the input
        // dialog, closed just below.
        waitUntil(() -> "We sent a password reset link to demo@example.com.".equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        assertFalse(dialog.isShowing());
    }

    /** Taps a sign-in button, checks the sign-in screen it starts, and answers it with the result. */
    private void signInWith(int button, String action, int requestCode, Intent result) throws Exception {
        login.findViewById(button).performClick();
        // Checks the sign-in screen that was launched by its action and request code.
        // receiveResult then replays the result under that same intent, so onActivityResult
        // receives it.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitUntil(login::isFinishing);
    }

    @Test
    public void facebookLoginStoresTheSocialUser() throws Exception {
        // The access_token extra is what the app forwards to the Facebook login call, as the body
        // check below confirms.
        signInWith(R.id.iv_fb, "com.facebook.LOGIN", 9002, new Intent().putExtra("access_token", "fb-token-1"));

        PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        assertTrue(server.tokenValid(prefs.getToken()));
        assertEquals("Facebook", prefs.getString("firstname", ""));
        assertEquals("User", prefs.getString("lastname", ""));
        assertTrue(prefs.getBoolean("isSocialLogin", false));
        assertEquals("fb-token-1", body("POST /api/login/fb").get("access_token").getAsString());
        assertEquals(InterestActivity.class.getName(), startedClass());
    }

    @Test
    public void googleSignInSendsIdTokenAndAuthCode() throws Exception {
        signInWith(R.id.iv_gplus, "com.google.android.gms.auth.SIGN_IN", 9001,
                new Intent().putExtra("id_token", "g-id").putExtra("server_auth_code", "g-code"));

        // The id token goes out under access_token and the server auth code under auth_code.
        JsonObject sent = body("POST /api/login/gplus");
        assertEquals("g-id", sent.get("access_token").getAsString());
        assertEquals("g-code", sent.get("auth_code").getAsString());
        assertTrue(server.tokenValid(PreferenceHelper.getInstance(context()).getToken()));
        assertEquals(InterestActivity.class.getName(), startedClass());
    }
}
