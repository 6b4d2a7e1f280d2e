/*
 * Robolectric tests that drive the main screen's feed tabs, the Bookmarks tab, the article screen,
 * the comment screen and search against the test server, then check both the drawn rows and what
 * the server stored. Helpers find a tab fragment by its "url" argument once its list has rows,
 * scroll to and fetch a row's view, and read the offline bookmark file. Activities started for a
 * result are built by hand here, so each test hands the result back itself, through the tab's
 * onActivityResult or the shadow's receiveResult. The main and tab fields carry the screen and the
 * last matched tab between helper calls within one test.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ph.sunstar.app.activity.CommentActivity;
import com.ph.sunstar.app.activity.Item2Activity;
import com.ph.sunstar.app.activity.SearchActivity;
import com.ph.sunstar.app.model.Comment;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A feed item's own jobs: bookmarks, comments and the article screen. */
public class FeedItemTest extends TestSupport {
    /**
     * The demo account's login, used to ask the test server for its per-user state.
     */
    private static final String DEMO = "demo@example.com";
    /**
     * Built lazily by rows unless a test builds it first; tab holds the fragment rows matched
     * last.
     */
    private MainActivity2 main;
    private ContentFragment2 tab;

    /** The rows of the tab whose feed url is given, once they show; the main screen opens first if needed. */
    private RecyclerView rows(String url) throws Exception {
        // Reuses a main screen the test already built, so that test's lifecycle controller stays
        // in charge of it.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        }
        // Waits because feeds load asynchronously; a tab counts only once its view exists and its
        // list has at least one child.
        waitUntil(() -> {
            for (Fragment f : tabs(main)) {
                // Matches on the fragment's "url" argument, such as "?category=1" for the first
                // category feed or "bookmark_news" for news bookmarks.
                if (f instanceof ContentFragment2 && f.getArguments().getString("url").equals(url)
                        && f.getView() != null && list(f).getChildCount() > 0) {
                    tab = (ContentFragment2) f;
                    return true;
                }
            }
            return false;
        });
        // Returns the list of the tab that matched last, which later code also reads through the
        // tab field.
        return list(tab);
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.rv_feed_items);
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolls first, because a RecyclerView binds holders only near the visible area; the wait
        // covers the layout pass that follows.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Fetched fresh on each call, so a holder rebound to another item is seen as it is now.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int count(RecyclerView list) {
        // Counts adapter items, which change at once, whereas getChildCount counts the views still
        // laid out.
        return list.getAdapter().getItemCount();
    }

    private ArrayList<Item> offlineBookmarks() {
        // Null until a bookmark has been confirmed and written, or while the file cannot be read.
        return (ArrayList<Item>) ObjectSerializer.loadSerializedObject(context(),
                PreferenceHelper.getInstance(context()).getBookmarkNewsFileName(), false);
    }

    @Test
    public void feedBookmarkShowsUnderBookmarksUntilRemovedInTheArticle() throws Exception {
        signInDemo();
        row(rows("?category=1"), 0).findViewById(R.id.iv_bookmark).performClick();
        // Waits on both, since the server's state and the offline file change at different
        // moments.
        waitUntil(() -> server.bookmarked(DEMO, "127") && offlineBookmarks() != null);
        // Row 0 of the first category feed is item 127.
        assertEquals("127", offlineBookmarks().get(0).getId());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        // Opening Bookmarks swaps in tabs whose url is "bookmark_news" for news.
        RecyclerView bookmarks = rows("bookmark_news");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Services", tabs.getTabAt(1).getText().toString());
        assertEquals(1, count(bookmarks));
        assertEquals("Davao airport adds evening flights", text(row(bookmarks, 0), R.id.tv_title));

        row(bookmarks, 0).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The row opens the article for a result; the tab's onActivityResult is called with this
        // same code below.
        assertEquals(103, started.requestCode);
        Item2Activity article = Robolectric.buildActivity(Item2Activity.class, started.intent).setup().get();
        article.findViewById(R.id.iv_bookmark).performClick();
        waitUntil(() -> !server.bookmarked(DEMO, "127"));
        article.onBackPressed();
        // Results are not delivered between hand-built activities, so the article's result code
        // and intent are passed to the tab directly.
        tab.onActivityResult(103, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        // Both the adapter count and the laid-out children must reach zero, so the row is gone
        // from view as well.
        waitUntil(() -> count(bookmarks) == 0 && bookmarks.getChildCount() == 0);
    }

    @Test
    public void unbookmarkingOnTheBookmarksTabDropsTheRow() throws Exception {
        // A second account that already holds one news bookmark on the server.
        signIn("lito@example.com", "lito5678");
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        RecyclerView bookmarks = rows("bookmark_news");
        assertEquals(1, count(bookmarks));

        row(bookmarks, 0).findViewById(R.id.iv_bookmark).performClick();
        // Checked without waiting: the row leaves the adapter as soon as it is tapped, before the
        // server answers.
        assertEquals(0, count(bookmarks));
        waitUntil(() -> !server.bookmarked("lito@example.com", "127") && bookmarks.getChildCount() == 0);
    }

    @Test
    @Config(qualifiers = "h1040dp") // a tall phone: the three rows are drawn at once, in one column
    public void unbookmarkingRowsOneAfterAnotherActsOnTheRowsTapped() throws Exception {
        signInDemo();
        RecyclerView feed = rows("?category=1");
        // Bookmarks the first three feed items in order.
        for (int i = 0; i < 3; i++) {
            row(feed, i).findViewById(R.id.iv_bookmark).performClick();
        }
        // Item 112 is the last of the three bookmarked; answered() is awaited too before the tab
        // changes.
        waitUntil(() -> server.bookmarked(DEMO, "112") && answered());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        RecyclerView bookmarks = rows("bookmark_news");
        // All three bookmarks must be listed before any is removed.
        waitUntil(() -> count(bookmarks) == 3 && answered());
        // Exactly one logged request line starts with this bookmark path at this point.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("POST /api/bookmark/news/me/")).count());
        // Unbookmarks the top row, which drops it from the list at once.
        row(bookmarks, 0).findViewById(R.id.iv_bookmark).performClick();

        // the rows below moved up without a rebind
        row(bookmarks, 0).findViewById(R.id.container_share).performClick();
        // Sharing starts an activity for a result; returning RESULT_OK must count a share for the
        // row now on top, item 120, not for the removed one.
        IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        waitUntil(TestSupport::answered);
        // One share recorded for 120 shows the moved-up row acted on its own item.
        assertEquals(1, server.shares("120"));
        // Unbookmarks the new top row; the title check shows the third story moved up into its
        // place.
        row(bookmarks, 0).findViewById(R.id.iv_bookmark).performClick();
        assertEquals("Weather bureau warns of heavy rain", text(row(bookmarks, 0), R.id.tv_title));
        waitUntil(() -> !server.bookmarked(DEMO, "120") && answered());
        // One of the three bookmarks remains.
        assertEquals(1, count(bookmarks));
    }

    @Test
    public void offlineBookmarksListEachStoryOnceOnReturn() throws Exception {
        signInDemo();
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class).setup();
        main = screen.get();
        row(rows("?category=1"), 0).findViewById(R.id.iv_bookmark).performClick();
        waitUntil(() -> offlineBookmarks() != null);
        // Clearing the active network makes hasNetworkConnection return false for the code that
        // checks it.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmarks, 0);
        RecyclerView bookmarks = rows("bookmark_news");
        // A pause and resume cycles the screen's lifecycle while the Bookmarks tab is shown.
        screen.pause().resume();
        // Idling the main looper runs anything posted during resume before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(bookmarks));
    }

    /** The comments of the feed's first item (127), opened from its row as the feed does. */
    private CommentActivity openComments() throws Exception {
        // Tapping the comment area of row 0 opens CommentActivity for a result.
        row(rows("?category=1"), 0).findViewById(R.id.container_comment).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The feed's comment request code, passed back to the tab later.
        assertEquals(99, started.requestCode);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
        // The test server starts with three comments on item 127.
        waitUntil(() -> count(commentList(comments)) == 3);
        return comments;
    }

    private static RecyclerView commentList(Activity comments) {
        return (RecyclerView) comments.findViewById(R.id.rv_comments);
    }

    private static void send(Activity comments, String text) {
        ((EditText) comments.findViewById(R.id.et_comment)).setText(text);
        comments.findViewById(R.id.iv_send).performClick();
    }

    private Comment[] stored(String token) throws Exception {
        // Reads the server's stored comments on item 127 straight through the API, parsed with
        // Gson into the same Comment model the app uses.
        return new Gson().fromJson(call("GET", "/comment/news/" + token + "?nid=127", null), Comment[].class);
    }

    /** Picks an entry of the latest dialog's list, as a tap does. */
    private static void choose(int position) throws Exception {
        // The Material dialog's entries sit in a RecyclerView, so row can scroll to an entry and
        // tap it.
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        row(items, position).performClick();
    }

    @Test
    public void commentsListAndTakeNewCommentsAndReplies() throws Exception {
        String token = signInDemo();
        CommentActivity comments = openComments();
        RecyclerView list = commentList(comments);
        // Row 0 is another user's comment and row 2 is the signed-in user's own.
        assertEquals("Lito Bautista", text(row(list, 0), R.id.tv_name));
        assertEquals("Dana Reyes", text(row(list, 2), R.id.tv_name));
        SimpleDraweeView avatar = (SimpleDraweeView) row(list, 0).findViewById(R.id.sdv_avatar);
        // Fresco's controller toString carries the image uri; the trailing comma pins the whole
        // avatar url.
        assertTrue(avatar.getController().toString().contains("uri=" + server.url() + "img/avatar-lito.png,"));

        // Taps the placeholder input before typing, as a user does.
        comments.findViewById(R.id.container_fake_input).performClick();
        send(comments, "Safe travels, everyone.");
        // The new row shows at once with the typed text; its date appears only after the server's
        // reply.
        assertEquals("Safe travels, everyone.", text(row(list, 3), R.id.tv_comment));
        waitUntil(() -> !text(row(list, 3), R.id.tv_date).isEmpty());
        Comment posted = stored(token)[3];
        assertEquals("Safe travels, everyone.", posted.getContent());
        // The server stored it under user id 1, the signed-in account.
        assertEquals("1", posted.getUser_id());

        // Replying to row 1, comment id 2, sends the new comment with parent_id 2 and marks its
        // row as a reply.
        row(list, 1).findViewById(R.id.tv_reply).performClick();
        send(comments, "Same here.");
        waitUntil(() -> count(list) == 5 && !text(row(list, 4), R.id.tv_date).isEmpty());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.iv_reply_indicator).getVisibility());
        assertEquals("2", stored(token)[4].getParent_id());
        assertEquals("Same here.", stored(token)[4].getContent());

        // two posts before either answer: each answer takes the place of its own post
        send(comments, "Boarding now.");
        send(comments, "Landed.");
        waitUntil(TestSupport::answered);
        Comment[] all = stored(token);
        assertEquals(7, count(list));
        // Rows 5 and 6 must match stored comments 5 and 6 in order, both in text and in the
        // server's date.
        for (int i = 5; i < 7; i++) {
            assertEquals(all[i].getContent(), text(row(list, i), R.id.tv_comment));
            assertEquals(all[i].getCreate_date(), text(row(list, i), R.id.tv_date));
        }
        // a refused post leaves no row behind
        PreferenceHelper.getInstance(context()).setToken("expired");
        send(comments, "Lost.");
        waitUntil(TestSupport::answered);
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        // Still 7: the row added for the refused post was taken away again.
        assertEquals(7, count(list));
        // a post that the server never got offers no action
        server.stop();
        send(comments, "Offline.");
        waitUntil(TestSupport::answered);
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping the unsent row opens no dialog; the latest dialog is still the one from before.
        row(list, 7).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownCommentsCanBeEditedAndDeletedButOthersOfferNoAction() throws Exception {
        String token = signInDemo();
        CommentActivity comments = openComments();
        RecyclerView list = commentList(comments);
        Dialog before = ShadowDialog.getLatestDialog();
        // Another user's comment opens no dialog.
        row(list, 0).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // An own comment offers Delete and then Update in an ACTION dialog.
        row(list, 2).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("ACTION", dialog.getTitleView().getText().toString());
        assertEquals("[Delete, Update]", dialog.getItems().toString());
        // Update puts the comment's current text into the input.
        choose(1);
        assertEquals("Agreed, I fly every month.", ((EditText) comments.findViewById(R.id.et_comment)).getText().toString());
        send(comments, "Agreed, I fly every week.");
        // Both the row and the server copy must change.
        waitUntil(() -> text(row(list, 2), R.id.tv_comment).equals("Agreed, I fly every week.")
                && stored(token)[2].getContent().equals("Agreed, I fly every week."));

        comments.findViewById(R.id.container_fake_input).performClick();
        send(comments, "Boarding now.");
        waitUntil(() -> count(list) == 4 && !text(row(list, 3), R.id.tv_date).isEmpty());
        send(comments, "Landed.");
        waitUntil(() -> count(list) == 5 && !text(row(list, 4), R.id.tv_date).isEmpty());

        // Deletes the own comment at row 2, leaving four on the server.
        row(list, 2).performClick();
        choose(0);
        waitUntil(() -> stored(token).length == 4);
        // the rows below the deleted one moved up: acting on them acts on the comment tapped
        row(list, 2).performClick();
        choose(1);
        // Row 2 now holds the comment that was at row 3, so this update reaches that comment.
        send(comments, "Boarded.");
        waitUntil(() -> text(row(list, 2), R.id.tv_comment).equals("Boarded.") && stored(token)[2].getContent().equals("Boarded."));
        // Row 3 now holds the last posted comment; deleting it leaves three.
        row(list, 3).performClick();
        choose(0);
        waitUntil(() -> stored(token).length == 3);
        Comment[] left = stored(token);
        assertEquals(3, count(list));
        // Each remaining row matches the server's list in order.
        for (int i = 0; i < left.length; i++) {
            assertEquals(left[i].getContent(), text(row(list, i), R.id.tv_comment));
        }

        comments.onBackPressed();
        // Passing the result to the tab with code 99 updates the feed row's comment count to
        // three.
        tab.onActivityResult(99, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        waitUntil(() -> text(row(list(tab), 0), R.id.tv_comment).equals("3 Comments"));
    }

    @Test
    public void deleteRefusedByTheServerPutsTheCommentBack() throws Exception {
        signInDemo();
        // Lito's id: the app offers Delete on his comments, the server refuses it
        PreferenceHelper.getInstance(context()).setInt("id", 2);
        CommentActivity comments = openComments();
        RecyclerView list = commentList(comments);
        row(list, 0).performClick();
        choose(0);
        // The row goes at once, before the server answers.
        assertEquals(2, count(list));
        // The refusal puts it back, restoring three rows.
        waitUntil(() -> count(list) == 3);
        // Back in its old place at the top.
        assertEquals("Finally, evening flights! This will help a lot of workers.", text(row(list, 0), R.id.tv_comment));
        // The delete did reach the server for comment 1.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("DELETE /api/comment/1/")));
    }

    @Test
    public void returningFromTheArticleUpdatesItsRowAndListsEachStoryOnce() throws Exception {
        signInDemo();
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class).setup();
        main = screen.get();
        RecyclerView feed = rows("?category=1");
        // The first category feed holds four items once all requests are answered.
        waitUntil(() -> count(feed) == 4 && answered());
        row(feed, 0).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The main screen is stopped while the article is open, as when a new activity covers it.
        screen.pause().stop();
        Item2Activity article = Robolectric.buildActivity(Item2Activity.class, started.intent).setup().get();
        article.findViewById(R.id.iv_like).performClick();
        article.findViewById(R.id.iv_bookmark).performClick();
        // Both the like and the bookmark must reach the server before Back.
        waitUntil(() -> server.liked(DEMO, "127") && server.bookmarked(DEMO, "127"));
        article.onBackPressed();
        // Restart, deliver the result, then resume: the order Android uses when returning to an
        // activity started for a result.
        screen.restart();
        shadowOf(main).receiveResult(started.intent, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        screen.resume();
        waitUntil(TestSupport::answered);
        // Still four rows: applying the result did not add the story again.
        assertEquals(4, count(feed));
        // The article's like raised the count from 1 to 2.
        assertEquals("2 Likes", text(row(feed, 0), R.id.tv_like));
        ImageView bookmark = (ImageView) row(feed, 0).findViewById(R.id.iv_bookmark);
        // The bookmark icon was set from the selected drawable.
        assertEquals(R.drawable.ic_bookmark_selected, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }

    private static void assertArticle(Intent opened, String category, String title, String author) {
        Item2Activity article = Robolectric.buildActivity(Item2Activity.class, opened).setup().get();
        // The action-bar title is the category name from the intent, or the item's own category
        // when none is passed.
        assertEquals(category, article.getSupportActionBar().getTitle().toString());
        View page = article.getWindow().getDecorView();
        assertEquals(title, text(page, R.id.tv_title));
        // The content is compared with the item carried in the intent.
        assertEquals(((Item) opened.getSerializableExtra("item")).getContent(), text(page, R.id.tv_content));
        assertEquals(author, text(page, R.id.tv_author));
    }

    @Test
    public void articleOpensFromTheFeedAndFromSearch() throws Exception {
        signInDemo();
        row(rows("?category=1"), 0).performClick();
        IntentForResult fromFeed = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, fromFeed.requestCode);
        // From the feed, the title is the feed's category name.
        assertArticle(fromFeed.intent, "News Bits", "Davao airport adds evening flights", "Maria Santos");

        // SearchActivity is built with a keyword extra; exactly one result is expected.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context(), SearchActivity.class).putExtra("keyword", "marathon")).setup().get();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search);
        waitUntil(() -> count(results) == 1);
        row(results, 0).performClick();
        // Search starts the article without a result, so getNextStartedActivity reads it.
        assertArticle(shadowOf(search).getNextStartedActivity(), "Sports", "Cebu runners set a marathon record", "Jose Reyes");
    }
}
