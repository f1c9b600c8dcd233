package org.valrivik.plugin.food.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.plugin.food.R;

/**
 * Display the main 'tabs' fragment for the Food plugin (Restaurants, By Meal Type and/or All Meals depending
 * on what is enabled).
 * <p>
 * The preselected tab can optionally be given through the "tab" query parameter of the data URI argument;
 * otherwise the user preferred tab is remembered and restored.
 */
public class FoodMainFragment extends ValriVikFragment {

    // Sub-tab IDs
    private static final int RESTAURANTS_TAB_ID = 0;
    /**
     * These IDs serve as menu item ID, menu order and the key that showSelectedTab maps back to a
     * fragment, so they must stay distinct.
     */
    private static final int MEAL_TYPE_TAB_ID = 1;
    private static final int ALL_MEALS_TAB_ID = 2;

    // Enabled meal filters
    private boolean enableMealTypes;
    private boolean enableAllMeals;

    // Local storage
    private FoodStorage storage = null;

    // Bottom Navigation View
    private BottomNavigationView bottomNavigationView;

    // Selected tab passed in arguments
    private Integer serverSelectedTabId = null;

    /* DEVELOPER           (things you have to implement in every fragment) */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the worker, or reuses the one already attached to this fragment.
        ValriVikFragment.createOrGetWorker(this, FoodMainWorker.class);

        // Obtain enabled features from config file
        enableMealTypes = Boolean.parseBoolean(getString("enable_meal_types"));
        // Boolean.parseBoolean yields false for a missing key or any value other than "true"
        // (case-insensitive), so either tab is disabled unless the config explicitly enables it.
        enableAllMeals = Boolean.parseBoolean(getString("enable_all_meals"));

        // State management
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), FoodStorage.class);

        Uri dataUri = CastUtils.getParcelable(getArguments(), "DATA_URI", Uri.class);

        // An unrecognised "tab" value leaves serverSelectedTabId null, so the stored user
        // preference is used instead.
        if (dataUri != null && dataUri.getQueryParameter("tab") != null)
            switch (dataUri.getQueryParameter("tab")) {
                case "RESTAURANTS":
                    serverSelectedTabId = RESTAURANTS_TAB_ID;
                    break;
                case "MEAL_TYPES":
                    serverSelectedTabId = MEAL_TYPE_TAB_ID;
                    break;
                case "ALL_MEALS":
                    serverSelectedTabId = ALL_MEALS_TAB_ID;
                    break;
                default:
                    serverSelectedTabId = null;
                    break;
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetch stored tab id if none from server, default to first one (Restaurants)
        int selectedTabId = (serverSelectedTabId != null) ? serverSelectedTabId : storage.getUserPreferredTab();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.food_2_main, container, false);
        bottomNavigationView = view.findViewById(R.id.food_2_bottom_nav_view);

        Menu menu = bottomNavigationView.getMenu();
        menu.add(Menu.NONE, RESTAURANTS_TAB_ID, RESTAURANTS_TAB_ID, R.string.food_2_restaurants).setIcon(R.drawable.food_2_restaurants);

        // Starts at 1 because the Restaurants tab is always added.
        int enabledTabsCount = 1;

        if (enableMealTypes) {
            menu.add(Menu.NONE, MEAL_TYPE_TAB_ID, MEAL_TYPE_TAB_ID, R.string.food_2_meal_types).setIcon(R.drawable.food_2_meal_types);
            ++enabledTabsCount;
        }

        if (enableAllMeals) {
            menu.add(Menu.NONE, ALL_MEALS_TAB_ID, ALL_MEALS_TAB_ID, R.string.food_2_all_meals).setIcon(R.drawable.food_2_all_meals);
            ++enabledTabsCount;
        }

        // Fallback to first tab if id doesn't exist
        MenuItem selectedItem = menu.findItem(selectedTabId);
        // A requested or stored tab may point to a tab that is disabled in the config, for example
        // MEAL_TYPES while enable_meal_types is false. In that case the first item (Restaurants)
        // is used. The menu is never empty here.
        if (selectedItem == null)
            selectedItem = menu.getItem(0);

        bottomNavigationView.setSelectedItemId(selectedItem.getItemId());
        selectedItem.setChecked(true);

        // Hide bottom nav view if only 1 tab
        bottomNavigationView.setVisibility(enabledTabsCount == 1 ? View.GONE : View.VISIBLE);

        // Returning true lets the navigation view mark the tapped item as selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            showSelectedTab(item);
            return true;
        });

        // If state is not null, then navigation auto replaces the fragment on view creation
        if (savedInstanceState == null)
            showSelectedTab(selectedItem);

        return view;
    }

    /* USER INTERFACE      (things you have to do to bind the worker to the UI) */

    private void showSelectedTab(MenuItem item) {
        // Every call persists the tab as the user preference, including the initial one. A tab
        // chosen through the URI therefore becomes the remembered tab. Any ID other than ALL_MEALS
        // or MEAL_TYPE shows the Restaurants tab.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        int id = item.getItemId();

        // Persist the user preferred tab
        storage.setUserPreferredTab(id);

        // Replace the fragment for specific tab
        if (id == ALL_MEALS_TAB_ID) {
            FoodMealsMainFragment fragment = new FoodMealsMainFragment();
            transaction.replace(R.id.food_2_fragment_container, fragment);
        } else if (id == MEAL_TYPE_TAB_ID) {
            FoodTypesFragment fragment = new FoodTypesFragment();
            transaction.replace(R.id.food_2_fragment_container, fragment);
        } else { // RESTAURANT TAB
            FoodRestaurantsFragment fragment = new FoodRestaurantsFragment();
            transaction.replace(R.id.food_2_fragment_container, fragment);
        }

        transaction.commit();
    }
}
