/*
 * Shows one news or service item taken from the "item" intent extra and lets the user like or
 * bookmark it. Both toggles change the held Item and its icons at once, then POST to the API
 * through the shared Volley queue. A bookmark the server accepts with status 200 is also written
 * to the offline bookmark file for news or for services, chosen by isService. The held Item is the
 * state every handler shares: it survives rotation through onSaveInstanceState and goes back to
 * the caller in the result on Back, so the opener can redraw its row.
 */
package com.ph.sunstar.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article screen. Back returns the (possibly liked or bookmarked) item under "item".
 */
public class Item2Activity extends AppCompatActivity {

    private static final String TAG = "Item2Activity";

    private Item item;
    /**
     * True for a service item; it picks both the bookmark endpoint and which offline file is
     * rewritten.
     */
    private boolean isService;

    private ImageView ivLike;
    private ImageView ivBookmark;
    private TextView tvLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item2);

        item = (Item) getIntent().getSerializableExtra("item");
        // A saved state wins over the intent extra, so likes and bookmarks toggled before a
        // rotation are kept.
        if (savedInstanceState != null) {
            item = (Item) savedInstanceState.getSerializable("item");
        }
        isService = getIntent().getBooleanExtra("isService", false);
        String categoryName = getIntent().getStringExtra("categoryName");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // the feed-update notification passes no category name
        getSupportActionBar().setTitle(categoryName != null ? categoryName : item.getCategory_name());

        ivLike = (ImageView) findViewById(R.id.iv_like);
        ivBookmark = (ImageView) findViewById(R.id.iv_bookmark);
        tvLike = (TextView) findViewById(R.id.tv_like);
        SimpleDraweeView sdvPhoto = (SimpleDraweeView) findViewById(R.id.sdv_photo);

        ((TextView) findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.tv_date)).setText(Utils.formatDate(item.getPost_date()));
        ((TextView) findViewById(R.id.tv_content)).setText(item.getContent());
        if (item.getAuthors() != null && item.getAuthors().size() > 0) {
            ((TextView) findViewById(R.id.tv_author)).setText(item.getAuthors().get(0));
        }
        if (item.getPhotos() != null && item.getPhotos().size() > 0) {
            sdvPhoto.setImageURI(Uri.parse(item.getPhotos().get(0)));
        } else {
            sdvPhoto.setVisibility(View.GONE);
        }

        // A null like count hides the like controls, which also keeps the click handler below from
        // parsing a missing count.
        if (item.getLike_count() == null) {
            ivLike.setVisibility(View.GONE);
            tvLike.setVisibility(View.GONE);
        } else {
            showLike();
        }
        showBookmark();

        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is a decimal string: an unliked item at "1" becomes has_liked 1 and
                // "2", and a second tap gives has_liked 0 and "1" again.
                int likes = Integer.parseInt(item.getLike_count());
                if (item.getHas_liked() == 0) {
                    item.setHas_liked(1);
                    item.setLike_count("" + (likes + 1));
                } else {
                    item.setHas_liked(0);
                    item.setLike_count("" + (likes - 1));
                }
                showLike();
                // The icon and count change before the request is sent, so the screen does not
                // wait for the server.
                post(SunstarConstants.API_URL + "/like/news/", false);
            }
        });

        ivBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips 0 to 1 and any other value to 0.
                item.setHas_bookmarked(item.getHas_bookmarked() == 0 ? 1 : 0);
                showBookmark();
                // Service items use their own bookmark endpoint; the same request serves both
                // adding and removing.
                post(SunstarConstants.API_URL + (isService ? "/bookmark/service/" : "/bookmark/news/"), true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the changed Item so onCreate can restore it instead of the intent's copy.
        outState.putSerializable("item", item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // The caller reads the changed like and bookmark state from this result; RESULT_OK is set
        // whether or not anything changed.
        setResult(RESULT_OK, new Intent().putExtra("item", item));
        finish();
    }

    private void showLike() {
        ivLike.setImageResource(item.getHas_liked() != 0 ? R.drawable.ic_like_selected : R.drawable.ic_like_unselected);
        // Singular only for exactly "1": "1 Like", "0 Likes", "2 Likes".
        tvLike.setText(item.getLike_count() + (item.getLike_count().equals("1") ? " Like" : " Likes"));
    }

    private void showBookmark() {
        ivBookmark.setImageResource(item.getHas_bookmarked() != 0 ? R.drawable.ic_bookmark_selected : R.drawable.ic_bookmark_unselected);
    }

    /**
     * POSTs path + token + "?nid=" + id; a bookmark is also kept in (or dropped from) the offline
     * bookmark file, as the feeds do.
     */
    private void post(String path, final boolean isBookmark) {
        // The token is appended straight after the path, which ends in a slash, and the item id
        // goes in the nid query parameter.
        String url = path + PreferenceHelper.getInstance(this).getToken() + "?nid=" + item.getId();
        Log.d(TAG, "post nid: " + item.getId());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        try {
                            // A status other than 200 only shows the server's message; the offline
                            // file is not written then.
                            if (response.getInt("status") != 200) {
                                Utils.showToast(Item2Activity.this, response.getString("message"));
                            } else if (isBookmark) {
                                // Only a confirmed bookmark reaches the offline file; likes are
                                // never stored locally.
                                updateBookmarkFile();
                            }
                        } catch (JSONException e) {
                            // A reply without "status", or without "message" on failure, is only
                            // logged.
                            e.printStackTrace();
                        }
                    }
                },
                new SunstarResponseErrorListener(this, null, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    private void updateBookmarkFile() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        String filename = isService ? prefs.getBookmarkServiceFileName() : prefs.getBookmarkNewsFileName();
        // A missing or unreadable file loads as null and starts a new empty list.
        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(this, filename, false);
        if (items == null) {
            items = new ArrayList<>();
        }
        // Drops the first entry with the same id, compared ignoring case, so the add below cannot
        // leave a duplicate.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equalsIgnoreCase(item.getId())) {
                items.remove(i);
                break;
            }
        }
        // Appended at the end: a file [A, B] with C bookmarked becomes [A, B, C], and
        // unbookmarking A then gives [B, C].
        if (item.getHas_bookmarked() == 1) {
            items.add(item);
        }
        // The whole list is rewritten on each confirmed bookmark change.
        ObjectSerializer.saveSerializedObject(this, items, filename);
    }
}
