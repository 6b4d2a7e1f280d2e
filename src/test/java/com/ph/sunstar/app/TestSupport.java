package com.ph.sunstar.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ph.sunstar.app.model.Category;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.VolleyHelper;
import com.ph.sunstar.server.StubServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh server stand-in for every test, always on the port that SunstarConstants read
 * first, and resets the app's singletons that outlive a Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    private static int port;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("http.keepAlive", "false");
        server = StubServer.start(port);
        port = server.port();
        System.setProperty("sunstar.url", server.url());
        Object volley = clear(VolleyHelper.class, "instance");
        if (volley != null) {
            ((RequestQueue) field(VolleyHelper.class, "requestQueue").get(volley)).stop();
        }
        clear(PreferenceHelper.class, "ourInstance");
        clear(EventBus.class, "defaultInstance");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object clear(Class<?> type, String name) throws Exception {
        Field f = field(type, name);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most thirty seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The requests that the app's Volley queue was given and has not yet finished on the main thread. */
    private static Set<Request<?>> current() throws Exception {
        Object queue = field(VolleyHelper.class, "requestQueue").get(field(VolleyHelper.class, "instance").get(null));
        return (Set<Request<?>>) field(RequestQueue.class, "mCurrentRequests").get(queue);
    }

    /** Whether the app's Volley queue has delivered every request that it was given. */
    protected static boolean answered() throws Exception {
        Set<Request<?>> current = current();
        synchronized (current) {
            return current.isEmpty();
        }
    }

    /** Whether every open request's answer has come in, though the main thread may not have run it yet. */
    protected static boolean delivered() throws Exception {
        Set<Request<?>> current = current();
        synchronized (current) {
            return current.stream().allMatch(Request::hasHadResponseDelivered);
        }
    }

    /** The screen's fragments and theirs, such as the feed tabs of its home fragment. */
    protected static List<Fragment> tabs(Activity main) {
        List<Fragment> tabs = new ArrayList<>(main.getFragmentManager().getFragments());
        for (Fragment home : main.getFragmentManager().getFragments()) {
            tabs.addAll(home.getChildFragmentManager().getFragments());
        }
        return tabs;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls the stand-in directly and answers its "data". */
    protected String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "api" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class).get("data").toString();
        }
    }

    /** Stores a session as the app's login does: token, profile and saved categories. */
    protected String signIn(String email, String password) throws Exception {
        JsonObject user = new Gson().fromJson(call("POST", "/login",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"), JsonObject.class);
        PreferenceHelper prefs = PreferenceHelper.getInstance(context());
        String token = user.get("token").getAsString();
        prefs.setToken(token);
        prefs.setString("firstname", user.get("firstname").getAsString());
        prefs.setString("lastname", user.get("lastname").getAsString());
        prefs.setString("email", email);
        prefs.setInt("id", user.get("id").getAsInt());
        ArrayList<Category> saved = new Gson().fromJson(call("GET", "/categories/me/" + token, null),
                new TypeToken<ArrayList<Category>>() {}.getType());
        ObjectSerializer.saveSerializedObject(context(), saved, prefs.getCategoryFileName());
        return token;
    }

    protected String signInDemo() throws Exception {
        return signIn("demo@example.com", "demo1234");
    }
}
