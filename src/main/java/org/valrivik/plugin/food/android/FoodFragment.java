/*
 * Abstract base fragment that shows restaurants as cards in a RecyclerView, wrapped in a
 * pull-to-refresh layout under a toolbar. Each row is a Pair: its first value picks the cell type
 * and its second is the restaurant, and onCreateView binds one cell definer per type. Subclasses
 * supply data and behaviour through updateDisplay, saveUserOrder, showFilterPopup, onClick and
 * getImageUri. This class calls updateDisplay on resume and on pull-to-refresh, gives
 * saveUserOrder to the reordering touch helper, and calls onClick on a card tap. Scroll position
 * and hasBadges survive recreation through the saved-state bundle, and Rx subscriptions are
 * cleared on pause.
 */
package org.valrivik.plugin.food.android;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.ReorderingTouchHelper;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.ViewUtils;
import org.valrivik.plugin.food.R;
import org.valrivik.plugin.food.thrift.FoodBadge;
import org.valrivik.plugin.food.thrift.FoodPictureStyle;
import org.valrivik.plugin.food.thrift.FoodRestaurant;

import rx.subscriptions.CompositeSubscription;

public abstract class FoodFragment extends ValriVikFragment {

    /**
     * Cell type ids stored as the first value of each row Pair. The view type mapper hands them to
     * the adapter, and only types 0 and 1 are passed to the reordering helper.
     */
    protected static final int CELL_TYPE_HIDDEN_RESTAURANT = 3;
    protected static final int CELL_TYPE_NO_RESULT = 2;
    protected static final int CELL_TYPE_RESTAURANT_CARD = 0;
    protected static final int CELL_TYPE_RESTAURANT_CARD_BIG_PICTURE = 1;
    protected static final int CELL_TYPE_SPACER = 4;
    /**
     * Bundle key for hasBadges, written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String HAS_BADGES_STATE_KEY = "HAS_BADGES_STATE_KEY";

    /**
     * The subscriptions to be cleared when the fragment is paused.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The plugin worker (used to do the logic of this plugin).
     */
    protected FoodMainWorker worker = null;

    /**
     * The plugin storage (used to store persistent data of this plugin).
     */
    protected FoodStorage storage = null;

    /**
     * The Picasso instance to handle images in this fragment.
     */
    private Picasso picasso;

    /**
     * The current layout recyclerView.
     */
    protected RecyclerView recyclerView = null;

    /**
     * The pull-to-refresh layout.
     */
    protected ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    /**
     * The current picture style.
     */
    protected FoodPictureStyle pictureStyle;

    /**
     * The current restaurants list.
     */
    protected List<FoodRestaurant> restaurants;

    /**
     * Whether or not the current results have badges (used to know if we should reload
     * the badges of the displayed list).
     */
    protected boolean hasBadges = false;

    /**
     * Gets the image loader, the worker and the shared storage before any view is built, then
     * turns on the options menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load Picasso for this fragment
        picasso = getPicasso();

        // Get the worker and the storage.
        worker = createOrGetWorker(this, FoodMainWorker.class);
        // The host activity must be a ValriVikActivity. Otherwise this cast throws.
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), FoodStorage.class);

        // Enable the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // recyclerView is set only once onCreateView has run, so a fragment destroyed earlier
        // skips this cleanup. Otherwise the adapter is detached and the child views are dropped.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        View view = inflater.inflate(R.layout.sdk_generic_activity, container, false);
        MaterialToolbar toolbar = view.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle(getString(R.string.food_plugin_title));

        // Create layout components
        recyclerView = new RecyclerView(getContext());
        // The list and refresh layout are created in code on every view build, replacing earlier
        // instances held in the fields.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());

        // Installs the toolbar as the host activity's action bar with a back button, run through
        // safeCallOnParent with ValriVikActivity as the expected parent type.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setSupportActionBar(toolbar);
            activity.setupBackButton(toolbar);
        });

        // Find body
        FrameLayout body = view.findViewById(R.id.sdk_generic_body);

        // Set up listeners
        pullRefreshLayout.addView(recyclerView);
        // A manual refresh always passes true, so badges are checked again; onResume passes the
        // saved hasBadges flag instead.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        // Format
        body.removeAllViews();
        // The generic layout's body is emptied first, so the refresh layout is its only child.
        body.addView(pullRefreshLayout);

        // Small-picture card layout. Types 1 to 4 register their own definers below, while this
        // one, given to the constructor, is not bound to a type here. Each listed view id is
        // handled by one branch of the lambda, and a tap calls onClick with the restaurant.
        RecyclerAdapter<Pair<Integer, FoodRestaurant>> adapter = new RecyclerAdapter<>(
                new CellDefiner<>(
                        Baker.of(R.layout.food_2_restaurant_card),
                        new int[]{R.id.food_2_restaurant_name, R.id.food_2_restaurant_rating, R.id.food_2_restaurant_thumbnail, R.id.food_2_restaurant_badge_wrapper},
                        (itemID, item, view1) -> {
                            if (itemID == R.id.food_2_restaurant_name) {
                                ((TextView) view1).setText(item.getValue1().name);
                            } else if (itemID == R.id.food_2_restaurant_rating) {
                                // The rating view is hidden when satisfactionText is null rather
                                // than shown empty.
                                view1.setVisibility(item.getValue1().satisfactionText != null ? View.VISIBLE : View.GONE);
                                ((TextView) view1).setText(item.getValue1().satisfactionText);
                            } else if (itemID == R.id.food_2_restaurant_thumbnail) {
                                // The thumbnail appears only in SMALL picture style and loads the
                                // SMALL image; in any other style it is GONE. A transparent
                                // drawable stands in while loading and on error.
                                if (pictureStyle == FoodPictureStyle.SMALL) {
                                    view1.setVisibility(View.VISIBLE);
                                    Uri imageUri = getImageUri(item.getValue1().id, "SMALL");
                                    picasso.load(imageUri).placeholder(R.drawable.sdk_transparent).error(R.drawable.sdk_transparent).into((ImageView) view1);
                                } else {
                                    view1.setVisibility(View.GONE);
                                }
                            } else if (itemID == R.id.food_2_restaurant_badge_wrapper) {
                                // Badge views are rebuilt each time this card is bound.
                                setupRestaurantBadges((LinearLayout) view1, item.getValue1());
                            }
                        },
                        item -> onClick(item.getValue1()))
        );

        // Big-picture card, type 1. It has the same fields as the small card, but the rating uses
        // the theme accent color and the picture always shows, loading the LARGE image whatever
        // pictureStyle is.
        adapter.setCellDefinerForType(
                CELL_TYPE_RESTAURANT_CARD_BIG_PICTURE,
                new CellDefiner<>(
                        Baker.of(R.layout.food_2_restaurant_card_image),
                        new int[]{R.id.food_2_restaurant_name, R.id.food_2_restaurant_rating, R.id.food_2_restaurant_picture, R.id.food_2_restaurant_badge_wrapper},
                        (itemID, item, view1) -> {
                            if (itemID == R.id.food_2_restaurant_name) {
                                ((TextView)view1).setText(item.getValue1().name);
                            } else if (itemID == R.id.food_2_restaurant_rating) {
                                view1.setVisibility(item.getValue1().satisfactionText != null ? View.VISIBLE : View.GONE);
                                ((TextView)view1).setTextColor(ThemeUtils.getThemeAccentColor(getContext()));
                                ((TextView)view1).setText(item.getValue1().satisfactionText);
                            } else if (itemID == R.id.food_2_restaurant_picture) {
                                view1.setVisibility(View.VISIBLE);
                                Uri imageUri = getImageUri(item.getValue1().id, "LARGE");
                                picasso.load(imageUri).placeholder(R.drawable.sdk_transparent).error(R.drawable.sdk_transparent).into((ImageView) view1);
                            } else if (itemID == R.id.food_2_restaurant_badge_wrapper) {
                                setupRestaurantBadges((LinearLayout) view1, item.getValue1());
                            }
                        },
                        item -> onClick(item.getValue1()))
        );

        // The inflated view itself is cast to TextView and shows the restaurant's name, so these
        // rows only need a restaurant with a name.
        adapter.setCellDefinerForType(
                CELL_TYPE_NO_RESULT,
                new CellDefiner<>(
                        Baker.of(R.layout.sdk_2_no_results),
                        (item, view12) -> ((TextView) view12).setText(item.getValue1().name))
        );

        // Hidden-restaurant rows bind the same way, with their own layout.
        adapter.setCellDefinerForType(
                CELL_TYPE_HIDDEN_RESTAURANT,
                new CellDefiner<>(
                        Baker.of(R.layout.food_2_hidden_restaurants),
                        (item, view12) -> ((TextView) view12).setText(item.getValue1().name))
        );

        // Spacer rows use the platform spacer definer, with the same fixed value for every item.
        adapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), item -> 7));
        // The Pair's first value is the view type: Pair(1, restaurant) is drawn by the big-picture
        // definer, and Pair(2, restaurant) as a no-result row.
        adapter.setViewTypeMapper(item -> item.getValue0());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restore position and scroll of recycler view.
        if (savedInstanceState != null) {
            // Restores the scroll position saved under STATE_RECYCLERVIEW_KEY. This must come
            // after setLayoutManager, because getLayoutManager is needed here.
            Parcelable recyclerViewState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            // Restoring hasBadges here lets the onResume that follows ask for a badge check when
            // the previous list had badges.
            hasBadges = savedInstanceState.getBoolean(HAS_BADGES_STATE_KEY, false);
        }

        // Dragging goes to ReorderingTouchHelper, with saveUserOrder as its callback. Only the two
        // restaurant card types are listed, so spacer, no-result and hidden rows are not among the
        // reorderable types.
        ReorderingTouchHelper touchHelper = new ReorderingTouchHelper(adapter, this::saveUserOrder, new Integer[]{CELL_TYPE_RESTAURANT_CARD, CELL_TYPE_RESTAURANT_CARD_BIG_PICTURE});
        ItemTouchHelper touchCallback = new ItemTouchHelper(touchHelper);
        touchCallback.attachToRecyclerView(recyclerView);

        return view;
    }

    /**
     * Fills a card's badge row with one inflated view per badge of the restaurant.
     */
    private void setupRestaurantBadges(LinearLayout badgeWrapper, FoodRestaurant item) {
        // Cleared first, because a recycled card view still holds the badge views of the
        // restaurant it last showed.
        badgeWrapper.removeAllViews();
        // A null badge list hides the row, while an empty non-null list leaves it visible with no
        // children. treatNullAsEmpty lets the loop run zero times for null.
        badgeWrapper.setVisibility(item.badges != null ? View.VISIBLE : View.GONE);
        float density = getResources().getDisplayMetrics().density;
        for (FoodBadge badge : CollectionUtils.treatNullAsEmpty(item.badges)) {
            FrameLayout foregroundCard = (FrameLayout) getLayoutInflater().inflate(R.layout.food_2_meal_badge, null);
            TextView badgeText = foregroundCard.findViewById(R.id.food_2_meal_badge_text);
            badgeText.setText(badge.text);
            badgeText.setTypeface(null, Typeface.BOLD);
            CardView textCard = foregroundCard.findViewById(R.id.food_2_meal_badge_text_card);
            // The text card is hidden when the badge has no text.
            textCard.setVisibility(badge.text == null ? View.GONE : View.VISIBLE);
            // Default colors, kept when the badge brings no background color.
            int borderColor = ContextCompat.getColor(getContext(), R.color.foreground_bubble_color);
            int fontColor = ContextCompat.getColor(getContext(), R.color.secondary_text_light);

            if (badge.backgroundColor != null) {
                // When isDark is true and a dark-mode color is given, that color replaces
                // backgroundColor.
                Integer backgroundColor = isDark && badge.darkModeBackgroundColor != null ?
                        badge.darkModeBackgroundColor : badge.backgroundColor;
                // Force full opacity
                borderColor = backgroundColor | 0xff000000;
                // The alpha byte is forced to ff, for example 0x00336699 becomes 0xff336699, and
                // the text color is then picked from that opaque color.
                fontColor = ThemeUtils.fontColorBasedOnBackground(borderColor);
                // Colored badges get bold text and uncolored ones normal text, overriding the bold
                // set above.
                badgeText.setTypeface(null, Typeface.BOLD);
            } else {
                badgeText.setTypeface(null, Typeface.NORMAL);
            }
            badgeText.setTextColor(fontColor);
            textCard.setCardBackgroundColor(borderColor);
            ImageView thumbnailView = foregroundCard.findViewById(R.id.food_2_meal_badge_thumbnail);
            // The thumbnail shows only when thumbnailId is set.
            thumbnailView.setVisibility(badge.thumbnailId != null ? View.VISIBLE : View.GONE);

            if (badge.thumbnailId != null) {
                // A missing height or width gives 0 px; a given one is converted from dp using the
                // screen density.
                thumbnailView.getLayoutParams().height = badge.thumbnailHeight != null ?
                        DisplayUtils.dp2px(density, badge.thumbnailHeight) : 0;
                thumbnailView.getLayoutParams().width = badge.thumbnailWidth != null ?
                        DisplayUtils.dp2px(density, badge.thumbnailWidth) : 0;
                // The thumbnail URI comes from buildPicassoRawUri with the action and thumbnail id
                // added as query parameters.
                Uri imageUri = buildPicassoRawUri()
                        .appendQueryParameter("action", "get_badge_thumbnail")
                        .appendQueryParameter("thumbnail_id", badge.thumbnailId)
                        .build();

                picasso.load(imageUri).placeholder(R.drawable.sdk_transparent).error(R.drawable.sdk_transparent).into(thumbnailView);
            }

            ViewUtils.setForegroundCompat(foregroundCard, null);
            badgeWrapper.addView(foregroundCard);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the recyclerView position.
        Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        // Relies on the recyclerView built in onCreateView; the key must match the one read there.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerViewState);
        outState.putBoolean(HAS_BADGES_STATE_KEY, hasBadges);
    }

    @Override
    public void onPause() {
        // Stops the refresh spinner, then clears the subscriptions. CompositeSubscription.clear
        // unsubscribes them but, unlike unsubscribe, keeps the composite usable for subscriptions
        // added after the next resume.
        super.onPause();

        // Reset the pull to refresh state.
        pullRefreshLayout.setRefreshing(false);

        // Unregister all subscriptions
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume; badges are rechecked only if the current results had them.
        updateDisplay(hasBadges);
    }

    /**
     * Builds a restaurant holding only a name and an id.
     */
    protected FoodRestaurant buildDummyRestaurant(String name, String id) {
        // Only id and name are set; every other field keeps its builder default.
        return new FoodRestaurant.Builder()
                .id(id)
                .name(name)
                .build();
    }

    /**
     * @return The actual options menu items that should be in the fragment.
     */
    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> items = new ArrayList<>();
        // The filter button is offered only when there is at least one restaurant; a null list
        // counts as empty.
        if (!CollectionUtils.treatNullAsEmpty(restaurants).isEmpty()) {
            items.add(menuItem -> {
                menuItem.setIcon(R.drawable.sdk_edit);
                // The title depends on whether this instance is a FoodTypesFragment.
                menuItem.setTitle(this instanceof FoodTypesFragment ? R.string.food_hide_meal_types : R.string.food_hide_restaurants);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setOnMenuItemClickListener(item -> {
                    trackEvent("FilterPlugins", null);
                    // The click passes the restaurants list as it is at click time to
                    // showFilterPopup, and returning true consumes the event.
                    showFilterPopup(restaurants);
                    return true;
                });
            });
        }

        // Add the parent's menu items
        items.addAll(super.getOptionsMenuItems());

        // This fragment's own items come before the parent's.
        return items;
    }

    /**
     * Updates the display.
     */
    protected abstract void updateDisplay(boolean forceCheckBadges);

    /**
     * Method called to save the user-defined order of the view.
     */
    protected abstract void saveUserOrder();

    /**
     * Shows the popup for choosing which of the given restaurants to hide.
     */
    protected abstract void showFilterPopup(List<FoodRestaurant> filters);

    /**
     * Method called when a restaurant is clicked.
     */
    protected abstract void onClick(FoodRestaurant restaurant);

    /**
     * Build the URL of the restaurant's picture for the given picture style.
     */
    protected abstract Uri getImageUri(String restaurantId, String pictureStyle);
}
