/*
 * Feeds push payloads straight into GCMListenerService and checks what the user would see. push
 * takes a real item from the demo feed, so the pushed JSON matches what the server serves. It
 * wraps the item with a type and runs the service once. A flash report shows the in-app banner on
 * a running MainActivity2, while a feed update posts a notification. Either one must open
 * Item2Activity on that item.
 */
package com.ph.sunstar.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ph.sunstar.app.activity.Item2Activity;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.service.GCMListenerService;
import com.ph.sunstar.app.utils.Utils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Pushes as GCM delivers them to GCMListenerService: a flash report and a feed update. */
public class PushTest extends TestSupport {

    /** Pushes the first Politics item of the demo user's feed with the given type; answers that item. */
    private JsonObject push(String token, String type) throws Exception {
        // Reads page 0 of category 2 for this token; the first entry becomes the pushed item.
        JsonObject item = new Gson().fromJson(call("GET", "/feed/news/" + token + "?category=2&page=0", null),
                JsonArray.class).get(0).getAsJsonObject();
        // The item is embedded as a JSON object, not as a quoted string, inside the data extra.
        String data = "{\"type\":\"" + type + "\",\"data\":" + item + "}";
        Robolectric.buildService(GCMListenerService.class, new Intent().putExtra("data", data)).create().startCommand(0, 1);
        return item;
    }

    private static String title(Activity item) {
        return ((TextView) item.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void flashReportShowsTheBannerThatOpensTheItem() throws Exception {
        String token = signInDemo();
        Activity main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        final View banner = main.findViewById(R.id.layout_breaking_news);
        // The banner stays hidden until a flash report arrives.
        assertEquals(View.GONE, banner.getVisibility());

        JsonObject item = push(token, "flash-report");
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        String title = item.get("title").getAsString();
        assertEquals(title, ((TextView) banner.findViewById(R.id.tvTitle)).getText().toString());
        // The time line uses the app's own formatter, so the expected text comes from
        // Utils.formatTime rather than a fixed string.
        assertEquals(Utils.formatTime(item.get("post_date").getAsString()),
                ((TextView) banner.findViewById(R.id.tvTime)).getText().toString());

        banner.performClick();
        // Tapping hides the banner before opening the item.
        assertEquals(View.GONE, banner.getVisibility());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Item2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(item.get("id").getAsString(), ((Item) open.getSerializableExtra("item")).getId());
        assertEquals(title, title(Robolectric.buildActivity(Item2Activity.class, open).setup().get()));
    }

    @Test
    public void feedUpdatePostsANotificationThatOpensTheItem() throws Exception {
        JsonObject item = push(signInDemo(), "feed-update");
        // Runs posted main-thread work so the notification is in place before the manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected, so a single push must not post twice.
        assertEquals(1, posted.size());
        // The pending intent's saved intent is the one a tap on the notification would send.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Item2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(item.get("title").getAsString(), title(Robolectric.buildActivity(Item2Activity.class, open).setup().get()));
    }
}
