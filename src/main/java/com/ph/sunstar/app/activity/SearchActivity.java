/*
 * Shows paged search results for the "keyword" intent extra in a one-column list. Each
 * searchKeyword call requests the current page and advances the page counter. A page-0 response
 * replaces the list, and an empty page sets stopLoading, which blocks requests until a
 * pull-to-refresh resets both values. The adapter asks for the next page when the third-last row
 * is bound, and isLoading prevents overlapping requests. The list, page and stop flag are saved
 * across recreation, so results are not fetched again.
 */
package com.ph.sunstar.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;
import com.ph.sunstar.app.view.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private static final String TAG = "SearchActivity";
    private RecyclerView rvSearch;
    private ArrayList<Item> items;
    private GridLayoutManager manager;
    private SearchAdapter adapter;
    private SwipeRefreshLayout srlSearch;
    /**
     * Next page number to request. It starts at 0 and is incremented as each request URL is built.
     */
    private int page;
    /**
     * Set once a page comes back empty; while it is true, searchKeyword returns without doing
     * anything.
     */
    private boolean stopLoading;
    /**
     * True from sending a request until its success or error callback runs; only the adapter's
     * paging check reads it.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initActionBar();

        items = new ArrayList<>();
        rvSearch = (RecyclerView) findViewById(R.id.rv_search);
        manager = new GridLayoutManager(this, 1);
        adapter = new SearchAdapter(this, items);
        srlSearch = (SwipeRefreshLayout) findViewById(R.id.srl_search);

        rvSearch.setAdapter(adapter);
        rvSearch.setLayoutManager(manager);
        rvSearch.addItemDecoration(new DividerItemDecoration(this, 1));

        srlSearch.setColorSchemeResources(R.color.sunstar_yellow2, R.color.sunstar_orange2, R.color.sunstar_purple);
        srlSearch.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page and stopLoading makes the next request fetch page 0, whose
                // response clears the old results.
                page = 0;
                stopLoading = false;
                searchKeyword();
            }
        });

        if (savedInstanceState != null) {
            // Restores the saved results and paging state instead of searching again. isLoading is
            // not saved and starts false.
            items.addAll((ArrayList<Item>) savedInstanceState.getSerializable("items"));
            page = savedInstanceState.getInt("lastPage");
            stopLoading = savedInstanceState.getBoolean("stopRefresh");
            adapter.notifyDataSetChanged();

        } else {
            searchKeyword();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result ;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", items);
        outState.putInt("lastPage", page);
        outState.putBoolean("stopRefresh", stopLoading);
    }

    private void initActionBar() {
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) t.findViewById(R.id.tv_activity_title);
        // The title shows the raw keyword; only the request URL encodes it.
        tvTitle.setText("KEYWORD \"" + getIntent().getExtras().getString("keyword") + "\"");
        setSupportActionBar(t);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
    }

    private void searchKeyword() {
        if (!stopLoading) {
            // Turning the indicator on is posted to the main thread's queue rather than done
            // directly, and is skipped when a pull-to-refresh already shows it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!srlSearch.isRefreshing()) {
                        srlSearch.setRefreshing(true);
                    }
                }
            });

            isLoading = true;
            // Captured before page is incremented, so the response knows which page it answers.
            final int requestedPage = page;
            // Post-increment: with page 0 the URL asks for page=0 and page becomes 1, which is why
            // the log subtracts one. Uri.encode keeps spaces and symbols in the keyword from
            // breaking the query string.
            String url = SunstarConstants.API_URL + "/search/" + PreferenceHelper.getInstance(this).getToken() + "?what=" + Uri.encode(getIntent().getExtras().getString("keyword")) + "&page=" + page++;
            Log.d(TAG, "search page: " + (page - 1));
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());
                    isLoading = false;
                    try {
                        if (response.getInt("status") == 200) {
                            Gson gson = new Gson();
                            ArrayList<Item> temp = gson.fromJson(response.getJSONArray("data").toString(), new TypeToken<ArrayList<Item>>() {
                            }.getType());

                            // results of the first page replace the previous list
                            if (requestedPage == 0) {
                                items.clear();
                            }

                            // An empty page marks the end of the results. The adapter is notified
                            // either way, so a cleared first page shows as empty.
                            if (temp.size() > 0) {
                                items.addAll(temp);
                            } else {
                                stopLoading = true;
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // A non-200 status only shows the server message and leaves the list
                            // as it is.
                            Utils.showToast(SearchActivity.this, response.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reached after success, non-200 status and JSON errors alike. On network
                    // errors the error listener, which receives srlSearch, is called instead.
                    if (srlSearch.isRefreshing()) {
                        srlSearch.setRefreshing(false);
                    }
                }
            }, new SunstarResponseErrorListener(this, null, srlSearch, TAG) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Cleared before delegating, so a later bind near the end can request again.
                    isLoading = false;
                    super.onErrorResponse(error);
                }
            });

            VolleyHelper.getInstance(this).addToRequestQueue(request);
        }
    }

    /**
     * An inner class, so it can read isLoading, call searchKeyword and start activities through
     * the enclosing activity. It shares the activity's items list, so changes to that list appear
     * after notifyDataSetChanged.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemViewHolder> {

        private Context context;
        private ArrayList<Item> list;

        public SearchAdapter(Context context, ArrayList<Item> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {

            // Holders are reused, so every view is reset first to keep a previous row's photo and
            // text from showing.
            holder.sdvPhoto.setImageURI((Uri) null);
            holder.tvTitle.setText("");
            holder.tvDate.setText("");
            holder.tvAuthor.setText("");
            holder.tvContent.setText("");

            ViewGroup.LayoutParams params = holder.sdvPhoto.getLayoutParams();
            // Each row starts with a 100 dp photo column, which is set to width 0 below when the
            // item has no photo.
            params.width = Utils.sizeInDp(context, 100);

            final Item item = list.get(position);
            holder.tvTitle.setText(item.getTitle());
            holder.tvDate.setText(Utils.formatDate(item.getPost_date()));
            holder.tvContent.setText(item.getContent());

            // Only the first author and the first photo of an item are shown.
            if (item.getAuthors() != null && item.getAuthors().size() > 0) {
                holder.tvAuthor.setText(item.getAuthors().get(0));
            }

            if (item.getPhotos() != null && item.getPhotos().size() > 0) {
                holder.sdvPhoto.setImageURI(Uri.parse(item.getPhotos().get(0)));

            } else {
                ViewGroup.LayoutParams params2 = holder.sdvPhoto.getLayoutParams();
                params2.width = 0;
            }

            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(v.getContext(), Item2Activity.class)
                                    .putExtra("item", item)
                                    .putExtra("categoryName", item.getCategory_name()));
                        }
                    }
            );

            // load the next page when nearing the end of the list, unless one is on its way
            if (list.size() - 3 == position && !isLoading) {
                // Fires when the third-last row is bound; with 10 items that is position 7. Lists
                // shorter than 3 items never match, so they fetch no further pages on their own.
                searchKeyword();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView sdvPhoto;
            private TextView tvTitle;
            private TextView tvAuthor;
            private TextView tvDate;
            private TextView tvContent;

            public ItemViewHolder(View itemView) {
                super(itemView);

                sdvPhoto = (SimpleDraweeView) itemView.findViewById(R.id.sdv_photo);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
                tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
