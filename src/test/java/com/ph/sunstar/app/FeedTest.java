/*
 * Drives the main screen under Robolectric against the test server and checks the feeds: the tabs
 * built from saved categories, the titles each list shows, the news requests that reach the
 * server, and how like, share, the filter menus and the drawer sections behave. openMain stores
 * the controller and activity in screen and main, and every helper reads them, so each test calls
 * it before list, selectTab, submenu or openSection. Rows are read by scrolling the RecyclerView
 * and idling the main looper. Requests are counted by matching the recorded request lines in
 * server.requests. pick reads the menu that the last submenu call built, so submenu must run
 * first.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ph.sunstar.app.activity.FilterActivity;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.server.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The feeds of the main screen, their filter, like and share. */
public class FeedTest extends TestSupport {

    private static final String DEMO = "demo@example.com";

    /**
     * The controller is kept so a test can drive the lifecycle, as pause and resume do; main is
     * its activity.
     */
    private ActivityController<MainActivity2> screen;
    private Activity main;
    /**
     * Set by submenu and read by pick, so pick always acts on the options menu built by the most
     * recent submenu call.
     */
    private Menu menu;

    private void openMain() throws Exception {
        screen = Robolectric.buildActivity(MainActivity2.class).setup();
        main = screen.get();
        // The helpers cast and read tab_layout, so nothing goes on until it exists.
        waitUntil(() -> main.findViewById(R.id.tab_layout) != null);
    }

    // the shown list of the page whose category is name
    private RecyclerView list(String name) {
        View found = null;
        // A tab and a drawer section opened over home can carry the same categoryName, so only a
        // fragment whose view is shown counts; if more than one is shown, the last one in the loop
        // wins.
        for (Fragment f : tabs(main)) {
            if (f instanceof ContentFragment2 && name.equals(f.getArguments().getString("categoryName"))
                    && f.getView() != null && f.getView().isShown()) {
                found = f.getView();
            }
        }
        // Null when no shown page matches, which titles turns into an empty list.
        return found == null ? null : (RecyclerView) found.findViewById(R.id.rv_feed_items);
    }

    // scrolls to the row and answers its view
    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Idling lets the RecyclerView lay out the scrolled row; without it the view holder can be
        // null and reading itemView throws.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // A null list yields no titles, so a waitForTitles condition is simply false while the
        // page is not yet shown. For example, before News Bits is shown list returns null, titles
        // returns an empty list, and the comparison with four titles fails.
        for (int i = 0; rv != null && i < rv.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(rv, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private void waitForTitles(String name, String... expected) throws Exception {
        // equals on lists compares order and size, so the rows must show exactly the expected
        // titles in exactly that order.
        waitUntil(() -> titles(list(name)).equals(Arrays.asList(expected)));
    }

    private void selectTab(String name) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The loop does not stop at a match, so every tab with that text is selected; with
            // unique names that is one tab.
            if (tabs.getTabAt(i).getText().toString().equals(name)) tabs.getTabAt(i).select();
        }
        // Idling runs the tab change before the caller looks for the newly shown list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the titles of a submenu of the options menu that the shown tab builds
    private List<String> submenu(int id) {
        // A fresh MenuBuilder filled through onCreatePanelMenu, as the framework would fill it, so
        // the menu reflects the tab shown now.
        menu = new MenuBuilder(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        List<String> titles = new ArrayList<>();
        Menu sub = menu.findItem(id).getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            titles.add(sub.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private Activity pick(int id, String title) {
        Menu sub = menu.findItem(id).getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            if (sub.getItem(i).getTitle().toString().equals(title)) main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, sub.getItem(i));
        }
        // A missing start leaves this null, and the assertion then fails with a
        // NullPointerException at getComponent.
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter screen is built from the captured intent so it gets the same extras the main
        // screen sent.
        return Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
    }

    private int requests(String query) {
        int count = 0;
        // Iteration holds the list's lock so that additions made under the same lock cannot
        // interleave with it.
        synchronized (server.requests) {
            for (String r : server.requests) {
                // The trailing space matches the end of the request target, so "category=1&page=1"
                // does not also count "category=1&page=10", and the "?" makes the query start the
                // query string.
                if (r.startsWith("GET /api/feed/news/") && r.contains("?" + query + " ")) count++;
            }
        }
        return count;
    }

    private boolean requested(String query) {
        return requests(query) > 0;
    }

    private void openSection(String title) {
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            // No idle follows the drawer action, so callers wait for the section's titles
            // themselves.
            if (drawer.getItem(i).getTitle().toString().equals(title)) drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
        }
    }

    @Test
    @Config(qualifiers = "h2000dp") // all rows of a short feed are drawn at once, as on a phone
    public void homeHasATabPerSavedCategoryListingItsItemsAndLoadsTheNextPage() throws Exception {
        signInDemo();
        openMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        // Tab order is part of the check, not just which tabs exist.
        assertEquals(Arrays.asList("News Bits", "Politics", "Business", "Sports", "Cebu", "Davao"), names);

        String[] newsBits = {"Davao airport adds evening flights", "Water service interruption set for Saturday",
                "Weather bureau warns of heavy rain", "Ferry schedules return to normal in Cebu"};
        waitForTitles("News Bits", newsBits);
        // Page 1 is asked for once page 0's four rows are drawn on the tall screen.
        waitUntil(() -> requested("category=1&page=1"));

        selectTab("Business");
        waitForTitles("Business", "Davao banana growers expect better prices", "Cebu exporters see steady furniture orders");

        // reopened, the short feed shows its saved copy and then page 0 in its place, online and offline
        openSection("News Bits");
        // A count of two shows that reopening asked for page 1 again.
        waitUntil(() -> requests("category=1&page=1") == 2 && answered());
        waitForTitles("News Bits", newsBits);
        server.stop();
        // Kept so that a new dialog, raised once the server is down, can be told apart from any
        // earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        openSection("News Bits");
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && answered());
        // Offline, the saved copy still supplies the same four titles.
        waitForTitles("News Bits", newsBits);
    }

    @Test
    @Config(qualifiers = "h2000dp") // all rows of a short feed are drawn at once, as on a phone
    public void reopenedFeedAsksForTheNextPageOnlyOncePageZeroIsIn() throws Exception {
        signInDemo();
        openMain();
        waitUntil(() -> titles(list("News Bits")).size() == 4 && requested("category=1&page=1") && answered());
        // the stand-in answers one call at a time under its lock: holding it keeps page 0 out
        synchronized (server) {
            openSection("News Bits");
            // the saved copy shows, all its rows drawn
            waitUntil(() -> !answered() && titles(list("News Bits")).size() == 4);
            server.wait(1000); // lets the stand-in answer what has been asked so far
        }
        // Still one: while page 0 was held back, the reopened feed had not asked for page 1 again;
        // the next wait sees the second request once page 0 is answered.
        assertEquals(1, requests("category=1&page=1"));
        waitUntil(() -> requests("category=1&page=1") == 2 && answered());
    }

    @Test
    public void sectionOpenedOverHomeResumesAloneAndStopsItsSpinnerPastItsLastPage() throws Exception {
        signInDemo();
        openMain();
        // The home feed's request must be answered before Jobs opens, so the news count taken
        // later is stable.
        waitUntil(() -> requested("category=2&locations=24,25&page=0") && answered());
        openSection("Jobs");
        waitForTitles("Jobs", "Hiring: delivery riders", "Hiring: bookkeeper", "Hiring: store cashiers");
        waitUntil(() -> server.requests.stream().anyMatch(r -> r.contains("/feed/services/jobs/") && r.contains("page=1 ")) && answered());
        long news = server.requests.stream().filter(r -> r.contains("/feed/news/")).count();

        // Pausing and resuming must not fetch home news beneath the Jobs section; an equal count
        // before and after proves it.
        screen.pause().resume();
        waitUntil(TestSupport::answered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(news, server.requests.stream().filter(r -> r.contains("/feed/news/")).count());
        // The list's parent is taken to be its SwipeRefreshLayout; its spinner must be off once
        // Jobs is past its last page.
        assertFalse(((SwipeRefreshLayout) list("Jobs").getParent()).isRefreshing());
    }

    @Test
    public void cachedFeedShowsBeforeTheReplyAndPullToRefreshReloadsPageZero() throws Exception {
        signInDemo();
        // The cached feed is saved under the tab name before the screen opens, while the server is
        // down, so it can only come from the cache.
        PreferenceHelper.getInstance(context()).setLastFeeds("Politics",
                "[{\"id\":\"900\",\"title\":\"Cached headline\",\"content\":\"x\",\"post_date\":\"2024-05-01 08:00:00\","
                        + "\"photos\":[],\"authors\":[],\"author_imgs\":[],\"like_count\":\"0\",\"comment_count\":\"0\"}]");
        // Kept so the server restarts on the same port the app already uses.
        int port = server.port();
        server.stop();
        openMain();
        selectTab("Politics");
        waitForTitles("Politics", "Cached headline");

        server = StubServer.start(port);
        signInDemo();
        SwipeRefreshLayout srl = (SwipeRefreshLayout) list("Politics").getParent();
        // Reads the private mListener set on the layout and calls it, which runs the same refresh
        // a pull gesture would; the field name comes from the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        waitForTitles("Politics", "Davao mayor signs the clean air ordinance", "Cebu council debates the bus lane plan");
        // The refresh must have asked for Politics page 0 again.
        assertTrue(requested("category=2&locations=24,25&page=0"));
    }

    @Test
    public void tabMenuFiltersByLocationOrCategoryAlone() throws Exception {
        signInDemo();
        openMain();
        selectTab("Business");
        assertEquals(Arrays.asList("Disable Location", "Cebu", "Davao"), submenu(R.id.action_location_select));
        // On the Business tab only the location filter is offered.
        assertFalse(menu.findItem(R.id.action_category_select).isVisible());

        Activity filter = pick(R.id.action_location_select, "Cebu");
        // The filter screen's title joins category and location.
        assertEquals("Business: Cebu", ((TextView) filter.findViewById(R.id.tv_activity_title)).getText().toString());
        RecyclerView rv = (RecyclerView) filter.findViewById(R.id.rv_filters);
        waitUntil(() -> titles(rv).equals(Arrays.asList("Cebu exporters see steady furniture orders")));

        filter = pick(R.id.action_location_select, "Disable Location");
        assertEquals("Business", ((TextView) filter.findViewById(R.id.tv_activity_title)).getText().toString());
        RecyclerView all = (RecyclerView) filter.findViewById(R.id.rv_filters);
        // With the location dropped, a post from neither Cebu nor Davao shows as well.
        waitUntil(() -> titles(all).equals(Arrays.asList("Pampanga food makers join trade fair",
                "Davao banana growers expect better prices", "Cebu exporters see steady furniture orders")));
    }

    @Test
    public void likeAndUnlikeFollowOnTheRowAndTheServer() throws Exception {
        signInDemo();
        openMain();
        waitUntil(() -> titles(list("News Bits")).size() == 4);
        View row = row(list("News Bits"), 0);
        TextView count = (TextView) row.findViewById(R.id.tv_like);
        ImageView icon = (ImageView) row.findViewById(R.id.iv_like);
        assertEquals("1 Likes", count.getText().toString());

        // Count and icon are checked right after the click, before any wait, so the row must
        // change without waiting for the server; the server's record is awaited after.
        row.findViewById(R.id.container_like).performClick();
        assertEquals("2 Likes", count.getText().toString());
        assertEquals(R.drawable.ic_like_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitUntil(() -> server.liked(DEMO, "127"));

        row.findViewById(R.id.container_like).performClick();
        assertEquals("1 Like", count.getText().toString());
        assertEquals(R.drawable.ic_like_unselected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitUntil(() -> !server.liked(DEMO, "127"));
    }

    @Test
    public void shareSendsTheArticleLinkAndCountsOnReturn() throws Exception {
        signInDemo();
        openMain();
        waitUntil(() -> titles(list("News Bits")).size() == 4);
        row(list("News Bits"), 1).findViewById(R.id.container_share).performClick();
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        // The share is started for a result, and its code must match the one the app checks on
        // return.
        assertEquals(100, share.requestCode);
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/node/120"));

        // Delivering RESULT_OK back to the main screen is what makes it report the share; the
        // server's count for post 120, the id at the end of the link, then reaches one.
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        waitUntil(() -> server.shares("120") == 1);
    }

    @Test
    public void drawerSectionsShowTheirOwnPostsAndServicePostsHideLikeAndComment() throws Exception {
        signInDemo();
        openMain();
        String[][] sections = {
                {"News Bits", "Davao airport adds evening flights", "Water service interruption set for Saturday",
                        "Weather bureau warns of heavy rain", "Ferry schedules return to normal in Cebu"},
                {"Jobs", "Hiring: delivery riders", "Hiring: bookkeeper", "Hiring: store cashiers"},
                {"Classifieds", "Lost dog: brown terrier", "For sale: used sedan"},
                {"Properties", "Lot for sale in the uplands", "House and lot for rent"},
                {"Obituaries", "In memoriam: Ernesto Villareal", "In memoriam: Rosario Dela Cruz"},
                {"Lotto", "Lotto 6/45 results", "Lotto 6/42 results"},
                {"Birthdays", "Happy 60th, Lola Nena!", "Happy 7th birthday, Mika!"},
                {"Anniversaries", "Happy 10th anniversary", "25 years together"}};
        // Each section is opened from the drawer over the one before it; only News Bits keeps like
        // and comment, and every other section hides both.
        for (String[] section : sections) {
            openSection(section[0]);
            waitForTitles(section[0], Arrays.copyOfRange(section, 1, section.length));
            View row = row(list(section[0]), 0);
            int shown = section[0].equals("News Bits") ? View.VISIBLE : View.GONE;
            // The section name is the assertion message, so a failure names the section.
            assertEquals(section[0], shown, row.findViewById(R.id.container_like).getVisibility());
            assertEquals(section[0], shown, row.findViewById(R.id.container_comment).getVisibility());
        }
    }

    @Test
    public void cebuanoCategoriesPairOnlyWithCebuAndDavao() throws Exception {
        String lito = "lito@example.com";
        // The category list is sent as a JSON string inside the body, with the token from this
        // sign-in in the path; signing in again afterwards starts the screen with the saved list.
        call("POST", "/categories/save/" + signIn(lito, "lito5678"), "{\"categories\":\"[1, 5, 9, 24, 25, 28]\"}");
        signIn(lito, "lito5678");
        openMain();
        selectTab("Balita");
        // Each category is matched with its own exact location list, or with none.
        waitUntil(() -> requested("category=9&locations=24,25,28&page=0")
                && requested("category=5&locations=24,25&page=0") && requested("category=1&page=0"));
        assertEquals(Arrays.asList("Disable Location", "Cebu", "Davao"), submenu(R.id.action_location_select));

        selectTab("Manila");
        // Balita is offered under Cebu but not under Manila.
        assertEquals(Arrays.asList("News Bits", "Business"), submenu(R.id.action_category_select));
        selectTab("Cebu");
        assertEquals(Arrays.asList("News Bits", "Balita", "Business"), submenu(R.id.action_category_select));
    }
}
