/*
 * Lets the user pick news categories from a grid loaded from the server, then posts the chosen ids
 * back. onCreate builds the grid and either restores the list and selection flags from saved state
 * or calls getCategories. getCategories loads the list over Volley, moves two named entries to the
 * front and flags them, and in settings mode also flags categories saved on disk earlier. The
 * adapter reads and toggles indicatorHolder, one boolean per list position, so that array is
 * rebuilt whenever listCategories is refilled. The done menu item gathers the flagged categories,
 * checks the selection rules and calls saveCategories, which posts the ids, stores the returned
 * list on disk and returns to the main screen.
 */
package com.ph.sunstar.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ph.sunstar.app.MainActivity2;
import com.ph.sunstar.app.R;
import com.ph.sunstar.app.SunstarConstants;
import com.ph.sunstar.app.model.Category;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;
import com.ph.sunstar.app.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivity extends ActionBarActivity {
    private static final String TAG = "InterestActivity";

    /**
     * Backing list shared with the adapter by reference; it is cleared and refilled in place so
     * the adapter sees new contents after notifyDataSetChanged.
     */
    private ArrayList<Category> listCategories;
    private RecyclerView rvCategories;
    private GridLayoutManager manager;
    private CategoryAdapter adapter;
    private Toolbar toolbar;
    private SwipeRefreshLayout srlInterest;
    /**
     * One flag per position in listCategories, read and toggled by the adapter. It starts empty so
     * getSelectedCategories and onSaveInstanceState work before the first load, and it is replaced
     * by a new array sized to the list on each successful fetch.
     */
    private boolean[] indicatorHolder = new boolean[0];
    private boolean[] tempIndicatorHolder;
    /**
     * Sized alongside indicatorHolder on each fetch; written by changeLocationTextColor.
     */
    private boolean[] locationTextHolder;
    /**
     * True when the caller passed isSettings; it shows the Up button and makes getCategories flag
     * the categories saved earlier.
     */
    private boolean isSettings;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);

        // getExtras returns null when the intent carries no extras; the NullPointerException is
        // then caught and isSettings stays false.
        try {
            bundle = getIntent().getExtras();
            isSettings = bundle.getBoolean("isSettings");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        initializeActionBar(isSettings);

        listCategories = new ArrayList<>();
        rvCategories = (RecyclerView) findViewById(R.id.rvCategories);
        srlInterest = (SwipeRefreshLayout) findViewById(R.id.srl_interest);
        // Two columns is the default. Example: a screenSize of 9 in landscape passes both checks
        // below and gets three columns, while a size of 8 in landscape, or any size in portrait,
        // stays at two.
        manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        adapter = new CategoryAdapter(this, listCategories);

        if (Utils.screenSize(this) > 7) {
            manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Utils.screenSize(this) > 8.5) {
                    manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
                }
            }
        }

        rvCategories.setHasFixedSize(true);
        rvCategories.setLayoutManager(manager);
        rvCategories.setAdapter(adapter);
        // Adds 10 dp of spacing between grid cells, converted to pixels for this device.
        rvCategories.addItemDecoration(new SpacesItemDecoration(Utils.sizeInDp(this, 10)));
        srlInterest.setColorSchemeResources(R.color.sunstar_yellow2, R.color.sunstar_orange2,
                R.color.sunstar_purple);
        // Pulling to refresh reloads from the server, which rebuilds the flags and drops any
        // selection not yet saved.
        srlInterest.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCategories();

            }
        });

        // On recreation, the list and flags come back from the bundle without a network call; both
        // are written together in onSaveInstanceState.
        if (savedInstanceState != null) {
            indicatorHolder = savedInstanceState.getBooleanArray("selectedCategories");
            listCategories.addAll((ArrayList<Category>) savedInstanceState.getSerializable("categories"));
            adapter.notifyDataSetChanged();

        } else {
            getCategories();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.interest, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int id = item.getItemId();

        // The Up button is only enabled in settings mode.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_done) {
            // getSelectedCategories adds a placeholder when nothing is flagged, so the size is at
            // least 1. A size of 1, whether one flag or none, goes to the dialog that returns to
            // the main screen.
            final ArrayList<Category> listSelected = getSelectedCategories();

            if (listSelected.size() > 1) {
                // Needs at least three non-location categories plus at least one location
                // category. Example: Politics, Sports, Business and one location pass; four topic
                // categories and no location fail and show this dialog.
                if (countCategories(listSelected) >= 3 && hasLocationCategory(listSelected)) {
                    saveCategories(listSelected);
                } else {
                    new MaterialDialog.Builder(this)
                            .title(R.string.dialog_title_category)
                            .content(R.string.dialog_content_select_categories)
                            .positiveText(R.string.btn_string_ok)
                            .show();

                }
            } else {
                // Non-cancelable dialog; OK opens MainActivity2 with CLEAR_TOP and finishes this
                // screen without saving anything.
                new MaterialDialog.Builder(this)
                        .title(R.string.dialog_title_category)
                            .content(R.string.dialog_content_no_category_selected)
                            .positiveText(R.string.btn_string_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                        startActivity(new Intent(InterestActivity.this, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        finish();
                                    }
                                })
                        .cancelable(false)
                        .show();
            }

        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the flags and the list together so onCreate can restore both and skip the reload.
        outState.putBooleanArray("selectedCategories", indicatorHolder);
        outState.putSerializable("categories", listCategories);
    }


    /**
     * Sets the orange toolbar as the action bar with a fixed title; the Up arrow is enabled only
     * when the screen was opened from settings.
     */
    private void initializeActionBar(boolean isSettings) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.sunstar_orange));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("INTERESTS");

            if (isSettings) {
                actionBar.setDisplayHomeAsUpEnabled(true);

            }
        }
    }



    /**
     * Maps each true flag to the category at the same position, so indicatorHolder must not be
     * longer than listCategories. If nothing is flagged, a placeholder Category with id "1" is
     * returned so the caller never sees an empty list.
     */
    private ArrayList<Category> getSelectedCategories() {
        ArrayList<Category> list = new ArrayList<Category>();

        for (int i = 0; i < indicatorHolder.length; i++) {
            if (indicatorHolder[i]) {
                list.add(listCategories.get(i));
            }
        }

        if (list.size() == 0) {
            list.add(new Category("1", "News Bits", false));
        }

        return list;
    }

    /**
     * Shows a loading dialog, then posts the selected ids. A 200 status writes the server's
     * returned list to the category file and shows the success dialog; any other status shows the
     * server message and stays on this screen. If the response cannot be parsed, the locally
     * selected list is written instead and success is still shown. Network errors go to
     * SunstarResponseErrorListener with the loading dialog.
     */
    private void saveCategories(ArrayList<Category> categories) {
        final MaterialDialog dialog = Utils.createLoadingDialog(this,
                getString(R.string.dialog_title_category),
                getString(R.string.dialog_content_category_saving));
        dialog.show();

        try {
            // The session token is the last path segment of the save URL.
            String url = SunstarConstants.API_URL + "/categories/save/"
                    + PreferenceHelper.getInstance(this).getToken();
            JSONObject params = new JSONObject();
            // The ids are sent as the string form of a Java list, not as a JSON array: ids "3",
            // "7" and "12" become the single string "[3, 7, 12]".
            params.put("categories", getCategoryIds(categories).toString());
            // the token at the end of the url is left out of the log
            Log.d(TAG, "url: " + url.substring(0, url.lastIndexOf('/') + 1) + " body: " + params.toString());

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());
                    // The loading dialog is dismissed before parsing so it does not stay over the
                    // success dialog or the toast.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    try {
                        if (response.getInt("status") == 200) {
                            Gson gson = new Gson();
                            ArrayList<Category> temp = gson.fromJson(response.getJSONArray("data").toString(),
                                    new TypeToken<ArrayList<Category>>(){}.getType());

                            // This file is what getSavedCategories reads back when the screen is
                            // opened from settings.
                            ObjectSerializer.saveSerializedObject(InterestActivity.this, temp,
                                    PreferenceHelper.getInstance(InterestActivity.this).getCategoryFileName());
                            showSuccessDialog();

                        } else {
                            Utils.showToast(InterestActivity.this, response.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ObjectSerializer.saveSerializedObject(InterestActivity.this, getSelectedCategories(),
                                PreferenceHelper.getInstance(InterestActivity.this).getCategoryFileName());
                        showSuccessDialog();
                    }
                }
            }, new SunstarResponseErrorListener(this, dialog, null, TAG));

            VolleyHelper.getInstance(this).addToRequestQueue(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects ids in list order, keeping duplicates as given, and logs them.
     */
    public List<String> getCategoryIds(ArrayList<Category> categories) {
        List<String> listIds = new ArrayList<String>();

        for (Category cat : categories) {
            listIds.add(cat.getId());
        }

        Log.d(TAG, "selected_cat_ids: " + listIds.toString());
        return listIds;
    }

    /**
     * Reads back the list written by saveCategories using an unchecked cast; the caller in
     * getCategories wraps its use in a NullPointerException catch.
     */
    private ArrayList<Category> getSavedCategories() {
        return (ArrayList<Category>) ObjectSerializer.loadSerializedObject(this,
                PreferenceHelper.getInstance(this).getCategoryFileName(), false);
    }

    /**
     * Returns true at the first category marked as a location; an empty list gives false.
     */
    private boolean hasLocationCategory(ArrayList<Category> listCategories) {
        boolean hasLoc = false;

        for (Category category : listCategories) {
            if (category.isLocation()) {
                hasLoc = true;
                break;
            }
        }

        return hasLoc;
    }

    /**
     * Counts only the non-location categories, so locations do not count toward the minimum of
     * three.
     */
    private int countCategories(ArrayList<Category> listCategories) {
        int count = 0;

        for (Category category : listCategories) {
            if (!category.isLocation()) {
                count ++;
            }
        }

        return count;
    }

    /**
     * Shows the refresh spinner, fetches the category list and replaces listCategories and both
     * flag arrays, so any unsaved selection is lost on each call.
     */
    private void getCategories() {
        if (!srlInterest.isRefreshing()) {
            // Posted to the main thread queue rather than set directly, so the spinner is turned
            // on after the current pass, such as onCreate, has finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    srlInterest.setRefreshing(true);
                }
            });
        }



        String url = SunstarConstants.API_URL + "/categories/"
                + PreferenceHelper.getInstance(this).getToken();
        // the token at the end of the url is left out of the log
        Log.d(TAG, url.substring(0, url.lastIndexOf('/') + 1));

        // With a null body, this JsonObjectRequest constructor sends a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());

                try {
                    if (response.getInt("status") == 200) {
                        Gson gson = new Gson();
                        ArrayList<Category> temp = gson.fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<Category>>(){}.getType());

                        ArrayList<Category> catRemove = new ArrayList<Category>();
                        Category catNewsBits = null;
                        Category catPolitics = null;

                        // Entries named news or network, in any case, are dropped; news bits and
                        // politics are also taken out so they can be put back at the front.
                        for (Category cat : temp) {

                            if (cat.getName().equalsIgnoreCase("news") || cat.getName().equalsIgnoreCase("network")) {
                                catRemove.add(cat);

                            } else if (cat.getName().equalsIgnoreCase("news bits")) {
                                catNewsBits = cat;
                                catRemove.add(cat);

                            } else if (cat.getName().equalsIgnoreCase("politics")) {
                                catPolitics = cat;
                                catRemove.add(cat);
                            }
                        }

                        // News bits is reinserted at index 0 and politics at index 1, for example
                        // [Sports, Politics, Business, News Bits] becomes [News Bits, Politics,
                        // Sports, Business].
                        temp.removeAll(catRemove);
                        temp.add(0, catNewsBits);
                        temp.add(1, catPolitics);

                        listCategories.clear();
                        listCategories.addAll(temp);
                        // Fresh all-false arrays sized to the new list replace any earlier
                        // selection.
                        indicatorHolder = new boolean[listCategories.size()];
                        locationTextHolder = new boolean[listCategories.size()];

                        try {
                            // The two entries just moved to the front always start selected.
                            indicatorHolder[0] = true;
                            indicatorHolder[1] = true;

                            // In settings mode, each saved category is matched by id against the
                            // new list and its flag is set; saved ids no longer on the server are
                            // skipped. Example: saved ids 5 and 9, with 9 at position 4 and 5
                            // absent, set only indicatorHolder[4].
                            if (isSettings) {
                                Log.d(TAG, "settings start");
                                ArrayList<Category> tempCategories = getSavedCategories();

                                for (int i = 0; i < tempCategories.size(); i++) {
                                    Log.d(TAG, "executing temp categories " + i);

                                    for (int j = 0; j < listCategories.size(); j++) {
                                        Log.d(TAG, "executing list categories " + j);

                                        if (tempCategories.get(i).getId().equals(listCategories.get(j).getId())) {
                                            indicatorHolder[j] = true;
                                            Log.d(TAG, "selected " + listCategories.get(j));
                                            break;
                                        }

                                    }
                                }

                                Log.d(TAG, "settings end");
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // Called only after the flag array is rebuilt, so each rebinding reads
                        // flags that match the new list.
                        adapter.notifyDataSetChanged();

                        if (srlInterest.isRefreshing()) {
                            srlInterest.setRefreshing(false);
                        }

                    } else {
                        // A non-200 status stops the spinner and shows the server message; the
                        // previous list and flags stay as they were.
                        srlInterest.setRefreshing(false);
                        Utils.showToast(InterestActivity.this, response.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    srlInterest.setRefreshing(false);
                }

            }
        }, new SunstarResponseErrorListener(this, null, srlInterest, TAG));
        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Non-cancelable success dialog; OK opens MainActivity2 with CLEAR_TOP and finishes this
     * screen.
     */
    private void showSuccessDialog() {
        new MaterialDialog.Builder(this)
            .title(R.string.dialog_title_category)
            .content("Great selection of categories!")
            .positiveText(R.string.btn_string_ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    startActivity(new Intent(InterestActivity.this, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
            })
            .cancelable(false)
            .show();
    }

    /**
     * Grid adapter over listCategories; it reads and writes the activity's indicatorHolder
     * directly rather than keeping its own selection state.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private Context context;
        private ArrayList<Category> list;

        public CategoryAdapter(Context context, ArrayList<Category> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the cell is not attached until the RecyclerView adds it.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, null));
        }

        @Override
        public void onBindViewHolder(final CategoryAdapter.ViewHolder holder, final int position) {

            // Recycled cells are reset to a blank state first, so values from the previous
            // category cannot show through.
            holder.ivThumb.setImageURI((Uri) null);
            holder.ivBgThumb.setImageURI((Uri) null);
            holder.sdvThumb2.setImageURI((Uri) null);
            holder.ivThumb.setVisibility(View.GONE);
            holder.ivBgThumb.setVisibility(View.GONE);
            holder.sdvThumb2.setVisibility(View.VISIBLE);
            holder.layoutFilm.setVisibility(View.INVISIBLE);
            holder.ivCheckIndicator.setVisibility(View.INVISIBLE);
            holder.tvCategoryName.setText("");
            holder.tvCategoryName.setTextColor(Color.WHITE);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            int thumbId = -1;
            boolean isLocation = list.get(position).isLocation();
            System.gc();

            holder.tvCategoryName.setText(list.get(position).getName());

            // Relies on indicatorHolder being at least as long as the list; onCreate and
            // getCategories rebuild the two together.
            if (indicatorHolder[position]) {
                holder.layoutFilm.setVisibility(View.VISIBLE);
                holder.ivCheckIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.layoutFilm.setVisibility(View.GONE);
                holder.ivCheckIndicator.setVisibility(View.GONE);
            }

            String menuName = list.get(position).getName();
            String menuNameLowCase = menuName.toLowerCase();

            holder.ivBgThumb.setVisibility(View.VISIBLE);
            // For non-location categories, the first matching substring in this chain picks the
            // colour and icon, so the order matters. For example, "news bits" and "balita" are
            // tested before plain "news", so News Bits gets its own icon. Names matching nothing
            // keep the transparent background and thumbId -1.
            if (!isLocation) {

                if (menuNameLowCase.contains("business")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_business));
                    thumbId = R.drawable.ic_business;
                } else if (menuNameLowCase.contains("local")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_local));
                    thumbId = R.drawable.ic_local;
                } else if (menuNameLowCase.contains("opinion")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_opinion));
                    thumbId = R.drawable.ic_opinion;
                } else if (menuNameLowCase.contains("sports")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_sports));
                    thumbId = R.drawable.ic_sports;
                } else if (menuNameLowCase.contains("feature")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_features));
                    thumbId = R.drawable.ic_features;
                } else if (menuNameLowCase.contains("lifestyle")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_lifestyle));
                    thumbId = R.drawable.ic_lifestyle;
                } else if (menuNameLowCase.contains("entertainment")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_entertainment));
                    thumbId = R.drawable.ic_entertainment;

                    //Filipino
                } else if (menuNameLowCase.contains("opinyon")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_opinion));
                    thumbId = R.drawable.ic_opinion;
                } else if (menuNameLowCase.contains("Isports")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_sports));
                    thumbId = R.drawable.ic_sports;
                } else if (menuNameLowCase.contains("kalingawan")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.cat_entertainment));
                    thumbId = R.drawable.ic_entertainment;
                } else if (menuNameLowCase.contains("news bits")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.sunstar_yellow2));
                    thumbId = R.drawable.ic_newsbits;
                } else if (menuNameLowCase.contains("balita")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.sunstar_yellow2));
                    thumbId = R.drawable.ic_superbalita;
                } else if (menuNameLowCase.contains("news")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.sunstar_yellow2));
                    thumbId = R.drawable.ic_cat_news;
                } else if (menuNameLowCase.contains("politics")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.sunstar_yellow2));
                    thumbId = R.drawable.ic_cat_politics;
                } else if (menuNameLowCase.contains("weekend")) {
                    holder.itemView.setBackgroundColor(getColor(context, R.color.sunstar_yellow2));
                    thumbId = R.drawable.ic_weekend;
                }

            } else {
                // Location cells take a random colour from getRandomColor, so the colour can
                // change each time the cell is rebound. The icon is picked by place-name
                // substring, with a generic network icon as the fallback.
                holder.sdvThumb2.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(getColor(context, getRandomColor()));
                holder.ivBgThumb.setVisibility(View.VISIBLE);

                if (menuNameLowCase.contains("bacolod")) {
                    thumbId = R.drawable.ic_bacolod;
                } else if (menuNameLowCase.contains("baguio")) {
                    thumbId = R.drawable.ic_bagiuo;
                } else if (menuNameLowCase.contains("cagayan")) {
                    thumbId = R.drawable.ic_cdo;
                } else if (menuNameLowCase.contains("cebu")) {
                    thumbId = R.drawable.ic_cebu;
                } else if (menuNameLowCase.contains("davao")) {
                    thumbId = R.drawable.ic_davao;
                } else if (menuNameLowCase.contains("dumaguete")) {
                    thumbId = R.drawable.ic_dumaguete;
                } else if (menuNameLowCase.contains("iloilo")) {
                    thumbId = R.drawable.ic_iloilo;
                } else if (menuNameLowCase.contains("manila")) {
                    thumbId = R.drawable.ic_rizal;
                } else if (menuNameLowCase.contains("pampanga")) {
                    thumbId = R.drawable.ic_pampanga;
                } else if (menuNameLowCase.contains("pangasinan")) {
                    thumbId = R.drawable.ic_pangasinan;
                } else if (menuNameLowCase.contains("tacloban")) {
                    thumbId = R.drawable.ic_tacloban;
                } else if (menuNameLowCase.contains("zamboanga")) {
                    thumbId = R.drawable.ic_zamboanga;
                } else {
                    thumbId = R.drawable.ic_loc_network;
                }

            }

            // Loads the chosen drawable resource into sdvThumb2 at 80 dp through the helper in
            // Utils.
            holder.sdvThumb2.setController(Utils.getCustomControllerRes(holder.sdvThumb2,
                    thumbId, Utils.sizeInDp(context, 80)));

            // Toggles the flag for the position captured at bind time and updates the overlay and
            // check mark directly, without notifying the adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (indicatorHolder[position] == true) {
                        indicatorHolder[position] = false;
                        holder.layoutFilm.setVisibility(View.INVISIBLE);
                        holder.ivCheckIndicator.setVisibility(View.INVISIBLE);

                    } else {
                        indicatorHolder[position] = true;
                        holder.layoutFilm.setVisibility(View.VISIBLE);
                        holder.ivCheckIndicator.setVisibility(View.VISIBLE);

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Picks one of eight colour resource ids with equal chance. It returns a resource id, not
         * a colour, so callers resolve it through getColor.
         */
        private int getRandomColor() {
            ArrayList<Integer> colors = new ArrayList<Integer>();
            colors.add(R.color.cat_business);
            colors.add(R.color.cat_entertainment);
            colors.add(R.color.cat_features);
            colors.add(R.color.cat_lifestyle);
            colors.add(R.color.cat_local);
            colors.add(R.color.cat_opinion);
            colors.add(R.color.cat_sports);
            colors.add(R.color.sunstar_yellow2);

            Random r = new Random();
            int index = r.nextInt(colors.size());

            return colors.get(index);
        }

        /**
         * Records the state in locationTextHolder and sets the name text to white when true or
         * dark grey when false.
         */
        private void changeLocationTextColor(boolean changeColor, ViewHolder holder, int position) {
            if (changeColor) {
                locationTextHolder[position] = true;
                holder.tvCategoryName.setTextColor(Color.WHITE);
            } else {
                locationTextHolder[position] = false;
                holder.tvCategoryName.setTextColor(Color.DKGRAY);
            }
        }


        /**
         * Caches the cell's child views once per inflation so onBindViewHolder does not look them
         * up on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivCheckIndicator;
            TextView tvCategoryName;
            FrameLayout layoutFilm;
            SimpleDraweeView ivThumb, ivBgThumb, sdvThumb2;

            public ViewHolder(View itemView) {
                super(itemView);
                ivCheckIndicator = (ImageView) itemView.findViewById(R.id.ivCheckIndicator);
                tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
                layoutFilm = (FrameLayout) itemView.findViewById(R.id.layoutFilm);
                ivThumb = (SimpleDraweeView) itemView.findViewById(R.id.ivThumbPic);
                ivBgThumb = (SimpleDraweeView) itemView.findViewById(R.id.ivBgThumb);
                sdvThumb2 = (SimpleDraweeView) itemView.findViewById(R.id.sdv_thumb_pic2);

            }
        }

        /**
         * Uses the theme-aware getColor on API 23 and above, and the older single-argument form on
         * earlier versions.
         */
        private int getColor(Context context, int colorId) {
            int color;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = context.getResources().getColor(colorId, context.getTheme());

            } else {
                color = context.getResources().getColor(colorId);
            }

            return color;
        }
    }
}
