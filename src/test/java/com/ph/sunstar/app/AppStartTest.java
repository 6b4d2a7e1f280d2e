/*
 * Robolectric tests of what opening the app shows. launch resolves the activity the package
 * manager offers for the MAIN/LAUNCHER intent, checks that it is Login2Activity and builds it
 * through setup. Without a stored sign-in the login form stays on screen; after signInDemo the
 * login screen finishes and starts MainActivity2, whose drawer header then shows the stored
 * profile.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.ph.sunstar.app.activity.Login2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: the manifest's launcher activity, as the launcher opens it. */
public class AppStartTest extends TestSupport {

    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        // get(0) takes the first resolved launcher activity; the assertion after it pins which one
        // that is.
        ResolveInfo launcher = context().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(Login2Activity.class.getName(), launcher.activityInfo.name);
        // The MAIN intent is handed over as the launcher would send it.
        return Robolectric.buildActivity(Login2Activity.class, main).setup().get();
    }

    @Test
    public void launcherShowsTheLoginForm() {
        Activity login = launch();
        assertTrue(login.findViewById(R.id.container_username_display).isShown());
        assertTrue(login.findViewById(R.id.container_password_display).isShown());
        // The input fields stay hidden while only the username and password displays show.
        assertEquals(View.GONE, login.findViewById(R.id.container_input_field).getVisibility());
        // Not finishing means the login screen did not forward anywhere.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedTokenForwardsToMainScreenWithTheProfileInTheHeader() throws Exception {
        signInDemo();
        Activity login = launch();
        // A stored sign-in makes the login screen finish at once, so the next started activity is
        // where it forwards.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

        // The forwarded intent is replayed into a new MainActivity2 to check the header it draws.
        Activity main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        assertEquals("Dana Reyes", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("demo@example.com", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());
    }
}
