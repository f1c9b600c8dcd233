/*
 * Shows schedule periods from the IsAcademia Thrift service as a scrolling list loaded in
 * seven-day pages, growing upward or downward when the loading cell at either end is bound.
 * updateDisplay picks a page's date range with getStartAndEndDate and sends the request through
 * the worker. On success it stores the response and calls showEventsList, which builds rows and
 * either replaces the adapter contents or splices the rows in at one end. Each row is a Triplet of
 * cell type, period and a flag, and the cell type picks one of four binders set up in
 * onCreateView. currentDate is the shared anchor that scrolling, the date picker and the Today
 * action move, and that resume, refresh and saved state reload from.
 */
package org.valrivik.plugin.isacademia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.javatuples.Pair;
import org.javatuples.Triplet;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.LocalDateUtils;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.platform.android.utils.ObservableInterfaceGlue;
import org.valrivik.platform.android.utils.ValriVikUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.isacademia.R;
import org.valrivik.plugin.isacademia.android.IsaScheduleMainFragment.DisplayMode;
import org.valrivik.plugin.isacademia.thrift.IsAcademiaServiceClient;
import org.valrivik.plugin.isacademia.thrift.ScheduleRequest2;
import org.valrivik.plugin.isacademia.thrift.ScheduleResponse2;
import org.valrivik.plugin.isacademia.thrift.SessionType;
import org.valrivik.plugin.isacademia.thrift.StudyPeriod2;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Shows the study periods as a list, loaded one week at a time.
 */
public class IsaScheduleListFragment extends ValriVikFragment {
    /**
     * Argument keys read in onCreate and onCreateView: headless (default true) puts the title on
     * the activity's bar instead of a wrapped top bar, list-only mode keeps the list in landscape
     * and hides the display-mode and ICS actions, and title replaces the default schedule title.
     */
    public static final String ARG_HEADLESS_KEY = "ARG_HEADLESS_KEY";
    public static final String ARG_LIST_ONLY_MODE_KEY = "ARG_LIST_ONLY_MODE_KEY";
    public static final String ARG_TITLE_KEY = "ARG_TITLE_KEY";

    /**
     * Direction of a page load: FIRST loads the week starting at a date, BOTTOM appends the
     * following week, and TOP prepends the previous week.
     */
    public enum LoadType {
        FIRST,
        BOTTOM,
        TOP
    }

    private final static String CURRENT_DATE_STATE_KEY = "CURRENT_DATE_STATE_KEY";

    /**
     * Values stored in slot 0 of each row Triplet; the adapter's view type mapper returns that
     * slot, so it selects which cell definer binds the row.
     */
    private final static int CELL_TYPE_EVENT_CARD = 0;
    private final static int CELL_TYPE_DATE_SPAN = 1;
    private final static int CELL_TYPE_LOAD_MORE = 2;
    private final static int CELL_TYPE_LOAD_ERROR = 3;

    /**
     * Day of month of the last event card added while building a page; reset to -1 per page so the
     * first card of a page always shows its date and later cards on the same day hide it.
     */
    private int dayOfMonth;

    /**
     * Last response received for each direction, read back by showEventsList; on a failed load the
     * stored response only decides whether edge cells are added.
     */
    private ScheduleResponse2 topLoadingResponse;
    private ScheduleResponse2 bottomLoadingResponse;

    private IsaMainWorker worker;
    private RecyclerView recyclerView = null;
    private TextView monthsTextView;
    private BroadcastReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    /**
     * Separate holders so a pending upward load and a pending downward load can run together; each
     * is cleared before its next request and on pause.
     */
    private final CompositeSubscription topLoaderSubscription = new CompositeSubscription();
    private final CompositeSubscription bottomLoaderSubscription = new CompositeSubscription();
    /**
     * Anchor date of the list: FIRST loads start here, and it follows scrolling so refresh and
     * recreation return to what was on screen.
     */
    private LocalDate currentDate;
    private boolean listOnlyMode;
    private IsaMainStorage storage = null;

    private String pushNotifSettingsUrl = null;
    private String calendarSettingsUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Get variant
        String variant = args.getString("ARG_VARIANT_KEY",safeFunctionCallOnParent(ValriVikActivity.class, ValriVikActivity::getVariant));

        // The worker performs the schedule calls and owns the cache that refresh invalidates;
        // storage receives the preferred display mode chosen in the display-mode dialog.
        worker = (IsaMainWorker) ValriVikFragment.createOrGetWorker(this, IsaMainWorker.class,ValriVikUtils.pluginIdFromClass(getClass()),variant);
        storage = GlobalContext.createOrGetStorage(getActivity(), variant, IsaMainStorage.class, new Bundle());

        currentDate = LocalDate.now();
        listOnlyMode = args.getBoolean(ARG_LIST_ONLY_MODE_KEY, false);
        // A LOCAL_DATE argument replaces today, and a saved state then replaces both, so after
        // recreation the list returns to the last scrolled date.
        if (CastUtils.getSerializable(args, "LOCAL_DATE", LocalDate.class) != null) {
            currentDate = CastUtils.getSerializable(args, "LOCAL_DATE", LocalDate.class);
        }

        if (savedInstanceState != null) {
            currentDate = CastUtils.getSerializable(savedInstanceState, CURRENT_DATE_STATE_KEY, LocalDate.class);
        }

        // In landscape, unless list-only, the fragment replaces itself with the main schedule
        // fragment at the same date; onCreate still runs on and registers the receiver.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !listOnlyMode) {
            // landscape list view not supported
            openMainFragmentAndSendArgs(currentDate);
        }

        broadcastManager = LocalBroadcastManager.getInstance(getContext());

        // The cache is invalidated on every refresh broadcast, but the reload runs only while
        // resumed; otherwise onResume's forced reload picks up the new data.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                worker.invalidateScheduleCache();
                if (isResumed()) {
                    // If resumed, refresh right away. Otherwise we'll refresh when the user comes back
                    updateDisplay(false, currentDate, LoadType.FIRST, true);
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment lifetime, not only while visible.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshSchedule"));

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The swipe gesture is off; the layout serves only as a loading spinner, switched by
        // updateDisplay during FIRST loads.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.setEnabled(false);

        LinearLayout recyclerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.isa_2_schedule_list_layout, null);

        recyclerView = recyclerLayout.findViewById(R.id.isa_2_schedule_recycler_view);

        View wrapper = recyclerLayout.findViewById(R.id.isa_2_schedule_month_wrapper);
        // Tapping the month header opens the same date picker as the go-to-date menu action.
        wrapper.setOnClickListener(view -> {
            trackEvent("GoToDate",null);
            openDatePickerAndGoToDate();
        });

        monthsTextView = recyclerLayout.findViewById(R.id.isa_2_schedule_month);
        monthsTextView.setText(DateFormatUtils.formatDateWithPattern(getContext(), currentDate, "MMMM"));

        pullRefreshLayout.addView(recyclerLayout);

        // Binder for event cards: each listed view id is filled from the Triplet's period (value1)
        // and its show-date flag (value2).
        RecyclerAdapter<Triplet<Integer, StudyPeriod2, Boolean>> adapter = new RecyclerAdapter<>(new CellDefiner<>(Baker.of(R.layout.isa_2_schedule_list_card), new int[]{
                R.id.isa_2_schedule_date_day_name,
                R.id.isa_2_schedule_date_day_number,
                R.id.isa_2_schedule_date_wrapper,
                R.id.isa_2_schedule_subtitle,
                R.id.isa_2_schedule_title,
                R.id.isa_2_schedule_card,
                R.id.isa_2_schedule_date_today_circle,
        }, (Integer key, Triplet<Integer, StudyPeriod2, Boolean> source, View view) -> {
            final Locale currentLocale = ((GlobalContext) getContext().getApplicationContext()).getCurrentLocale();
            // Full-day periods start at midnight of their day because their eventStart is read as
            // an epoch-day count; other periods use epoch milliseconds.
            LocalDateTime date = getLocalDateTimeFromStudyPeriod(source.getValue1());
            boolean showDate = source.getValue2();
            if (key == R.id.isa_2_schedule_title) {
                ((TextView) view).setText(source.getValue1().title);
            } else if (key == R.id.isa_2_schedule_subtitle) {
                LocalDateTime end = LocalDateUtils.localDateTimeFromEpochMilli(source.getValue1().eventEnd);
                DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(currentLocale);
                String time;
                // Time text is the all-day label, a single time when start equals end, or a
                // start–end range, then a bullet and the subtitle when that is non-empty.
                if (source.getValue1().fullDay) {
                    time = getString(R.string.isa_2_period_allday);
                } else if (date.equals(end)) {
                    time = date.format(formatter);
                } else {
                    time = date.format(formatter) + " - " + end.format(formatter);
                }
                if (StringUtils.treatEmptyAsNull(source.getValue1().subtitle) != null) {
                    time = time + " \u2022 " + source.getValue1().subtitle;
                }
                ((TextView) view).setText(time);
            } else if (key == R.id.isa_2_schedule_card) {
                ((CardView) view).setCardBackgroundColor(source.getValue1().type.color | 0xBB << 24);
                view.setOnClickListener(v -> {
                    final StudyPeriod2 period = source.getValue1();
                    trackEvent("ViewPeriodProperties", CollectionUtils.mapOf("periodTitle", period.title));
                    // Periods with an onTapUrl open that URL; all others open the details screen
                    // with the period passed as a parcelable.
                    if (period.onTapUrl != null) {
                        safeCallOnParent(ValriVikActivity.class, (activity) -> activity.openUrl(period.onTapUrl));
                    } else {
                        Bundle b = new Bundle();
                        b.putParcelable("ARG_STUDY_PERIOD_KEY", period);
                        safeCallOnParent(ValriVikActivity.class, (activity) -> activity.startGenericActivity(IsaPeriodDetailsFragment.class, b,false,false));
                    }
                });
            } else if (key == R.id.isa_2_schedule_date_wrapper) {
                // INVISIBLE rather than GONE keeps the date column's width, so undated cards stay
                // aligned under the dated card of the same day.
                view.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);
            } else if (key == R.id.isa_2_schedule_date_day_name) {
                ((TextView) view).setText(DateFormatUtils.formatDateWithPattern(getContext(), date.toLocalDate(), "EEE"));
            } else if (key == R.id.isa_2_schedule_date_day_number) {
                TextView tv = (TextView) view;
                // Today's number is white over the accent circle set in the today_circle branch;
                // other days get dark text over a transparent circle.
                tv.setTextColor(ContextCompat.getColor(getContext(), date.toLocalDate().equals(LocalDate.now()) ? R.color.white : R.color.primary_text_light));
                tv.setText(date.getDayOfMonth() + "");
            } else if (key == R.id.isa_2_schedule_date_today_circle) {
                ((CardView) view).setCardBackgroundColor(date.toLocalDate().equals(LocalDate.now()) ? ThemeUtils.getThemeAccentColor(getContext()) : Color.TRANSPARENT);
            }
        }));

        // Date span headers are plain TextViews showing the page's range title, padded 50dp left
        // and right and 5dp top and bottom.
        adapter.setCellDefinerForType(CELL_TYPE_DATE_SPAN, new CellDefiner<>((ViewGroup parent) -> new TextView(getContext()), (source, view) -> {
            TextView text = (TextView) view;
            text.setText(source.getValue1().title);

            float scale = getContext().getResources().getDisplayMetrics().density;
            int leftRightPadding = DisplayUtils.dp2px(scale, 50);
            int topBottomPadding = DisplayUtils.dp2px(scale, 5);
            view.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
        }));

        // Binding a load-more cell is what starts the next page, so a page loads as soon as its
        // cell scrolls into view; the period's start date is the anchor and the flag (true for the
        // top cell) picks TOP or BOTTOM.
        adapter.setCellDefinerForType(CELL_TYPE_LOAD_MORE, new CellDefiner<Triplet<Integer, StudyPeriod2, Boolean>>(Baker.of(R.layout.sdk_2_loading_more), (source, view) -> {
            // Posted so the next page loads outside of the current bind
            recyclerView.post(() -> updateDisplay(false, getLocalDateTimeFromStudyPeriod(source.getValue1()).toLocalDate(), source.getValue2() ? LoadType.TOP : LoadType.BOTTOM, false));
        }));

        // Error cell that takes the place of a load-more cell after a failed page; its button
        // retries the same direction from the same anchor period.
        adapter.setCellDefinerForType(CELL_TYPE_LOAD_ERROR, new CellDefiner<>(Baker.of(R.layout.sdk_2_error_loading_more), new int[]{
                R.id.sdk_error_text,
                R.id.sdk_error_action
        }, (Integer key, Triplet<Integer, StudyPeriod2, Boolean> source, View view) -> {
            if (key == R.id.sdk_error_text) {
                ((TextView) view).setText(getString(R.string.sdk_error));
            } else if (key == R.id.sdk_error_action) {
                ((MaterialButton) view).setText(getString(R.string.sdk_load_more));
                view.setOnClickListener((View v) -> updateDisplay(false, getLocalDateTimeFromStudyPeriod(source.getValue1()).toLocalDate(), source.getValue2() ? LoadType.TOP : LoadType.BOTTOM, false));
            }
        }));

        // Slot 0 of the Triplet is the view type, matching the CELL_TYPE constants registered
        // above; type 0 falls to the default event card binder.
        adapter.setViewTypeMapper(source -> source.getValue0());

        // Show month of the current study period when user scrolls
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Besides the month label, this moves currentDate to the first visible row's date,
            // which Refresh, the date picker default and saved state then use; a header or edge
            // row yields its page start date.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!adapter.getItems().isEmpty()) {
                    final StudyPeriod2 period = getFirstVisibleStudyPeriod();
                    if (period != null) {
                        currentDate = getLocalDateTimeFromStudyPeriod(period).toLocalDate();
                        final String newMonthText = DateFormatUtils.formatDateWithPattern(getContext(), currentDate, "MMMM");
                        if (!newMonthText.equals(monthsTextView.getText())) {
                            monthsTextView.setText(newMonthText);
                        }
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Bundle args = getArguments();
        String title = args.getString(ARG_TITLE_KEY, getString(R.string.isa_2_schedule));
        // Headless mode sets the activity's action bar title and returns the layout directly;
        // otherwise the layout is wrapped in a top bar and the view from that result is returned.
        if (args.getBoolean(ARG_HEADLESS_KEY, true)) {
            safeCallOnParent(ValriVikActivity.class, (activity) -> activity.getSupportActionBar().setTitle(title));
            return pullRefreshLayout;
        } else {
            return (View) wrapWithTopBar(inflater, container, pullRefreshLayout, title).getValue0();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here, and every return to the fragment invalidates the call's
        // cache and replaces all rows with the week at currentDate, scrolled to the top.
        updateDisplay(true, currentDate, LoadType.FIRST, true);
    }

    /**
     * forceRefresh invalidates the call's cache before subscribing, and forceLoad makes
     * showEventsList replace all rows instead of splicing. For FIRST at day D the request runs
     * from D 00:00 to D+7 00:00.
     */
    private void updateDisplay(boolean forceRefresh, LocalDate currentDate, LoadType loadType, boolean forceLoad) {
        // FIRST and BOTTOM share one subscription, so starting either cancels a pending load of
        // the other; TOP loads are unaffected.
        CompositeSubscription subscription = loadType == LoadType.TOP ? topLoaderSubscription : bottomLoaderSubscription;
        subscription.clear();

        Pair<LocalDate, LocalDate> datePair = getStartAndEndDate(currentDate, loadType);
        // Only reached for a load type with no range in getStartAndEndDate.
        if (datePair == null) {
            return;
        }

        long startTime = LocalDateUtils.getTimeInEpochMilli(datePair.getValue0());
        // The request ends at the start of the day after endDate so events on the last day are
        // included.
        long endTime = LocalDateUtils.getTimeInEpochMilli(datePair.getValue1().plusDays(1));
        final ScheduleRequest2 req = new ScheduleRequest2.Builder()
                .startTimestamp(startTime)
                .endTimestamp(endTime)
                .build();

        ObservableThriftCall<ScheduleResponse2> call = (ObservableThriftCall<ScheduleResponse2>) worker.methodCall(IsAcademiaServiceClient.GetSchedule2Call.class, req);

        RequestObserver<ScheduleResponse2> observer = new RequestObserver<ScheduleResponse2>() {
            @Override
            public void onEmit(ScheduleResponse2 resp) {
                Timber.v("resp: " + resp);

                // Stored for showEventsList, which reads the response of the same direction.
                if (loadType == LoadType.TOP) {
                    topLoadingResponse = resp;
                } else {
                    bottomLoadingResponse = resp;
                }
                showEventsList(currentDate, loadType, forceLoad, false);
            }

            @Override
            public void onGenericError(Throwable e) {
                // A failed FIRST load offers a retry snackbar with the same arguments; a failed
                // paging load becomes an error cell via showEventsList with hasError set.
                if (loadType == LoadType.FIRST) {
                    showErrorRetrySnackBar(() -> updateDisplay(forceRefresh, currentDate, loadType, forceLoad));
                } else {
                    showEventsList(currentDate, loadType, forceLoad, true);
                }
            }
        };

        // The spinner shows only for FIRST loads; paging loads are shown by their load-more cell
        // instead.
        subscription.add(call.subscribeToWorkingStateChange(new ObservableInterfaceGlue<>(working -> pullRefreshLayout.setRefreshing(working && loadType == LoadType.FIRST)))
        );

        // Invalidating before subscribing makes the subscription get freshly fetched data rather
        // than a cached result.
        if (forceRefresh) {
            call.invalidateCache();
        }

        subscription.add(call.subscribeToData(observer));
    }

    /**
     * Builds the rows of one page and adds them to the adapter. The edge cell at the loading end
     * is removed first (the last row unless TOP, the first row unless BOTTOM), so the cell that
     * started the load is replaced by the page's header, event cards and a new edge cell.
     */
    private void showEventsList(LocalDate currentDate, LoadType loadType, boolean forceLoad, boolean hasError) {
        ScheduleResponse2 resp = loadType == LoadType.TOP ? topLoadingResponse : bottomLoadingResponse;
        Pair<LocalDate, LocalDate> datePair = getStartAndEndDate(currentDate, loadType);
        if (datePair == null) {
            return;
        }
        LocalDate startDate = datePair.getValue0();
        LocalDate endDate = datePair.getValue1();
        long startTime = LocalDateUtils.getTimeInEpochMilli(startDate);
        // endTime is the start of endDate; it becomes the header's end and the bottom load-more
        // cell's end.
        long endTime = LocalDateUtils.getTimeInEpochMilli(endDate);

        final RecyclerAdapter<Triplet<Integer, StudyPeriod2, Boolean>> adapter = (RecyclerAdapter<Triplet<Integer, StudyPeriod2, Boolean>>) recyclerView.getAdapter();
        final List<Triplet<Integer, StudyPeriod2, Boolean>> newSessions = new LinkedList<>();
        StudyPeriod2 previousPeriod = null;
        StudyPeriod2 nextPeriod = null;

        // The removed row's period is kept so a bottom error cell can retry from the same anchor.
        if (loadType != LoadType.TOP && !adapter.getItems().isEmpty()) {
            nextPeriod = adapter.getItems().get(adapter.getItemCount() - 1).getValue1();
            adapter.onItemDismiss(adapter.getItemCount() - 1);
        }

        if (loadType != LoadType.BOTTOM && !adapter.getItems().isEmpty()) {
            previousPeriod = adapter.getItems().get(0).getValue1();
            adapter.onItemDismiss(0);
        }

        // Header row for the page; its eventStart is the page start, so a top load-more cell
        // carrying it anchors the next TOP page right before this one. The header binder reads
        // only its title.
        final StudyPeriod2 sessionHeader = new StudyPeriod2.Builder()
                .title(getDateSpanString(startDate, endDate))
                .eventStart(startTime)
                .eventEnd(endTime)
                .type(new SessionType.Builder().id("").name("").color(1).build())
                .fullDay(false)
                .details(Collections.emptyList()).build();

        // TOP rows go to index 0; other rows go after the rows left once the edge cells are
        // removed.
        int insertPos = 0;
        if (loadType != LoadType.TOP) {
            insertPos = adapter.getItemCount();
        }

        if (!hasError && resp != null) {
            newSessions.add(new Triplet<>(CELL_TYPE_DATE_SPAN, sessionHeader, false));
            dayOfMonth = -1;
            // Events are kept when their start lies between the page start and midnight after
            // endDate, both inclusive.
            long endOfPageTs = LocalDateUtils.getTimeInEpochMilli(endDate.plusDays(1));
            // Multi-day full-day periods are first split into one period per page day, then
            // filtered, sorted by start time, and each card marked with whether it opens a new
            // day.
            resp.sessions
                    .stream()
                    .flatMap(p -> getFullDaySeparatedPeriods(p, startDate, endDate).stream())
                    .filter(p -> getTimeInMilliForStudyPeriod(p) >= startTime && getTimeInMilliForStudyPeriod(p) <= endOfPageTs)
                    .sorted((p1, p2) -> (int) (getTimeInMilliForStudyPeriod(p1) - getTimeInMilliForStudyPeriod(p2)))
                    .forEach(p -> {
                        int day = getLocalDateTimeFromStudyPeriod(p).toLocalDate().getDayOfMonth();
                        newSessions.add(new Triplet<>(CELL_TYPE_EVENT_CARD, p, dayOfMonth != day));
                        dayOfMonth = day;
                    });
        }

        // The top edge cell goes first with flag true so it loads TOP. Example: the old top cell
        // anchored at D started the load of D-7..D-1; on failure the new error cell carries that
        // old period, so retrying requests D-7..D-1 again.
        if (loadType != LoadType.BOTTOM && resp != null) {
            // Only add when getting past events
            newSessions.add(0, new Triplet<>(
                            hasError ? CELL_TYPE_LOAD_ERROR : CELL_TYPE_LOAD_MORE,
                            // Set previous if error
                            hasError && previousPeriod != null ? previousPeriod : sessionHeader,
                            true
                    )
            );
        }

        // The bottom load-more period starts at endDate, so the next BOTTOM page covers the
        // following seven days: FIRST at D covers D..D+6 and its bottom cell then loads D+7..D+13.
        if (loadType != LoadType.TOP && resp != null) {
            // Only add when getting future events
            StudyPeriod2 loadMorePeriod = new StudyPeriod2.Builder()
                    .title("")
                    .eventStart(LocalDateUtils.getTimeInEpochMilli(endDate))
                    .eventEnd(endTime)
                    .type(new SessionType.Builder().id("").name("").color(1).build())
                    .fullDay(false)
                    .details(Collections.emptyList()).build();
            newSessions.add(new Triplet<>(hasError ? CELL_TYPE_LOAD_ERROR : CELL_TYPE_LOAD_MORE, hasError && nextPeriod != null ? nextPeriod : loadMorePeriod, false));
        }

        // Full replacement scrolls back to the top; otherwise the new rows are inserted as a range
        // at insertPos so existing rows keep their positions.
        if (forceLoad) {
            adapter.setItems(newSessions);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        } else {
            adapter.getItems().addAll(insertPos, newSessions);
            adapter.notifyItemRangeInserted(insertPos, newSessions.size());
            adapter.notifyItemChanged(newSessions.size());
        }

        // Settings URLs come from the response just shown (null if none), and the menu is
        // invalidated so getOptionsMenuItems rebuilds it with or without those entries.
        pushNotifSettingsUrl = ObjectUtils.ifNotNull(() -> resp, r -> r.pushNotifSettingsUrl);
        calendarSettingsUrl = ObjectUtils.ifNotNull(() -> resp, r -> r.calendarSettingsUrl);
        safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);
    }

    /**
     * Each range is seven days and they meet without gaps: FIRST gives D..D+6, BOTTOM gives
     * D+1..D+7, TOP gives D-7..D-1.
     */
    private Pair<LocalDate, LocalDate> getStartAndEndDate(LocalDate currentDate, LoadType loadType) {
        final LocalDate startDate;
        final LocalDate endDate;
        switch (loadType) {
            case FIRST:
                startDate = currentDate;
                endDate = currentDate.plusDays(6);
                break;
            case BOTTOM:
                startDate = currentDate.plusDays(1);
                endDate = currentDate.plusWeeks(1);
                break;
            case TOP:
                startDate = currentDate.minusWeeks(1);
                endDate = currentDate.minusDays(1);
                break;
            default:
                return null;
        }
        return new Pair<>(startDate, endDate);
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> items = new ArrayList<>();

        items.add((MenuItem menuItem) -> {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItem.setTitle(R.string.sdk_refresh);
            menuItem.setIcon(R.drawable.sdk_refresh);
            menuItem.setOnMenuItemClickListener((MenuItem item) -> {
                trackEvent("Refresh",null);
                // Refresh clears the worker's schedule cache, then reloads the week at
                // currentDate, which may have moved by scrolling.
                worker.invalidateScheduleCache();
                updateDisplay(false, currentDate, LoadType.FIRST, true);
                return true;
            });
        });

        if (calendarSettingsUrl != null) {
            items.add((MenuItem menuItem) -> {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setTitle(R.string.isa_calendar_settings);
                menuItem.setIcon(R.drawable.sdk_calendar_settings);
                menuItem.setOnMenuItemClickListener((MenuItem item) -> {
                    trackEvent("OpenCalendarSettings ",null);
                    safeCallOnParent(ValriVikActivity.class, (activity) -> activity.openUrl(calendarSettingsUrl));
                    return true;
                });
            });
        }

        // Boolean.parseBoolean is true only for the text "true", ignoring case; any other value of
        // enable_ics leaves the ICS entry out.
        if (Boolean.parseBoolean(getString("enable_ics")) && !listOnlyMode) {
            items.add((MenuItem menuItem) -> {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setTitle(R.string.isa_2_ics_subscription_title);
                menuItem.setIcon(R.drawable.sdk_share_arrow);
                menuItem.setOnMenuItemClickListener((MenuItem item) -> {
                    trackEvent("Share",null);
                    safeCallOnParent(ValriVikActivity.class, (activity) -> activity.startGenericActivity(IsaIcsFragment.class, null,false,false));
                    return true;
                });
            });
        }

        if (pushNotifSettingsUrl != null) {
            items.add((MenuItem menuItem) -> {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menuItem.setTitle(R.string.isa_notification_settings);
                menuItem.setIcon(R.drawable.sdk_notification);
                menuItem.setOnMenuItemClickListener((MenuItem item) -> {
                    trackEvent("OpenNotifSettings ",null);
                    safeCallOnParent(ValriVikActivity.class, (activity) -> activity.openUrl(pushNotifSettingsUrl));
                    return true;
                });
            });
        }

        if (!listOnlyMode) {
            items.add((MenuItem menuItem) -> {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.isacademia_schedule_list);
                menuItem.setTitle(R.string.isa_2_display_mode);
                menuItem.setOnMenuItemClickListener((MenuItem i) -> {
                    trackEvent("OpenDisplayModeOptions",null);
                    // The dialog lists every DisplayMode with LIST preselected.
                    final List<DisplayMode> modes = new ArrayList<>(Arrays.asList(DisplayMode.values()));
                    final List<String> strModes = new ArrayList<>();
                    for (DisplayMode mode : modes) {
                        strModes.add(IsaScheduleMainFragment.displayModeToStringLocal(mode, getContext()));
                    }
                    Consumer<DisplayMode> onSelect = (mode) -> {
                        trackEvent("DisplayModeSelected",CollectionUtils.mapOf("mode",mode.name()));
                        // Picking LIST does nothing, since the list is already shown; WEEK on a
                        // display whose first dimension is under 460 shows an alert without
                        // saving; any other pick is saved and the main fragment replaces this one.
                        if (mode != DisplayMode.LIST) {
                            if (mode == DisplayMode.WEEK && DisplayUtils.getDisplayDimensions(getContext()).first < 460f) {
                                // The resolution is too small for week view
                                DialogUtils.alert(getContext(), null, getString(R.string.isa_2_rotate_alert_message), null);
                            } else {
                                storage.setPreferredDisplayMode(mode);
                                openMainFragmentAndSendArgs(currentDate);
                            }
                        }
                    };
                    DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.isa_2_display_mode), null, DisplayMode.LIST, onSelect, modes, strModes);
                    return true;
                });
            });
        }

        items.add((MenuItem menuItem) -> {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setTitle(R.string.isacademia_go_to_date);
            menuItem.setIcon(R.drawable.sdk_calendar);
            menuItem.setOnMenuItemClickListener((MenuItem item) -> {
                trackEvent("GoToDate",null);
                openDatePickerAndGoToDate();
                return true;
            });
        });

        items.add((MenuItem menuItem) -> {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setTitle(R.string.isa_2_now);
            menuItem.setIcon(R.drawable.sdk_today);
            menuItem.setOnMenuItemClickListener((MenuItem item) -> {
                trackEvent("Today",null);
                // Today resets the anchor and month label, then replaces the rows without
                // invalidating the cache.
                currentDate = LocalDate.now();
                monthsTextView.setText(DateFormatUtils.formatDateWithPattern(getContext(), currentDate, "MMMM"));
                updateDisplay(false, currentDate, LoadType.FIRST, true);
                return true;
            });
        });

        items.addAll(super.getOptionsMenuItems());
        return items;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping both subscriptions stops callbacks from reaching the views while paused;
        // onResume reloads anyway.
        topLoaderSubscription.clear();
        bottomLoaderSubscription.clear();
    }

    private StudyPeriod2 getFirstVisibleStudyPeriod() {
        // findFirstVisibleItemPosition gives -1 when nothing is visible; it is clamped to 0, and
        // the size check then returns null for an empty list.
        int firstVisibleItemPosition = Math.max(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition(), 0);
        RecyclerAdapter<Triplet<Integer, StudyPeriod2, Boolean>> adapter = (RecyclerAdapter<Triplet<Integer, StudyPeriod2, Boolean>>) recyclerView.getAdapter();
        if (adapter.getItems().size() > firstVisibleItemPosition) {
            return adapter.getItems().get(firstVisibleItemPosition).getValue1();
        } else {
            return null;
        }
    }

    /**
     * Non-full-day periods pass through unchanged. A full-day period becomes one single-day copy
     * per day it covers inside the page, titled with its day index and span. Example: an event
     * over three days whose first day falls before the page start gets copies numbered 2 and 3 for
     * its two days on the page.
     */
    private List<StudyPeriod2> getFullDaySeparatedPeriods(StudyPeriod2 period, LocalDate startDate, LocalDate endDate) {
        if (!period.fullDay) {
            return Collections.singletonList(period);
        }

        // For full-day periods, eventStart and eventEnd are read as epoch-day counts, as in
        // getLocalDateTimeFromStudyPeriod.
        LocalDate t1 = LocalDate.ofEpochDay(period.eventStart);
        LocalDate t2 = LocalDate.ofEpochDay(period.eventEnd);
        // Span counts both ends, so a one-day event has span 1 and gets no day-index suffix.
        long span = ChronoUnit.DAYS.between(t1, t2) + 1;
        if (startDate.isBefore(t1)) {
            startDate = t1;
        }

        List<StudyPeriod2> newPeriods = new ArrayList<>();
        // The loop starts at the later of page start and event start and stops at the earlier of
        // page end and event end.
        while (!startDate.isAfter(endDate) && !startDate.isAfter(t2)) {
            // Day index counts back from the event's last day: with span 3, the day before t2
            // gives 3 - 1 = 2.
            long day = span - ChronoUnit.DAYS.between(startDate, t2);
            newPeriods.add(new StudyPeriod2.Builder()
                    .title(period.title + " " + (span > 1 ? getString(R.string.isa_2_multi_day_format, day + "", span + "") : ""))
                    .subtitle(period.subtitle)
                    .eventStart(startDate.toEpochDay())
                    .eventEnd(startDate.toEpochDay())
                    .type(period.type)
                    .fullDay(true)
                    .details(period.details).build());
            startDate = startDate.plusDays(1);
        }

        return newPeriods;
    }

    /**
     * Start instant in epoch milliseconds, used both for the page filter and the sort.
     */
    private long getTimeInMilliForStudyPeriod(StudyPeriod2 p) {
        return LocalDateUtils.getTimeInEpochMilli(getLocalDateTimeFromStudyPeriod(p));
    }

    private LocalDateTime getLocalDateTimeFromStudyPeriod(StudyPeriod2 p) {
        if (p.fullDay) {
            return LocalDate.ofEpochDay(p.eventStart).atStartOfDay();
        } else {
            return LocalDateUtils.localDateTimeFromEpochMilli(p.eventStart);
        }
    }

    /**
     * Swaps this fragment for the main schedule fragment in sdk_generic_body, passing the date
     * under LOCAL_DATE, the same key onCreate reads.
     */
    private void openMainFragmentAndSendArgs(LocalDate date) {
        Fragment fg = new IsaScheduleMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("LOCAL_DATE", date);
        fg.setArguments(args);

        getParentFragmentManager().beginTransaction().replace(R.id.sdk_generic_body, fg).commit();
    }

    private void openDatePickerAndGoToDate() {
        // A picked date updates the label and anchor, then forces a full reload with cache
        // invalidation.
        DialogUtils.showDatePicker(getContext(), currentDate, (d) -> {
            monthsTextView.setText(DateFormatUtils.formatDateWithPattern(getContext(), d, "MMMM"));
            trackEvent("GoToDateSelected", CollectionUtils.mapOf("date",d.format(DateTimeFormatter.ISO_DATE)));
            currentDate = d;
            updateDisplay(true, d, LoadType.FIRST, true);
        }, null, null);
    }

    /**
     * Builds the header text. The start year appears only when the years differ, the end month
     * only when the month numbers differ, and the end year when the years differ or the end year
     * is not the current year. Example: the 29th of one month to the 4th of the next, this year,
     * gives the short month, 29, a dash, the next short month and 4.
     */
    private String getDateSpanString(LocalDate start, LocalDate end) {
        String s = DateFormatUtils.formatDateWithPattern(getContext(), start, "MMM") + " " + start.getDayOfMonth();

        // Show year
        if (start.getYear() != end.getYear()) {
            s += ", " + start.getYear();
        }

        s += " " + "\u2013";
        s += " " + (start.getMonthValue() == end.getMonthValue() ? "" : DateFormatUtils.formatDateWithPattern(getContext(), end, "MMM") + " ") + end.getDayOfMonth();

        if (start.getYear() != end.getYear() || end.getYear() != LocalDate.now().getYear()) {
            s += ", " + end.getYear();
        }

        return s;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it takes precedence over the LOCAL_DATE argument.
        outState.putSerializable(CURRENT_DATE_STATE_KEY, currentDate);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    protected String provideScreenName() {
        return "/isacademia/schedule";
    }
}
