/*
 * Runs the app's main screen: a navigation drawer whose choices swap fragments into the main
 * container or launch other activities, a toolbar search box that hands a keyword to a search
 * screen, a drawer header filled from stored profile preferences, and a hidden breaking-news
 * banner shown when an Item arrives on the event bus. Event bus registration is paired with
 * onStart and onStop, so events are only received while the activity is started. initHeader must
 * first run with a real header view in onCreate, because later calls pass null and reuse the bound
 * fields. Logout posts the stored token to the API and, on success, deletes local files and
 * preferences before returning to the login screen.
 */
package com.ph.sunstar.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ph.sunstar.app.activity.InterestActivity;
import com.ph.sunstar.app.activity.Item2Activity;
import com.ph.sunstar.app.activity.Login2Activity;
import com.ph.sunstar.app.activity.SearchActivity;
import com.ph.sunstar.app.fragment.SettingsFragment;
import com.ph.sunstar.app.fragment.WebFragment;
import com.ph.sunstar.app.model.Item;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.SunstarResponseErrorListener;
import com.ph.sunstar.app.utils.Utils;
import com.ph.sunstar.app.utils.VolleyHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Used as the log tag and passed to each error listener.
     */
    private static final String TAG = "MainActivity";

    /**
     * Snapshot of the drawer's top-level items in menu order, used to turn a selected item into a
     * position with indexOf; items nested inside submenus are not in it and give -1.
     */
    private ArrayList<MenuItem> menuItems;

    private SimpleDraweeView sdvAvatar;
    private View vBreakingNews;
    /**
     * The first two are header fields bound by initHeader; the last two belong to the
     * breaking-news banner bound by initBreakingNewsView.
     */
    private TextView tvName, tvEmail, tvActivityTitle, tvTitle, tvTime;
    private SimpleDraweeView sdvBreakingPic;
    private FrameLayout containerSearch;
    private EditText etSearch;
    private ImageView ivSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // The banner is bound and hidden before anything else, so populateAndShowBreakingNews can
        // use its child views and nothing shows until an Item event arrives.
        initBreakingNewsView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar, so this must follow the
        // line above.
        setBarTitle("");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer; syncState makes the icon match whether
        // the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Binds the header's views once here; every later initHeader call passes null and reuses
        // these bindings.
        initHeader(navigationView.getHeaderView(0));

        containerSearch = (FrameLayout) findViewById(R.id.container_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivSearch = (ImageView) findViewById(R.id.iv_search);

        // Sends the trimmed text as "keyword" (an empty box still sends an empty string), then
        // clears and hides the search bar so it is closed when the user comes back.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), SearchActivity.class)
                        .putExtra("keyword", etSearch.getText().toString().trim()));

                //clear and hide container_search
                etSearch.setText("");
                containerSearch.setVisibility(View.GONE);
            }
        });

        // Filled before the selection on the last line of onCreate, so that call can store a real
        // position instead of -1.
        menuItems = new ArrayList<>();
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menuItems.add(menu.getItem(i));
        }

        // Opens the first drawer entry's screen on every creation of the activity, including
        // recreation.
        onNavigationItemSelected(navigationView.getMenu().getItem(0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the two calls paired, so the activity
        // is never registered twice on the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes name, email and avatar from preferences each time the activity returns to the
        // front, so changes made on other screens show up.
        initHeader(null);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        // Runs on every stop, after the activity has left the event bus.
        PreferenceHelper.getInstance(this).clearSavedInstance();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open drawer closes first, then a visible search bar hides,
        // and only then does the default back behaviour run.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            // isShown is true only when the bar and all its ancestors are visible.
            if(containerSearch != null && containerSearch.isShown()) {
                containerSearch.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean output;

        // Focuses the field and asks for the keyboard before showing the bar; SHOW_IMPLICIT is
        // only a request, so the keyboard may not appear.
        if (id == R.id.action_search) {
            //focus searchview and show keyboard
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
            containerSearch.setVisibility(View.VISIBLE);

            output = true;
        } else {
            output = super.onOptionsItemSelected(item);
        }

        return output;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The title is both passed to the fragment and, lowercased, used as its tag; an item
        // titled "Jobs" gets the tag "jobs".
        final String title = item.getTitle().toString();

        //save selected menu position
        try {
            // Stores -1 for an item missing from menuItems; a NullPointerException here is printed
            // and navigation still goes on.
            PreferenceHelper.getInstance(this).setLastMenuPosition(menuItems.indexOf(item));
        } catch(NullPointerException e) {
            e.printStackTrace();
        }

        final FragmentManager manager = this.getFragmentManager();
        // A transaction is begun for every selection, but only fragment cases add a replace;
        // activity, toast and logout cases later commit an empty one.
        final FragmentTransaction transaction = manager.beginTransaction();

        switch (id) {
            case R.id.nav_interest:
                // The interest entry passes a null title and false, while the other list entries
                // pass their title and true.
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(null, false), "home");
                break;
            case R.id.nav_update_interest:
                startActivity(new Intent(this, InterestActivity.class)
                        .putExtra("isSettings", true));
                break;
            case R.id.nav_news_bits:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), "news_bits");
                break;
            case R.id.nav_jobs:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_classifieds:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_properties:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_obituaries:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_lotto:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_epaper:
                // Opens the installed e-paper app in a new task if one exists; otherwise shows its
                // store listing in whatever app handles the link.
                Intent ePaperIntent = getPackageManager().getLaunchIntentForPackage("com.newspaperdirect.sunstar.android.hc");
                if (ePaperIntent != null) {
                    ePaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(ePaperIntent);
                } else {
                    ePaperIntent = new Intent(Intent.ACTION_VIEW);
                    ePaperIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.newspaperdirect.sunstar.android.hc&hl=en"));
                    startActivity(ePaperIntent);
                }
                break;
            case R.id.nav_politics:
                Utils.showToast(this, "politics!");
                break;
            case R.id.nav_birthdays:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_anniversaries:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_bookmarks:
                transaction.replace(R.id.container_main, HomeFragment2.newInstance(title, true), title.toLowerCase());
                break;
            case R.id.nav_about:
                // About and settings replace the content without a tag, unlike the list screens.
                transaction.replace(R.id.container_main, WebFragment.newInstance());
                break;
            case R.id.nav_settings:
                transaction.replace(R.id.container_main, SettingsFragment.newInstance());
                break;
            case R.id.nav_feedback:
                Utils.showToast(this, "feedback!");
                break;
            case R.id.nav_goto_sunstar:
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("http://www.newsdesk.example"));
                startActivity(webIntent);
                break;
            case R.id.nav_logout:
                logout();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer starts closing before the delayed commit below.
        drawer.closeDrawer(GravityCompat.START);

        // The fragment swap waits 500 ms so the drawer can finish closing first; if the activity's
        // state has been saved by then, commit throws IllegalStateException, which is caught, and
        // the swap does not happen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    transaction.commit();
                } catch(IllegalStateException e) {

                }
            }
        }, 500);

        // Returning true lets the navigation view show the item as selected.
        return true;
    }

    /**
     * Receives every event type posted to the default bus, on the main thread: a String containing
     * "update" triggers a header refresh, so any such string matches; an Item is a flash report
     * shown in the breaking-news banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) {
        Log.d(TAG, "onevent");
        if(object instanceof String && object.toString().contains("update")) {
            //update header profile
            initHeader(null);
        } else if(object instanceof Item) {
            populateAndShowBreakingNews((Item) object);
        }
    }

    private void setBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    private void initHeader(View header) {

        if(header != null) {
            // Header
            tvName = (TextView) header.findViewById(R.id.tv_name);
            tvEmail = (TextView) header.findViewById(R.id.tv_email);
            sdvAvatar = (SimpleDraweeView) header.findViewById(R.id.sdv_avatar);
        }

        PreferenceHelper prefs = PreferenceHelper.getInstance(this);

        // Joins first and last name with a space; if both are missing the name shows as a single
        // space.
        tvName.setText(prefs.getString("firstname", "") + " " + prefs.getString("lastname", ""));
        tvEmail.setText(prefs.getString("email", ""));
        // Loads the stored avatar URL through a controller sized to the header image dimension.
        sdvAvatar.setController(
                Utils.getCustomController(sdvAvatar, prefs.getString("avatar", ""),
                        getResources().getDimensionPixelSize(R.dimen.navigation_header_image)));
    }

    private void initBreakingNewsView() {
        vBreakingNews = findViewById(R.id.layout_breaking_news);
        tvTitle = (TextView) vBreakingNews.findViewById(R.id.tvTitle);
        tvTime = (TextView) vBreakingNews.findViewById(R.id.tvTime);
        sdvBreakingPic = (SimpleDraweeView) vBreakingNews.findViewById(R.id.sdv_breaking_pic);
        vBreakingNews.setVisibility(View.GONE);
    }

    private void populateAndShowBreakingNews(final Item news) {
        // A null item leaves the banner as it was.
        if(news != null) {
            tvTitle.setText(news.getTitle());
            tvTime.setText(Utils.formatTime(news.getPost_date()));

            // Only the first photo is used; with no photos the picture from an earlier item stays
            // in place.
            if(news.getPhotos() != null && news.getPhotos().size() > 0) {
                sdvBreakingPic.setImageURI(Uri.parse(news.getPhotos().get(0)));
            }

            vBreakingNews.setVisibility(View.VISIBLE);
            // The listener is replaced on each call, so a click opens the latest item; it hides
            // the banner, then opens the detail screen with the item and its category name.
            vBreakingNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);

                    startActivity(new Intent(v.getContext(), Item2Activity.class)
                            .putExtra("item", news)
                            .putExtra("categoryName", news.getCategory_name()));
                }
            });
        }
    }

    private void logout() {
        // The dialog stays up during the request; the success path dismisses it here and the error
        // listener is given it too.
        final MaterialDialog dialog = Utils.createLoadingDialog(this, "LOGOUT", "Logging out... Please wait");
        dialog.show();

        // The session token is sent as the last path segment.
        String url = SunstarConstants.API_URL + "/logout/" + PreferenceHelper.getInstance(this).getToken();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        // Dismisses only if still showing, so a dialog that has already been
                        // dismissed is left alone.
                        if(dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            Context context = MainActivity2.this;

                            // Success is decided by the "status" field in the JSON body; any other
                            // value shows the server's "message" as a toast.
                            if(response.getInt("status") == 200) {
                                PreferenceHelper prefs = PreferenceHelper.getInstance(context);

                                //delete files
                                ObjectSerializer.removeSerializedObject(context, prefs.getCategoryFileName());
                                ObjectSerializer.removeSerializedObject(context, prefs.getBookmarkNewsFileName());
                                ObjectSerializer.removeSerializedObject(context, prefs.getBookmarkServiceFileName());

                                //delete preferences
                                prefs.clearAllPreferences();

                                // CLEAR_TOP plus finish takes this activity off the back stack, so
                                // back from the login screen does not return here.
                                startActivity(new Intent(MainActivity2.this, Login2Activity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else {
                                Utils.showToast(context, response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A body with no "status" or "message" is only printed; the user stays
                            // signed in on this screen.
                            e.printStackTrace();
                        }
                    }
                },
                new SunstarResponseErrorListener(this, dialog, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }

    private void retrieveCategories() {
        // Asks for the signed-in user's categories with a GET, passing the token as a path
        // segment; the response is only logged.
        String url = SunstarConstants.API_URL + "/categories/me/" + PreferenceHelper.getInstance(this).getToken();
        // Logs the URL without its token.
        Log.d(TAG, "retrieve url: " + SunstarConstants.API_URL + "/categories/me/");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                    }
                },
                new SunstarResponseErrorListener(this, null, null, TAG));

        VolleyHelper.getInstance(this).addToRequestQueue(request);
    }
}
