/*
 * Keeps the food plugin's user preferences in the key-value store inherited from ValriVikStorage.
 * These are a meal order name, the last selected tab, a preferred language, user orderings of
 * restaurant and meal type ids, and hidden sets of restaurants, meal types and meal tags. Single
 * values are written through edit() and apply(), while lists and sets go through the inherited
 * getStringList and putStringList. The order getters take the ids currently available and return
 * only those, arranged by the stored order. Each add or remove on a hidden set reads the whole
 * set, changes it and writes it back.
 */
package org.valrivik.plugin.food.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.valrivik.platform.android.core.ValriVikStorage;
import org.valrivik.platform.android.utils.ListUtils;
import org.valrivik.plugin.food.android.utils.MealOrder;

public class FoodStorage extends ValriVikStorage {

    // User-defined parameters
    private static final String USER_PREFERRED_MEAL_ORDER_KEY = "USER_PREFERRED_MEAL_ORDER_KEY";
    private static final String USER_PREFERRED_PRICE_TARGET_KEY = "USER_PREFERRED_PRICE_TARGET_KEY";
    private static final String USER_PREFERRED_LANGUAGE_KEY = "USER_PREFERRED_LANGUAGE_KEY";

    // State of the previous session
    private static final String USER_LAST_SELECTED_TAB = "USER_LAST_SELECTED_TAB";

    // List of user preferences
    private static final String USER_PREFERRED_RESTAURANT_ORDER_KEY = "USER_PREFERRED_RESTAURANT_ORDER_KEY";
    private static final String USER_PREFERRED_TYPE_ORDER_KEY = "USER_PREFERRED_TYPE_ORDER_KEY";
    private static final String HIDDEN_RESTAURANTS_KEY = "HIDDEN_RESTAURANTS_KEY";
    private static final String HIDDEN_MEAL_TYPES_KEY = "HIDDEN_MEAL_TYPES_KEY";
    private static final String HIDDEN_MEAL_TAGS_KEY = "HIDDEN_MEAL_TAGS_KEY";

    /**
     * When nothing is stored, returns the name of MealOrder.DEFAULT instead of null.
     */
    public String getUserPreferredMealOrder() {
        String mealOrder = storage.getString(USER_PREFERRED_MEAL_ORDER_KEY, null);
        return mealOrder == null ? MealOrder.DEFAULT.name() : mealOrder;
    }

    public void setUserPreferredMealOrder(String mealOrder) {
        storage.edit().putString(USER_PREFERRED_MEAL_ORDER_KEY, mealOrder).apply();
    }

    public int getUserPreferredTab() {
        // Returns tab 0 when no tab has been saved.
        return storage.getInt(USER_LAST_SELECTED_TAB, 0);
    }

    public void setUserPreferredTab(int preferredTab) {
        storage.edit().putInt(USER_LAST_SELECTED_TAB, preferredTab).apply();
    }

    public String getUserPreferredLanguage() {
        // Returns null when the user has not chosen a language.
        return storage.getString(USER_PREFERRED_LANGUAGE_KEY, null);
    }

    public void setUserPreferredLanguage(String preferredLanguage) {
        storage.edit().putString(USER_PREFERRED_LANGUAGE_KEY, preferredLanguage).apply();
    }

    public List<String> getUserPreferredRestaurantOrder(List<String> availableRestaurants) {
        // mergeKeepingOrder receives the stored order first and the available ids second.
        // retainAll then drops stored ids that are no longer available, so the result holds only
        // ids from availableRestaurants.
        List<String> userPreferredRestaurantOrder = ListUtils.mergeKeepingOrder(
                getStringList(USER_PREFERRED_RESTAURANT_ORDER_KEY, new ArrayList<>()), availableRestaurants);
        userPreferredRestaurantOrder.retainAll(availableRestaurants);

        return userPreferredRestaurantOrder;
    }

    public void setUserPreferredRestaurantOrder(List<String> sortedRestaurants) {
        // The new order is merged with the stored one rather than written alone, with the new
        // order passed first; FoodRestaurantsFragment calls this with only the restaurants
        // currently on screen.
        putStringList(USER_PREFERRED_RESTAURANT_ORDER_KEY, ListUtils.mergeKeepingOrder(sortedRestaurants,
                getStringList(USER_PREFERRED_RESTAURANT_ORDER_KEY, new ArrayList<>())));
    }
    
    public List<String> getUserPreferredTypeOrder(List<String> availableTypes) {
        // Applies the same merge and retainAll as the restaurant order, but to meal type ids.
        List<String> userPreferredTypeOrder = ListUtils.mergeKeepingOrder(
                getStringList(USER_PREFERRED_TYPE_ORDER_KEY, new ArrayList<>()), availableTypes);
        userPreferredTypeOrder.retainAll(availableTypes);

        return userPreferredTypeOrder;
    }
    
    public void setUserPreferredTypeOrder(List<String> sortedMealTypes) {
        putStringList(USER_PREFERRED_TYPE_ORDER_KEY, ListUtils.mergeKeepingOrder(sortedMealTypes,
                getStringList(USER_PREFERRED_TYPE_ORDER_KEY, new ArrayList<>())));
    }

    public Set<String> getHiddenRestaurants() {
        // Returns a new set on each call, so changing it does not touch storage until
        // setHiddenRestaurants is called.
        return new HashSet<>(getStringList(HIDDEN_RESTAURANTS_KEY, new ArrayList<>()));
    }

    public void setHiddenRestaurants(Set<String> toHide) {
        // The set is stored as a list copied from it, and the list's order carries no meaning.
        putStringList(HIDDEN_RESTAURANTS_KEY, new ArrayList<>(toHide));
    }

    public void addToHiddenRestaurant(String hideThis) {
        // Adding an id that is already hidden writes back the same set.
        Set<String> toHide = getHiddenRestaurants();
        toHide.add(hideThis);
        setHiddenRestaurants(toHide);
    }

    public void removeFromHiddenRestaurant(String doNotHideThis) {
        // Removing an id that is not hidden writes back the set unchanged.
        Set<String> toHide = getHiddenRestaurants();
        toHide.remove(doNotHideThis);
        setHiddenRestaurants(toHide);
    }

    public Set<String> getHiddenMealTypes() {
        // Hidden meal types and meal tags use the same set-as-list storage and read-change-write
        // updates as hidden restaurants.
        return new HashSet<>(getStringList(HIDDEN_MEAL_TYPES_KEY, new ArrayList<>()));
    }

    public void setHiddenMealTypes(Set<String> toHide) {
        putStringList(HIDDEN_MEAL_TYPES_KEY, new ArrayList<>(toHide));
    }

    public void addToHiddenMealType(String hideThis) {
        Set<String> toHide = getHiddenMealTypes();
        toHide.add(hideThis);
        setHiddenMealTypes(toHide);
    }

    public void removeFromHiddenMealType(String doNotHideThis) {
        Set<String> toHide = getHiddenMealTypes();
        toHide.remove(doNotHideThis);
        setHiddenMealTypes(toHide);
    }

    public Set<String> getHiddenMealTags() {
        return new HashSet<>(getStringList(HIDDEN_MEAL_TAGS_KEY, new ArrayList<>()));
    }

    public void setHiddenMealTags(Set<String> toHide) {
        putStringList(HIDDEN_MEAL_TAGS_KEY, new ArrayList<>(toHide));
    }

    public void addToHiddenMealTags(String hideThis) {
        Set<String> toHide = getHiddenMealTags();
        toHide.add(hideThis);
        setHiddenMealTags(toHide);
    }

    public void removeFromHiddenMealTags(String doNotHideThis) {
        Set<String> toHide = getHiddenMealTags();
        toHide.remove(doNotHideThis);
        setHiddenMealTags(toHide);
    }
}
