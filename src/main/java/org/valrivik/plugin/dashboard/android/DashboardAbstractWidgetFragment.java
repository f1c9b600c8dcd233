/*
 * Shows the dashboard as a RecyclerView inside a ColorfulSwipeRefreshLayout and leaves the
 * concrete screen to a subclass through handleCreateView, handleGetConfigOnEmit and the three
 * click-setup hooks. updateDisplay runs on every resume: it fetches the dashboard config, and the
 * subclass turns the config into DashboardPluginWrapper items. Each widget cell then fetches its
 * own data through updateWidget, and fillWidget draws the data by widget type: LIST, PICTURE,
 * BALANCE or BUTTONS. Per-widget page indexes and last manual page-change times live in two maps
 * that fillWidget, the page selector and an optional auto-pagination timer all read and write.
 * Those maps and the edit mode survive recreation through the saved instance state.
 */
package org.valrivik.plugin.dashboard.android;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikNotifPermissionHandlerFragment;
import org.valrivik.platform.android.errors.LegitimateError;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCButton;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.PreCachingLayoutManager;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.dashboard.R;
import org.valrivik.plugin.dashboard.android.utils.DashboardPluginWrapper;
import org.valrivik.plugin.dashboard.thrift.DashboardButton;
import org.valrivik.plugin.dashboard.thrift.DashboardConfigResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardPluginData;
import org.valrivik.plugin.dashboard.thrift.DashboardServiceClient;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetItem;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetRequest;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetResponse;
import org.valrivik.plugin.dashboard.thrift.DashboardWidgetTemplate;

import rx.Observable;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Base class for dashboard fragments that show plugin widgets in a list.
 */
public abstract class DashboardAbstractWidgetFragment extends ValriVikNotifPermissionHandlerFragment {

    /**
     * View-type keys for the adapter. The getCellType mapper chooses which CellDefiner renders
     * each wrapper, so every wrapper's cell type must match one of these values.
     */
    protected static final int CELL_TYPE_ERROR = 2;
    protected static final int CELL_TYPE_LOGIN = 3;
    protected static final int CELL_TYPE_CENTER_TEXT = 4;

    /**
     * The four widget cell types share one card layout. Each is filled with a different inner
     * layout by updateWidget.
     */
    protected static final int CELL_TYPE_PICTURE_WIDGET = 7;
    protected static final int CELL_TYPE_LIST_WIDGET = 8;
    protected static final int CELL_TYPE_BALANCE_WIDGET = 9;
    protected static final int CELL_TYPE_BUTTONS_WIDGET = 10;
    /**
     * Items per LIST page. Page p shows response items 4p to 4p+3.
     */
    public static final int LIST_WIDGET_MAX_ITEMS_COUNT = 4;
    /**
     * Most entries a BALANCE widget shows, counting the header item at index 0, so at most four
     * transactions.
     */
    public static final int BALANCE_WIDGET_MAX_ITEMS_COUNT = 5;
    /**
     * Highest zero-based page index, not a page count: LIST widgets get at most 3 pages (at most
     * 12 items) and PICTURE widgets at most 5 pages of one item each.
     */
    public static final int MAX_LIST_WIDGET_TAB_INDEX = 2;
    public static final int MAX_PICTURE_WIDGET_TAB_INDEX = 4;
    /**
     * Screen density source for every dp-to-px height conversion and for the quick-action width
     * calculation. It is set once in onCreate from the parent activity.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Holds the config request subscriptions. It is cleared on each updateDisplay and in onPause.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Every per-widget CompositeSubscription ever created, kept so onPause can clear them all.
     * Each one also sits in its widget view's tag.
     */
    private final List<CompositeSubscription> widgetSubscriptions = new ArrayList<>();
    /**
     * Last data response per widget id. The auto-pagination timer reads it so it can repage
     * without a new request.
     */
    private final Map<String, DashboardWidgetResponse> widgetResponseMap = new HashMap<>();

    protected DashboardStorage storage = null;
    protected Picasso picasso;

    protected DashboardMainWorker worker = null;
    protected ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    protected RecyclerView recyclerView = null;
    /**
     * Current page index per widget id. It is a HashMap so it can go into the saved-state Bundle
     * as a Serializable.
     */
    private HashMap<String, Integer> widgetPageIndexMap = new HashMap<>();
    /**
     * Time in milliseconds of the last manual page change per widget id. A missing entry reads as
     * 0, which fillWidget and the timer treat as "long ago".
     */
    private HashMap<String, Long> widgetLastPageChangeTimestampMap = new HashMap<>();
    /**
     * When true, setupWidgetPageSelector hides the page selector. It is restored from saved state
     * in onCreateView.
     */
    protected boolean editMode = false;

    /**
     * Card heights in dp. Full height is used for content and for errors with a button or a
     * legitimate error; reduced height is used for text-only errors.
     */
    private static final int WIDGET_FULL_HEIGHT = 180;
    private static final int WIDGET_REDUCED_HEIGHT = 120;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreateView. Changing one side alone loses
     * the restored state.
     */
    private static final String STATE_WIDGET_ID_PAGE_INDEX_MAP_KEY = "STATE_WIDGET_ID_PAGE_INDEX_MAP_KEY";
    private static final String STATE_WIDGET_ID_LAST_PAGE_CHANGE_TIMESTAMP_MAP_KEY = "STATE_WIDGET_ID_LAST_PAGE_CHANGE_TIMESTAMP_MAP_KEY";
    private static final String STATE_EDIT_MODE_KEY = "STATE_EDIT_MODE_KEY";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage, the default worker and Picasso are obtained before any view exists.
        // onCreateView, updateDisplay and the widget loaders all rely on them.
        storage = GlobalContext.createOrGetStorage(((ValriVikActivity) getActivity()), DashboardStorage.class);
        worker = createOrGetWorker(this, DashboardMainWorker.class);
        picasso = getPicasso();
        // The density is captured here because updateWidget and showWidgetError convert dp heights
        // with it on every bind.
        safeCallOnParent(ValriVikActivity.class,
                (parent) -> {
                    displayMetrics = parent.getResources()
                            .getDisplayMetrics();
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the adapter and removing the child views releases the cells, the listeners
        // bound to them and the subscriptions stored in their tags from the RecyclerView.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The generic activity layout supplies the frame. Its body is emptied and replaced by the
        // refresh layout, which wraps the list.
        View parent = inflater.inflate(R.layout.sdk_generic_activity, container, false);
        FrameLayout contentFrame = parent.findViewById(R.id.sdk_generic_body);

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout.addView(recyclerView);
        // Pull-to-refresh is disabled, so the refresh layout only shows the spinner driven by the
        // config call's working state in updateDisplay.
        pullRefreshLayout.setEnabled(false);
        contentFrame.removeAllViews();
        contentFrame.addView(pullRefreshLayout);
        // One adapter serves every cell kind. Each setCellDefinerForType pairs a view type with a
        // layout and a binder, and the view-type mapper set below picks among them.
        RecyclerAdapter<DashboardPluginWrapper> adapter = new RecyclerAdapter<>();

        // Widget binders ignore the baked card content: updateWidget clears the card and inflates
        // the type-specific layout each time a cell is bound.
        adapter.setCellDefinerForType(
                CELL_TYPE_PICTURE_WIDGET,
                new CellDefiner<>(
                        Baker.of(R.layout.dashboard_widget_card_view),
                        (item, view) -> updateWidget(item, view, R.layout.dashboard_widget_picture)
                ));

        adapter.setCellDefinerForType(
                CELL_TYPE_LIST_WIDGET,
                new CellDefiner<>(
                        Baker.of(R.layout.dashboard_widget_card_view),
                        (item, view) -> updateWidget(item, view, R.layout.dashboard_widget_list)
                ));

        adapter.setCellDefinerForType(
                CELL_TYPE_BALANCE_WIDGET,
                new CellDefiner<>(
                        Baker.of(R.layout.dashboard_widget_card_view),
                        (item, view) -> updateWidget(item, view, R.layout.dashboard_widget_balance)
                ));

        adapter.setCellDefinerForType(
                CELL_TYPE_BUTTONS_WIDGET,
                new CellDefiner<>(
                        Baker.of(R.layout.dashboard_widget_card_view),
                        (item, view) -> updateWidget(item, view, R.layout.dashboard_widget_buttons)
                ));

        // Error cell, shown alone when the config request fails with an empty cache. The binder is
        // called once per listed view id.
        adapter.setCellDefinerForType(
                CELL_TYPE_ERROR,
                new CellDefiner<>(
                        Baker.of(R.layout.sdk_2_center_title_with_buttons),
                        new int[]{R.id.sdk_title, R.id.sdk_text, R.id.sdk_button},
                        (id, item, view) -> {
                            if (id == R.id.sdk_title) {
                                ((TextView) view).setText(R.string.dashboard_error_title);
                            } else if (id == R.id.sdk_text) {
                                ((TextView) view).setText(R.string.dashboard_error_message);
                            } else if (id == R.id.sdk_button) {
                                ((TextView) view).setText(R.string.sdk_retry);
                                // Retry reruns the whole config request, which replaces this cell
                                // with the result.
                                view.setOnClickListener(v -> updateDisplay());
                            }
                        }));

        // Login cell, shown alone when the config request gets an authentication error. The second
        // text and button appear only if a sign-up link is configured.
        adapter.setCellDefinerForType(CELL_TYPE_LOGIN, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_center_title_with_buttons),
                new int[]{
                        R.id.sdk_title,
                        R.id.sdk_text,
                        R.id.sdk_button,
                        R.id.sdk_text_2,
                        R.id.sdk_button_2
                },
                (id, item, view) -> {
                    // Both strings are looked up on every id callback, so once for each of the
                    // five views. An empty link becomes null through treatEmptyAsNull, which hides
                    // the sign-up row.
                    String logInText = safeFunctionCallOnParent(ValriVikActivity.class,
                            parent1 -> parent1.getString("authentication", parent1.getVariant(), "log_in"));
                    String createAccountLink = StringUtils.treatEmptyAsNull(safeFunctionCallOnParent(ValriVikActivity.class,
                            parent1 -> parent1.getString("authentication", parent1.getVariant(), "create_account_link")));

                    if (id == R.id.sdk_title) {
                        ((TextView) view).setText(R.string.dashboard_welcome);
                    } else if (id == R.id.sdk_text) {
                        ((TextView) view).setText(R.string.dashboard_please_login);
                    } else if (id == R.id.sdk_button) {
                        ((TextView) view).setText(logInText);
                        view.setOnClickListener(v -> {
                            trackEvent("LogIn", null);
                            safeCallOnParent(ValriVikActivity.class,
                                    parent1 -> parent1.openAuthenticationDialog(variant));
                        });
                    } else if (id == R.id.sdk_text_2) {
                        // The "no account" text and the sign-up button share the same visibility
                        // rule, so they appear or hide together.
                        view.setVisibility(createAccountLink == null ? View.GONE : View.VISIBLE);
                        ((TextView) view).setText(R.string.dashboard_no_account);
                    } else if (id == R.id.sdk_button_2) {
                        view.setVisibility(createAccountLink == null ? View.GONE : View.VISIBLE);
                        ((TextView) view).setText(R.string.dashboard_sign_up);
                        view.setOnClickListener(v -> {
                            trackEvent("SignUp", null);
                            safeCallOnParent(ValriVikActivity.class,
                                    parent1 -> parent1.openUrl(createAccountLink));
                        });
                    }
                }

        ));

        // Plain centered text cell. It shows the wrapper's text as it is.
        adapter.setCellDefinerForType(CELL_TYPE_CENTER_TEXT, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_center_title),
                (item, view) -> {
                    ((TextView) view).setText(item.getText());
                }
        ));

        // The cell type stored in each DashboardPluginWrapper decides which definer above renders
        // it.
        adapter.setViewTypeMapper(DashboardPluginWrapper::getCellType);

        PreCachingLayoutManager llm = new PreCachingLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(llm);

        // The two map fields and editMode are replaced before handleCreateView runs, so the
        // subclass sees the restored values.
        if (savedInstanceState != null) {
            // Restore widget pages, edit mode and scroll position.
            widgetPageIndexMap = CastUtils.getSerializable(savedInstanceState, STATE_WIDGET_ID_PAGE_INDEX_MAP_KEY, HashMap.class);
            widgetLastPageChangeTimestampMap = CastUtils.getSerializable(savedInstanceState, STATE_WIDGET_ID_LAST_PAGE_CHANGE_TIMESTAMP_MAP_KEY, HashMap.class);
            editMode = savedInstanceState.getBoolean(STATE_EDIT_MODE_KEY, false);
            // Read back with the literal key "STATE_RECYCLERVIEW_KEY", which must match the one
            // used in onSaveInstanceState.
            Parcelable savedRecyclerLayoutState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            // Posted to the view's message queue, so the scroll state is applied after this
            // creation pass rather than during it.
            recyclerView.post(() ->
                    recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState));
        }

        // The subclass gets the inflated views and the configured adapter, for example to add
        // headers or views around the list.
        handleCreateView(parent, contentFrame, inflater, container, savedInstanceState, adapter);

        return parent;
    }

    /**
     * Builds a raw Picasso URI that asks for the icon of the given plugin id. Callers add
     * placeholder and error drawables before loading it into a view.
     */
    protected RequestCreator loadPluginIcon(String pluginId) {
        Uri pluginIconUri = buildPicassoRawUri()
                .appendQueryParameter("action", "get_plugin_icon")
                .appendQueryParameter("plugin_id", pluginId)
                .build();
        return picasso.load(pluginIconUri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the layout manager's scroll state together with the page maps and edit mode. All
        // four are read back in onCreateView.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
        outState.putSerializable(STATE_WIDGET_ID_PAGE_INDEX_MAP_KEY, widgetPageIndexMap);
        outState.putSerializable(STATE_WIDGET_ID_LAST_PAGE_CHANGE_TIMESTAMP_MAP_KEY, widgetLastPageChangeTimestampMap);
        outState.putBoolean(STATE_EDIT_MODE_KEY, editMode);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the config request and every widget's data and timer subscriptions while the
        // fragment is not visible. onResume starts them again through updateDisplay.
        subscriptions.clear();
        // Only clear is called, so each tag-held CompositeSubscription stays usable when its view
        // is bound again.
        for (CompositeSubscription widgetSubscription : widgetSubscriptions) {
            widgetSubscription.clear();
        }
        // Hides a spinner that could otherwise stay on, since the cleared subscription will no
        // longer report the end of loading.
        pullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the config each time the fragment becomes visible. The cache is invalidated in
        // updateDisplay.
        updateDisplay();
    }

    @Override
    protected void updateDisplay() {
        // Drops any earlier config subscription before subscribing again, so repeated calls never
        // leave two observers filling the adapter.
        subscriptions.clear();
        // The adapter set in onCreateView. The error and login paths replace its items with a
        // single cell.
        final RecyclerAdapter<DashboardPluginWrapper> adapter = (RecyclerAdapter<DashboardPluginWrapper>) recyclerView.getAdapter();
        // Uses the default worker from onCreate. The config call takes no request argument.
        ObservableThriftCall<DashboardConfigResponse> call =
                worker.methodCall(DashboardServiceClient.GetConfigCall.class, null);

        ValriVikFragment.RequestObserver<DashboardConfigResponse> requestObserver = new ValriVikFragment.RequestObserver<DashboardConfigResponse>() {
            @Override
            public void onCacheRefreshError() {
            }

            @Override
            public void onGenericError(Throwable e) {
                /* Only called when cache is empty and the request failed. */
                Timber.e(e, "Dashboard failed to load, and cache was empty :-(");
                // Replaces the whole list with one error cell, whose retry button calls
                // updateDisplay again.
                List<DashboardPluginWrapper> items = new LinkedList<>();
                items.add(new DashboardPluginWrapper(CELL_TYPE_ERROR, null));
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAuthenticationError() {
                // Replaces the whole list with one login cell.
                List<DashboardPluginWrapper> items = new LinkedList<>();
                items.add(new DashboardPluginWrapper(CELL_TYPE_LOGIN, null));
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEmit(DashboardConfigResponse resp) {
                // A successful config goes to the subclass, which builds the widget items. Each
                // widget item then loads its own data when bound.
                handleGetConfigOnEmit(resp, adapter);
            }
        };

        // Invalidating before subscribing makes the call fetch fresh data instead of only serving
        // the cache.
        call.invalidateCache();
        // Ties the call's working state to the refresh layout's spinner.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(requestObserver));
    }

    /**
     * Called at the end of onCreateView, after the adapter is configured and the saved state is
     * restored.
     */
    abstract void handleCreateView(View parent, FrameLayout contentFrame, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, RecyclerAdapter<DashboardPluginWrapper> adapter);

    /**
     * Called for every config emission. It must fill the adapter with wrappers whose cell types
     * map to the definers above.
     */
    abstract void handleGetConfigOnEmit(DashboardConfigResponse resp, RecyclerAdapter<DashboardPluginWrapper> adapter);


    /**
     * Builds a DashboardPluginData from the five given fields only. Every other field stays at the
     * builder's default.
     */
    public static DashboardPluginData buildDummyPlugin(String pluginId, String localizedName, String uri, String badge, String defaultWidgetId) {
        return new DashboardPluginData.Builder()
                .pluginId(pluginId)
                .localizedName(localizedName)
                .uri(uri)
                .badge(badge)
                .defaultWidgetId(defaultWidgetId)
                .build();
    }

    /**
     * Binds a widget cell. It rebuilds the card from the given layout, requests the widget's data
     * with a progress bar, and optionally starts an auto-pagination timer. All results feed
     * fillWidget or showWidgetError. It runs on every bind, so it resets what an earlier bind of
     * the same view left behind.
     */
    private void updateWidget(final DashboardPluginWrapper pluginWrapper, final View widgetView, final int layoutResId) {
        // The height is reset to full on each bind because an earlier error on a recycled view may
        // have reduced it.
        widgetView.getLayoutParams().height = DisplayUtils.dp2px(displayMetrics.density, WIDGET_FULL_HEIGHT);
        final CardView cardView = (CardView) widgetView;
        // Clears the card so a recycled view never keeps the layout of a different widget type.
        cardView.removeAllViews();
        final View widgetLayout = getLayoutInflater().inflate(layoutResId, (ViewGroup) widgetView, false);
        // The title bubble gets rounded corners. Its icon and text are filled later by
        // setupWidgetBubbleTitle.
        widgetLayout.findViewById(R.id.dashboard_widget_bubble_title_wrapper).setBackgroundResource(R.drawable.widget_background_corner_radius_5);
        final LinearLayout progressBarLayout = widgetLayout.findViewById(R.id.dashboard_widget_progress_bar_layout);
        progressBarLayout.removeAllViews();
        // A fresh progress bar is inflated each time because the old layout was discarded. It is
        // tied to the call's working state further down.
        final ProgressBar progressBar = (ProgressBar) getLayoutInflater().inflate(R.layout.dashboard_progress_bar, progressBarLayout, false);
        progressBarLayout.addView(progressBar);
        cardView.addView(widgetLayout);

        // Only the plugin's first widget template is used. Its id keys all per-widget maps and its
        // variant selects the worker.
        final DashboardWidgetTemplate widget = pluginWrapper.getPlugin().widgets.get(0);
        DashboardWidgetRequest request = new DashboardWidgetRequest.Builder()
                .widgetId(widget.id)
                .build();

        // A worker specific to the widget's variant makes the request, while the fragment's
        // default worker still supplies the pagination timer further down.
        DashboardMainWorker worker = (DashboardMainWorker) createOrGetWorker(this, DashboardMainWorker.class, "dashboard", widget.variant);
        final ObservableThriftCall<DashboardWidgetResponse> call =
                worker.methodCall(DashboardServiceClient.GetWidgetDataCall.class, request);

        // Each outcome draws into the same widgetLayout: errors through showWidgetError with a
        // status, data through fillWidget.
        ValriVikFragment.RequestObserver<DashboardWidgetResponse> requestObserver = new ValriVikFragment.RequestObserver<DashboardWidgetResponse>() {

            @Override
            public void onGenericError(Throwable e) {
                showWidgetError(widgetView, widgetLayout, widget, pluginWrapper, getString(R.string.sdk_error), null, DashboardOsWidget.WidgetStatus.GENERIC_ERROR, null);
            }

            @Override
            public void onLegitimateError(LegitimateError error) {
                showWidgetError(widgetView, widgetLayout, widget, pluginWrapper, error.message, null, DashboardOsWidget.WidgetStatus.LEGITIMATE_ERROR, error.button);
            }

            @Override
            public void onAuthenticationError() {
                showWidgetError(widgetView, widgetLayout, widget, pluginWrapper, getString(R.string.dashboard_login_required), null, DashboardOsWidget.WidgetStatus.REQUIRE_AUTH, null);
            }

            @Override
            public void onEmit(DashboardWidgetResponse response) {
                // Caching the response lets the auto-pagination timer refill the widget without a
                // new request.
                widgetResponseMap.put(widget.id, response);
                // Starts from the remembered page, or 0. fillWidget may still wrap or reset this
                // index.
                fillWidget(response, widgetView, widgetLayout, pluginWrapper, widget, widgetPageIndexMap.getOrDefault(widget.id, 0));
            }
        };

        // Each widget view keeps its own subscriptions in its tag.
        CompositeSubscription widgetSubscription = (CompositeSubscription) widgetView.getTag();
        // The first bind of a view creates and registers its CompositeSubscription. Later binds
        // reuse the one stored in the tag.
        if (widgetSubscription == null) {
            widgetSubscription = new CompositeSubscription();
            widgetSubscriptions.add(widgetSubscription);
            widgetView.setTag(widgetSubscription);
        }
        // Forces a fresh fetch for this widget on every bind.
        call.invalidateCache();
        // Unsubscribes the previous bind's data call and timer on this view, so a recycled view
        // only receives its current widget's updates.
        widgetSubscription.clear();
        // The second argument of getGlueFor is passed as given here.
        widgetSubscription.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(progressBar, true)));
        widgetSubscription.add(call.subscribeToData(requestObserver));

        // A null result means this widget gets no automatic paging.
        final Observable<Long> automatedPageChangeObservable = this.worker.getWidgetPaginationTimerObservable(widget);
        if (automatedPageChangeObservable != null) {
            widgetSubscription.add(automatedPageChangeObservable
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                        }

                        @Override
                        public void onNext(Long value) {
                            // No page change until data for this widget has arrived at least once.
                            final DashboardWidgetResponse response1 = widgetResponseMap.get(widget.id);
                            if (response1 == null) {
                                return;
                            }

                            // Negative differences mean the change is in the past. The test passes
                            // only when the last manual change was over 10 seconds ago, or never
                            // happened (stored 0 minus now). For example, a change 4 seconds ago
                            // gives -4000, which is not below -10000, so the tick is skipped.
                            if (widgetLastPageChangeTimestampMap.getOrDefault(widget.id, 0L) - System.currentTimeMillis() < -10000) {
                                widgetLastPageChangeTimestampMap.remove(widget.id);
                                // Removing the timestamp makes fillWidget read 0, so its 60-second
                                // reset to page 0 then applies whenever autoPaginationInterval is
                                // negative. Going past the last page wraps to 0 inside fillWidget.
                                fillWidget(response1, widgetView, widgetLayout, pluginWrapper, widget, widgetPageIndexMap.getOrDefault(widget.id, 0) + 1);
                            }
                        }
                    }));
        }
    }

    /**
     * Replaces the widget content with a message and at most one button. REQUIRE_AUTH gets a
     * log-in button, a LegitimateError button opens its URL, and otherwise there is no button and
     * the card may shrink. The subclass hooks then run, with pluginSettingsUrl, in every case.
     */
    private void showWidgetError(final View widgetView, final View widgetLayout, DashboardWidgetTemplate widget, DashboardPluginWrapper pluginWrapper, final String text, final String pluginSettingsUrl,
                                 final DashboardOsWidget.WidgetStatus status, final LegitimateError.LegitimateErrorButton button) {
        final Context context = getContext();
        // Show expanded view for button(s).
        widgetView.getLayoutParams().height = DisplayUtils.dp2px(displayMetrics.density, WIDGET_FULL_HEIGHT);

        // The plugin icon and name stay visible above the error.
        setupWidgetBubbleTitle(pluginWrapper, widgetLayout);
        // Hides the content and page selector that an earlier fillWidget may have shown.
        widgetLayout.findViewById(R.id.dashboard_widget_main_layout).setVisibility(View.GONE);
        widgetLayout.findViewById(R.id.dashboard_widget_page_selector).setVisibility(View.GONE);
        LinearLayout loginAndErrorLayout = widgetLayout.findViewById(R.id.dashboard_widget_login_and_error_layout);
        loginAndErrorLayout.setVisibility(View.VISIBLE);
        // The error area gets the floating background colour.
        loginAndErrorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.background_floating));
        ((TextView) widgetLayout.findViewById(R.id.dashboard_widget_center_text)).setText(text);
        LinearLayout buttonLayout = widgetLayout.findViewById(R.id.dashboard_widget_center_button_layout);
        buttonLayout.removeAllViews();
        // The button layout is emptied and one fresh button is added, so repeated errors never
        // stack buttons.
        final Button button1 = new PCButton(context);
        buttonLayout.addView(button1);
        buttonLayout.setVisibility(View.VISIBLE);

        // Authentication takes priority over any error button. The dialog opens for the widget's
        // own variant, not the fragment's.
        if (status == DashboardOsWidget.WidgetStatus.REQUIRE_AUTH) {
            String logIn = safeFunctionCallOnParent(ValriVikActivity.class,
                    parent -> parent.getString("authentication", parent.getVariant(), "log_in"));
            button1.setText(logIn);
            button1.setOnClickListener(v -> {
                trackEvent("LogIn", null);
                safeCallOnParent(ValriVikActivity.class,
                        parent -> parent.openAuthenticationDialog(widget.variant));
            });
        } else if (button != null) {
            // A legitimate error's button shows its text and opens its URL, and the tap is tracked
            // with the button text.
            button1.setText(button.text);
            button1.setOnClickListener(v -> {
                trackEvent("TapLegitimateErrorButton", CollectionUtils.mapOf("buttonText", button.text));
                safeCallOnParent(ValriVikActivity.class, parent -> parent.openUrl(button.url));
            });
        } else {
            // Without a button, LEGITIMATE_ERROR keeps full height while every other status, such
            // as EMPTY_WIDGET or GENERIC_ERROR, drops to 120 dp.
            buttonLayout.setVisibility(View.GONE);
            // Show shorter box if only text, and no button.
            widgetView.getLayoutParams().height = DisplayUtils.dp2px(displayMetrics.density, status == DashboardOsWidget.WidgetStatus.LEGITIMATE_ERROR
                    ? WIDGET_FULL_HEIGHT : WIDGET_REDUCED_HEIGHT);
        }
        // The subclass attaches card click, edit button and badge even in error states.
        setupWidgetClickListenerAndEditButtonAndBadge(widgetView, widgetLayout, pluginWrapper, widget, pluginSettingsUrl);
    }

    /**
     * Sets the plugin icon and localized name in the title bubble. A transparent drawable shows
     * while the icon loads and if it fails.
     */
    private void setupWidgetBubbleTitle(final DashboardPluginWrapper wrapper, final View widgetLayout) {
        DashboardPluginData plugin = wrapper.getPlugin();
        loadPluginIcon(plugin.pluginId)
                .placeholder(R.drawable.sdk_transparent)
                .error(R.drawable.sdk_transparent)
                .into(((ImageView) widgetLayout.findViewById(R.id.dashboard_widget_plugin_icon)));

        ((TextView) widgetLayout.findViewById(R.id.dashboard_widget_bubble_title)).setText(plugin.localizedName);
    }

    /**
     * Draws one dot per page and wires previous/next buttons that record the new page and its
     * time, then call fillWidget again with the same response.
     */
    private void setupWidgetPageSelector(DashboardWidgetResponse response,
                                         final View widgetView,
                                         final View widgetLayout,
                                         DashboardPluginWrapper wrapper,
                                         final DashboardWidgetTemplate widget, final int tabIndex) {
        final Context context = getContext();
        final LinearLayout pageSelector = widgetLayout.findViewById(R.id.dashboard_widget_page_selector);
        // Hidden first, so every early return below leaves the selector hidden.
        pageSelector.setVisibility(View.GONE);
        // Highest page index, capped as in fillWidget. For a LIST with 10 items, (10-1)/4 = 2, so
        // pages 0 to 2; with 20 items, 19/4 = 4 is capped to 2. For a PICTURE with 3 items, 3-1 =
        // 2.
        int maxTabCount = Math.min(widget.type.equals("LIST") ? (response.items.size() - 1) / LIST_WIDGET_MAX_ITEMS_COUNT : response.items.size() - 1,
                widget.type.equals("LIST") ? MAX_LIST_WIDGET_TAB_INDEX : MAX_PICTURE_WIDGET_TAB_INDEX);
        // No selector for empty data, BALANCE or BUTTONS widgets, single-page widgets, or edit
        // mode.
        if (response.items.isEmpty() || widget.type.equals("BALANCE") || widget.type.equals("BUTTONS") || maxTabCount == 0 || editMode) {
            // Do not show tab selector if not required.
            return;
        }
        pageSelector.setVisibility(View.VISIBLE);
        final LinearLayout pagesLayout = pageSelector.findViewById(R.id.dashboard_widget_page_selector_pages_layout);
        // Reset.
        pagesLayout.removeAllViews();
        // Inclusive bound: maxTabCount 2 draws three dots.
        for (int i = 0; i <= maxTabCount; i++) {
            ImageView dot = (ImageView) getLayoutInflater().inflate(R.layout.dashboard_widget_page_selector_dot, pagesLayout, false);
            boolean isList = widget.type.equals("LIST");
            // The current dot and the other dots use different colours, and LIST widgets use a
            // different colour pair from PICTURE widgets.
            ThemeUtils.setImageTintFromResource(context, dot, i == tabIndex ? (isList ? R.color.widget_page_selector_current_dot_color : R.color.translucent_80)
                    : (isList ? R.color.widget_page_selector_dot_color : R.color.picture_widget_page_selector_dot_color_translucent));
            pagesLayout.addView(dot);
        }
        final ImageView nextPageButton = pageSelector.findViewById(R.id.dashboard_widget_page_selector_next);
        // Next is disabled on the last page and previous on the first, so these clicks never step
        // outside 0..maxTabCount.
        nextPageButton.setEnabled(!(tabIndex == maxTabCount));
        nextPageButton.setOnClickListener(v -> {
            trackEvent("NextPage", CollectionUtils.mapOf("widgetId", widget.id));
            // Storing the page and the time here marks a manual change. It holds off the timer for
            // 10 seconds and the reset to page 0 for 60 seconds.
            widgetPageIndexMap.put(widget.id, tabIndex + 1);
            widgetLastPageChangeTimestampMap.put(widget.id, System.currentTimeMillis());
            fillWidget(response, widgetView, widgetLayout, wrapper, widget, tabIndex + 1);
        });
        final ImageView previousPageButton = pageSelector.findViewById(R.id.dashboard_widget_page_selector_previous);
        previousPageButton.setEnabled(!(tabIndex == 0));
        previousPageButton.setOnClickListener(v -> {
            trackEvent("PreviousPage", CollectionUtils.mapOf("widgetId", widget.id));
            widgetPageIndexMap.put(widget.id, tabIndex - 1);
            widgetLastPageChangeTimestampMap.put(widget.id, System.currentTimeMillis());
            fillWidget(response, widgetView, widgetLayout, wrapper, widget, tabIndex - 1);
        });
    }

    /**
     * Fill a widget with items, and setup tab selector if required.
     * Tabbed widget items are disabled in edit mode.
     * Show error if widget returned no data.
     */
    private void fillWidget(DashboardWidgetResponse response,
                            final View widgetView,
                            final View widgetLayout,
                            final DashboardPluginWrapper wrapper,
                            final DashboardWidgetTemplate widget,
                            final int tabIndex) {
        // Draws one page of a data response into the widget: it settles the page index, shows the
        // selector or the empty-data error, fills the type-specific layout, and ends with the
        // subclass hooks.
        final Context context = getContext();

        // Same page limits as setupWidgetPageSelector. With empty items, a LIST gives -1/4 = 0
        // (Java truncates toward zero) and a PICTURE gives -1.
        int maxTabCount = widget.type.equals("LIST") ? Math.min((response.items.size() - 1) / LIST_WIDGET_MAX_ITEMS_COUNT, MAX_LIST_WIDGET_TAB_INDEX) : Math.min(response.items.size() - 1, MAX_PICTURE_WIDGET_TAB_INDEX);
        final int newTabIndex;
        // An index past the last page wraps to 0. This is how the timer's +1 and a remembered
        // index after the data shrank both start over.
        if (tabIndex > maxTabCount) {
            newTabIndex = 0;
        } else {
            newTabIndex = tabIndex;
        }

        // A missing interval becomes -1, which counts as "no automatic paging" in the reset rule
        // below.
        final int autoPaginationInterval = Objects.requireNonNullElse(widget.autoPaginationInterval, -1);

        final long lastPageChangeTimestamp = widgetLastPageChangeTimestampMap.getOrDefault(widget.id, 0L);
        final int newTabIndex2;
        // With no stored time the difference is the full current time, so widgets never paged
        // manually start at page 0 unless they auto-paginate.
        if (System.currentTimeMillis() - lastPageChangeTimestamp > 60000 && autoPaginationInterval < 0) {
            // If the page wasn't changed for longer than 60 seconds, go back to first tab. Except if tab change is automated.
            newTabIndex2 = 0;
        } else {
            newTabIndex2 = newTabIndex;
        }

        // The settled index is stored so later binds and the timer continue from the page shown.
        widgetPageIndexMap.put(widget.id, newTabIndex2);

        // Full height is restored in case an earlier error shrank the card.
        widgetView.getLayoutParams().height = DisplayUtils.dp2px(displayMetrics.density, WIDGET_FULL_HEIGHT);

        // Runs before the empty check, so the selector is hidden even when the error path follows.
        setupWidgetPageSelector(
                response,
                widgetView,
                widgetLayout,
                wrapper,
                widget,
                newTabIndex2);

        // Empty data shows the response's own message or a default, and passes the settings URL on
        // to the subclass hooks.
        if (response.items.isEmpty()) {
            showWidgetError(
                    widgetView,
                    widgetLayout,
                    widget,
                    wrapper,
                    response.noDataText != null ? response.noDataText : getString(R.string.dashboard_widget_no_data),
                    response.settingsUrl,
                    DashboardOsWidget.WidgetStatus.EMPTY_WIDGET,
                    null);
            return;
        }

        // Switches from the error area back to content, undoing any earlier showWidgetError on
        // this layout.
        widgetLayout.findViewById(R.id.dashboard_widget_login_and_error_layout).setVisibility(View.GONE);
        widgetLayout.findViewById(R.id.dashboard_widget_main_layout).setVisibility(View.VISIBLE);
        setupWidgetBubbleTitle(wrapper, widgetLayout);

        // The type string from the template picks the layout filling. It must match the layout
        // chosen for the cell type in onCreateView.
        switch (widget.type) {
            case "LIST":
                final LinearLayout mainLayout = widgetLayout.findViewById(R.id.dashboard_widget_main_layout);
                mainLayout.removeAllViews();
                // The slice of the current page. Page 2 of 10 items is subList(8, min(12, 10)),
                // which gives items 8 and 9.
                final List<DashboardWidgetItem> items = response.items.subList(LIST_WIDGET_MAX_ITEMS_COUNT * newTabIndex2, Math.min(LIST_WIDGET_MAX_ITEMS_COUNT * newTabIndex2 + LIST_WIDGET_MAX_ITEMS_COUNT, response.items.size()));
                // The colour dot column is shown for every row only if at least one row on this
                // page has a non-zero colour, which keeps the rows aligned.
                final boolean hasColor = items.stream().anyMatch((item) -> DashboardOsWidget.getWidgetItemColor(item, isDark) != 0);
                for (final DashboardWidgetItem item1 : items) {
                    final View listCell = getLayoutInflater().inflate(R.layout.dashboard_widget_list_cell, mainLayout, false);
                    TextView textView = listCell.findViewById(R.id.dashboard_list_widget_title);
                    textView.setText(item1.title);
                    textView = listCell.findViewById(R.id.dashboard_list_widget_sub);
                    textView.setText(item1.subtitle);
                    // The subtitle row and the time row collapse when their field is null.
                    textView.setVisibility(item1.subtitle != null ? View.VISIBLE : View.GONE);
                    textView = listCell.findViewById(R.id.dashboard_list_widget_time);
                    textView.setText(item1.timestamp != null ? DateFormatUtils.formatDateTimeWithWeekDays(context, item1.timestamp) : null);
                    textView.setVisibility(item1.timestamp != null ? View.VISIBLE : View.GONE);
                    textView = listCell.findViewById(R.id.dashboard_list_widget_dot);
                    textView.setText("\u2b24");
                    textView.setTextColor(DashboardOsWidget.getWidgetItemColor(item1, isDark));
                    // Rows without a colour still show the dot when another row has one. Its
                    // colour is then the returned 0.
                    textView.setVisibility(hasColor ? View.VISIBLE : View.GONE);
                    // The subclass sets how tapping a row behaves.
                    addOnWidgetItemClickListener(listCell, widget, item1, wrapper.getPlugin());
                    mainLayout.addView(listCell);
                }
                break;
            case "PICTURE":
                final ImageView thumbnailView = widgetLayout.findViewById(R.id.dashboard_picture_widget_thumbnail);
                // PICTURE shows one item per page, so the page index is the item index, kept
                // within bounds by the clamp above.
                DashboardWidgetItem item2 = response.items.get(newTabIndex2);
                loadWidgetThumbnail(widget, item2, thumbnailView);
                final LinearLayout textLayout = widgetLayout.findViewById(R.id.dashboard_picture_widget_text_layout);
                addOnWidgetItemClickListener(textLayout, widget, item2, wrapper.getPlugin());
                ((TextView) widgetLayout.findViewById(R.id.dashboard_picture_widget_title)).setText(item2.title);
                TextView subtitle = widgetLayout.findViewById(R.id.dashboard_picture_widget_subtitle);
                subtitle.setText(item2.subtitle);
                // An empty subtitle counts as missing here, while the LIST rows hide only a null
                // subtitle.
                subtitle.setVisibility(StringUtils.treatEmptyAsNull(item2.subtitle) == null ? View.GONE : View.VISIBLE);
                // The gradient behind the text is dropped when title and subtitle are both empty,
                // leaving the picture uncovered.
                textLayout.setBackgroundResource(item2.title.isEmpty() && StringUtils.treatNullAsEmpty(item2.subtitle).isEmpty()
                        ? R.drawable.sdk_transparent
                        : R.drawable.sdk_black_to_transparent_gradient);
                break;
            case "BALANCE":
                final LinearLayout transactionLayout = widgetLayout.findViewById(R.id.dashboard_balance_widget_transaction_wrapper);
                transactionLayout.removeAllViews();
                final LinearLayout quickActionLayout = widgetLayout.findViewById(R.id.dashboard_balance_widget_quick_action_wrapper);
                quickActionLayout.removeAllViews();
                // Item 0 is the balance header and the rest are transactions. The prefix limits
                // the total to 5 and is copied into an ArrayList so an item can be appended.
                List<DashboardWidgetItem> balanceItems = new ArrayList<>(CollectionUtils.prefix(response.items, BALANCE_WIDGET_MAX_ITEMS_COUNT));
                // A header with no transactions gets one title-only row carrying noDataText, or an
                // empty string when it is null.
                if (balanceItems.size() == 1) {
                    // Show a message if no transaction.
                    DashboardWidgetItem noTransaction = new DashboardWidgetItem.Builder()
                            .title(StringUtils.treatNullAsEmpty(response.noDataText))
                            .build();
                    balanceItems.add(noTransaction);
                }
                for (int i = 0; i < balanceItems.size(); i++) {
                    DashboardWidgetItem item = balanceItems.get(i);
                    // The header sets the title and the amount, and schedules the quick actions
                    // for the first draw.
                    if (i == 0) {
                        // Fill header.
                        ((TextView) widgetLayout.findViewById(R.id.dashboard_balance_widget_title)).setText(item.title);
                        if (item.amount != null) {
                            // The currency is appended after a space. Both spans cover only the
                            // amount, so with "12.50" characters 0 to 5 are doubled and bold.
                            SpannableString spannableString = new SpannableString(item.amount + " " + getString(R.string.sdk_currency));
                            // This make the amount 2x bigger.
                            spannableString.setSpan(new RelativeSizeSpan(2f), 0, item.amount.length(), 0);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, item.amount.length(), 0);
                            ((TextView) widgetLayout.findViewById(R.id.dashboard_balance_widget_value)).setText(spannableString);
                        }
                        // Quick actions depend on the layout's measured width, which is only known
                        // once layout has run, so they are added just before the next draw.
                        quickActionLayout.getViewTreeObserver()
                                .addOnPreDrawListener(
                                        new ViewTreeObserver.OnPreDrawListener() {
                                            @Override
                                            public boolean onPreDraw() {
                                                // The listener removes itself first so the actions
                                                // are added once, not on every draw.
                                                quickActionLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                                                String packageName = getContext().getPackageName();
                                                // Converts the measured width to dp and gives 40% of
                                                // it to 43 dp per action. At 360 dp this is
                                                // floor(360 * 0.4 / 43) = floor(3.35) = 3 actions; a
                                                // zero width gives none.
                                                final int maxQuickActionCount =
                                                        (int) Math.floor(DisplayUtils.px2dp(displayMetrics.density, quickActionLayout.getMeasuredWidth()) * 4.0 / 10.0 / 43.0);
                                                for (final DashboardButton quickAction :
                                                        CollectionUtils.prefix(CollectionUtils.treatNullAsEmpty(item.quickActions), maxQuickActionCount)) {
                                                    View quickActionView = getLayoutInflater().inflate(R.layout.dashboard_widget_quick_action, quickActionLayout, false);
                                                    ImageView imageView = quickActionView.findViewById(R.id.dashboard_widget_quick_action);
                                                    // The drawable is looked up by the resource name in
                                                    // the action's icon field, within the app's package.
                                                    imageView.setImageResource(getResources().getIdentifier(quickAction.icon, "drawable", packageName));
                                                    imageView.setContentDescription(quickAction.title);
                                                    addOnWidgetQuickActionClickListener(quickActionView, widget, quickAction, wrapper.getPlugin());
                                                    quickActionLayout.addView(quickActionView);
                                                }
                                                // Returning true lets this frame draw.
                                                return true;
                                            }
                                        });

                        // The value view is hidden when the header has no amount, so no text left
                        // from an earlier bind stays visible.
                        widgetLayout.findViewById(R.id.dashboard_balance_widget_value).setVisibility(item.amount != null ? View.VISIBLE : View.GONE);
                    } else {
                        // Add transaction
                        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dashboard_widget_balance_transaction, transactionLayout, false);
                        ((TextView) layout.findViewById(R.id.dashboard_balance_widget_transaction_title)).setText(item.title);
                        TextView textView = layout.findViewById(R.id.dashboard_balance_widget_transaction_subtitle);
                        textView.setText(item.subtitle);
                        textView.setVisibility(item.subtitle != null ? View.VISIBLE : View.GONE);
                        textView = layout.findViewById(R.id.dashboard_balance_widget_transaction_value);
                        textView.setVisibility(item.amount != null ? View.VISIBLE : View.GONE);
                        if (item.amount != null) {
                            int color = DashboardOsWidget.getWidgetItemColor(item, isDark);
                            // Zero means "no colour" here, so the amount falls back to the theme
                            // foreground colour.
                            if (color == 0) {
                                color = ContextCompat.getColor(context, R.color.foreground_color);
                            }
                            textView.setTextColor(color);
                            textView.setText(item.amount);
                        }

                        // The subclass sets how tapping a transaction behaves.
                        addOnWidgetItemClickListener(layout, widget, item, wrapper.getPlugin());
                        transactionLayout.addView(layout);
                    }
                }
                break;
            case "BUTTONS":
                // Exactly four fixed slots take items 0 to 3. Further items are ignored, and slots
                // with no item become invisible.
                setupButtonWidget(widgetLayout, R.id.dashboard_widget_button_layout_1, R.id.dashboard_button_widget_thumbnail_1, R.id.dashboard_button_widget_title_1,
                        widget, response.items, wrapper.getPlugin(), 0);
                setupButtonWidget(widgetLayout, R.id.dashboard_widget_button_layout_2, R.id.dashboard_button_widget_thumbnail_2, R.id.dashboard_button_widget_title_2,
                        widget, response.items, wrapper.getPlugin(), 1);
                setupButtonWidget(widgetLayout, R.id.dashboard_widget_button_layout_3, R.id.dashboard_button_widget_thumbnail_3, R.id.dashboard_button_widget_title_3,
                        widget, response.items, wrapper.getPlugin(), 2);
                setupButtonWidget(widgetLayout, R.id.dashboard_widget_button_layout_4, R.id.dashboard_button_widget_thumbnail_4, R.id.dashboard_button_widget_title_4,
                        widget, response.items, wrapper.getPlugin(), 3);
                break;
            default:
                // Logs an unknown type and shows a generic error. The early return skips the hooks
                // below, since showWidgetError already ran them.
                Timber.e(new RuntimeException("Unknown widget type"));
                showWidgetError(widgetView, widgetLayout, widget, wrapper, getString(R.string.sdk_error), response.settingsUrl, DashboardOsWidget.WidgetStatus.GENERIC_ERROR, null);
                return;
        }

        // After successful content, the subclass wires card click, edit button and badge with the
        // response's settings URL.
        setupWidgetClickListenerAndEditButtonAndBadge(
                widgetView,
                widgetLayout,
                wrapper,
                widget,
                response.settingsUrl);
    }

    /**
     * Fills one of the four button slots from the item at index, or makes the slot invisible when
     * the items run out.
     */
    private void setupButtonWidget(View widgetLayout, final int layoutId, final int thumbnailId, final int titleId, DashboardWidgetTemplate widget, List<DashboardWidgetItem> items,
                                   DashboardPluginData plugin, final int index) {
        Context context = getContext();
        // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots keep their
        // places.
        if (items.size() <= index) {
            widgetLayout.findViewById(layoutId).setVisibility(View.INVISIBLE);
        } else {
            DashboardWidgetItem item = items.get(index);
            int color = DashboardOsWidget.getWidgetItemColor(item, isDark);
            // A zero item colour falls back to the theme accent colour.
            if (color == 0) {
                color = ThemeUtils.getThemeAccentColor(context);
            }
            widgetLayout.findViewById(layoutId).setVisibility(View.VISIBLE);
            ((TextView) widgetLayout.findViewById(titleId)).setText(item.title);
            // The rounded background is tinted with the chosen colour.
            widgetLayout.findViewById(layoutId).setBackground(
                    ThemeUtils.tintDrawable(context, R.drawable.widget_background_corner_radius_5, color));
            final View layout = widgetLayout.findViewById(layoutId);
            addOnWidgetItemClickListener(layout, widget, item, plugin);
            loadWidgetThumbnail(widget, item, widgetLayout.findViewById(thumbnailId));
        }
    }

    /**
     * Loads a widget item's picture into the given view. Nothing happens when the item has neither
     * a thumbnail URI nor a thumbnail id, and any earlier image in the view then stays.
     */
    private void loadWidgetThumbnail(final DashboardWidgetTemplate widget, DashboardWidgetItem item, ImageView thumbnailView) {
        if (item.thumbnailId != null || item.thumbnailUri != null) {
            Uri pictureSrc;
            // An explicit thumbnail URI takes priority over the id.
            if (item.thumbnailUri != null) {
                pictureSrc = getPicassoUriFromFileOverRaw(item.thumbnailUri);
            } else {
                // With only an id, the image is requested through the dashboard raw URI for the
                // widget's variant, with the widget id and thumbnail id as query parameters.
                pictureSrc = buildPicassoRawUri("dashboard", widget.variant)
                        .appendQueryParameter("action", "get_widget_thumbnail")
                        .appendQueryParameter("widget_id", widget.id)
                        .appendQueryParameter("thumbnail_id", item.thumbnailId)
                        .build();
            }
            // The view shows a transparent drawable while loading and if loading fails.
            picasso.load(pictureSrc)
                    .placeholder(R.drawable.sdk_transparent)
                    .error(R.drawable.sdk_transparent)
                    .into(thumbnailView);
        }
    }

    /**
     * Builds tracking parameters from whichever arguments are non-null. A LinkedHashMap keeps
     * insertion order: widgetId, url, title, pluginId.
     */
    public static Map<String, String> getTrackParams(DashboardWidgetTemplate widget, DashboardWidgetItem item, DashboardButton button, DashboardPluginData plugin) {
        Map<String, String> trackParams = new LinkedHashMap<>();
        if (widget != null) {
            trackParams.put("widgetId", widget.id);
        }
        if (item != null) {
            trackParams.putAll(CollectionUtils.mapOf("url", item.onTapUrl, "title", item.title));
        }
        if (button != null) {
            // A button's url and title go under the same keys as an item's, so when both are given
            // the button's values overwrite the item's.
            trackParams.putAll(CollectionUtils.mapOf("url", button.url, "title", button.title));
        }
        if (plugin != null) {
            trackParams.put("pluginId", plugin.pluginId);
        }
        return trackParams;
    }

    /**
     * Called for each LIST row, PICTURE text area, BALANCE transaction and BUTTONS slot. It must
     * attach the tap behaviour for that item.
     */
    abstract void addOnWidgetItemClickListener(View listCell, DashboardWidgetTemplate widget, final DashboardWidgetItem item1, final DashboardPluginData plugin);

    /**
     * Called for each BALANCE quick action added in the pre-draw pass.
     */
    abstract void addOnWidgetQuickActionClickListener(View quickActionView, DashboardWidgetTemplate widget, DashboardButton quickAction, DashboardPluginData plugin);

    /**
     * Called at the end of every successful fill and of every showWidgetError. It must wire the
     * card for both content and error states; settingsUrl may be null.
     */
    abstract void setupWidgetClickListenerAndEditButtonAndBadge(
            final View widgetView,
            final View widgetLayout,
            DashboardPluginWrapper item,
            final DashboardWidgetTemplate widget,
            String settingsUrl);
}
