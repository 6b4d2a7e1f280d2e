/*
 * Drives the app's search under Robolectric against the server that TestSupport starts for each
 * test. The first test goes from the main screen's search bar into SearchActivity. The others open
 * SearchActivity directly with a "keyword" extra. Results arrive 10 to a page, and the tests rely
 * on the seed's match counts: 14 for "and" and 22 for "the". The server's `requests` log shows
 * which pages were asked for.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ph.sunstar.app.activity.SearchActivity;
import com.ph.sunstar.app.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search from the main screen's search bar. */
public class SearchTest extends TestSupport {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void searchBarListsTheMatchesAndLoadsTheNextPageOnScroll() throws Exception {
        signInDemo();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertTrue(main.findViewById(R.id.container_search).isShown());
        ((EditText) main.findViewById(R.id.et_search)).setText("and ");
        main.findViewById(R.id.iv_search).performClick();
        assertFalse(main.findViewById(R.id.container_search).isShown());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        // "and" is in 14 of the seed's articles: a page of 10, then 4
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        assertEquals("KEYWORD \"and\"", text(search.getWindow().getDecorView(), R.id.tv_activity_title));
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search);
        // The first page (page 0) must be delivered and its rows laid out before any scrolling.
        waitUntil(() -> results.getAdapter().getItemCount() == 10 && results.getChildCount() > 0);
        // Pages count from 0, so page=1 holds matches 10 to 13; it must not be requested until the
        // list is scrolled.
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("what=and&page=1")));
        // Rows 10 to 13 exist only after page 1 arrives, so the wait inside the loop also waits
        // for that load.
        for (int i = 0; i < 14; i++) {
            int position = i;
            results.scrollToPosition(position);
            waitUntil(() -> results.findViewHolderForAdapterPosition(position) != null);
            View row = results.findViewHolderForAdapterPosition(position).itemView;
            assertTrue((text(row, R.id.tv_title) + text(row, R.id.tv_content)).toLowerCase().contains("and"));
        }
        // 14 is 10 + 4, so page 1 was appended once and nothing after it.
        assertEquals(14, results.getAdapter().getItemCount());
    }

    private static SearchActivity search(String keyword) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(context(), SearchActivity.class).putExtra("keyword", keyword)).setup().get();
    }

    @Test
    public void scrollingAroundTheListEndWhileAPageIsOutAsksForItOnce() throws Exception {
        signInDemo();
        // "the" is in 22 of the seed's articles
        RecyclerView results = (RecyclerView) search("the").findViewById(R.id.rv_search);
        // answered() means no request is still open when the scrolling starts.
        waitUntil(() -> results.getAdapter().getItemCount() == 10 && answered());
        // the stand-in answers one call at a time under its lock: holding it keeps page 1 out
        synchronized (server) {
            for (int position : new int[] {7, 0, 9, 0, 7}) {
                results.scrollToPosition(position);
                waitUntil(() -> results.findViewHolderForAdapterPosition(position) != null);
            }
        }
        // Once the lock is released, the held page-1 request completes.
        waitUntil(TestSupport::answered);
        // 22 matches give pages of 10, 10 and 2. A second page-1 request would append its 10 rows
        // again and give 30.
        assertEquals(20, results.getAdapter().getItemCount());
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("what=the&page=2")));
    }

    @Test
    public void refusedSearchStopsTheSpinnerAndSaysWhy() throws Exception {
        // No sign-in happens, so the server knows no token and answers 401 with the message
        // checked below.
        PreferenceHelper.getInstance(context()).setToken("expired");
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) search("and").findViewById(R.id.srl_search);
        waitUntil(TestSupport::answered);
        // This drains main-thread work left after the answer is delivered, so the spinner and
        // toast checks see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isRefreshing());
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
    }
}
