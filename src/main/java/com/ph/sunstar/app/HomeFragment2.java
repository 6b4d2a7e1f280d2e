/*
 * Shows the home screen as a row of tabs over a swipeable pager, one tab per category. onCreate
 * builds the category list, either from a serialized file or from the title and isService
 * arguments. onViewCreated then attaches a pager adapter that makes one ContentFragment2 per tab,
 * using the query string from getUrlFromCategory. The fields categories, pos and isService are
 * shared by the pager callbacks, the options menu and the URL builder. The menu is rebuilt for the
 * selected tab, and picking an entry opens FilterActivity with a location and category pair.
 */
package com.ph.sunstar.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import com.ph.sunstar.app.activity.FilterActivity;
import com.ph.sunstar.app.model.Category;
import com.ph.sunstar.app.utils.ObjectSerializer;
import com.ph.sunstar.app.utils.PreferenceHelper;
import com.ph.sunstar.app.utils.Utils;

import java.util.ArrayList;

public class HomeFragment2 extends Fragment {

    private static final String KEY_PAGE = "lastSelectedPage";

    private TabLayout tabLayout;
    private ViewPager pager;
    private ArrayList<Category> categories;
    private SectionPagerAdapter adapter;
    /**
     * Index of the selected tab, 0 until onPageSelected runs; the menu builder and item handler
     * use it to index categories.
     */
    private int pos;
    private String title;
    /**
     * Read from the arguments, but onCreate can reset it to false for news titles, which switches
     * getUrlFromCategory to its query-string branch.
     */
    private boolean isService;

    /**
     * The title must be non-null whenever isService is true, because onCreate lowercases it in
     * that branch.
     */
    public static HomeFragment2 newInstance(String title, boolean isService) {
        HomeFragment2 fragment = new HomeFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("isService", isService);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_fragment2, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title stays null and isService stays false, so the serialized-file
        // branch below is taken.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            isService = getArguments().getBoolean("isService");
        }

        if (!isService) {
            // The result is cast without a check, so the file must hold an ArrayList of Category;
            // a null result falls back to one default tab.
            categories =  (ArrayList<Category>) ObjectSerializer.loadSerializedObject(getActivity(),  PreferenceHelper.getInstance(getActivity()).getCategoryFileName() ,false);

            // fall back to the default News Bits category when none are saved
            if (categories == null) {
                categories = new ArrayList<>();
                Category temp = new Category("1", "News Bits", false);
                categories.add(temp);
            }
        } else {
            categories = new ArrayList<>();
            // Matching is a case-insensitive substring test, so a title such as "Latest News"
            // gives one tab with id "1" and non-service URLs, which means "?category=1".
            if (title.toLowerCase().contains("news")) {
                isService = false;
                Category temp = new Category("1", "News Bits", false);
                categories.add(temp);
            } else if (title.toLowerCase().contains("bookmark")) {
                categories.add(new Category("1", "News", false));
                categories.add(new Category("1", "Services", false));
            } else {
                // Any other service title becomes a single tab named after it.
                Category temp = new Category("1", title, false);
                categories.add(temp);
            }
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        // if screen rotates, avoid re-loading stuff
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // The tabs live in this fragment's child manager, so they go when it goes. Before API 24 a
        // retained fragment's child manager outlives its activity, so there the activity's is used.
        adapter = new SectionPagerAdapter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getChildFragmentManager() : getActivity().getFragmentManager());
        pager.setAdapter(adapter);

        // The getColorStateList overload that takes a theme exists only from API 23, so older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, getActivity().getTheme()));
        else
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        // Scrollable and centered is the default; the check below overrides it for short lists.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        // With one or two tabs, fixed mode with fill gravity stretches the tabs across the width;
        // the two bookmark tabs each get half.
        if (categories.size() >= 1 && categories.size() <= 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                // Forces onCreateOptionsMenu to run again so the submenus match the newly selected
                // tab.
                getActivity().invalidateOptionsMenu();
                // Stored so that the next view of this screen reopens on the same page.
                PreferenceHelper.getInstance(getActivity()).setLastHomePage(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // restore the last selected page
        if (PreferenceHelper.getInstance(getActivity()).getLastHomePage() != -1)
            pager.setCurrentItem(PreferenceHelper.getInstance(getActivity()).getLastHomePage());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home, menu);
        // The inflated menu holds a category item and a location item; the helper fills one
        // submenu and hides the other.
        addSubMenuFromCategory(menu, pos);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by their visible title text, not by id, so titles must match
        // category names.
        String name = item.getTitle().toString();
        Category category = categories.get(pos);

        // Items titled "location" or "category" only open their submenus, so they start nothing.
        if (!name.equalsIgnoreCase("location") && !name.equalsIgnoreCase("category")) {
            if (!name.equalsIgnoreCase("disable location")) {
                // On a category tab the picked entry is a location. On a location tab the picked
                // entry is a category, so the id and name pairs swap places and reversePlacement
                // is false.
                if (!category.isLocation()) {
                    // select location for the current category
                    startActivity(new Intent(getActivity(), FilterActivity.class).putExtra("locationId", getCategoryIdByName(name))
                            .putExtra("locationName", name)
                            .putExtra("categoryName", category.getName())
                            .putExtra("categoryId", category.getId())
                            .putExtra("reversePlacement", true));
                } else {
                    // select category from location
                    startActivity(new Intent(getActivity(), FilterActivity.class).putExtra("locationId", category.getId())
                            .putExtra("locationName", category.getName())
                            .putExtra("categoryName", name)
                            .putExtra("categoryId", getCategoryIdByName(name))
                            .putExtra("reversePlacement", false));
                }
            } else {
                // "-1" is the location id sent when location filtering is switched off, paired
                // with the current tab's category.
                startActivity(new Intent(getActivity(), FilterActivity.class).putExtra("locationId", "-1")
                        .putExtra("locationName", name)
                        .putExtra("categoryName", category.getName())
                        .putExtra("categoryId", category.getId())
                        .putExtra("reversePlacement", true));
            }
        }


        // Returns true for every item, including the ones skipped above, so no other handler sees
        // them.
        return true;
    }

    /**
     * A location tab lists every non-location entry. If the tab's name is not in superBLocations,
     * entries named in superBCategories are left out. A category tab lists every location, but
     * only superBLocations entries when the tab's name is in superBCategories. The submenu of the
     * unused item is looked up again for each entry, and a null submenu is only logged.
     */
    private void addSubMenuFromCategory(Menu menu, int pos) {
        if (categories.get(pos).isLocation()) {
            for (Category category : categories) {
                if (!category.isLocation()) {

                    SubMenu subMenu = menu.findItem(R.id.action_category_select).getSubMenu();
                    if (subMenu != null) {
                        if(Utils.AppConstants.superBLocations.indexOf(categories.get(pos).getName()) != -1){
                            subMenu.add(category.getName());
                        }else{
                            if(Utils.AppConstants.superBCategories.indexOf(category.getName()) == -1)
                                subMenu.add(category.getName());
                        }
                    } else
                        Log.d("menu_population", "submenu is null");
                }
            }
            menu.findItem(R.id.action_location_select).setVisible(false);
        } else {
            for (Category category : categories) {
                if (category.isLocation()) {
                    SubMenu subMenu = menu.findItem(R.id.action_location_select).getSubMenu();
                    if (subMenu != null) {
                        if (Utils.AppConstants.superBCategories.indexOf(categories.get(pos).getName()) != -1) {
                            if (Utils.AppConstants.superBLocations.indexOf(category.getName()) != -1)
                                subMenu.add(category.getName());
                        } else
                            subMenu.add(category.getName());
                    } else
                        Log.d("menu_population", "submenu is null");
                }
            }
            menu.findItem(R.id.action_category_select).setVisible(false);
        }
    }

    /**
     * Returns the id of the first case-insensitive name match, or null if none matches; that null
     * goes straight into the Intent extras.
     */
    private String getCategoryIdByName(String name) {
        String id = null;
        for (Category cat : categories) {
            if (cat.getName().equalsIgnoreCase(name)) {
                id = cat.getId();
                break;
            }
        }
        return id;
    }


    /**
     * Reads the shared categories list on every call, so the count and titles follow that list.
     */
    private class SectionPagerAdapter extends FragmentStatePagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its tab name, its URL fragment and the same service flag.
            return ContentFragment2.newInstance(categories.get(position).getName(), getUrlFromCategory(position, isService), isService);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }
    }

    /**
     * Any service title other than the bookmarks falls through to the lowercase name plus "/".
     */
    private String getUrlFromCategory(int position, boolean isService) {
        // Example: a category tab with id "5" and location ids "2" and "3" gives
        // "?category=5&locations=2,3", while category id "1" gives just "?category=1". A location
        // tab with id "7" gives "?locations=7".
        String url;
        if (!isService) {
            url = "?";
            if (!categories.get(position).isLocation()) {
                url += "category=" + categories.get(position).getId();
                if (!categories.get(position).getId().equalsIgnoreCase("1")) {
                    url += "&locations=";
                    for (Category cat : categories) {
                        if (cat.isLocation()) {
                            // This uses the same superB filter as the location submenu, so the URL
                            // lists the locations the menu offers for this category.
                            if (Utils.AppConstants.superBCategories.indexOf(categories.get(position).getName()) != -1) {
                                if (Utils.AppConstants.superBLocations.indexOf(cat.getName()) != -1)
                                    url += cat.getId() + ",";
                            } else
                                url += cat.getId() + ",";
                        }
                    }
                    // Removes the trailing comma; with no location id appended "locations" stays empty.
                    if (url.endsWith(","))
                        url = url.substring(0, url.length() - 1);
                }
            } else {
                url += "locations=" + categories.get(position).getId();
            }
        } else {
            Category cat = categories.get(position);
            if (cat.getName().equalsIgnoreCase("news")) {
                url = "bookmark_news";
            } else if (cat.getName().equalsIgnoreCase("services")) {
                url = "bookmark_services";
            } else {
                url = categories.get(position).getName().toLowerCase() + "/";
            }
        }

        return url;
    }
}
