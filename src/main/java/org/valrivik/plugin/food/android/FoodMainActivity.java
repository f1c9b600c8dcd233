package org.valrivik.plugin.food.android;

import android.net.Uri;

import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikUriActivity;

/**
 * Main activity for the Food Plugin. A URI naming a restaurant (restaurantId) or a meal type
 * (mealTypeId) opens its meals; any other opens the tabs.
 */
public class FoodMainActivity extends ValriVikUriActivity {
    @Override
    protected Class<? extends ValriVikFragment> mainFragment() {
        Uri dataUri = getIntent().getData();
        if (dataUri != null && (dataUri.getQueryParameter("restaurantId") != null || dataUri.getQueryParameter("mealTypeId") != null))
            return FoodMealsCollapsibleFragment.class;
        return FoodMainFragment.class;
    }

    /**
     * Both fragments set their own toolbars.
     */
    @Override
    protected boolean headless() {
        return true;
    }
}
