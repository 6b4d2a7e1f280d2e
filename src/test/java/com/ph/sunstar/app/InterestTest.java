/*
 * Drives the interest picker and checks which category tiles show, which start checked, when Done
 * is refused, what the server saves, and that the drawer's update entry reopens the picker with
 * the saved picks checked. open builds the activity and fills rv and names, which tile, checked
 * and tap all read, so it must run first. names maps each tile title to its adapter position.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ph.sunstar.app.activity.InterestActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Picking interests, saving them, and finding them preselected from the drawer. */
public class InterestTest extends TestSupport {

    private RecyclerView rv;
    private List<String> names;

    private Activity open(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(InterestActivity.class, intent).setup().get();
        rv = (RecyclerView) a.findViewById(R.id.rvCategories);
        // The adapter's count is read only once the first tiles are laid out.
        waitUntil(() -> rv.getChildCount() > 0);
        names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) tile(i).findViewById(R.id.tvCategoryName)).getText().toString());
        }
        return a;
    }

    // scrolls the grid to the tile and answers its view
    private View tile(int position) {
        rv.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean checked(String name) {
        // A tile counts as checked when its indicator is visible; a name missing from names gives
        // index -1 and fails in tile.
        return tile(names.indexOf(name)).findViewById(R.id.ivCheckIndicator).getVisibility() == View.VISIBLE;
    }

    private void tap(String name) {
        tile(names.indexOf(name)).performClick();
    }

    private String done(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_done);
        // Returns the latest dialog's text, so if Done raised no new dialog this is the text of an
        // older one.
        return dialogText();
    }

    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void pickingInterestsSavesThemAndTheDrawerShowsThemPreselected() throws Exception {
        String token = signIn("lito@example.com", "lito5678");
        Activity a = open(new Intent(context(), InterestActivity.class));
        assertEquals("News Bits", names.get(0));
        assertEquals("Politics", names.get(1));
        assertFalse(names.contains("News") || names.contains("Network"));
        assertTrue(checked("News Bits") && checked("Politics") && !checked("Business"));

        String refused = context().getString(R.string.dialog_content_select_categories);
        tap("Cebu");
        assertEquals(refused, done(a));
        // Cebu is tapped twice, so it ends unchecked before the three other picks.
        tap("Cebu");
        tap("Business");
        tap("Sports");
        assertEquals(refused, done(a));

        tap("Lifestyle");
        tap("Davao");
        done(a);
        waitUntil(() -> dialogText().equals("Great selection of categories!"));
        // The regex collapses each category object to its quoted id, so the saved list compares as
        // a plain array; for example an object beginning {"id":"1", becomes "1".
        assertEquals("[\"1\",\"2\",\"9\",\"12\",\"13\",\"25\"]",
                call("GET", "/categories/me/" + token, null).replaceAll("\\{\"id\":(\"\\d+\")[^}]*}", "$1"));
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button is what starts the main screen.
        done.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_update_interest, 0);
        Intent update = shadowOf(main).getNextStartedActivity();
        // The drawer opens the picker with isSettings set, and the picker must then show the saved
        // picks.
        assertTrue(update.getBooleanExtra("isSettings", false));
        open(update);
        assertTrue(checked("Business") && checked("Sports") && checked("Lifestyle") && checked("Davao"));
        assertFalse(checked("Cebu") || checked("Manila") || checked("Balita"));
    }

    @Test
    public void doneWithoutTheCategoriesAsksForAPick() throws Exception {
        signInDemo();
        // With the server stopped after sign-in, the categories cannot load, so Done finds no
        // category to check.
        server.stop();
        Activity a = Robolectric.buildActivity(InterestActivity.class).setup().get();
        waitUntil(TestSupport::answered);
        assertEquals(context().getString(R.string.dialog_content_no_category_selected), done(a));
    }
}
