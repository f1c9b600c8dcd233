/*
 * Lists the restaurants for the food plugin, using the worker, storage, recycler view, refresh
 * layout and subscriptions it inherits from FoodFragment. updateDisplay subscribes to the
 * restaurants call and, on each response, rebuilds the recycler items in the user's stored order,
 * leaving out restaurants the user has hidden. showFilterPopup toggles hidden restaurants in
 * FoodStorage and redraws the list. saveUserOrder writes the on-screen order back to storage.
 * Tapping a restaurant opens FoodMealsCollapsibleFragment with that restaurant's id.
 */
package org.valrivik.plugin.food.android;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.BooleanSettingHolder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.MoreCollectors;
import org.valrivik.plugin.food.R;
import org.valrivik.plugin.food.thrift.FoodPictureStyle;
import org.valrivik.plugin.food.thrift.FoodRestaurant;
import org.valrivik.plugin.food.thrift.FoodRestaurantsResponse;
import org.valrivik.plugin.food.thrift.FoodServiceClient;

import timber.log.Timber;

public class FoodRestaurantsFragment extends FoodFragment {

    @Override
    protected String provideScreenName() {
        return "/food/restaurants";
    }

    @Override
    protected void onClick(FoodRestaurant restaurant) {
        trackEvent("ShowRestaurant", CollectionUtils.mapOf("restaurantName", restaurant.name));
        Bundle bundle = new Bundle();
        bundle.putString(FoodMealsMainFragment.ARG_RESTAURANT_ID_KEY, restaurant.id);
        safeCallOnParent(ValriVikActivity.class, parent -> parent.startGenericActivity(FoodMealsCollapsibleFragment.class, bundle, true, false));
    }

    @Override
    protected Uri getImageUri(String id, String style) {
        return buildPicassoRawUri()
                .appendQueryParameter("action", "get_restaurant_image")
                .appendQueryParameter("restaurant_id", id)
                .appendQueryParameter("style", style)
                .build();
    }

    @Override
    protected void saveUserOrder() {
        // only restaurant rows (view types 0 and 1) carry a real restaurant
        List<String> sortedRestaurants = ((RecyclerAdapter<Pair<Integer, FoodRestaurant>>) recyclerView.getAdapter()).getItems()
                .stream()
                .filter(i -> i.getValue0() == 0 || i.getValue0() == 1)
                .map(i -> i.getValue1().id)
                .collect(Collectors.toList());
        // Items are read in adapter order, so this stores the order as shown; FoodStorage merges
        // it with the previously stored order rather than replacing it.
        storage.setUserPreferredRestaurantOrder(sortedRestaurants);
    }

    @Override
    protected void updateDisplay(boolean invalidateCache) {
        // Dropping earlier subscriptions first keeps a refresh or retry from leaving a second
        // observer that also rebuilds the list.
        subscriptions.clear();

        // get the restaurants
        ObservableThriftCall restaurants = (ObservableThriftCall) worker.methodCall(FoodServiceClient.GetRestaurantsCall.class, null);
        ValriVikFragment.RequestObserver<FoodRestaurantsResponse> stream = new ValriVikFragment.RequestObserver<FoodRestaurantsResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry subscribes again without invalidating the cache.
                updateDisplay(false);
            }

            @Override
            public void onEmit(FoodRestaurantsResponse resp) {
                Timber.v("resp: " + resp);

                // Display restaurants
                List<Pair<Integer, FoodRestaurant>> newItems = new LinkedList<>();

                pictureStyle = resp.pictureStyle;
                // True as soon as any one restaurant has a non-null, non-empty badge list.
                hasBadges = resp.restaurants.stream().filter(r -> !CollectionUtils.treatNullAsEmpty(r.badges).isEmpty()).count() > 0;

                // The linked map keeps the response order, and that order is what storage receives
                // as the available ids.
                Map<String, FoodRestaurant> idToRestaurantMap = resp.restaurants.stream()
                        .collect(MoreCollectors.toLinkedMap(r -> r.id, r -> r));
                List<String> availableRestaurantIds = new ArrayList<>(idToRestaurantMap.keySet());
                // The result is the stored order limited to ids present in this response; see
                // FoodStorage.getUserPreferredRestaurantOrder.
                List<String> sortedRestaurantIds = storage.getUserPreferredRestaurantOrder(availableRestaurantIds);
                Set<String> availableVisibleRestaurantIds = idToRestaurantMap.values()
                        .stream()
                        .map(r -> r.id)
                        .collect(Collectors.toSet());
                // Visible ids are the response ids minus the hidden ones, so hidden ids missing
                // from the response have no effect. Example: 5 restaurants and a hidden set {a,
                // x}, with only a in the response, leaves 4 visible.
                availableVisibleRestaurantIds.removeAll(storage.getHiddenRestaurants());

                // Modify the choosable restaurants
                FoodRestaurantsFragment.this.restaurants = sortedRestaurantIds.stream()
                        .map(idToRestaurantMap::get)
                        .collect(Collectors.toList());
                safeCallOnParent(ValriVikActivity.class, parent -> parent.invalidateOptionsMenu());

                // view types: 0 small restaurant, 1 large restaurant, 2 dialog text, 3 hidden count, 4 section title
                if (!availableVisibleRestaurantIds.isEmpty()) {
                    newItems.add(new Pair<>(4, null));
                }
                // All rows share one view type chosen by the response's picture style: LARGE gives
                // 1, any other style gives 0.
                int viewType = pictureStyle == FoodPictureStyle.LARGE ? 1 : 0;
                for (String id: sortedRestaurantIds) {
                    if (availableVisibleRestaurantIds.contains(idToRestaurantMap.get(id).id)) {
                        newItems.add(new Pair<>(viewType, idToRestaurantMap.get(id)));
                    }
                }

                // When nothing is visible, a single text row takes the place of the list: the
                // no-open text if the response was empty, the filter text if every restaurant was
                // hidden.
                if (availableVisibleRestaurantIds.isEmpty()) {
                    String dialogText = resp.restaurants.isEmpty() ? getString(R.string.food_2_no_open_restaurants) : getString(R.string.food_no_restaurants_because_filter);
                    newItems.add(new Pair<>(2, buildDummyRestaurant(dialogText, "")));
                } else {
                    // The hidden count is the response size minus the visible count; in the
                    // example above, 5 - 4 = 1, which selects the singular string. Counts of 0 and
                    // 1 replace the plural format string.
                    int hiddenCount = resp.restaurants.size() - availableVisibleRestaurantIds.size();
                    String hiddenText = getString(R.string.food_hidden_n_restaurants, hiddenCount);
                    if (hiddenCount == 0) {
                        hiddenText = getString(R.string.food_hidden_0_restaurants);
                    }
                    if (hiddenCount == 1) {
                        hiddenText = getString(R.string.food_hidden_1_restaurants);
                    }
                    newItems.add(new Pair<>(3, buildDummyRestaurant(hiddenText, "")));
                }

                RecyclerAdapter<Pair<Integer, FoodRestaurant>> recyclerAdapter = (RecyclerAdapter<Pair<Integer, FoodRestaurant>>) recyclerView.getAdapter();
                recyclerAdapter.setItems(newItems);
                recyclerAdapter.notifyDataSetChanged();

            }


        };

        // The refresh layout follows the call's working state. When invalidateCache is true, the
        // cache is dropped before the data subscription is made.
        subscriptions.add(restaurants.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        if (invalidateCache) {
            restaurants.invalidateCache();
        }
        subscriptions.add(restaurants.subscribeToData(stream));

    }

    @Override
    protected void showFilterPopup(List<FoodRestaurant> restaurants) {
        // Let the user choose which restaurants to hide.
        Set<String> hiddenRestaurants = storage.getHiddenRestaurants();
        DialogUtils.showTogglePopup(getContext(), builder -> {
            MaterialToolbar materialToolbar = new MaterialToolbar(getContext());
            materialToolbar.setTitle(getString(R.string.food_hide_restaurants));
            builder.setCustomTitle(materialToolbar);
            builder.setPositiveButton(R.string.sdk_ok, (dialog, w) -> dialog.dismiss());
        }, restaurants, restaurant -> {
            // Checked means shown: a restaurant starts checked unless its id is in the hidden set.
            BooleanSettingHolder elt = new BooleanSettingHolder()
                    .setChecked(!hiddenRestaurants.contains(restaurant.id))
                    .setTitle(restaurant.name);
            elt.setOnCheckedChange((buttonView, isChecked) -> {
                if (isChecked) {
                    storage.removeFromHiddenRestaurant(restaurant.id);
                    hiddenRestaurants.remove(restaurant.id);
                    trackEvent("UnhideRestaurant",
                            CollectionUtils.mapOf("restaurantId", restaurant.id, "restaurantName", restaurant.name));
                } else {
                    storage.addToHiddenRestaurant(restaurant.id);
                    hiddenRestaurants.add(restaurant.id);
                    trackEvent("HideRestaurant",
                            CollectionUtils.mapOf("restaurantId", restaurant.id, "restaurantName", restaurant.name));
                }
                // Each toggle redraws the list at once without invalidating the cache.
                updateDisplay(false);
            });
            return elt;
        });
    }

}
