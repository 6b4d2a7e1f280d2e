/*
 * Exercises the main screen's navigation drawer after a demo sign-in; signInDemo runs before
 * openMain so MainActivity2 starts with a stored session. drawer fires a menu item the way a tap
 * would. pick also waits for the fragment that item places in container_main, and tap clicks a
 * settings row through the preference ListView so the fragment's own click handling runs. Each
 * test then checks server state, stored preferences, app files, the started intents or the toasts
 * shown.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ph.sunstar.app.activity.Login2Activity;
import com.ph.sunstar.app.fragment.SettingsFragment;
import com.ph.sunstar.app.fragment.WebFragment;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's drawer jobs: About, Settings, Logout and the extras. */
public class MainScreenTest extends TestSupport {

    /**
     * Built by openMain, which each test calls only after signing in.
     */
    private Activity main;

    private void openMain() {
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    /**
     * performIdentifierAction runs the item's selection handling without opening the drawer.
     */
    private void drawer(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** Picks a drawer entry and waits for its content fragment. */
    private <T extends Fragment> T pick(int id, final Class<T> type) throws Exception {
        drawer(id);
        // The fragment transaction may commit later, so the lookup is polled until the wanted type
        // is in place.
        waitUntil(() -> type.isInstance(main.getFragmentManager().findFragmentById(R.id.container_main)));
        return type.cast(main.getFragmentManager().findFragmentById(R.id.container_main));
    }

    /** Taps a settings row as the preference list shows it. */
    private static void tap(PreferenceFragment settings, String key) {
        // Preferences have no views of their own to click. The row is found by identity among the
        // adapter's items and clicked through the list, taking the same path as a user tap.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        Preference row = settings.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void aboutLoadsTheAboutPage() throws Exception {
        signInDemo();
        openMain();
        pick(R.id.nav_about, WebFragment.class);
        // The About page is the server's base URL with "about" appended.
        assertEquals(server.url() + "about", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void avatarUploadStoresTheServersUrlAndRefreshesTheHeader() throws Exception {
        signInDemo();
        openMain();
        final SimpleDraweeView header = (SimpleDraweeView) main.findViewById(R.id.sdv_avatar);
        SettingsFragment settings = pick(R.id.nav_settings, SettingsFragment.class);
        tap(settings, "pref_update_avatar");
        ShadowActivity.IntentForResult pickIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.intent.getAction());
        assertEquals(101, pickIntent.requestCode);

        File picture = new File(context().getFilesDir(), "me.png");
        // A 40 by 30 PNG gives dimensions that can be checked after the round trip, showing the
        // server kept this exact picture.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        // The old value is kept so the wait detects a change. Waiting for a non-empty value would
        // pass at once if an avatar was already stored.
        final String before = prefs.getString("avatar", "");
        shadowOf(main).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> !prefs.getString("avatar", "").equals(before));
        final String avatar = prefs.getString("avatar", "");
        // Fetching the stored URL directly requires the server to serve the uploaded image there.
        assertTrue(avatar.startsWith(server.url() + "avatar/"));
        try (InputStream in = new URL(avatar).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(40, stored.getWidth());
            assertEquals(30, stored.getHeight());
        }
        // the header shows it once the main thread has handled "update_avatar"; Fresco reuses the
        // controller, whose description names the image it loads
        waitUntil(() -> header.getController().toString().contains("uri=" + avatar + ","));
    }

    @Test
    public void privacySwitchUpdatesTheServerAndSocialLoginHidesTheProfileItems() throws Exception {
        signInDemo();
        openMain();
        SettingsFragment settings = pick(R.id.nav_settings, SettingsFragment.class);
        // The demo account starts with privacy 0 on the server.
        assertEquals(0, (int) server.privacy("demo@example.com"));
        // privacy 0 reads as private, on the first open too
        assertTrue(((SwitchPreference) settings.findPreference("pref_switch_private")).isChecked());
        // Toggling asks for confirmation. After the positive button, both the stored value and the
        // server's value become 1.
        tap(settings, "pref_switch_private");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> PreferenceHelper.getInstance(context()).getInt("privacy", 0) == 1);
        assertEquals(1, (int) server.privacy("demo@example.com"));
        // Profile editing stays available for an email account.
        assertNotNull(settings.findPreference("pref_update_profile"));

        // the switch left on by an earlier session follows the stored privacy 1
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("pref_switch_private", true).commit();
        // Marks the session as social, so the rebuilt settings should drop the profile and avatar
        // rows.
        PreferenceHelper.getInstance(context()).setBoolean("isSocialLogin", true);
        // Leaving for About and coming back recreates SettingsFragment, so it rereads both stored
        // values.
        pick(R.id.nav_about, WebFragment.class);
        settings = pick(R.id.nav_settings, SettingsFragment.class);
        assertFalse(((SwitchPreference) settings.findPreference("pref_switch_private")).isChecked());
        assertNull(settings.findPreference("pref_update_profile"));
        assertNull(settings.findPreference("pref_update_avatar"));
    }

    @Test
    public void logoutEndsTheSessionClearsTheFilesAndShowsTheLogin() throws Exception {
        String token = signInDemo();
        PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        // Writes a bookmark file so logout has one to delete. The category file must already exist
        // after sign-in, as the next check requires.
        ObjectSerializer.saveSerializedObject(context(), new ArrayList<Item>(), prefs.getBookmarkNewsFileName());
        final List<String> files = Arrays.asList(prefs.getCategoryFileName(), prefs.getBookmarkNewsFileName());
        assertTrue(Arrays.asList(context().fileList()).containsAll(files));
        openMain();
        drawer(R.id.nav_logout);
        // Logout goes over the network, so the finish is polled.
        waitUntil(() -> main.isFinishing());
        // After logout the old token is refused by the server, both files are gone and the stored
        // token reads empty.
        assertFalse(server.tokenValid(token));
        assertFalse(Arrays.asList(context().fileList()).contains(files.get(0)));
        assertFalse(Arrays.asList(context().fileList()).contains(files.get(1)));
        assertEquals("", prefs.getToken());
        assertEquals(Login2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerExtrasOpenTheirIntentsAndShowTheirMessages() throws Exception {
        signInDemo();
        openMain();
        drawer(R.id.nav_epaper);
        // The two link items each start an ACTION_VIEW intent, read back in order from the
        // recorded queue.
        Intent epaper = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, epaper.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.newspaperdirect.sunstar.android.hc&hl=en", epaper.getDataString());
        drawer(R.id.nav_goto_sunstar);
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.newsdesk.example", site.getDataString());
        // Politics and Feedback only show a toast.
        drawer(R.id.nav_politics);
        assertEquals("politics!", ShadowToast.getTextOfLatestToast());
        drawer(R.id.nav_feedback);
        assertEquals("feedback!", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.fab).performClick();
        // The Snackbar is shown through the main looper, so the looper is idled before its text
        // view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Replace with your own action", snack.getText().toString());
    }
}
