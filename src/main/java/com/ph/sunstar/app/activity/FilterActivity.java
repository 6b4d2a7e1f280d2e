/*
 * Shows a paged, pull-to-refresh list of news items for one category, optionally narrowed to one
 * location, with the filter taken from the intent extras. onCreate reads the extras into fields,
 * builds the title bar and list, then either restores items saved in the bundle or fetches the
 * first page. Later pages are fetched as rows near the end are bound, with page, isLoading and
 * stopReloading shared between the fetch method and the adapter. Each row lets the user like,
 * bookmark, share or comment; likes, shares and bookmarks are posted to the server, and bookmarks
 * are also mirrored into a serialized list on disk.
 */
package com.ph.sunstar.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class FilterActivity extends AppCompatActivity {

    private static final String TAG = "FilterActivity";

    private SwipeRefreshLayout srlFilter;
    private RecyclerView rvFilter;
    private FilterAdapter adapter;
    private FrameLayout containerItemIndicator;

    /**
     * Number of the next page to request; getNewsFeed sends it and then increments it, and a pull
     * to refresh sets it back to 0.
     */
    private int page;

    private GridLayoutManager manager;

    /**
     * Ids and names come from intent extras in initData; the ids build the query in rootUrl and
     * the names build the toolbar title.
     */
    private String categoryId;
    private String locationId;
    private String categoryName;
    private String locationName;

    /**
     * Backing list for the adapter, shared by reference, so items added or cleared here reach the
     * RecyclerView once notifyDataSetChanged runs.
     */
    private ArrayList<Item> feeds;

    /**
     * Query string starting with '?', built once in initData; getNewsFeed appends the page
     * parameter to it with '&'.
     */
    private String rootUrl;
    /**
     * Set false in initData and never changed in this class, so bookmark calls from rows use the
     * news endpoints and the news bookmark file.
     */
    private boolean isService;
    /**
     * Row position of the item whose share sheet was last opened; kept in the saved bundle so
     * onActivityResult can still find it after the activity is recreated, and set to -1 once the
     * share post is answered.
     */
    private int lastSharedItemPosition;

    /**
     * When true the toolbar title puts the category before the location.
     */
    private boolean reversePlacement;
    /**
     * Set when a page comes back empty or with a status other than 200, so later scroll triggers
     * skip the request; a pull to refresh clears it.
     */
    private boolean stopReloading;
    /**
     * True while a feed request is in flight; the adapter checks it so binding rows near the end
     * does not queue a second request for the same page.
     */
    private boolean isLoading;

    /**
     * Extras must be read before the views are set up, since initActionbar and initViews use the
     * names and the feeds list from initData. With a saved bundle the items, page counter and
     * flags are restored and no request is sent; otherwise the first page is fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        initData();
        initActionbar();
        initViews();

        if (savedInstanceState != null){
            feeds.addAll((ArrayList<Item>) savedInstanceState.getSerializable("items"));
            page = savedInstanceState.getInt("lastPage");
            stopReloading = savedInstanceState.getBoolean("stopRefresh");
            lastSharedItemPosition = savedInstanceState.getInt("lastSharedItemPosition");
            adapter.notifyDataSetChanged();
        }else{
            getNewsFeed();
        }
    }

    /**
     * Request code 100 is the share sheet launched from a row; when it returns, the share is
     * reported for the row saved in lastSharedItemPosition whatever the result code. The comment
     * screen uses 99, which is not acted on here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100){
            shareItem(lastSharedItemPosition);
        }
    }

    /**
     * The home arrow acts like the back button and the event is reported as handled; other items
     * go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }else{
            result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    /**
     * Saves the loaded items and paging state so a recreated activity can carry on without
     * refetching from page 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", feeds);
        outState.putInt("lastPage", page);
        outState.putBoolean("stopRefresh", stopReloading);
        outState.putInt("lastSharedItemPosition", lastSharedItemPosition);
    }

    /**
     * With a location id of "-1" only the category shows; otherwise, for example, location "North"
     * and category "Sports" give "North: Sports", or "Sports: North" when reversePlacement is set.
     * The default title is emptied so only the custom text view shows.
     */
    private void initActionbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_activity_title);

        if (!locationId.equalsIgnoreCase("-1")){

            String title;
            if (!reversePlacement){
                title = locationName + ": " + categoryName;
            }else{
                title = categoryName + ": " + locationName;
            }

            tvTitle.setText(title);
        }else{
            tvTitle.setText(categoryName);
        }

        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setTitle("");
        bar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The extras bundle and locationId must be non-null, as locationId is compared without a null
     * check. For category "5" and location "-1" rootUrl is "?category=5"; with location "7" it is
     * "?category=5&locations=7".
     */
    private void initData() {
        Bundle bun = getIntent().getExtras();
        feeds = new ArrayList<>();
        categoryName = bun.getString("categoryName");
        locationName = bun.getString("locationName");
        categoryId = bun.getString("categoryId");
        locationId = bun.getString("locationId");
        reversePlacement = bun.getBoolean("reversePlacement");
        isService = false;

        // a location id of "-1" means the feed is filtered by category only
        if (!locationId.equalsIgnoreCase("-1")){
            rootUrl = "?category=" + categoryId + "&locations=" + locationId;
        }else{
            rootUrl = "?category=" + categoryId;
        }
    }

    /**
     * Uses a one-column grid and wires the adapter to feeds; the strip behind the list is tinted
     * from the category name.
     */
    private void initViews() {
        rvFilter = (RecyclerView) findViewById(R.id.rv_filters);
        srlFilter = (SwipeRefreshLayout) findViewById(R.id.srl_filter);
        containerItemIndicator = (FrameLayout) findViewById(R.id.container_item_indicator);

        manager = new GridLayoutManager(this, 1);
        adapter = new FilterAdapter(this, feeds);

        rvFilter.setLayoutManager(manager);
        rvFilter.setAdapter(adapter);

        containerItemIndicator.setBackgroundColor(getColorByCategory());

        srlFilter.setColorSchemeResources(R.color.sunstar_yellow2, R.color.sunstar_orange2, R.color.sunstar_purple);
        // A pull restarts paging: page 0 is requested and stopReloading is cleared, and the
        // response for page 0 clears the old items before adding the new ones.
        srlFilter.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                stopReloading = false;
                getNewsFeed();
            }
        });
    }

    /**
     * Matches the category name without regard to case; both names in one branch get the same
     * color, and any name not listed keeps the opinion color set first.
     */
    private int getColorByCategory() {
        int color = getProperColor(R.color.cat_opinion);
        if (categoryName.equalsIgnoreCase("business")) {
            color = getProperColor(R.color.cat_business);
        } else if (categoryName.equalsIgnoreCase("local news")) {
            color = getProperColor(R.color.cat_local);
        } else if (categoryName.equalsIgnoreCase("lifestyle")) {
            color = getProperColor(R.color.cat_lifestyle);
        } else if (categoryName.equalsIgnoreCase("feature")) {
            color = getProperColor(R.color.cat_features);
        } else if (categoryName.equalsIgnoreCase("entertainment") || categoryName.equalsIgnoreCase("kalingawan")) {
            color = getProperColor(R.color.cat_entertainment);
        } else if (categoryName.equalsIgnoreCase("opinion") || categoryName.equalsIgnoreCase("opinyon")) {
            color = getProperColor(R.color.cat_opinion);
        } else if (categoryName.equalsIgnoreCase("sports") || categoryName.equalsIgnoreCase("isports")) {
            color = getProperColor(R.color.cat_sports);
        }
        return color;
    }

    /**
     * From API 23 the theme-aware getColor is used; older versions only have the single-argument
     * form.
     */
    private int getProperColor(int color) {
        return Build.VERSION.SDK_INT < 23 ? getResources().getColor(color) : getResources().getColor(color, getTheme());
    }

    /**
     * Does nothing once stopReloading is set. The URL is the API root, the user token, rootUrl and
     * the page; page is post-incremented, so a call with page 0 requests page=0 and leaves page at
     * 1, while requestedPage keeps the 0 for the response handler.
     */
    private void getNewsFeed() {

        if (!stopReloading) {

            // Posting puts the spinner change on the main thread's queue so it runs after the
            // current call, such as onCreate, has returned.
            if (!srlFilter.isRefreshing()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        srlFilter.setRefreshing(true);
                    }
                });
            }

            isLoading = true;
            final int requestedPage = page;
            String url = SunstarConstants.API_URL + "/feed/news/" + PreferenceHelper.getInstance(this).getToken() + rootUrl + "&page=" + page++;
            Log.d(TAG, url);
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());
                    isLoading = false;
                    try {
                        if (response.getInt("status") == 200) {

                            // Only a response to page 0 replaces the list; later pages are
                            // appended.
                            if (requestedPage == 0) {
                                feeds.clear();
                            }

                            Gson gson = new Gson();
                            ArrayList<Item> temp = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<Item>>() {
                            }.getType());

                            // An empty data array means the end of the feed has been reached, so
                            // no further pages are asked for.
                            if (temp.size() > 0) {
                                feeds.addAll(temp);
                                adapter.notifyDataSetChanged();
                            } else {
                                stopReloading = true;
                            }

                        }else{
                            stopReloading = true;
                        }
                    } catch (JSONException e) {
                        // A missing status or data field is only logged; isLoading is already
                        // cleared, so a later bind near the end can send another request.
                        e.printStackTrace();
                    }

                    // Runs after both success and a parse failure, so the spinner stops either
                    // way.
                    if (srlFilter.isRefreshing()) {
                        srlFilter.setRefreshing(false);
                    }
                }
            }, new SunstarResponseErrorListener(this, null, srlFilter, TAG) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Cleared before the shared handler runs so the scroll trigger can send
                    // another request after a failure.
                    isLoading = false;
                    super.onErrorResponse(error);
                }
            });
            VolleyHelper.getInstance(this).addToRequestQueue(request);
        }
    }

    /**
     * Posts a like toggle for the item; the row has already been updated by the click handler
     * before the response arrives. On any status other than 200 the local toggle is undone, for
     * example has_liked 1 with count 5 becomes has_liked 0 with count 4, and the server's message
     * is shown.
     */
    private void likeUnlikeItem(final Item item, final ImageView iv, final TextView tv) {
        String url = SunstarConstants.API_URL + "/like/news/" + PreferenceHelper.getInstance(this).getToken() + "?nid=" + item.getId();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    if (response.getInt("status") != 200) {
                        if (item.getHas_liked() == 1) {
                            item.setHas_liked(0);
                            item.setLike_count("" + (Integer.parseInt(item.getLike_count()) - 1));
                            iv.setImageResource(R.drawable.ic_like_unselected);
                            tv.setText(item.getLike_count() + " Likes");
                        } else if (item.getHas_liked() == 0) {
                            item.setHas_liked(1);
                            item.setLike_count("" + (Integer.parseInt(item.getLike_count()) + 1));
                            iv.setImageResource(R.drawable.ic_like_selected);
                            tv.setText(item.getLike_count() + " Likes");
                        }

                        Utils.showToast(FilterActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SunstarResponseErrorListener(this, null, null, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Reports a finished share for the item at position; it is posted when the share sheet
     * returns, not when it opens. The response body is only logged and the saved position is
     * reset.
     */
    public void shareItem(int position) {
        final Item item = feeds.get(position);
        if (item != null) {
            String url = SunstarConstants.API_URL + "/share/news/" + PreferenceHelper.getInstance(this).getToken() + "?nid=" + item.getId();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());
                    lastSharedItemPosition = -1;
                }
            }, new SunstarResponseErrorListener(this, null, null, TAG));
            VolleyHelper.getInstance(this).addToRequestQueue(request);
        }
    }

    /**
     * Called after the row's click handler has already flipped has_bookmarked, so on status 200
     * the flag says which action was requested: 1 adds the item to the bookmark file and 0 removes
     * it. Any other status shows the server's message and leaves the disk file as it was.
     */
    public void bookmarkItem(final Item item, final boolean isService) {
        String url;
        if (isService) {
            url = SunstarConstants.API_URL + "/bookmark/service/" + PreferenceHelper.getInstance(this).getToken() + "?nid=" + item.getId();
        } else {
            url = SunstarConstants.API_URL + "/bookmark/news/" + PreferenceHelper.getInstance(this).getToken() + "?nid=" + item.getId();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                try {
                    if (response.getInt("status") == 200) {
                        if (item.getHas_bookmarked() == 1) {
                            saveBookmarkToDisk(item, isService);
                        } else {
                            removeBookmarkToDisk(item, isService);
                        }
                    } else {
                        Utils.showToast(FilterActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SunstarResponseErrorListener(this, null, null, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Reads the bookmark list for the kind of item, appends the item unless an entry with the same
     * id, compared without regard to case, is already there, and writes the whole list back. When
     * nothing could be loaded a new one-item list is written.
     */
    private void saveBookmarkToDisk(Item item, boolean isService) {
        String filename;
        if (isService) {
            filename = PreferenceHelper.getInstance(this).getBookmarkServiceFileName();
        } else {
            filename = PreferenceHelper.getInstance(this).getBookmarkNewsFileName();
        }

        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(this, filename, false);

        if (items != null) {
            boolean found = false;
            for (Item i : items) {
                if (i.getId().equalsIgnoreCase(item.getId())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                items.add(item);
            }

        } else {
            items = new ArrayList<>();
            items.add(item);
        }

        ObjectSerializer.saveSerializedObject(this, items, filename);
    }

    /**
     * Removes only the first entry whose id matches, compared without regard to case, then writes
     * the list back.
     */
    private void removeBookmarkToDisk(Item item, boolean isService) {
        String filename;
        if (isService) {
            filename = PreferenceHelper.getInstance(this).getBookmarkServiceFileName();
        } else {
            filename = PreferenceHelper.getInstance(this).getBookmarkNewsFileName();
        }

        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(this, filename, false);

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId().equalsIgnoreCase(item.getId())) {
                    items.remove(i);
                    break;
                }
            }
        }

        ObjectSerializer.saveSerializedObject(this, items, filename);
    }

    /**
     * Online, posts to the user's bookmark endpoint and appends the returned items to feeds
     * without clearing it first; offline, reads the same kind of bookmarks from the local file
     * instead.
     */
    private void retrieveBookmarks(final boolean isService) {
        if (Utils.NetworkConnection.hasNetworkConnection(this)) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (srlFilter.isRefreshing()) {
                        srlFilter.setRefreshing(true);
                    }
                }
            });

            String url;
            if (isService) {
                url = SunstarConstants.API_URL + "/bookmark/service/me/" + PreferenceHelper.getInstance(this).getToken();
            } else {
                url = SunstarConstants.API_URL + "/bookmark/news/me/" + PreferenceHelper.getInstance(this).getToken();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());
                    try {
                        if (response.getInt("status") == 200) {
                            Gson gson = new Gson();
                            ArrayList<Item> temp = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<Item>>() {
                            }.getType());
                            feeds.addAll(temp);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(FilterActivity.this, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (srlFilter.isRefreshing()) {
                        srlFilter.setRefreshing(true);
                    }
                }
            }, new SunstarResponseErrorListener(this, null, srlFilter, TAG));
            VolleyHelper.getInstance(this).addToRequestQueue(request);
        } else {
            retrieveOfflineBookmarks(isService);
        }
    }

    /**
     * Appends the bookmarks stored on disk for the given kind to the list; if the file yields
     * nothing the list is left as it is.
     */
    public void retrieveOfflineBookmarks(boolean isService) {
        String filename;
        if (isService) {
            filename = PreferenceHelper.getInstance(this).getBookmarkServiceFileName();
        } else {
            filename = PreferenceHelper.getInstance(this).getBookmarkNewsFileName();
        }
        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(this, filename, false);

        if (items != null) {
            feeds.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds items from the shared list to feed rows and turns row taps into calls back into the
     * activity's request methods.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ItemViewHolder> {

        private Context context;
        private ArrayList<Item> list;

        public FilterAdapter(Context context, ArrayList<Item> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {

            holder.sdvAuthor.setImageURI((Uri) null);
            holder.sdvCoverPhoto.setImageURI((Uri) null);
            holder.sdvAuthor.setVisibility(View.VISIBLE);

            holder.tvTitle.setText("");
            holder.tvAuthor.setText("");
            holder.tvDate.setText("");
            holder.tvContent.setText("");
            holder.tvLike.setText("");
            holder.tvShare.setText("");
            holder.tvComment.setText("");

            holder.ivLike.setImageResource(R.drawable.ic_like_unselected);
            holder.ivComment.setImageResource(R.drawable.ic_comment_unselected);
            holder.ivShare.setImageResource(R.drawable.ic_share_unselected);
            holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_unselected);

            holder.containerLike.setVisibility(View.VISIBLE);
            holder.containerComment.setVisibility(View.VISIBLE);

            // Cover height is reset to 200dp on each bind and dropped to 0 further down when the
            // item has no photo.
            ViewGroup.LayoutParams params = holder.sdvCoverPhoto.getLayoutParams();
            params.height = Utils.sizeInDp(context, 200);

            final Item item = list.get(position);
            holder.tvTitle.setText(item.getTitle());
            holder.tvDate.setText(Utils.formatDate(item.getPost_date()));
            // substring(0, 150) throws for content shorter than 150 characters, which the catch
            // turns into showing the whole text; for example 80 characters show in full, while 400
            // show the first 150 followed by "...".
            try {
                holder.tvContent.setText(item.getContent() != null ? (item.getContent().substring(0, 150) + "...") : "");
            } catch (IndexOutOfBoundsException e) {
                holder.tvContent.setText(item.getContent());
            }
            holder.tvShare.setText("Share");

            if (item.getAuthors() != null && item.getAuthors().size() > 0) {
                holder.tvAuthor.setText(item.getAuthors().get(0));
            }

            if (item.getAuthor_imgs() != null && item.getAuthor_imgs().size() > 0) {
                holder.sdvAuthor.setImageURI(Uri.parse(item.getAuthor_imgs().get(0)));
            } else {
                holder.sdvAuthor.setVisibility(View.GONE);
            }

            // A null count hides the whole comment or like area, which also keeps its click
            // handler out of reach.
            if (item.getComment_count() != null) {
                holder.tvComment.setText(item.getComment_count() + " Comments");
            } else {
                holder.containerComment.setVisibility(View.GONE);
            }

            if (item.getLike_count() != null) {
                holder.tvLike.setText(item.getLike_count() + " Likes");
            } else {
                holder.containerLike.setVisibility(View.GONE);
            }

            if (item.getHas_bookmarked() != 0) {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_selected);
            }

            if (item.getHas_liked() != 0) {
                holder.ivLike.setImageResource(R.drawable.ic_like_selected);
            }

            // getPhotos must be non-null here; with no photos the cover collapses to zero height.
            if (item.getPhotos().size() > 0) {
                holder.sdvCoverPhoto.setImageURI(Uri.parse(item.getPhotos().get(0)));
            } else {
                ViewGroup.LayoutParams coverPhotoParams = holder.sdvCoverPhoto.getLayoutParams();
                coverPhotoParams.height = 0;
            }

            // The flag and icon flip at once and the request follows; bookmarkItem reads the new
            // flag to decide whether to save or remove the disk copy.
            holder.ivBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getHas_bookmarked() == 0) {
                        item.setHas_bookmarked(1);
                        holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_selected);
                        bookmarkItem(item, isService);
                    } else {
                        item.setHas_bookmarked(0);
                        holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_unselected);
                        bookmarkItem(item, isService);
                    }
                }
            });

            holder.containerLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The request is queued first, but its response comes back later, so the local
                    // toggle below is what the user sees at once and likeUnlikeItem reverts it if
                    // the server refuses. The label is singular for 1 or fewer, so 1 shows "1
                    // Like" and 2 shows "2 Likes".
                    likeUnlikeItem(item, holder.ivLike, holder.tvLike);

                    if (item.getHas_liked() == 0) {
                        int likes = Integer.parseInt(item.getLike_count()) + 1;
                        item.setHas_liked(1);
                        item.setLike_count("" + likes);
                        holder.ivLike.setImageResource(R.drawable.ic_like_selected);
                        holder.tvLike.setText(likes + ((likes > 1) ? " Likes" : " Like"));
                    } else if (item.getHas_liked() == 1) {
                        int likes = Integer.parseInt(item.getLike_count()) - 1;
                        item.setHas_liked(0);
                        item.setLike_count("" + likes);
                        holder.ivLike.setImageResource(R.drawable.ic_like_unselected);
                        holder.tvLike.setText(likes + ((likes > 1) ? " Likes" : " Like"));
                    }
                }
            });

            holder.containerShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored because onActivityResult gets only the request code and needs this to
                    // know which item to report.
                    lastSharedItemPosition = position;

                    final String url = "http://www.newsfeed.example//node/" + item.getId();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "I just read this news article\n" + url);

                    // The result for request code 100 is what triggers shareItem.
                    startActivityForResult(shareIntent, 100);
                }
            });

            holder.containerComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(v.getContext(), CommentActivity.class).putExtra("item", item), 99);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the category name along with the item to the detail screen.
                    startActivity(new Intent(v.getContext(), Item2Activity.class).putExtra("item", item).putExtra("categoryName", categoryName));
                }
            });

            // load the next page when nearing the end of the list, unless one is on its way
            if (list.size() - 3 == position && !isLoading) {
                // With 10 items this fires while binding position 7; getNewsFeed itself returns at
                // once if stopReloading is set.
                getNewsFeed();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up each row view once when the row is inflated, so each bind only sets values.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView sdvAuthor, sdvCoverPhoto;
            private TextView tvTitle, tvAuthor, tvDate, tvContent, tvLike, tvShare, tvComment;
            private ImageView ivBookmark, ivLike, ivShare, ivComment;
            private LinearLayout containerLike, containerComment, containerShare;

            public ItemViewHolder(View itemView) {
                super(itemView);
                sdvAuthor = (SimpleDraweeView) itemView.findViewById(R.id.sdv_author);
                sdvCoverPhoto = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover_photo);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
                tvLike = (TextView) itemView.findViewById(R.id.tv_like);
                tvShare = (TextView) itemView.findViewById(R.id.tv_share);
                tvComment = (TextView) itemView.findViewById(R.id.tv_comment);
                ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmark);
                ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
                ivShare = (ImageView) itemView.findViewById(R.id.iv_share);
                ivComment = (ImageView) itemView.findViewById(R.id.iv_comment);
                containerLike = (LinearLayout) itemView.findViewById(R.id.container_like);
                containerComment = (LinearLayout) itemView.findViewById(R.id.container_comment);
                containerShare = (LinearLayout) itemView.findViewById(R.id.container_share);
            }
        }
    }
}
