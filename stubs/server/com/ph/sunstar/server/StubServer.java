// Stand-in for the app's API server (the calls that the app makes, plus the About page),
// which can't be had here. A JDK HttpServer on 127.0.0.1 that starts from the seed data in
// stubs/server/seed.json and keeps users, tokens, saved categories, likes, shares, bookmarks,
// comments, avatars and privacy in memory. Every answer is HTTP 200 with
// {"status": N, "message": "...", "data": ...}, computed from that state.
package com.ph.sunstar.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    static class User {
        int id;
        String email, password, firstname, lastname, birthdate, avatar, device_id;
        int gender;
        Integer privacy = 0;
        List<String> categories = new ArrayList<>();
        Set<String> likes = new HashSet<>(), bookmarks = new HashSet<>();
    }

    static class Category {
        String id, name;
        boolean is_location;
    }

    // a news item (category and location set) or a service post (section set)
    static class Item {
        String id, title, content, post_date, category, location, section;
        List<String> photos, authors, author_imgs;
    }

    static class Comment {
        String id, item, email, parent_id, content, create_date;
    }

    static class Seed {
        List<User> users;
        List<Category> categories;
        List<Item> news;
        Map<String, List<Item>> services;
        List<Comment> comments;
    }

    private static final Comparator<Item> NEWEST_FIRST = (a, b) -> b.post_date.compareTo(a.post_date);
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final String ABOUT = "<html><head><title>About</title></head><body><h1>About</h1>"
            + "<p>The day's news from around the country, with jobs, classifieds, properties, obituaries, "
            + "lotto results, birthdays and anniversaries.</p></body></html>";

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Category> categories;
    private final List<Item> news;
    private final Map<String, List<Item>> services;
    private final Map<String, Item> items = new HashMap<>();
    private final List<Comment> comments;
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int lastCommentId, lastAvatar;

    private StubServer(int port) throws IOException {
        String seedFile = System.getProperty("sunstar.seed", "stubs/server/seed.json");
        Seed seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) {
            users.put(u.email, u);
        }
        categories = seed.categories;
        news = seed.news;
        services = seed.services;
        comments = seed.comments;
        news.sort(NEWEST_FIRST);
        for (Item i : news) {
            items.put(i.id, i);
        }
        for (Map.Entry<String, List<Item>> e : services.entrySet()) {
            e.getValue().sort(NEWEST_FIRST);
            for (Item i : e.getValue()) {
                i.section = e.getKey();
                items.put(i.id, i);
            }
        }
        for (Comment c : comments) {
            c.id = String.valueOf(++lastCommentId);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean liked(String email, String itemId) {
        return users.get(email).likes.contains(itemId);
    }

    public synchronized boolean bookmarked(String email, String itemId) {
        return users.get(email).bookmarks.contains(itemId);
    }

    public synchronized int shares(String itemId) {
        return shares.getOrDefault(itemId, 0);
    }

    public synchronized Integer privacy(String email) {
        return users.get(email).privacy;
    }

    public synchronized boolean tokenValid(String token) {
        return tokens.containsKey(token);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in running at " + s.url() + " (API_URL " + s.url() + "api)");
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query) + " "
                + (multipart ? "<multipart " + body.length + " bytes>" : new String(body, StandardCharsets.UTF_8)));

        String[] s = path.replaceFirst("^/(api/)?", "").split("/");
        if (s[0].equals("about")) {
            send(ex, 200, "text/html; charset=utf-8", ABOUT.getBytes(StandardCharsets.UTF_8));
        } else if (s[0].equals("img")) {
            send(ex, 200, "image/png", PNG);
        } else if (s[0].equals("avatar")) {
            byte[] picture = avatars.get(s[s.length - 1]);
            send(ex, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
        } else {
            JsonObject b = multipart || body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer = route(method, s, query(query), b, body, type);
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String method, String[] s, Map<String, String> q, JsonObject b, byte[] body, String type) {
        switch (s[0]) {
            case "login":
                return s.length == 1 ? login(b) : social(s[1], b);
            case "password":
                return users.containsKey(str(b, "email")) ? answer(200, "We sent a password reset link to " + str(b, "email") + ".", null)
                        : answer(404, "No account uses that email.", null);
            case "register":
                if (users.containsKey(str(b, "email"))) {
                    return answer(409, "That email is already registered.", null);
                }
                User created = newUser(str(b, "email"));
                created.password = str(b, "password");
                profile(created, b);
                return session(created, b);
        }
        String token = s[s.length - 1];
        User u = tokens.get(token);
        if (u == null) {
            return answer(401, "Your session has expired. Please log in again.", null);
        }
        switch (s[0]) {
            case "user":
                if (s[2].equals("privacy")) {
                    u.privacy = b.get("privacy").getAsInt();
                    JsonObject d = new JsonObject();
                    d.addProperty("privacy", u.privacy);
                    return answer(200, "Privacy updated.", d);
                }
                profile(u, b);
                return answer(200, "Profile updated.", user(u, token));
            case "upload":
                return upload(u, body, type);
            case "logout":
                tokens.remove(token);
                return answer(200, "You are logged out.", null);
            case "categories":
                if (s.length == 2) {
                    return answer(200, "OK", gson.toJsonTree(categories));
                }
                if (s[1].equals("save")) {
                    u.categories.clear();
                    for (String id : str(b, "categories").replaceAll("[\\[\\] ]", "").split(",")) {
                        if (category(id) != null) u.categories.add(id);
                    }
                }
                JsonArray saved = new JsonArray();
                for (String id : u.categories) {
                    saved.add(gson.toJsonTree(category(id)));
                }
                return answer(200, s[1].equals("save") ? "Your interests are saved." : "OK", saved);
            case "feed":
                if (s[1].equals("news")) {
                    String cat = q.get("category"), locations = q.get("locations");
                    List<String> in = locations == null || locations.isEmpty() ? null : Arrays.asList(locations.split(","));
                    List<Item> feed = new ArrayList<>();
                    for (Item n : news) {
                        if ((cat == null || cat.equals(n.category)) && (in == null || in.contains(n.location))) feed.add(n);
                    }
                    return page(u, feed, q);
                }
                return services.containsKey(s[2]) ? page(u, services.get(s[2]), q) : answer(404, "No such section.", null);
            case "like":
            case "share":
                Item i = find(q, true);
                if (i == null) {
                    return answer(404, "No such item.", null);
                }
                if (s[0].equals("share")) {
                    shares.merge(i.id, 1, Integer::sum);
                    return answer(200, "Shared.", null);
                }
                return answer(200, toggle(u.likes, i.id) ? "Liked." : "Like removed.", null);
            case "bookmark":
                if (s[2].equals("me")) {
                    List<Item> mine = new ArrayList<>();
                    for (Item m : items.values()) {
                        if (u.bookmarks.contains(m.id) && (m.section == null) == s[1].equals("news")) mine.add(m);
                    }
                    mine.sort(NEWEST_FIRST);
                    return answer(200, "OK", items(u, mine));
                }
                Item marked = find(q, s[1].equals("news"));
                if (marked == null) {
                    return answer(404, "No such item.", null);
                }
                return answer(200, toggle(u.bookmarks, marked.id) ? "Bookmarked." : "Bookmark removed.", null);
            case "comment":
                return comment(method, s, q, b, u);
            case "search":
                String[] words = q.getOrDefault("what", "").toLowerCase().trim().split("\\s+");
                List<Item> found = new ArrayList<>();
                for (Item n : news) {
                    String text = (n.title + " " + n.content).toLowerCase();
                    boolean all = true;
                    for (String w : words) {
                        all &= text.contains(w);
                    }
                    if (all) found.add(n);
                }
                return page(u, found, q);
        }
        return answer(404, "Unknown call.", null);
    }

    private JsonObject login(JsonObject b) {
        User u = users.get(str(b, "email"));
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            return answer(401, "Wrong email or password.", null);
        }
        return session(u, b);
    }

    // the account of a social login is keyed by its provider and access token
    private JsonObject social(String provider, JsonObject b) {
        String email = provider + "-" + Integer.toHexString(str(b, "access_token").hashCode()) + "@social.example";
        User u = users.get(email);
        if (u == null) {
            u = newUser(email);
            u.firstname = provider.equals("fb") ? "Facebook" : "Google";
            u.lastname = "User";
        }
        return session(u, b);
    }

    private User newUser(String email) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.avatar = "img/avatar-default.png";
        users.put(email, u);
        return u;
    }

    private static void profile(User u, JsonObject b) {
        u.firstname = str(b, "firstname");
        u.lastname = str(b, "lastname");
        u.birthdate = str(b, "birthdate");
        u.gender = b.get("gender").getAsInt();
    }

    private JsonObject session(User u, JsonObject b) {
        u.device_id = str(b, "device_id");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return answer(200, "Welcome, " + u.firstname + "!", user(u, token));
    }

    private JsonObject user(User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("email", u.email);
        o.addProperty("birthdate", u.birthdate);
        o.addProperty("avatar", abs(u.avatar));
        o.addProperty("gender", u.gender);
        o.addProperty("token", token);
        return o;
    }

    // the multipart body's "avatar" part, between its blank line and the next boundary
    private JsonObject upload(User u, byte[] body, String type) {
        String boundary = type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int field = text.indexOf("name=\"avatar\"");
        if (field < 0) {
            return answer(400, "No avatar in the upload.", null);
        }
        int start = text.indexOf("\r\n\r\n", field) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        String name = u.id + "-" + (++lastAvatar) + ".jpg";
        avatars.put(name, Arrays.copyOfRange(body, start, end));
        u.avatar = "avatar/" + name;
        JsonObject d = new JsonObject();
        d.addProperty("avatar", abs(u.avatar));
        return answer(200, "Your profile picture is updated.", d);
    }

    private JsonObject comment(String method, String[] s, Map<String, String> q, JsonObject b, User u) {
        if (s[1].equals("news")) {
            Item i = find(q, true);
            if (i == null) {
                return answer(404, "No such item.", null);
            }
            if (method.equals("GET")) {
                JsonArray a = new JsonArray();
                for (Comment c : comments) {
                    if (c.item.equals(i.id)) a.add(comment(c));
                }
                return answer(200, "OK", a);
            }
            Comment c = new Comment();
            c.id = String.valueOf(++lastCommentId);
            c.item = i.id;
            c.email = u.email;
            c.parent_id = str(b, "parent_id");
            c.content = str(b, "content");
            c.create_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            comments.add(c);
            return answer(200, "Comment posted.", comment(c));
        }
        Comment c = null;
        for (Comment x : comments) {
            if (x.id.equals(s[1])) c = x;
        }
        if (c == null) {
            return answer(404, "No such comment.", null);
        }
        if (!c.email.equals(u.email)) {
            return answer(403, "You can only change your own comments.", null);
        }
        if (method.equals("DELETE")) {
            comments.remove(c);
            return answer(200, "Comment deleted.", null);
        }
        c.content = str(b, "content");
        return answer(200, "Comment updated.", null);
    }

    private JsonObject comment(Comment c) {
        User a = users.get(c.email);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("parent_id", c.parent_id);
        o.addProperty("user_id", String.valueOf(a.id));
        o.addProperty("firstname", a.firstname);
        o.addProperty("lastname", a.lastname);
        o.addProperty("avatar", abs(a.avatar));
        o.addProperty("content", c.content);
        o.addProperty("create_date", c.create_date);
        return o;
    }

    // page N (from 0) of 10; [] past the end
    private JsonObject page(User u, List<Item> list, Map<String, String> q) {
        int from = Math.min(Integer.parseInt(q.getOrDefault("page", "0")) * 10, list.size());
        return answer(200, "OK", items(u, list.subList(from, Math.min(from + 10, list.size()))));
    }

    private JsonArray items(User u, List<Item> list) {
        JsonArray a = new JsonArray();
        for (Item i : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i.id);
            o.addProperty("title", i.title);
            o.addProperty("content", i.content);
            o.addProperty("post_date", i.post_date);
            o.addProperty("category_name", i.section == null ? category(i.category).name
                    : Character.toUpperCase(i.section.charAt(0)) + i.section.substring(1));
            o.add("photos", urls(i.photos));
            o.add("authors", gson.toJsonTree(i.authors));
            o.add("author_imgs", urls(i.author_imgs));
            if (i.section == null) {
                int likes = 0, count = 0;
                for (User x : users.values()) {
                    if (x.likes.contains(i.id)) likes++;
                }
                for (Comment c : comments) {
                    if (c.item.equals(i.id)) count++;
                }
                o.addProperty("like_count", String.valueOf(likes));
                o.addProperty("comment_count", String.valueOf(count));
            } else {
                o.add("like_count", JsonNull.INSTANCE);
                o.add("comment_count", JsonNull.INSTANCE);
            }
            o.addProperty("has_liked", u.likes.contains(i.id) ? 1 : 0);
            o.addProperty("has_bookmarked", u.bookmarks.contains(i.id) ? 1 : 0);
            a.add(o);
        }
        return a;
    }

    // the item named by ?nid=, if it is of the asked kind (news or service)
    private Item find(Map<String, String> q, boolean isNews) {
        Item i = items.get(q.get("nid"));
        return i == null || (i.section == null) != isNews ? null : i;
    }

    private Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    // true when the id is now in the set
    private static boolean toggle(Set<String> set, String id) {
        return set.add(id) || !set.remove(id);
    }

    private JsonArray urls(List<String> paths) {
        JsonArray a = new JsonArray();
        for (String p : paths) {
            a.add(abs(p));
        }
        return a;
    }

    // seed and stored pictures are paths on this server
    private String abs(String path) {
        return path == null || path.startsWith("http") ? path : url() + path;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject answer(int status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
