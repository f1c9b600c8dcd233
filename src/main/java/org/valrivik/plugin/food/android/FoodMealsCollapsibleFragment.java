/*
 * Shows one restaurant's meals under a collapsing app bar, reusing the paging, language and filter
 * logic of FoodMealsMainFragment. The restaurant and meal-type ids come from the data URI's query
 * parameters first and from the fragment arguments otherwise. setCollapsingToolbarPicture fills
 * the header with title, subtitle, optional image and badges, and records them in restaurantInfo
 * and restaurantBadges. onSaveInstanceState writes those two fields out, and onCreateView reads
 * them back to redraw the header after recreation.
 */
package org.valrivik.plugin.food.android;

import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Tuple;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.ViewUtils;
import org.valrivik.plugin.food.R;
import org.valrivik.plugin.food.android.utils.HeaderView;
import org.valrivik.plugin.food.thrift.FoodBadge;

public class FoodMealsCollapsibleFragment extends FoodMealsMainFragment {

    /**
     * Bundle keys under which the header data is saved and restored across recreation.
     */
    private static final String RESTAURANT_INFO_STATE_KEY = "RESTAURANT_INFO_STATE_KEY";
    private static final String RESTAURANT_BADGES_STATE_KEY = "RESTAURANT_BADGES_STATE_KEY";

    protected HeaderView toolbarHeaderView;
    protected HeaderView floatHeaderView;

    private ImageView toolbarImage = null;
    private AppBarLayout appBarLayout = null;

    /**
     * Set only by setCollapsingToolbarPicture or by state restore; while it is null, nothing is
     * saved under RESTAURANT_INFO_STATE_KEY.
     */
    private RestaurantInfo restaurantInfo;
    private ArrayList<FoodBadge> restaurantBadges;

    private Picasso picasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        Uri dataUri = CastUtils.getParcelable(args, "DATA_URI", Uri.class);

        // A restaurantId query parameter in the URI wins over ARG_RESTAURANT_ID_KEY; if neither is
        // present the id stays null.
        if (dataUri != null && dataUri.getQueryParameter("restaurantId") != null)
            restaurantId = dataUri.getQueryParameter("restaurantId");
        else
            restaurantId = args.getString("ARG_RESTAURANT_ID_KEY", null);

        // The meal type follows the same precedence, with mealTypeId in the URI ahead of
        // ARG_MEAL_TYPE_ID_KEY.
        if (dataUri != null && dataUri.getQueryParameter("mealTypeId") != null)
            mealType = dataUri.getQueryParameter("mealTypeId");
        else
            mealType = args.getString("ARG_MEAL_TYPE_ID_KEY", null);

        picasso = getPicasso();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.food_2_restaurant_main, container, false);

        // These fields are inherited and must be assigned before setupPageAdapter and
        // updateTitleAndArrows run below.
        dateHeader = view.findViewById(R.id.food_2_frame_title);
        viewPager = view.findViewById(R.id.food_2_view_pager);
        previousPageArrow = view.findViewById(R.id.food_2_frame_back);
        nextPageArrow = view.findViewById(R.id.food_2_frame_forward);

        toolbarHeaderView = view.findViewById(R.id.toolbar_header_view);
        floatHeaderView = view.findViewById(R.id.float_header_view);

        languageButton = view.findViewById(R.id.food_2_frame_language);
        filterButton = view.findViewById(R.id.food_2_frame_filter);

        ThemeUtils.accentTintImage(getContext(), previousPageArrow);
        ThemeUtils.accentTintImage(getContext(), nextPageArrow);
        ThemeUtils.accentTintImage(getContext(), filterButton);
        ThemeUtils.accentTintImage(getContext(), languageButton);

        appBarLayout = view.findViewById(R.id.food_2_restaurant_app_bar);
        toolbarImage = view.findViewById(R.id.food_2_restaurant_toolbar_image);

        // Use custom toolbar
        MaterialToolbar toolbar = view.findViewById(R.id.food_2_restaurant_toolbar);

        // The toolbar becomes the action bar only when the parent is a ValriVikActivity.
        safeCallOnParent(ValriVikActivity.class, parent -> {
            // Handle back button
            parent.setSupportActionBar(toolbar);
            parent.setupBackButton(toolbar);
        });

        // Grab the collapsing toolbar view (this also disables default title)
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.food_2_restaurant_collapsing_toolbar);
        collapsingToolbarLayout.setTitle(" ");

        // Show the toolbar header only once the app bar is mostly collapsed
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            // getTotalScrollRange gives the number of pixels the bar can collapse; offset runs
            // from 0 when fully expanded down to minus that range.
            int scrollRange = appBarLayout.getTotalScrollRange();

            // With no scroll range the ratio below would divide by zero, so the compact header is
            // simply kept visible.
            if(scrollRange <= 0) {
                toolbarHeaderView.setVisibility(View.VISIBLE);
                return;
            }

            // Example: range 400 and offset −320 give 0.8, so the compact header appears; at
            // offset −300 the ratio is 0.75 and it stays hidden.
            float pct = (float) Math.abs(offset) / (float) scrollRange;
            boolean shouldShow = pct >= 0.8;
            toolbarHeaderView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        });

        setupPageAdapter();
        updateTitleAndArrows();

        setupListeners(view);

        // Restores the header only on recreation; on a first creation the header stays empty until
        // setCollapsingToolbarPicture is called.
        if (savedInstanceState != null) {
            restaurantInfo = CastUtils.getSerializable(savedInstanceState, RESTAURANT_INFO_STATE_KEY, RestaurantInfo.class);
            restaurantBadges = CastUtils.getParcelableArrayList(savedInstanceState, RESTAURANT_BADGES_STATE_KEY, FoodBadge.class);

            // On state restore, this restores the toolbar picture
            if (restaurantInfo != null) {
                setCollapsingToolbarPicture(
                        restaurantInfo.getHasImage(),
                        restaurantInfo.getImageUri(),
                        restaurantInfo.getTitle(),
                        restaurantInfo.getSubtitle(),
                        restaurantBadges
                );
            }
        }

        return view;
    }

    /**
     * Rebuilds the whole header and stores its inputs, so calling it again simply replaces the
     * previous header.
     */
    public void setCollapsingToolbarPicture(boolean showImage, Uri imageUri, String title, @Nullable String subtitle, @Nullable List<FoodBadge> badges) {
        restaurantInfo = new RestaurantInfo(showImage, imageUri, title, subtitle);
        // Copies the badges into an ArrayList, with null treated as empty, so they can be saved
        // with putParcelableArrayList.
        restaurantBadges = new ArrayList<>(CollectionUtils.treatNullAsEmpty(badges));

        final CoordinatorLayout.LayoutParams containerViewLayoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        // White over the image, foreground color otherwise
        int textColor = showImage ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.foreground_color);

        TextView titleView = floatHeaderView.findViewById(R.id.header_view_title);
        // The black shadow keeps white text readable over a photo; without an image the shadow is
        // transparent and the text uses the theme foreground colour.
        titleView.setShadowLayer(15, 5, 0, showImage ? Color.BLACK : Color.TRANSPARENT);
        titleView.setTextColor(textColor);

        TextView subTitleView = floatHeaderView.findViewById(R.id.header_view_sub_title);
        subTitleView.setShadowLayer(15, 5, 0, !showImage ? Color.TRANSPARENT : Color.BLACK);
        subTitleView.setTextColor(textColor);

        final float scaleFactor = getResources().getDisplayMetrics().density;
        // The bar is taller when a picture is shown; for example, 280 dp at density 2.0 becomes
        // 560 px through DisplayUtils.dp2px.
        final int defaultToolbarHeightInDp = showImage ? 280 : 200;

        containerViewLayoutParams.height = DisplayUtils.dp2px(scaleFactor, defaultToolbarHeightInDp);

        // Both the placeholder and the error drawable are transparent, so a missing or failing
        // image leaves the bar area blank.
        picasso.load(showImage ? imageUri : null)
                .placeholder(R.drawable.sdk_transparent)
                .error(R.drawable.sdk_transparent)
                .into(toolbarImage);

        // Always allow dragging the app bar
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) containerViewLayoutParams.getBehavior();
        // The behaviour may be absent from the layout params, which is why the drag override is
        // applied only when one exists.
        if(behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return true;
                }
            });
        }

        // Set actual layout params
        appBarLayout.setLayoutParams(containerViewLayoutParams);

        // Both header views get the same text, so the expanded header and the compact toolbar
        // header always match.
        floatHeaderView.bindTo(title, subtitle);
        toolbarHeaderView.bindTo(title, subtitle);


        // Add badges if applicable

        LinearLayout badgeWrapper = floatHeaderView.findViewById(R.id.food_2_restaurant_badge_wrapper);

        setupRestaurantBadges(badgeWrapper, restaurantBadges);
    }

    private void setupRestaurantBadges(LinearLayout wrapper, List<FoodBadge> badges) {
        // Clears old badge views first, so repeated calls do not stack duplicate badges.
        wrapper.removeAllViews();
        wrapper.setVisibility(badges.isEmpty() ? View.GONE : View.VISIBLE);

        float scaleFactor = getResources().getDisplayMetrics().density;

        for(FoodBadge badge : badges) {
            FrameLayout v = (FrameLayout) getLayoutInflater().inflate(R.layout.food_2_meal_badge, null);
            TextView badgeTextView = v.findViewById(R.id.food_2_meal_badge_text);
            badgeTextView.setText(badge.text);

            CardView badgeCardView = v.findViewById(R.id.food_2_meal_badge_text_card);
            // A badge with no text hides its text card, but it can still show a thumbnail.
            badgeCardView.setVisibility(badge.text == null ? View.GONE : View.VISIBLE);

            int bgColor = ContextCompat.getColor(getContext(), R.color.foreground_bubble_color);
            int fgColor = ContextCompat.getColor(getContext(), R.color.secondary_text_light);
            int typeFace = Typeface.NORMAL;

            if (badge.backgroundColor != null) {
                typeFace = Typeface.BOLD;
                // RGB + alpha

                int badgeBackgroundColor = (isDark && badge.darkModeBackgroundColor != null) ? badge.darkModeBackgroundColor : badge.backgroundColor;

                // Badge colours carry RGB only, so the OR forces full opacity; for example,
                // 0x3366CC becomes 0xFF3366CC. The text colour is then picked to contrast with
                // that background. In dark mode, darkModeBackgroundColor is used when set.
                bgColor = 0xff000000 | badgeBackgroundColor;
                fgColor = ThemeUtils.fontColorBasedOnBackground(bgColor);
            }

            badgeTextView.setTypeface(null, typeFace);
            badgeTextView.setTextColor(fgColor);
            badgeCardView.setCardBackgroundColor(bgColor);

            ImageView badgeThumbnailView = v.findViewById(R.id.food_2_meal_badge_thumbnail);
            badgeThumbnailView.setVisibility(badge.thumbnailId != null ? View.VISIBLE : View.GONE);

            if(badge.thumbnailId != null) {
                // A missing dimension gives a size of 0 px on that axis rather than a default
                // size.
                badgeThumbnailView.getLayoutParams().height = badge.thumbnailHeight != null ? DisplayUtils.dp2px(scaleFactor, badge.thumbnailHeight) : 0;
                badgeThumbnailView.getLayoutParams().width = badge.thumbnailWidth != null ? DisplayUtils.dp2px(scaleFactor, badge.thumbnailWidth) : 0;

                // The thumbnail is fetched by id through a raw URI with the get_badge_thumbnail
                // action, loaded by Picasso like the header image.
                Uri thumbImageUri = buildPicassoRawUri().appendQueryParameter("action", "get_badge_thumbnail")
                        .appendQueryParameter("thumbnail_id", badge.thumbnailId)
                        .build();

                picasso.load(thumbImageUri)
                        .placeholder(R.drawable.sdk_transparent)
                        .error(R.drawable.sdk_transparent)
                        .into(badgeThumbnailView);
            }

            // Tappable badges show an info icon tinted like the text and get a selectable
            // foreground to give touch feedback.
            if(badge.onTapUrl != null) {
                ImageView infoIcon = v.findViewById(R.id.food_2_meal_badge_info);
                infoIcon.setVisibility(View.VISIBLE);
                ThemeUtils.setImageTint(infoIcon, fgColor);

                ViewUtils.setForegroundCompat(v, ThemeUtils.getSelectableItemBackground(getContext()));

                // The click logs a FoodBadgeClicked event with the URL and then asks the parent
                // activity, if it is a ValriVikActivity, to open it.
                v.setOnClickListener(btn -> {
                    trackEvent("FoodBadgeClicked", CollectionUtils.mapOf("url", badge.onTapUrl));
                    safeCallOnParent(ValriVikActivity.class, parent -> parent.openUrl(badge.onTapUrl));
                });
            } else {
                // If recycling views (not doing that but code in general may be refactored to do that)
                v.findViewById(R.id.food_2_meal_badge_info).setVisibility(View.GONE);
                // Clears the listener and foreground explicitly, so a non-tappable badge never
                // keeps a click handler.
                v.setOnClickListener(null);
                ViewUtils.setForegroundCompat(v, null);
            }


            wrapper.addView(v);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Header info is written only once a header has been set, while the badge list is written
        // in every case.
        if (restaurantInfo != null)
            outState.putSerializable(RESTAURANT_INFO_STATE_KEY, restaurantInfo);

        outState.putParcelableArrayList(RESTAURANT_BADGES_STATE_KEY, restaurantBadges);
    }

    /**
     * Some data to display in toolbar
     * Kinda like a struct except with generic data to be used as serializable
     */
    private static class RestaurantInfo extends Tuple {
        /**
         * android.net.Uri is not Serializable, so the URI is kept as a string and parsed back in
         * getImageUri.
         */
        public RestaurantInfo(Boolean showImage, Uri imageUri, String title, String subtitle) {
            super((Object) showImage, imageUri.toString(), title, subtitle);
        }

        public Boolean getHasImage() {
            return (Boolean) getValue(0);
        }

        public Uri getImageUri() {
            return Uri.parse((String) getValue(1));
        }

        public String getTitle() {
            return (String) getValue(2);
        }

        public String getSubtitle() {
            return (String) getValue(3);
        }


        /**
         * Matches the four values passed to the Tuple constructor: image flag, image URI, title
         * and subtitle.
         */
        @Override
        public int getSize() {
            return 4;
        }
    }
}
