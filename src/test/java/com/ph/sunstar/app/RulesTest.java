/*
 * Checks that a stopped server ends each screen's request in the no-connection dialog, with no
 * progress left showing, and that clearing preferences keeps only the categories. The server is
 * stopped before any activity is built. The search screen's refresh spinner and the login loading
 * dialog are then both expected to be gone.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ph.sunstar.app.activity.Login2Activity;
import com.ph.sunstar.app.activity.SearchActivity;
import com.ph.sunstar.app.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** SunstarResponseErrorListener without a server, and PreferenceHelper.clearPreferences. */
public class RulesTest extends TestSupport {

    /**
     * The content text the no-connection dialog is expected to show.
     */
    private static final String NO_CONNECTION = "There seems to be a problem with your Internet connection";

    private static void waitForNoConnectionDialog(final Dialog before) throws Exception {
        // Requiring a dialog other than the one shown before keeps an older dialog from satisfying
        // the wait; null accepts the first one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && NO_CONNECTION.equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
    }

    @Test
    public void serverDownShowsTheNoConnectionDialogAndStopsTheSpinners() throws Exception {
        server.stop();

        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("keyword", "Cebu")).setup().get();
        waitForNoConnectionDialog(null);
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.srl_search)).isRefreshing());

        Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
        EditText input = (EditText) login.findViewById(R.id.et_input_field);
        // Written out in full here: the same row, field and done steps the login helper uses.
        login.findViewById(R.id.container_username_display).performClick();
        input.setText("demo@example.com");
        login.findViewById(R.id.iv_done).performClick();
        input.setText("demo1234");
        login.findViewById(R.id.iv_done).performClick();
        // Right after submitting, the latest dialog is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Logging in... Please wait", ((MaterialDialog) loading).getContentView().getText().toString());
        waitForNoConnectionDialog(loading);
        assertFalse(loading.isShowing());
    }

    @Test
    public void clearPreferencesKeepsOnlyTheCategories() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        prefs.setString("categories", "[1, 2, 9]");
        prefs.setToken("abc");
        prefs.setString("firstname", "Dana");
        prefs.setInt("privacy", 1);
        // Afterwards categories still read back, the token reads empty and the other keys fall
        // back to the given defaults.
        prefs.clearPreferences();
        assertEquals("[1, 2, 9]", prefs.getString("categories", null));
        assertEquals("", prefs.getToken());
        assertEquals(null, prefs.getString("firstname", null));
        assertEquals(-1, prefs.getInt("privacy", -1));
    }
}
