package org.valrivik.plugin.food.android.utils;

/**
 * How the meals of a page are sorted. Stored by name in FoodStorage.
 */
public enum MealOrder {
    /**
     * Grouped by restaurant, in the user's restaurant order.
     */
    DEFAULT,
    /**
     * Grouped by meal type, in the user's meal type order.
     */
    BY_TYPE,
    /**
     * Cheapest first; meals without a price last.
     */
    BY_PRICE
}
