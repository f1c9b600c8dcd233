/*
 * Shows one day's meals from the food service as a list of typed rows, for all restaurants or for
 * one restaurant or meal type. onCreate reads the page index and filters from the arguments, and
 * onCreateView builds a RecyclerAdapter whose row kind is the first value of each Pair. Each
 * resume or visibility change calls updateDisplay, which sends a request carrying the stored
 * language and subscribes to the result. The result is passed to the pager, and the header picture
 * is passed to the collapsible parent. showResponse then rebuilds the rows from the cached
 * response and the stored hidden sets and meal order, so the sort and filter dialogs redraw
 * without a new request, while a language change reloads.
 */
package org.valrivik.plugin.food.android;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.BannerCellDefiner;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.BooleanSettingHolder;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.ViewUtils;
import org.valrivik.plugin.food.R;
import org.valrivik.plugin.food.android.utils.MealOrder;
import org.valrivik.plugin.food.thrift.FoodBadge;
import org.valrivik.plugin.food.thrift.FoodBanner;
import org.valrivik.plugin.food.thrift.FoodMeal;
import org.valrivik.plugin.food.thrift.FoodMealsRequest;
import org.valrivik.plugin.food.thrift.FoodMealsResponse;
import org.valrivik.plugin.food.thrift.FoodPictureStyle;
import org.valrivik.plugin.food.thrift.FoodSatisfaction;
import org.valrivik.plugin.food.thrift.FoodSatisfactionRequest;
import org.valrivik.plugin.food.thrift.FoodSatisfactionResponse;
import org.valrivik.plugin.food.thrift.FoodServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * One page (day) of meals in the pager of FoodMealsMainFragment, for all restaurants or for the
 * restaurant / meal type given in the arguments. Each row is a Pair of a cell type and its item.
 * <p>
 * The page reports the page range, its title and the restaurant header to its parent, keeps the
 * language, the meal order and the hidden tags in FoodStorage, and, for a single restaurant, lets
 * the user report their satisfaction.
 */
public class FoodMealsPageFragment extends ValriVikFragment {

    /**
     * Argument key for this page's index. It becomes pageKey and is sent as the request's page
     * number.
     */
    public static final String ARG_CURRENT_PAGE_KEY = "ARG_CURRENT_PAGE_KEY";

    /**
     * Values of the first element of each row Pair, which setViewTypeMapper uses as the view type.
     * The meal definer is the one given to the adapter's constructor; the other four are
     * registered under these numbers.
     */
    private static final int CELL_TYPE_MEAL = 0;
    private static final int CELL_TYPE_SECTION = 1;
    private static final int CELL_TYPE_BANNER = 2;
    private static final int CELL_TYPE_NO_RESULT = 3;
    private static final int CELL_TYPE_SATISFACTION = 4;

    /**
     * Holds the observers of the current calls. It is cleared on pause and at the start of each
     * updateDisplay, which also drops any satisfaction report still waiting on this set.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private FoodMainWorker worker;
    private FoodStorage storage;
    private Picasso picasso;

    /**
     * Null until onCreateView, which is why showResponse and scrollUp check recyclerView first.
     */
    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    private int pageKey;
    private String restaurantId;
    private String mealTypeId;

    /**
     * The last response shown, or null before the first one.
     */
    private FoodMealsResponse response = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pages share the worker (and its caches) of the pager fragment.
        worker = ValriVikFragment.createOrGetWorker((ValriVikFragment) getParentFragment(), FoodMainWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), FoodStorage.class);
        picasso = getPicasso();

        // restaurantId and mealTypeId may both be null, meaning the page shows every restaurant
        // and every type.
        pageKey = getArguments().getInt(ARG_CURRENT_PAGE_KEY);
        restaurantId = getArguments().getString(FoodMealsMainFragment.ARG_RESTAURANT_ID_KEY);
        mealTypeId = getArguments().getString(FoodMealsMainFragment.ARG_MEAL_TYPE_ID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // A pull to refresh reloads with the cache invalidated; onResume and the dialogs reload
        // without invalidating it.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        // The binder is called once per listed view id, and bindMeal picks the work by id. A tap
        // opens the meal's details only when detailsUrl is set, and otherwise does nothing.
        RecyclerAdapter<Pair<Integer, Object>> adapter = new RecyclerAdapter<>(
                new CellDefiner<>(
                        Baker.of(R.layout.food_2_meal_card),
                        new int[]{R.id.food_2_meal_kind, R.id.food_2_meal_title, R.id.food_2_meal_details, R.id.food_2_meal_tags,
                                R.id.food_2_meal_price, R.id.food_2_meal_picture, R.id.food_2_meal_thumbnail, R.id.food_2_meal_badge_wrapper},
                        (itemID, item, view1) -> bindMeal(itemID, (FoodMeal) item.getValue1(), view1),
                        item -> {
                            FoodMeal meal = (FoodMeal) item.getValue1();
                            if (meal.detailsUrl != null) {
                                trackEvent("ShowMealDetails", CollectionUtils.mapOf("mealId", meal.id));
                                safeCallOnParent(ValriVikActivity.class, parent -> parent.openUrl(meal.detailsUrl));
                            }
                        })
        );

        // Section rows carry their title string as the Pair's second value.
        adapter.setCellDefinerForType(
                CELL_TYPE_SECTION,
                new CellDefiner<>(
                        Baker.of(R.layout.food_2_meals_section),
                        (item, view1) -> ((TextView) view1).setText((String) item.getValue1()))
        );

        // Banners show their text, and a tap opens onTapUrl only when the banner has one.
        adapter.setCellDefinerForType(
                CELL_TYPE_BANNER,
                new BannerCellDefiner<Pair<Integer, Object>>(
                        item -> ((FoodBanner) item.getValue1()).text,
                        item -> {
                            FoodBanner banner = (FoodBanner) item.getValue1();
                            if (banner.onTapUrl != null) {
                                trackEvent("FoodBannerClicked", CollectionUtils.mapOf("url", banner.onTapUrl));
                                safeCallOnParent(ValriVikActivity.class, parent -> parent.openUrl(banner.onTapUrl));
                            }
                        },
                        null)
        );

        adapter.setCellDefinerForType(
                CELL_TYPE_NO_RESULT,
                new CellDefiner<>(
                        Baker.of(R.layout.sdk_2_no_results),
                        (item, view1) -> ((TextView) view1).setText((String) item.getValue1()))
        );

        // The satisfaction row carries no item; each of its three buttons is bound by id. The
        // chained test maps the satisfied id to SATISFIED, the neutral id to NEUTRAL, and any
        // other id to UNSATISFIED.
        adapter.setCellDefinerForType(
                CELL_TYPE_SATISFACTION,
                new CellDefiner<>(
                        Baker.of(R.layout.food_2_satisfaction),
                        new int[]{R.id.food_2_satisfaction_satisfied, R.id.food_2_satisfaction_neutral, R.id.food_2_satisfaction_unsatisfied},
                        (itemID, item, view1) -> {
                            FoodSatisfaction satisfaction = itemID == R.id.food_2_satisfaction_satisfied ? FoodSatisfaction.SATISFIED
                                    : itemID == R.id.food_2_satisfaction_neutral ? FoodSatisfaction.NEUTRAL : FoodSatisfaction.UNSATISFIED;
                            view1.setOnClickListener(v -> reportSatisfaction(satisfaction));
                        })
        );

        // Picks the cell definer from the row's first value.
        adapter.setViewTypeMapper(item -> item.getValue0());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return pullRefreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            // Releases the adapter and its rows from the destroyed view; onCreateView builds a
            // fresh adapter each time.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the page resubscribes and redraws, from the
        // cache when the request is unchanged.
        updateDisplay(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner and drops all observers, so no response reaches a paused page;
        // onResume subscribes again.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    /**
     * The pager marks its current page visible. A page shown again picks up the language, order and
     * filter chosen on another page (from the cache when its request is unchanged).
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Skipped before the first response, since onResume loads a page that has not been loaded
        // yet, and skipped while the page is not resumed.
        if (isVisibleToUser && response != null && isResumed()) {
            updateDisplay(false);
        }
    }

    /* Called by the header of FoodMealsMainFragment */

    public void scrollUp() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void showLanguageDialog() {
        // Both dialogs need the last response: this one for the language list and the current
        // language id.
        if (response == null) {
            return;
        }

        trackEvent("OpenLanguageOptions", null);
        // The ids and names lists share their index order, so the dialog returns the id at the
        // chosen name's position.
        List<String> languageIds = response.languages.stream().map(l -> l.id).collect(Collectors.toList());
        List<String> languageNames = response.languages.stream().map(l -> l.name).collect(Collectors.toList());
        DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.food_2_language), null, response.languageId, languageId -> {
            trackEvent("LanguageSelected", CollectionUtils.mapOf("languageId", languageId));
            // The next requests of every page ask for this language.
            storage.setUserPreferredLanguage(languageId);
            updateDisplay(false);
        }, languageIds, languageNames);
    }

    public void showSortAndFilterDialog() {
        if (response == null) {
            return;
        }

        trackEvent("OpenSortAndFilterOptions", null);
        // A local copy of the hidden tags gives each toggle its initial state and is kept in step
        // with storage as toggles change.
        Set<String> hiddenTags = storage.getHiddenMealTags();
        DialogUtils.showTogglePopup(getContext(), builder -> {
            MaterialToolbar materialToolbar = new MaterialToolbar(getContext());
            materialToolbar.setTitle(getString(R.string.food_2_sort_and_filter));
            builder.setCustomTitle(materialToolbar);
            builder.setPositiveButton(R.string.sdk_ok, (dialog, w) -> dialog.dismiss());
            // The neutral button opens the sort dialog on top of the filter popup.
            builder.setNeutralButton(R.string.food_2_sort_order, (dialog, w) -> showSortDialog());
        }, CollectionUtils.treatNullAsEmpty(response.tags), tag -> {
            BooleanSettingHolder elt = new BooleanSettingHolder()
                    .setChecked(!hiddenTags.contains(tag.id))
                    .setTitle(tag.name);
            elt.setOnCheckedChange((buttonView, isChecked) -> {
                if (isChecked) {
                    storage.removeFromHiddenMealTags(tag.id);
                    hiddenTags.remove(tag.id);
                    trackEvent("UnhideMealTag", CollectionUtils.mapOf("tagId", tag.id, "tagName", tag.name));
                } else {
                    storage.addToHiddenMealTags(tag.id);
                    hiddenTags.add(tag.id);
                    trackEvent("HideMealTag", CollectionUtils.mapOf("tagId", tag.id, "tagName", tag.name));
                }
                // Tags are filtered on the device, so a redraw from the cached response is enough
                // and no request is sent.
                showResponse();
            });
            return elt;
        });
    }

    private void showSortDialog() {
        List<MealOrder> orders = new ArrayList<>();
        List<String> orderNames = new ArrayList<>();
        for (MealOrder order : MealOrder.values()) {
            orders.add(order);
            // BY_TYPE and BY_PRICE have their own labels; every other order gets the default
            // label.
            orderNames.add(getString(order == MealOrder.BY_TYPE ? R.string.food_2_order_by_type
                    : order == MealOrder.BY_PRICE ? R.string.food_2_order_by_price : R.string.food_2_order_default));
        }
        // The stored order name is turned back into an enum constant with valueOf to preselect the
        // current choice.
        DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.food_2_sort_order), null, MealOrder.valueOf(storage.getUserPreferredMealOrder()), order -> {
            trackEvent("MealOrderSelected", CollectionUtils.mapOf("order", order.name()));
            storage.setUserPreferredMealOrder(order.name());
            // The order is also applied on the device only, so the cached response is simply
            // redrawn.
            showResponse();
        }, orders, orderNames);
    }

    /* Server calls */

    private void updateDisplay(boolean invalidateCache) {
        // Drops the previous call's observers, so at most one meals request feeds this page at a
        // time.
        subscriptions.clear();

        // The language comes from storage on every call, so a language picked on any page applies
        // here on the next reload.
        FoodMealsRequest request = new FoodMealsRequest.Builder()
                .page(pageKey)
                .languageId(storage.getUserPreferredLanguage())
                .restaurantId(restaurantId)
                .typeId(mealTypeId)
                .build();
        ObservableThriftCall<FoodMealsResponse> call = worker.methodCall(FoodServiceClient.GetMealsCall.class, request);

        // Ties the swipe spinner to the call's working state.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        if (invalidateCache) {
            // The cache is invalidated before the data subscription is made.
            call.invalidateCache();
        }
        subscriptions.add(call.subscribeToData(new RequestObserver<FoodMealsResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry repeats the same request without invalidating the cache.
                updateDisplay(false);
            }

            @Override
            public void onEmit(FoodMealsResponse resp) {
                Timber.v("resp: " + resp);

                FoodMealsMainFragment pager = (FoodMealsMainFragment) getParentFragment();
                // A new page range replaces the pager's pages, this one included.
                pager.setupPageAdapter(resp.minPageIndex, resp.maxPageIndex);
                // If replacing the pages detached this fragment, it stops here, before touching
                // the pager, the header or its own rows.
                if (!isAdded()) {
                    return;
                }
                // Passes this page's response to the pager, keyed by page index.
                pager.gotMealResponse(pageKey, resp);

                // The restaurant header takes priority over the type header. The type header
                // passes null for the satisfaction text and the badges.
                if (resp.restaurant != null) {
                    // The header picture is requested by action, id and the LARGE style through
                    // the image URI builder.
                    Uri imageUri = buildPicassoRawUri()
                            .appendQueryParameter("action", "get_restaurant_image")
                            .appendQueryParameter("restaurant_id", resp.restaurant.id)
                            .appendQueryParameter("style", FoodPictureStyle.LARGE.name())
                            .build();
                    safeCallOnParent(FoodMealsCollapsibleFragment.class, parent -> parent.setCollapsingToolbarPicture(
                            resp.hasMainPicture, imageUri, resp.restaurant.name, resp.restaurant.satisfactionText, resp.restaurant.badges));
                } else if (resp.type != null) {
                    Uri imageUri = buildPicassoRawUri()
                            .appendQueryParameter("action", "get_type_image")
                            .appendQueryParameter("type_id", resp.type.id)
                            .appendQueryParameter("style", FoodPictureStyle.LARGE.name())
                            .build();
                    safeCallOnParent(FoodMealsCollapsibleFragment.class, parent -> parent.setCollapsingToolbarPicture(
                            resp.hasMainPicture, imageUri, resp.type.name, null, null));
                }

                // Stored before showResponse, which reads it; the dialogs and bindMeal also read
                // it later.
                response = resp;
                showResponse();
            }
        }));
    }

    private void reportSatisfaction(FoodSatisfaction satisfaction) {
        trackEvent("ReportSatisfaction", CollectionUtils.mapOf("restaurantId", restaurantId, "satisfaction", satisfaction.name()));

        FoodSatisfactionRequest request = new FoodSatisfactionRequest.Builder()
                .restaurantId(restaurantId)
                .satisfaction(satisfaction)
                .build();
        // Sent with the restaurant of this page; the satisfaction row exists only when
        // restaurantId is set.
        ObservableThriftCall<FoodSatisfactionResponse> call = worker.methodCall(FoodServiceClient.ReportFoodSatisfactionCall.class, request);
        // Every tap is a new report, even one equal to an earlier one.
        call.invalidateCache();
        subscriptions.add(call.subscribeToData(new RequestObserver<FoodSatisfactionResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry re-enters this method with the same value, which invalidates the cache
                // again.
                reportSatisfaction(satisfaction);
            }

            @Override
            public void onEmit(FoodSatisfactionResponse resp) {
                Toast.makeText(getContext(), R.string.food_2_satisfaction_thanks, Toast.LENGTH_SHORT).show();
                // The restaurant's satisfaction text changed: reload the meals, header included.
                worker.invalidateMealCache();
                updateDisplay(false);
            }
        }));
    }

    /* Display */

    /**
     * Lists the banners, then the meals of the last response in the stored order, without the meals
     * of hidden restaurants (unless this page is one restaurant's), of hidden meal types (unless it
     * is one type's) and carrying a hidden tag.
     */
    private void showResponse() {
        // There is nothing to draw before the first response or before the view exists.
        if (response == null || recyclerView == null) {
            return;
        }

        // Rows in order: banners, then meals (possibly in sections), then a no-result message if
        // no meal is left, then the satisfaction row on a restaurant's page.
        List<Pair<Integer, Object>> newItems = new LinkedList<>();
        for (FoodBanner banner : CollectionUtils.treatNullAsEmpty(response.banners)) {
            newItems.add(new Pair<>(CELL_TYPE_BANNER, banner));
        }

        // On a restaurant's page, hidden restaurants are ignored by using an empty set; the same
        // is done for hidden types on a type's page.
        Set<String> hiddenRestaurants = restaurantId == null ? storage.getHiddenRestaurants() : new HashSet<>();
        Set<String> hiddenTypes = mealTypeId == null ? storage.getHiddenMealTypes() : new HashSet<>();
        Set<String> hiddenTags = storage.getHiddenMealTags();
        // A meal is dropped when its restaurant is hidden, or when it has types and all of them
        // are hidden, or when it carries any hidden tag. For example, with types {a, b} and only a
        // hidden the meal stays, and with both hidden it goes. A meal with no types is never
        // dropped for its type.
        List<FoodMeal> meals = response.meals.stream()
                .filter(m -> !hiddenRestaurants.contains(m.restaurantId))
                .filter(m -> m.typeIds.isEmpty() || !hiddenTypes.containsAll(m.typeIds))
                .filter(m -> m.tagIds == null || Collections.disjoint(m.tagIds, hiddenTags))
                .collect(Collectors.toList());

        MealOrder order = MealOrder.valueOf(storage.getUserPreferredMealOrder());
        if (order == MealOrder.BY_PRICE) {
            // Sorts by ascending price, with meals that have no price last, and lists them with no
            // sections.
            meals.sort(Comparator.comparing((FoodMeal m) -> m.price, Comparator.nullsLast(Comparator.naturalOrder())));
            for (FoodMeal meal : meals) {
                newItems.add(new Pair<>(CELL_TYPE_MEAL, meal));
            }
        } else {
            boolean byType = order == MealOrder.BY_TYPE;
            // The section titles come from the type names or the restaurant names, depending on
            // the order.
            Map<String, String> names = byType ? response.typeNames : response.restaurantNames;
            // Default order first, then any other id the response names.
            List<String> available = Stream.concat(Stream.concat(
                    CollectionUtils.treatNullAsEmpty(byType ? response.defaultTypesOrder : response.defaultRestaurantsOrder).stream(),
                    names.keySet().stream()),
                    meals.stream().flatMap(m -> byType ? m.typeIds.stream() : Stream.of(m.restaurantId)))
                    .distinct()
                    .collect(Collectors.toList());
            // The candidate ids keep their first position after distinct(): the default order
            // first, then named ids, then ids found only on meals. Storage returns them in the
            // user's saved order.
            List<String> sortedIds = byType ? storage.getUserPreferredTypeOrder(available) : storage.getUserPreferredRestaurantOrder(available);
            // No section title on the page of one restaurant (or type) grouped by restaurant (or type).
            boolean showTitles = (byType ? mealTypeId : restaurantId) == null;

            // Records meals already placed, so the final loop appends only those that fell into no
            // section. A meal with two visible types appears in both type sections.
            Set<FoodMeal> listed = new HashSet<>();
            for (String id : sortedIds) {
                // Sections for hidden types are skipped. Hidden restaurants need no check here,
                // because their meals were already filtered out.
                if (byType && hiddenTypes.contains(id)) {
                    continue;
                }
                List<FoodMeal> sectionMeals = meals.stream()
                        .filter(m -> byType ? m.typeIds.contains(id) : id.equals(m.restaurantId))
                        .collect(Collectors.toList());
                // Empty sections are skipped, so a title never appears without meals under it.
                if (sectionMeals.isEmpty()) {
                    continue;
                }
                if (showTitles) {
                    // Falls back to the raw id when the response has no name for it.
                    newItems.add(new Pair<>(CELL_TYPE_SECTION, names.containsKey(id) ? names.get(id) : id));
                }
                for (FoodMeal meal : sectionMeals) {
                    newItems.add(new Pair<>(CELL_TYPE_MEAL, meal));
                }
                listed.addAll(sectionMeals);
            }
            // Meals with no type left
            for (FoodMeal meal : meals) {
                // This catches, for example, a meal with no types when grouping by type. Such
                // meals are appended at the end, without a title.
                if (!listed.contains(meal)) {
                    newItems.add(new Pair<>(CELL_TYPE_MEAL, meal));
                }
            }
        }

        if (meals.isEmpty()) {
            // The message tells an empty response apart from one whose meals were all filtered
            // out.
            newItems.add(new Pair<>(CELL_TYPE_NO_RESULT, getString(response.meals.isEmpty() ? R.string.food_2_no_meals : R.string.food_2_no_meals_because_filter)));
        }

        if (restaurantId != null) {
            newItems.add(new Pair<>(CELL_TYPE_SATISFACTION, null));
        }

        // Replaces every row at once and redraws the whole list.
        RecyclerAdapter<Pair<Integer, Object>> adapter = (RecyclerAdapter<Pair<Integer, Object>>) recyclerView.getAdapter();
        adapter.setItems(newItems);
        adapter.notifyDataSetChanged();
    }

    private void bindMeal(int itemID, FoodMeal meal, View view) {
        // A meal's own picture style overrides the response's default style.
        FoodPictureStyle pictureStyle = meal.pictureStyle != null ? meal.pictureStyle : response.mealsPictureStyle;

        if (itemID == R.id.food_2_meal_kind) {
            // Optional text views are hidden when their value is null, so a recycled card does not
            // keep the previous meal's text.
            view.setVisibility(meal.kind != null ? View.VISIBLE : View.GONE);
            ((TextView) view).setText(meal.kind);
        } else if (itemID == R.id.food_2_meal_title) {
            ((TextView) view).setText(meal.title);
        } else if (itemID == R.id.food_2_meal_details) {
            view.setVisibility(meal.details != null ? View.VISIBLE : View.GONE);
            ((TextView) view).setText(meal.details);
        } else if (itemID == R.id.food_2_meal_tags) {
            // Builds a tag id to name map; for duplicate ids the first name wins. The meal's tags
            // are then turned into names, unknown ids are dropped, and the names are sorted and
            // joined. For example, tag ids [v, g] named Vegan and Gluten-free show as
            // "Gluten-free, Vegan".
            Map<String, String> tagNames = CollectionUtils.treatNullAsEmpty(response.tags).stream()
                    .collect(Collectors.toMap(t -> t.id, t -> t.name, (a, b) -> a));
            String tags = meal.tagIds == null ? "" : meal.tagIds.stream()
                    .filter(tagNames::containsKey)
                    .map(tagNames::get)
                    .sorted()
                    .collect(Collectors.joining(", "));
            view.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) view).setText(tags);
        } else if (itemID == R.id.food_2_meal_price) {
            view.setVisibility(meal.price != null ? View.VISIBLE : View.GONE);
            if (meal.price != null) {
                // Uses two decimals in the default locale: 12.5 shows as "12.50", or "12,50" in
                // locales that use a decimal comma, followed by the currency when one is set.
                String price = String.format(Locale.getDefault(), "%.2f", meal.price);
                ((TextView) view).setText(meal.priceCurrency != null ? price + " " + meal.priceCurrency : price);
            }
            // The price opens its own page when it has one.
            view.setOnClickListener(meal.priceUrl == null ? null : v -> safeCallOnParent(ValriVikActivity.class, parent -> parent.openUrl(meal.priceUrl)));
            view.setClickable(meal.priceUrl != null);
        } else if (itemID == R.id.food_2_meal_picture) {
            // The large picture shows only for the LARGE style and the thumbnail only for SMALL;
            // any other style or null hides both views.
            bindMealPicture((ImageView) view, meal, pictureStyle == FoodPictureStyle.LARGE ? pictureStyle : null);
        } else if (itemID == R.id.food_2_meal_thumbnail) {
            bindMealPicture((ImageView) view, meal, pictureStyle == FoodPictureStyle.SMALL ? pictureStyle : null);
        } else if (itemID == R.id.food_2_meal_badge_wrapper) {
            setupMealBadges((LinearLayout) view, CollectionUtils.treatNullAsEmpty(meal.badges));
        }
    }

    /**
     * A null style hides the view.
     */
    private void bindMealPicture(ImageView view, FoodMeal meal, FoodPictureStyle style) {
        // Visibility is always set, so a reused view hides when it has no picture.
        view.setVisibility(style != null ? View.VISIBLE : View.GONE);
        if (style != null) {
            Uri imageUri = buildPicassoRawUri()
                    .appendQueryParameter("action", "get_meal_image")
                    .appendQueryParameter("meal_id", meal.id)
                    .appendQueryParameter("style", style.name())
                    .build();
            // A transparent drawable stands in both while the image loads and if it fails to load.
            picasso.load(imageUri).placeholder(R.drawable.sdk_transparent).error(R.drawable.sdk_transparent).into(view);
        }
    }

    private void setupMealBadges(LinearLayout badgeWrapper, List<FoodBadge> badges) {
        // Removes the badges of the meal this recycled wrapper showed before adding the new ones.
        badgeWrapper.removeAllViews();
        badgeWrapper.setVisibility(badges.isEmpty() ? View.GONE : View.VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        for (FoodBadge badge : badges) {
            FrameLayout badgeView = (FrameLayout) getLayoutInflater().inflate(R.layout.food_2_meal_badge, null);
            TextView badgeText = badgeView.findViewById(R.id.food_2_meal_badge_text);
            badgeText.setText(badge.text);
            CardView textCard = badgeView.findViewById(R.id.food_2_meal_badge_text_card);
            textCard.setVisibility(badge.text == null ? View.GONE : View.VISIBLE);

            // The default colours and normal weight are set for every badge, and a badge with its
            // own background overrides them below.
            int backgroundColor = ContextCompat.getColor(getContext(), R.color.foreground_bubble_color);
            int fontColor = ContextCompat.getColor(getContext(), R.color.secondary_text_light);
            badgeText.setTypeface(null, Typeface.NORMAL);
            if (badge.backgroundColor != null) {
                // Full opacity, and a text colour that contrasts with it
                backgroundColor = 0xff000000 | (isDark && badge.darkModeBackgroundColor != null ? badge.darkModeBackgroundColor : badge.backgroundColor);
                fontColor = ThemeUtils.fontColorBasedOnBackground(backgroundColor);
                badgeText.setTypeface(null, Typeface.BOLD);
            }
            badgeText.setTextColor(fontColor);
            textCard.setCardBackgroundColor(backgroundColor);

            ImageView thumbnailView = badgeView.findViewById(R.id.food_2_meal_badge_thumbnail);
            thumbnailView.setVisibility(badge.thumbnailId != null ? View.VISIBLE : View.GONE);
            if (badge.thumbnailId != null) {
                // Converts the badge's dp sizes to pixels with the screen density; a missing
                // dimension gives a size of 0.
                thumbnailView.getLayoutParams().height = badge.thumbnailHeight != null ? DisplayUtils.dp2px(density, badge.thumbnailHeight) : 0;
                thumbnailView.getLayoutParams().width = badge.thumbnailWidth != null ? DisplayUtils.dp2px(density, badge.thumbnailWidth) : 0;
                Uri imageUri = buildPicassoRawUri()
                        .appendQueryParameter("action", "get_badge_thumbnail")
                        .appendQueryParameter("thumbnail_id", badge.thumbnailId)
                        .build();
                picasso.load(imageUri).placeholder(R.drawable.sdk_transparent).error(R.drawable.sdk_transparent).into(thumbnailView);
            }

            ImageView infoIcon = badgeView.findViewById(R.id.food_2_meal_badge_info);
            infoIcon.setVisibility(badge.onTapUrl != null ? View.VISIBLE : View.GONE);
            if (badge.onTapUrl != null) {
                // The info icon is tinted with the badge's text colour, and the badge gets a touch
                // ripple only when it has a link to open.
                ThemeUtils.setImageTint(infoIcon, fontColor);
                ViewUtils.setForegroundCompat(badgeView, ThemeUtils.getSelectableItemBackground(getContext()));
                badgeView.setOnClickListener(btn -> {
                    trackEvent("FoodBadgeClicked", CollectionUtils.mapOf("url", badge.onTapUrl));
                    safeCallOnParent(ValriVikActivity.class, parent -> parent.openUrl(badge.onTapUrl));
                });
            } else {
                // A badge without a link gets no ripple foreground.
                ViewUtils.setForegroundCompat(badgeView, null);
            }
            badgeWrapper.addView(badgeView);
        }
    }
}
