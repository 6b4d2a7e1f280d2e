/*
 * Shows one category of news or service items as a staggered grid that loads page by page from the
 * server, with pull-to-refresh and like, bookmark, share and comment actions on each card.
 * newInstance stores a category name, a URL part and a service flag as arguments; onCreate reads
 * them, onViewCreated builds the list, and onResume shows the cached JSON for the category before
 * calling getFeeds. getFeeds picks the news feed, the services feed or a bookmark list from the
 * flag and URL part, and each response fills the shared feeds list that the inner adapter reads
 * directly. The page counter, stopReloading and isLoading together gate further requests, and the
 * adapter asks for the next page as the user scrolls near the end. Results of the comment, detail
 * and share screens come back through onActivityResult and replace or drop the matching item.
 */
package com.ph.sunstar.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ph.sunstar.app.activity.CommentActivity;
import com.ph.sunstar.app.activity.Item2Activity;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;
import com.ph.sunstar.app.view.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link ContentFragment2#newInstance} factory method to create an instance of
 * this fragment.
 */
public class ContentFragment2 extends Fragment {

    /**
     * Tag for the log calls, also passed to every error listener.
     */
    private static final String TAG = "ContentFragment2";

    private RecyclerView rvFeedItems;
    private SwipeRefreshLayout srlContent;

    /**
     * Built in onViewCreated around the feeds list itself, so it must exist before any load
     * updates the list.
     */
    private ContentAdapter adapter;
    private StaggeredGridLayoutManager manager;

    /**
     * Backing list shared with the adapter by reference: every fetch, cache load and activity
     * result changes it in place and then notifies the adapter, so it must not be swapped for a
     * new list object.
     */
    private ArrayList<Item> feeds;

    /**
     * Adapter position of the card whose share sheet was opened; read when the request code 100
     * result arrives, and set to -1 once the share request gets a response.
     */
    private int lastSharedItemPosition;

    /**
     * URL part from the arguments; besides building request URLs, the values bookmark_news and
     * bookmark_services, compared without regard to case, switch the fragment into bookmark mode.
     */
    private String rootUrl;


    /**
     * Next page number to request; reset to 0 on resume and on refresh, and raised by one each
     * time a news or services URL is built.
     */
    private int page;

    /**
     * Set when a page comes back empty or, for news, with a non-200 status; while set,
     * getNewsFeed, getServicesFeed and retrieveBookmarks send nothing until a swipe refresh clears
     * it.
     */
    private boolean stopReloading;
    /**
     * True from the moment a page request is queued until its response or error arrives; the
     * adapter checks it so that scrolling near the end does not queue a second page request.
     */
    private boolean isLoading;
    /**
     * Copied from the arguments; chooses the services or bookmark path in getFeeds and hides the
     * author picture on each card.
     */
    private boolean isService;

    private FragmentManager fragmentManager;

    public ContentFragment2() {
        // Required empty public constructor
    }

    /**
     * Packs the three values into the argument bundle so they survive re-creation of the fragment;
     * onCreate, onResume and the adapter read them back under the same keys.
     */
    public static ContentFragment2 newInstance(String categoryName, String url, boolean isService) {
        ContentFragment2 fragment = new ContentFragment2();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("categoryName", categoryName);
        args.putBoolean("isService", isService);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // The list must exist before onViewCreated hands it to the adapter.
        feeds = new ArrayList<>();
        // These reads expect the arguments set by newInstance.
        isService = getArguments().getBoolean("isService");
        rootUrl = getArguments().getString("url");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_content_fragment2, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int spanCount;

        // Picks the column count from the value Utils.screenSize returns and the orientation:
        // above 7 it is 3 in landscape when the value is also above 8.5, otherwise 2; at or below
        // 4.5 it is 1; between those it is 2 in landscape and 1 in portrait. For example, 9 in
        // landscape gives 3, 8 in landscape gives 2, and 6 in portrait gives 1.
        if(Utils.screenSize(getActivity()) > 7) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && Utils.screenSize(getActivity()) > 8.5) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
        } else {
            if(Utils.screenSize(getActivity()) <= 4.5) {
                spanCount = 1;
            } else {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    spanCount = 2;
                } else {
                    spanCount = 1;
                }
            }
        }

        rvFeedItems = (RecyclerView) view.findViewById(R.id.rv_feed_items);
        manager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

        // The adapter gets the same feeds object, so later changes to feeds show after a notify
        // call.
        adapter = new ContentAdapter(getActivity(), feeds);

        srlContent = (SwipeRefreshLayout) view.findViewById(R.id.srl_content);

        // Both setup calls use rvFeedItems, manager, adapter and srlContent, so they must come
        // after these are assigned.
        setupContentRecyclerView();
        setupSwipeToRefresh();

        fragmentManager = getActivity().getFragmentManager();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paging starts again from the first page each time the fragment comes back to the front.
        page = 0;
        String category = getArguments().getString("categoryName");
        // Cached JSON of the last news list, saved by getNewsFeed under this category name.
        String tempFeedsStr = PreferenceHelper.getInstance(getActivity()).getLastFeeds(category);
        if(tempFeedsStr != null && tempFeedsStr.length() > 0) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds Item objects rather
            // than plain maps.
            ArrayList<Item> tmpFeeds = gson.fromJson(tempFeedsStr, new TypeToken<ArrayList<Item>>(){
            }.getType());
            // The cache is copied in only when the list is empty, so coming back from another
            // screen keeps the items already shown instead of adding them twice.
            if(feeds.isEmpty()) {
                feeds.addAll(tmpFeeds);
            }
            adapter.notifyDataSetChanged();
            // With cached items on screen the feed is still fetched; the first page's response
            // clears the list and puts the fresh items in.
            getFeeds(true);
        } else {
            getFeeds(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Request code 100 is the share sheet started from a card; its result sends the share
        // request for the remembered position.
        if (requestCode == 100) {
            shareItem(lastSharedItemPosition);
        } else if(requestCode == 99 || requestCode == 103) {
            if(data != null) {
                Item temp = (Item) data.getSerializableExtra("item");
                if(temp != null) {
                    for(int i = 0; i < feeds.size(); i++) {
                        // Items are matched by id without regard to case; only the first match is
                        // handled, then the loop stops.
                        if(feeds.get(i).getId().equalsIgnoreCase(temp.getId())) {
                            // In the news bookmark list, an item that came back no longer
                            // bookmarked is dropped; in every other case the returned item
                            // replaces the old one, carrying, for example, a new like or comment
                            // count.
                            if(rootUrl.equalsIgnoreCase("bookmark_news")) {
                                if(temp.getHas_bookmarked() == 1) {
                                    feeds.set(i, temp);
                                } else {
                                    feeds.remove(i);
                                }
                            } else {
                                feeds.set(i, temp);
                            }
                            break;
                        }
                    }
                    // A full refresh is used because the item may have been either replaced or
                    // removed.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setupContentRecyclerView() {
        // The recycler's own size does not depend on its contents, so adapter changes do not
        // trigger a new layout pass for the recycler itself.
        rvFeedItems.setHasFixedSize(true);
        rvFeedItems.setLayoutManager(manager);
        rvFeedItems.setAdapter(adapter);
        // Adds 5 dp of spacing between cards, converted by Utils.sizeInDp.
        rvFeedItems.addItemDecoration(new SpacesItemDecoration(Utils.sizeInDp(getActivity(), 5)));
    }

    private void setupSwipeToRefresh() {
        srlContent.setColorSchemeResources(R.color.sunstar_yellow2, R.color.sunstar_orange2, R.color.sunstar_purple);
        srlContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 0 and clears stopReloading, so a feed that had reached
                // its end can load again; the page 0 response replaces the list.
                page = 0;
                stopReloading = false;
                getFeeds(false);
            }
        });
    }

    /**
     * Routes a load to one of three sources: the news feed when isService is false; otherwise a
     * bookmark list when rootUrl names one, or else the services feed. The news bookmark list is
     * asked for with bookmark_news and the services one with bookmark_services.
     */
    public void getFeeds(boolean isFromResume) {

        if(isService == false) {
            getNewsFeed(isFromResume);
        } else {
            if(rootUrl.equalsIgnoreCase("bookmark_news")) {
                retrieveBookmarks(false);
            } else if(rootUrl.equalsIgnoreCase("bookmark_services")) {
                retrieveBookmarks(true);
            } else {
                getServicesFeed();
            }
        }

    }

    /**
     * Requests the next news page and merges it into feeds; nothing is sent while stopReloading is
     * set.
     */
    private void getNewsFeed(boolean isFromResume) {

        if(!stopReloading) {
            if(!srlContent.isRefreshing()) {
                // The spinner is turned on through a posted Runnable, so it runs on a later pass
                // of the current thread's loop rather than inside this call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        srlContent.setRefreshing(true);
                    }
                });
            }
            isLoading = true;
            // Keeps the page this request is for before page++ below moves the counter, so the
            // response can tell whether it is the first page.
            final int requestedPage = page;
            // The token and rootUrl are joined directly and the page number is added as &page=;
            // for page 0 the URL ends in &page=0 and page becomes 1.
            String url = SunstarConstants.API_URL + "/feed/news/"
                    + PreferenceHelper.getInstance(getActivity()).getToken()
                    + rootUrl
                    + "&page="
                    + page++;
            // page has already been raised, so page - 1 is the number just sent.
            Log.d(TAG, "URL: " + rootUrl + "&page=" + (page - 1));

            JsonObjectRequest request = new JsonObjectRequest(url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, response.toString());
                            isLoading = false;

                            try {
                                if (response.getInt("status") == 200) {
                                    // Only a first-page response clears the list, so a refresh
                                    // replaces the items while later pages are appended.
                                    if (requestedPage == 0) {
                                        feeds.clear();
                                    }
                                    Gson gson = new Gson();
                                    ArrayList<Item> temp = gson.fromJson(response.getJSONArray("data").toString(),
                                            new TypeToken<ArrayList<Item>>() {
                                            }.getType());
                                    // An empty page marks the end of the feed, which stops scroll
                                    // paging and further loads until a refresh.
                                    if(temp.size() > 0) {
                                        feeds.addAll(temp);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        stopReloading = true;
                                    }
                                    // The whole list, with all pages loaded so far, is saved as
                                    // JSON under the category name; onResume reads it back before
                                    // the next fetch.
                                    PreferenceHelper.getInstance(getActivity()).setLastFeeds(getArguments().getString("categoryName"), gson.toJson(feeds));
                                } else {
                                    // Any status other than 200 also stops further loading.
                                    stopReloading = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The spinner is stopped even when the JSON could not be read, because
                            // the catch above only logs.
                            if (srlContent.isRefreshing()) {
                                srlContent.setRefreshing(false);
                            }
                        }
                    },
                    new SunstarResponseErrorListener(getActivity(),
                            null,
                            srlContent, TAG) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // isLoading is cleared before the shared listener handles the error,
                            // so a later scroll near the end can queue a new request.
                            isLoading = false;
                            super.onErrorResponse(error);
                        }
                    });
            VolleyHelper.getInstance(getActivity()).addToRequestQueue(request);
        }
    }

    /**
     * Same paging scheme as getNewsFeed but for the services endpoint, except that the page number
     * follows a ? after rootUrl and the token, the result is not cached, and a non-200 status does
     * not set stopReloading.
     */
    private void getServicesFeed() {
        // The spinner is shown only while loading is still allowed and it is not already spinning;
        // the second stopReloading check guards the request itself.
        if (!stopReloading && !srlContent.isRefreshing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    srlContent.setRefreshing(true);
                }
            });
        }
        if(!stopReloading) {
            isLoading = true;
            final int requestedPage = page;
            // For example, page 2 gives a URL ending in ?page=2 and leaves page at 3.
            String url = SunstarConstants.API_URL + "/feed/services/"
                    + rootUrl + PreferenceHelper.getInstance(getActivity()).getToken() + "?page=" + page++;

            JsonObjectRequest request = new JsonObjectRequest(url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, response.toString());
                            isLoading = false;

                            try {
                                if (response.getInt("status") == 200) {
                                    if (requestedPage == 0) {
                                        feeds.clear();
                                    }
                                    Gson gson = new Gson();
                                    ArrayList<Item> temp = gson.fromJson(response.getJSONArray("data").toString(),
                                            new TypeToken<ArrayList<Item>>() {
                                            }.getType());
                                    if(temp.size() > 0) {
                                        feeds.addAll(temp);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page ends paging; a non-200 status skips this
                                        // block and leaves paging on.
                                        stopReloading = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (srlContent.isRefreshing()) {
                                srlContent.setRefreshing(false);
                            }
                        }
                    },
                    new SunstarResponseErrorListener(getActivity(),
                            null,
                            srlContent, TAG) {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isLoading = false;
                            super.onErrorResponse(error);
                        }
                    });
            VolleyHelper.getInstance(getActivity()).addToRequestQueue(request);
        }
    }

    /**
     * Sends the like toggle for one news item. The card's click handler has already flipped the
     * item and its views by the time the response arrives, so a status other than 200 flips them
     * back and shows the server message, while a 200 status changes nothing further. Example: an
     * item with 5 likes is tapped and shows 6 at once; if the server answers with another status,
     * has_liked goes back to 0 and the count to 5.
     */
    private void likeUnlikeItem(final Item item, final ImageView iv, final TextView tv) {
        String url = SunstarConstants.API_URL + "/like/news/"
                + PreferenceHelper.getInstance(getActivity()).getToken()
                + "?nid=" + item.getId();

        Log.d(TAG, "likeUnlike nid: " + item.getId());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        try {
                            if(response.getInt("status") != 200) {
                                if(item.getHas_liked() == 1) {
                                    item.setHas_liked(0);
                                    // Undoes the +1 the click handler applied.
                                    item.setLike_count("" + (Integer.parseInt(item.getLike_count()) - 1));
                                    iv.setImageResource(R.drawable.ic_like_unselected);
                                    tv.setText(item.getLike_count() + " Likes");
                                } else if(item.getHas_liked() == 0) {
                                    // Undoes the -1 the click handler applied.
                                    item.setHas_liked(1);
                                    item.setLike_count("" + (Integer.parseInt(item.getLike_count()) + 1));
                                    iv.setImageResource(R.drawable.ic_like_selected);
                                    tv.setText(item.getLike_count() + " Likes");
                                }
                                // The server's message is shown only on failure.
                                Utils.showToast(getActivity(), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new SunstarResponseErrorListener(getActivity(),
                        null,
                        null, TAG));

        VolleyHelper.getInstance(getActivity()).addToRequestQueue(request);

    }

    /**
     * Reports a share of the item at the given position to the server; onActivityResult calls it
     * once the share sheet returns, and position must be a valid index into feeds at that time.
     */
    public void shareItem(int position) {
        final Item item = feeds.get(position);
        if(item != null) {
            String url = SunstarConstants.API_URL + "/share/news/"
                    + PreferenceHelper.getInstance(getActivity()).getToken() + "?nid=" + item.getId();

            Log.d(TAG, "share nid: " + item.getId());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, response.toString());

                            // Marks that no share is pending.
                            lastSharedItemPosition = -1;
                        }
                    },
                    new SunstarResponseErrorListener(getActivity(),
                            null,
                            null, TAG));

            VolleyHelper.getInstance(getActivity()).addToRequestQueue(request);
        }

    }

    /**
     * Sends the bookmark toggle for an item whose has_bookmarked flag the caller has already set
     * to the new state. On a 200 status that flag decides whether the item is added to or removed
     * from the local bookmark file for news or services; on any other status the server message is
     * shown and the flag stays as the caller set it.
     */
    public void bookmarkItem(final Item item, final boolean isService) {
        String url;
        if(isService) {
            url = SunstarConstants.API_URL + "/bookmark/service/"
                    + PreferenceHelper.getInstance(getActivity()).getToken() + "?nid=" + item.getId();
        } else {
            url = SunstarConstants.API_URL + "/bookmark/news/"
                    + PreferenceHelper.getInstance(getActivity()).getToken() + "?nid=" + item.getId();
        }

        Log.d(TAG, "bookmark nid: " + item.getId());

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        try {
                            if(response.getInt("status") == 200) {
                                if(item.getHas_bookmarked() == 1) {
                                    saveBookmarkToDisk(item, isService);
                                } else {
                                    removeBookmarkToDisk(item, isService);
                                }
                            } else {
                                Utils.showToast(getActivity(), response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new SunstarResponseErrorListener(getActivity(),
                        null,
                        null,
                        TAG));

        VolleyHelper.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Adds the item to the serialized bookmark list in the file for its kind, unless an item with
     * the same id, compared without regard to case, is already there; when the load gives null, a
     * new list holding only this item is written.
     */
    private void saveBookmarkToDisk(Item item, boolean isService) {
        String filename;
        if(isService) {
            filename = PreferenceHelper.getInstance(getActivity()).getBookmarkServiceFileName();
        } else {
            filename = PreferenceHelper.getInstance(getActivity()).getBookmarkNewsFileName();
        }
        // The cast expects the file to hold an ArrayList of Item, as written by the save calls in
        // this class.
        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(getActivity(), filename, false);
        if(items != null) {
            boolean found = false;
            for(Item i: items) {
                if(i.getId().equalsIgnoreCase(item.getId())) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                items.add(item);
            }
        } else {
            items = new ArrayList<>();
            items.add(item);
        }
        ObjectSerializer.saveSerializedObject(getActivity(), items, filename);
    }

    /**
     * Removes the first entry whose id matches, without regard to case, from the bookmark file for
     * the given kind, then writes the list back.
     */
    private void removeBookmarkToDisk(Item item, boolean isService) {
        String filename;
        if(isService) {
            filename = PreferenceHelper.getInstance(getActivity()).getBookmarkServiceFileName();
        } else {
            filename = PreferenceHelper.getInstance(getActivity()).getBookmarkNewsFileName();
        }

        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(getActivity(), filename, false);
        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                if(items.get(i).getId().equalsIgnoreCase(item.getId())) {
                    items.remove(i);
                    break;
                }
            }
        }
        ObjectSerializer.saveSerializedObject(getActivity(), items, filename);
    }

    /**
     * Loads the whole bookmark list of the chosen kind from the server when the device has a
     * network connection, and falls back to the local bookmark file otherwise. A non-empty answer
     * replaces feeds entirely; no page parameter is sent, which matches the adapter's rule of not
     * paging bookmark lists.
     */
    private void retrieveBookmarks(boolean isService) {
        if(Utils.NetworkConnection.hasNetworkConnection(getActivity())) {
            if(!stopReloading) {
                // Unlike the feed loaders, the isRefreshing check runs inside the posted Runnable,
                // at the moment the spinner is switched on.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(!srlContent.isRefreshing()) {
                            srlContent.setRefreshing(true);
                        }
                    }
                });
                String url;
                if(isService) {
                    url = SunstarConstants.API_URL + "/bookmark/service/me/" + PreferenceHelper.getInstance(getActivity()).getToken();
                } else {
                    url = SunstarConstants.API_URL + "/bookmark/news/me/" + PreferenceHelper.getInstance(getActivity()).getToken();
                }
                // The user's whole list is requested as a POST with no body, identified by the
                // token in the path.
                JsonObjectRequest request = new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d(TAG, response.toString());
                                try {
                                    if (response.getInt("status") == 200) {
                                        Gson gson = new Gson();
                                        ArrayList<Item> temp = gson.fromJson(response.getJSONArray("data").toString(),
                                                new TypeToken<ArrayList<Item>>() {
                                                }.getType());
                                        // An empty answer leaves the current list on screen and
                                        // sets stopReloading, so later calls send nothing until a
                                        // refresh.
                                        if(temp.size() != 0) {
                                            feeds.clear();
                                            feeds.addAll(temp);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            stopReloading = true;
                                        }
                                    } else {
                                        Utils.showToast(getActivity(), response.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if(srlContent.isRefreshing()) {
                                    srlContent.setRefreshing(false);
                                }
                            }
                        },
                        new SunstarResponseErrorListener(getActivity(), null, srlContent, TAG));

                VolleyHelper.getInstance(getActivity()).addToRequestQueue(request);
            }
        } else {
            retrieveOfflineBookmarks(isService);
        }


    }

    /**
     * Replaces feeds with the bookmarks saved on disk by saveBookmarkToDisk; when the load gives
     * null, the current list stays as it is.
     */
    public void retrieveOfflineBookmarks(boolean isService) {
        String filename;
        if (isService) {
            filename = PreferenceHelper.getInstance(getActivity()).getBookmarkServiceFileName();
        } else {
            filename = PreferenceHelper.getInstance(getActivity()).getBookmarkNewsFileName();
        }
        ArrayList<Item> items = (ArrayList<Item>) ObjectSerializer.loadSerializedObject(getActivity(), filename, false);
        if (items != null) {
            feeds.clear();
            feeds.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the fragment's feeds list to item_feed cards and wires each card's actions back to the
     * fragment's request methods; as an inner class it reads fragment fields such as isService,
     * rootUrl and isLoading directly.
     */
    private class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ItemViewHolder> {

        private ArrayList<Item> list;
        private Context context;

        /**
         * list is the fragment's feeds object itself, so the adapter always sees its current
         * contents.
         */
        public ContentAdapter(Context context, ArrayList list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Holds the views of one card, looked up once, so that binding does not search the layout
         * again.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView sdvAuthor;
            private SimpleDraweeView sdvCoverPhoto;

            private TextView tvTitle;
            private TextView tvAuthor;
            private TextView tvDate;
            private TextView tvContent;
            private TextView tvLike;
            private TextView tvShare;
            private TextView tvComment;

            private ImageView ivBookmark;
            private ImageView ivLike;
            private ImageView ivShare;
            private ImageView ivComment;

            private LinearLayout containerLike;
            private LinearLayout containerComment;
            private LinearLayout containerShare;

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

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every card uses the item_feed layout; there is only one view type.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            System.gc();

            // Every view is first reset to its empty, unselected state, because a recycled holder
            // still shows the previous item's text, icons and visibility.
            holder.sdvAuthor.setImageURI((Uri) null);
            holder.sdvCoverPhoto.setImageURI((Uri) null);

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

            holder.sdvAuthor.setVisibility(View.VISIBLE);

            // The cover height is set to 200 dp here and dropped to 0 further down when the item
            // has no photos, so a recycled card that had been collapsed grows back.
            ViewGroup.LayoutParams params = holder.sdvCoverPhoto.getLayoutParams();
            params.height = Utils.sizeInDp(context, 200);

            // Service cards never show the author picture.
            if(isService) {
                holder.sdvAuthor.setVisibility(View.GONE);
            }

            // A null entry leaves the card in its reset, empty state, but the paging check at the
            // end still runs.
            final Item item = list.get(position);

            if (item != null) {

                holder.tvTitle.setText(item.getTitle());
                holder.tvDate.setText(Utils.formatDate(item.getPost_date()));
                try {
                    // Content longer than 150 characters is cut to its first 150 plus an ellipsis;
                    // for shorter content substring throws, and the catch shows the text whole.
                    // Example: a 90-character text is shown in full.
                    holder.tvContent.setText(item.getContent().substring(0, 150) + "...");
                } catch(IndexOutOfBoundsException e) {
                    holder.tvContent.setText(item.getContent());
                } catch(NullPointerException e) {
                    e.printStackTrace();
                }
                holder.tvShare.setText("Share");

                // Only the first author name and the first author picture are shown; without a
                // picture the author image is hidden.
                if(item.getAuthors() != null && item.getAuthors().size() > 0) {
                    holder.tvAuthor.setText(item.getAuthors().get(0));
                }

                if(item.getAuthor_imgs() != null && item.getAuthor_imgs().size() > 0) {
                    holder.sdvAuthor.setImageURI(Uri.parse(item.getAuthor_imgs().get(0)));
                } else {
                    holder.sdvAuthor.setVisibility(View.GONE);
                }

                // A null comment or like count hides that action block instead of showing a
                // number.
                if(item.getComment_count() != null) {
                    holder.tvComment.setText(item.getComment_count() + " Comments");
                } else {
                    holder.containerComment.setVisibility(View.GONE);
                }

                if(item.getLike_count() != null) {
                    holder.tvLike.setText(item.getLike_count() + " Likes");
                } else {
                    holder.containerLike.setVisibility(View.GONE);
                }

                // Any non-zero flag counts as bookmarked or liked here, while the click handlers
                // test for exactly 0 and 1.
                if(item.getHas_bookmarked() != 0) {
                    holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_selected);
                }

                if(item.getHas_liked() != 0) {
                    holder.ivLike.setImageResource(R.drawable.ic_like_selected);
                }

                // The first photo is loaded through a controller built by
                // Utils.getCustomController with a 100 dp value; with no photos the cover
                // collapses to zero height.
                if(item.getPhotos().size() > 0) {
                    DraweeController controller = Utils.getCustomController(holder.sdvCoverPhoto, item.getPhotos().get(0), Utils.sizeInDp(context, 100));
                    holder.sdvCoverPhoto.setController(controller);
                } else {
                    ViewGroup.LayoutParams coverPhotoParams = holder.sdvCoverPhoto.getLayoutParams();
                    coverPhotoParams.height = 0;
                }

                // Listeners are set again on each bind and capture this item and holder, so a
                // recycled card always acts on its current item.
                holder.ivBookmark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item and icon change at once, before the server answers;
                        // bookmarkItem then uses the new flag to update the bookmark file.
                        if(item.getHas_bookmarked() == 0) {
                            item.setHas_bookmarked(1);
                            holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_selected);
                            bookmarkItem(item, isService);
                        } else {
                            item.setHas_bookmarked(0);
                            holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_unselected);
                            bookmarkItem(item, isService && !rootUrl.equalsIgnoreCase("bookmark_news"));

                            // In the news bookmark list, an unbookmarked card is taken out of the
                            // list and out of the grid with a removal animation at its current
                            // adapter position.
                            if(rootUrl.equalsIgnoreCase("bookmark_news")) {
                                feeds.remove(item);
                                notifyItemRemoved(holder.getAdapterPosition());
                            }
                        }
                    }
                });
                
                holder.containerLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // likeUnlikeItem is called first, but its response arrives later, after
                        // the toggle below has run; its revert logic depends on that order.
                        likeUnlikeItem(item, holder.ivLike, holder.tvLike);
                        if(item.getHas_liked() == 0) {
                            int likes = Integer.parseInt(item.getLike_count()) + 1;
                            item.setHas_liked(1);
                            item.setLike_count("" + likes);
                            holder.ivLike.setImageResource(R.drawable.ic_like_selected);
                            // The label is singular only for counts of 1 or less: 2 gives 2 Likes
                            // and 1 gives 1 Like.
                            holder.tvLike.setText("" + likes + ((likes > 1) ? " Likes" : " Like"));
                        } else if(item.getHas_liked() == 1) {
                            int likes = Integer.parseInt(item.getLike_count()) - 1;
                            item.setHas_liked(0);
                            item.setLike_count("" + likes);
                            holder.ivLike.setImageResource(R.drawable.ic_like_unselected);
                            holder.tvLike.setText("" + likes + ((likes > 1) ? " Likes" : " Like"));
                        }

                    }
                });

                holder.containerShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is kept because the share sheet returns through
                        // onActivityResult with code 100, where shareItem reads it;
                        // getAdapterPosition gives the card's current place even if items moved
                        // after binding.
                        lastSharedItemPosition = holder.getAdapterPosition();

                        String contentUrl = "http://www.newsportal.example//node/"
                                + item.getId();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The shared text is a fixed line followed by the item's node link, built
                        // from its id.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "I just read this news article\n" + contentUrl);

                        startActivityForResult(shareIntent, 100);
                    }
                });

                holder.containerComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 99 brings the updated item back to onActivityResult.
                        startActivityForResult(new Intent(v.getContext(), CommentActivity.class)
                                .putExtra("item", item), 99);
                    }
                });

                // A tap on the card body opens the detail screen with code 103; its result updates
                // the item in onActivityResult.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the news bookmark list the detail screen is told the item is news,
                        // even though isService is true for every bookmark list, since getFeeds
                        // only reaches bookmarks when it is.
                        boolean tempIsService = isService;
                        if(rootUrl.equalsIgnoreCase("bookmark_news")) {
                            tempIsService = false;
                        }
                        startActivityForResult(new Intent(v.getContext(), Item2Activity.class)
                                .putExtra("item", item)
                                .putExtra("categoryName", getArguments().getString("categoryName"))
                                .putExtra("isService", tempIsService), 103);

                    }
                });
                
                
            }
            // Load the next page when the list is close to its end and no page is on its way;
            // bookmarks come whole, with no next page
            if(list.size()-3 == position && !isLoading && !rootUrl.startsWith("bookmark_")) {
                // More is requested only when online. The trigger is the third-from-last position,
                // so for a 20-item list, binding position 17 sends the request; an exact match is
                // needed, so other positions never trigger it.
                if(Utils.NetworkConnection.hasNetworkConnection(context)) {
                    getFeeds(false);
                }
            }

        }

        @Override
        public int getItemCount() {
            // Reads the size of the shared feeds list, so notify calls after any change keep the
            // grid in step.
            return list.size();
        }


    }
}
