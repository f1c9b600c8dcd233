/*
 * Shows the list of meal types fetched from the food service, and lets the user open a type, hide
 * types and keep a custom order. updateDisplay requests the types and turns each into a
 * placeholder FoodRestaurant. It orders them by the stored user order, removes the stored hidden
 * ids and fills the shared RecyclerAdapter with (kind, item) pairs. showFilterPopup writes hidden
 * ids to storage and re-runs updateDisplay. saveUserOrder reads the adapter's type rows back to
 * store their order. The restaurants field gets every fetched type, hidden or not, in user order.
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
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.BooleanSettingHolder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.MoreCollectors;
import org.valrivik.plugin.food.R;
import org.valrivik.plugin.food.thrift.FoodPictureStyle;
import org.valrivik.plugin.food.thrift.FoodRestaurant;
import org.valrivik.plugin.food.thrift.FoodServiceClient;
import org.valrivik.plugin.food.thrift.FoodTypesResponse;

import timber.log.Timber;

public class FoodTypesFragment extends FoodFragment {
    @Override
    protected String provideScreenName() {
        return "/food/mealTypes";
    }

    /**
     * Logs the tap, then opens FoodMealsCollapsibleFragment with only the tapped type's id in its
     * arguments.
     */
    @Override
    protected void onClick(FoodRestaurant food_type) {
        trackEvent("ShowMealType", CollectionUtils.mapOf(
                "typeId", food_type.id,
                "typeName", food_type.name
        ));
        Bundle args = new Bundle();
        args.putString("ARG_MEAL_TYPE_ID_KEY", food_type.id);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.startGenericActivity(FoodMealsCollapsibleFragment.class, args, true, false);
        });
    }

    /**
     * Puts the action, type id and style into query parameters on the base raw URI, so each id and
     * style pair yields its own URI.
     */
    @Override
    protected Uri getImageUri(String id, String style) {
        return buildPicassoRawUri()
                .appendQueryParameter("action", "get_type_image")
                .appendQueryParameter("type_id", id)
                .appendQueryParameter("style", style)
                .build();
    }


    @Override
    protected void saveUserOrder() {
        // Keeps only pairs of kind 0 or 1, so the header (4), hidden-count (3) and empty-message
        // (2) rows added by updateDisplay never enter the stored order. Hidden types are not in
        // the adapter, so they are left out too.
        List<String> new_order = ((RecyclerAdapter<Pair<Integer, FoodRestaurant>>) recyclerView.getAdapter()).getItems().stream()
                .filter(s -> s.getValue0() == 0 || s.getValue0() == 1)
                .map(s -> s.getValue1().id)
                .collect(Collectors.toList());

        storage.setUserPreferredTypeOrder(new_order);
    }

    @Override
    protected void updateDisplay(boolean invalidate_cache) {
        // Clears subscriptions from any earlier refresh before new ones are added.
        subscriptions.clear();

        ObservableThriftCall call = worker.methodCall(FoodServiceClient.GetMealTypesCall.class, null);

        RequestObserver<FoodTypesResponse> req = new RequestObserver<FoodTypesResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry repeats the request without dropping the cache.
                updateDisplay(false);
            }

            @Override
            public void onEmit(FoodTypesResponse result) {
                Timber.v("resp: " + result);

                pictureStyle = result.pictureStyle == FoodPictureStyle.NONE ? result.pictureStyle : FoodPictureStyle.SMALL;
                List<Pair<Integer, FoodRestaurant>> new_items = new LinkedList<>();

                // Keys the types by id in a linked map so the fetched order is kept, and that
                // order is passed to getUserPreferredTypeOrder as the default.
                Map<String, FoodRestaurant> fetched = result.types.stream()
                        .map(t -> buildDummyRestaurant(t.name, t.id))
                        .collect(Collectors.toList()).stream()
                        .collect(MoreCollectors.toLinkedMap(r -> r.id, r -> r));

                List<String> fetchedIds = new ArrayList<>(fetched.keySet());
                List<String> orderedIds = storage.getUserPreferredTypeOrder(fetchedIds);
                // Starts with every fetched id and then removes the stored hidden ones. For
                // example, 5 fetched with 2 hidden leaves 3 visible.
                Set<String> visibleTypes = fetched.values().stream().map(r -> r.id).collect(Collectors.toSet());

                Set<String> hiddenTypes = storage.getHiddenMealTypes();
                visibleTypes.removeAll(hiddenTypes);
                FoodTypesFragment.this.restaurants = orderedIds.stream().map(fetched::get).collect(Collectors.toList());

                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);

                // The kind-4 row is added only when at least one type is visible.
                if (!visibleTypes.isEmpty()) {
                    new_items.add(new Pair<>(4, null));
                }

                for (String id : orderedIds) {
                    if (visibleTypes.contains(fetched.get(id).id))
                        new_items.add(new Pair<>(0, fetched.get(id)));
                }

                // When nothing is visible, the message says either that the service returned no
                // types or that the filter hides all of them.
                if (visibleTypes.isEmpty()) {
                    int res = result.types.isEmpty() ? R.string.food_2_no_meal_types_found : R.string.food_no_meal_types_because_filter;
                    new_items.add(new Pair<>(2, buildDummyRestaurant(getString(res), "")));
                } else {
                    // Counts hidden types as fetched minus visible. With 5 fetched and 3 visible
                    // this gives 2 and the plural string, while 0 and 1 switch to their own
                    // strings.
                    int number_hidden = result.types.size() - visibleTypes.size();
                    String t = getString(R.string.food_hidden_n_meal_types, number_hidden);
                    if (number_hidden == 0) t = getString(R.string.food_hidden_0_meal_types);
                    if (number_hidden == 1) t = getString(R.string.food_hidden_1_meal_types);
                    new_items.add(new Pair<>(3, buildDummyRestaurant(t, "")));
                }

                RecyclerAdapter<Pair<Integer, FoodRestaurant>> adapter = (RecyclerAdapter<Pair<Integer, FoodRestaurant>>) recyclerView.getAdapter();
                // The whole item list is replaced, so a full notifyDataSetChanged follows.
                adapter.setItems(new_items);
                adapter.notifyDataSetChanged();
            }
        };

        // Binds the call's working state to the pull-to-refresh layout.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        // Comes before subscribeToData, so the cache is dropped before the data subscription is
        // made.
        if (invalidate_cache) call.invalidateCache();
        subscriptions.add(call.subscribeToData(req));
    }


    @Override
    protected void showFilterPopup(List<FoodRestaurant> restaurants) {
        // Read once when the popup opens, then kept in step with storage on every toggle.
        final Set<String> hidden = storage.getHiddenMealTypes();

        DialogUtils.showTogglePopup(getContext(), builder -> {
            MaterialToolbar toolbar = new MaterialToolbar(getContext());
            toolbar.setTitle(getString(R.string.food_hide_meal_types));
            builder.setCustomTitle(toolbar);

            // OK only closes the dialog, because each toggle is saved as soon as it changes.
            builder.setPositiveButton(R.string.sdk_ok, (dialog, i) -> {
                dialog.dismiss();
            });

        }, restaurants, t -> {
            BooleanSettingHolder h = new BooleanSettingHolder();
            // A checked box means the type is shown, so its state is the inverse of membership in
            // the hidden set.
            h.setChecked(!hidden.contains(t.id));
            h.setTitle(t.name);

            h.setOnCheckedChange((button, checked) -> {
                if (checked) {
                    storage.removeFromHiddenMealType(t.id);
                    hidden.remove(t.id);
                    trackEvent("UnhideMealType", CollectionUtils.mapOf(
                            "typeId", t.id,
                            "typeName", t.name
                    ));
                } else {
                    storage.addToHiddenMealType(t.id);
                    hidden.add(t.id);
                    trackEvent("HideMealType", CollectionUtils.mapOf(
                            "typeId", t.id,
                            "typeName", t.name
                    ));
                }

                // Rebuilds the list after each toggle without invalidating the cache.
                updateDisplay(false);
            });

            return h;
        });
    }
}
