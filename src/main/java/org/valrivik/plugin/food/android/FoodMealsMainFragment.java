/*
 * Hosts a pager of meal pages, each a FoodMealsPageFragment built for an integer page key from
 * minPageKey to maxPageKey, with a shared header that shows the current key's title and arrows to
 * step between pages. onCreateView builds a one-page adapter for the initial range 0..0. A later
 * setupPageAdapter(min, max) call with a new range replaces the adapter and jumps to the saved
 * key, or to key 0. Pages report back through gotMealResponse, which records their titles in
 * titlesByPageKey and refreshes the header. The title map and the current page key survive
 * recreation through the saved-instance bundle.
 */
package org.valrivik.plugin.food.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.HashMap;
import java.util.Map;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.food.R;
import org.valrivik.plugin.food.thrift.FoodMealsResponse;

public class FoodMealsMainFragment extends ValriVikFragment {

    /**
     * Argument key under which every page the adapter builds receives mealType.
     */
    public static final String ARG_MEAL_TYPE_ID_KEY = "ARG_MEAL_TYPE_ID_KEY";

    public static final String TITLE_BY_PAGE_KEY_MAP_STATE = "TITLE_BY_PAGE_KEY_MAP_STATE";
    public static final String CURRENT_PAGE = "CURRENT_PAGE";

    /**
     * Argument key for the restaurant id: FoodRestaurantsFragment puts the tapped restaurant's id
     * under it, and each page gets restaurantId under it.
     */
    public static final String ARG_RESTAURANT_ID_KEY = "ARG_RESTAURANT_ID_KEY";
    protected TextView dateHeader;
    protected ViewPager viewPager;
    protected ImageView previousPageArrow;
    protected ImageView nextPageArrow;
    protected ImageView languageButton;
    protected ImageView filterButton;
    protected String restaurantId;
    protected String mealType;

    /**
     * Page titles keyed by page key (minPageKey + pager position), filled by gotMealResponse; the
     * code here only adds entries and never prunes ones that fall outside a new range.
     */
    private HashMap<Integer, String> titlesByPageKey;
    /**
     * Inclusive range of page keys shown by the pager; both start at 0, so the first adapter has
     * exactly one page, key 0.
     */
    private int minPageKey = 0;
    private int maxPageKey = 0;
    /**
     * Page key restored from the bundle; the first setupPageAdapter(min, max) call that changes
     * the range uses it once and then clears it.
     */
    private Integer savedPage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove any existing child fragments.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof ValriVikFragment) {
                transaction.remove(f);
            }
        }
        transaction.commitNowAllowingStateLoss();

        ValriVikFragment.createOrGetWorker(this, FoodMainWorker.class);

        // Both start unset here and the adapter passes them to pages as they are, so any page
        // built before they are set receives null.
        restaurantId = null;
        mealType = null;

        titlesByPageKey = new HashMap<>();
        if (savedInstanceState != null) {
            // Restores the map written by onSaveInstanceState; savedPage holds a page key, not a
            // pager position.
            titlesByPageKey = CastUtils.getSerializable(savedInstanceState, TITLE_BY_PAGE_KEY_MAP_STATE, HashMap.class);
            savedPage = savedInstanceState.getInt(CURRENT_PAGE);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.food_2_restaurant_main_uncollapsible, container, false);

        viewPager = rootView.findViewById(R.id.food_2_view_pager);

        MaterialToolbar materialToolbar = rootView.findViewById(R.id.food_2_main_uncollapsible_toolbar);
        materialToolbar.setTitle(R.string.food_plugin_title);
        safeCallOnParent(ValriVikActivity.class, parent -> {
            parent.setSupportActionBar(materialToolbar);
            parent.setupBackButton(materialToolbar);
        });

        previousPageArrow = rootView.findViewById(R.id.food_2_frame_back);
        nextPageArrow = rootView.findViewById(R.id.food_2_frame_forward);
        dateHeader = rootView.findViewById(R.id.food_2_frame_title);
        languageButton = rootView.findViewById(R.id.food_2_frame_language);
        filterButton = rootView.findViewById(R.id.food_2_frame_filter);

        ThemeUtils.accentTintImage(getContext(), previousPageArrow);
        ThemeUtils.accentTintImage(getContext(), nextPageArrow);
        ThemeUtils.accentTintImage(getContext(), filterButton);
        ThemeUtils.accentTintImage(getContext(), languageButton);

        // The adapter must exist before updateTitleAndArrows runs, because that method reads the
        // adapter's count.
        setupPageAdapter();
        updateTitleAndArrows();

        setupListeners(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // Saved only once the view exists, since both values depend on the pager. The current
            // page is stored as a key: with min -3, position 4 saves key 1, and setupPageAdapter
            // turns it back into a position for whatever range it later receives.
            outState.putSerializable(TITLE_BY_PAGE_KEY_MAP_STATE, titlesByPageKey);
            outState.putInt(CURRENT_PAGE, minPageKey + viewPager.getCurrentItem());
        }
    }

    protected void setupPageAdapter(int minPageKey, int maxPageKey) {
        // An unchanged range keeps the current adapter and leaves savedPage for a later call;
        // because both fields start at 0, a first call with (0, 0) does nothing.
        if (minPageKey == this.minPageKey && maxPageKey == this.maxPageKey) {
            return;
        }
        this.minPageKey = minPageKey;
        this.maxPageKey = maxPageKey;
        setupPageAdapter();

        // The saved page key, used once, or else key 0, is clamped into the range. Example for key 0:
        // min -3, max 5 gives 0 - (-3) = 3. Min 2, max 6 gives position 0. Min -5, max -1 gives
        // -1 - (-5) = 4, the last page.
        int pageKey = savedPage != null ? savedPage : 0;
        savedPage = null;
        int itemToDisplay = Math.min(Math.max(pageKey, this.minPageKey), this.maxPageKey) - this.minPageKey;
        viewPager.setCurrentItem(itemToDisplay, false);
    }

    protected void setupPageAdapter() {
        // Each call installs a fresh adapter on the child fragment manager, which maps a pager
        // position to a page key by adding minPageKey.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                Fragment frag = new FoodMealsPageFragment();
                Bundle bun = new Bundle();
                bun.putInt("ARG_CURRENT_PAGE_KEY", minPageKey + position);
                bun.putString(ARG_RESTAURANT_ID_KEY, restaurantId);
                bun.putString(ARG_MEAL_TYPE_ID_KEY, mealType);
                frag.setArguments(bun);
                return frag;
            }

            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                // Intentionally does not restore any state.
            }

            @Override
            public int getCount() {
                // The range is inclusive, so min -3 and max 5 give 9 pages, and the initial 0..0
                // gives 1.
                return maxPageKey - minPageKey + 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // do not use the date here.
                return "" + position;
            }

            @Override
            public int getItemPosition(Object object) {
                // Required to make notifyDataSetChanged() to work and replace the whole view when the data set changes.
                return POSITION_NONE;
            }
        });
    }

    @Override
    protected String provideScreenName() {
        return "/food/meals";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf("restaurantId", restaurantId,
                "mealTypeId", mealType);
    }

    public void gotMealResponse(int page, FoodMealsResponse response) {
        // page is a page key, the same value each page receives under ARG_CURRENT_PAGE_KEY. The
        // language button keeps its space but stays hidden unless more than one language is
        // offered.
        titlesByPageKey.put(page, response.pageTitle);
        updateTitleAndArrows();
        languageButton.setVisibility(response.languages.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }


    protected void updateTitleAndArrows() {
        // thisPage is a pager position that the title lookup turns into a key; a key with no
        // reported title yet gets null from the map.
        final int thisPage = viewPager.getCurrentItem();

        dateHeader.setText(titlesByPageKey.get(minPageKey + thisPage));
        // Each arrow is hidden at its own end of the range, so with a single page both are hidden.
        nextPageArrow.setVisibility((thisPage == viewPager.getAdapter().getCount() - 1) ? View.INVISIBLE : View.VISIBLE);
        previousPageArrow.setVisibility((thisPage == 0) ? View.INVISIBLE : View.VISIBLE);
    }

    protected void setupListeners(View rootView) {
        // Both arrows move the pager by one page with animation, and the resulting onPageSelected
        // call refreshes the header.
        rootView.findViewById(R.id.food_2_frame_forward).setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true));
        rootView.findViewById(R.id.food_2_frame_back).setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true));
        // Bound here, not only in onPageSelected, which the pager does not call for its first page.
        dateHeader.setOnClickListener(v -> currentPage().scrollUp());
        languageButton.setOnClickListener(v -> currentPage().showLanguageDialog());
        filterButton.setOnClickListener(v -> currentPage().showSortAndFilterDialog());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // update title when creating pages
                updateTitleAndArrows();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * instantiateItem returns the fragment already held for the current position.
     */
    private FoodMealsPageFragment currentPage() {
        return (FoodMealsPageFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
    }

}
