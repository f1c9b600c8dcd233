/*
 * Shows one page of a paged schedule: a WeekView listing the study periods around the day that the
 * parent fragment assigns to this page. onResume works out the display mode and the first day of a
 * one-week range, then updateDisplay fetches that week through the worker's Thrift call, turns
 * each period into a WeekViewEvent grouped by month, and reports each event's hours to the parent.
 * A 300 ms timer keeps scroll hour and hour height shared through the parent: the visible page
 * pushes its values and hidden pages pull them. A "refreshSchedule" broadcast and the Refresh menu
 * item invalidate the worker's schedule cache and re-run the fetch, and the options menu is
 * rebuilt from the URLs carried by the last response.
 */
package org.valrivik.plugin.isacademia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.LocalDateUtils;
import org.valrivik.platform.android.utils.StringGluer;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.isacademia.R;
import org.valrivik.plugin.isacademia.thrift.IsAcademiaServiceClient;
import org.valrivik.plugin.isacademia.thrift.ScheduleRequest2;
import org.valrivik.plugin.isacademia.thrift.ScheduleResponse2;
import org.valrivik.plugin.isacademia.thrift.StudyPeriod2;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.TemporalAdjusters;
import org.threeten.bp.temporal.WeekFields;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class IsaSchedulePageFragment extends ValriVikFragment {
    /**
     * Bundle key for this page's index into the parent's getTabs() array, read in
     * onActivityCreated to pick the page's day.
     */
    public static final String ARG_PAGE_INDEX_KEY = "CURR_PAGE";
    /**
     * Holds the sync timer and the schedule call subscriptions; it is cleared on pause and at the
     * start of each updateDisplay, so only one set is ever active.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private IsaMainWorker worker;
    private BroadcastReceiver refreshReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Keyed by Calendar.MONTH, which is zero-based (January is 0). It starts empty so the month
     * listener returns no events before the first response arrives.
     */
    private Map<Integer, List<WeekViewEvent>> eventsByMonth = Collections.emptyMap();
    /**
     * The day this page represents, taken from the parent's tabs; it is not necessarily the
     * current date.
     */
    private LocalDate today;
    private WeekView weekView = null;
    TextView weekNb = null;
    /**
     * Set once the automatic scroll has happened; reset on pause and while the page is hidden so
     * the page scrolls again the next time it is shown.
     */
    boolean scrolled = false;
    private IsaScheduleMainFragment.DisplayMode displayMode = IsaScheduleMainFragment.DisplayMode.ONE_DAY;

    /**
     * Start of the fetched one-week range: equal to today, except in WEEK mode where it is the
     * Monday on or before today.
     */
    private LocalDate firstDay;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    private CardView noEventCardView;
    private TextView noEventTextView;
    /**
     * URLs from the last response; while null, the matching menu items are left out.
     */
    private String pushNotifSettingsUrl = null;
    private String calendarSettingsUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worker is obtained through the parent fragment, so the parent must be a
        // ValriVikFragment.
        worker = ValriVikFragment.createOrGetWorker((ValriVikFragment) getParentFragment(), IsaMainWorker.class);
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cache is invalidated even when the page is not resumed; only a resumed page
                // re-fetches at once, the others fetch again in their next onResume.
                worker.invalidateScheduleCache();
                if (isResumed()) {
                    updateDisplay(false);
                }
            }
        };
        // Registered here and unregistered in onDestroy, so broadcasts are received for the whole
        // fragment lifetime, not only while resumed.
        broadcastManager.registerReceiver(refreshReceiver,
                intentFilterForSilentUri("refreshSchedule"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the parent to be an IsaScheduleMainFragment and the page index argument to be
        // set, otherwise this cast or lookup fails.
        today = ((IsaScheduleMainFragment) getParentFragment()).getTabs()[getArguments().getInt(ARG_PAGE_INDEX_KEY)];
        Calendar toShow = Calendar.getInstance();
        toShow.setTimeInMillis(LocalDateUtils.getTimeInEpochMilli(today));
        weekView.goToDate((Calendar) toShow.clone());
        // Restores the hour height and scroll hour shared through the parent so a newly created
        // page lines up with its siblings.
        weekView.setHourHeight(((IsaScheduleMainFragment) getParentFragment()).getScrollHeight());
        weekView.goToHour((float) ((IsaScheduleMainFragment) getParentFragment()).getScrollHour());
        weekView.setTodayHeaderTextColor(ThemeUtils.getThemeAccentColor(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(this.getContext());
        // Pull-to-refresh is disabled; the layout only shows the call's working state wired up in
        // updateDisplay.
        pullRefreshLayout.setEnabled(false);
        final FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.isa_2_schedule_frame_layout, container, false);

        // Get a reference for the week view in the layout.
        weekView = (WeekView) frameLayout.findViewById(R.id.isacademia_calendar_view);
        noEventCardView = (CardView) frameLayout.findViewById(R.id.isa_2_no_events_card);
        noEventCardView.setVisibility(View.GONE);
        noEventTextView = (TextView) noEventCardView.findViewById(R.id.isa_2_no_events);
        weekNb = (TextView) frameLayout.findViewById(R.id.isa_2_week_text);
        pullRefreshLayout.addView(frameLayout);

        // The event data is the StudyPeriod2 attached in convertEvent. A period with an onTapUrl
        // opens that URL; otherwise the period is passed to a details screen.
        weekView.setOnEventClickListener((data, eventRect) -> {
            StudyPeriod2 period = (StudyPeriod2) data;
            if (period == null) return;
            trackEvent("ViewPeriodProperties", CollectionUtils.mapOf(
                    "periodTitle", period.title
            ));
            if (period.onTapUrl != null) {
                safeCallOnParent(ValriVikActivity.class, pca -> pca.openUrl(period.onTapUrl));
            } else {
                Bundle detailsBundle = new Bundle();
                detailsBundle.putParcelable("ARG_STUDY_PERIOD_KEY", period);
                safeCallOnParent(ValriVikActivity.class, pca -> pca.startGenericActivity(IsaPeriodDetailsFragment.class, detailsBundle, false, false));
            }
        });
        // WeekView asks for events per month; looking them up by Calendar.MONTH matches the
        // grouping built in onEmit.
        weekView.setMonthChangeListener((newYear, newMonth) -> {
            List<WeekViewEvent> events = this.eventsByMonth.get(newYear.get(Calendar.MONTH));
            if (events == null) {
                return Collections.emptyList();
            }
            return events;
        });
        // Horizontal scrolling speed is zero so the view stays on this page's dates.
        weekView.setXScrollingSpeed(0);

        return pullRefreshLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sync timer and the pending schedule subscription while the page is not shown.
        subscriptions.clear();

        weekView.stopNestedScroll();

        scrolled = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        Context ctx = getContext();
        final Locale currentLocale = ((GlobalContext) ctx.getApplicationContext()).getCurrentLocale();
        // Header label is the abbreviated weekday followed by the short date, both in the app's
        // chosen locale rather than the system one.
        weekView.setDateFormat(calendar -> new SimpleDateFormat("EEE ", currentLocale).format(((Calendar) calendar).getTime()) + DateFormat.getDateInstance(DateFormat.SHORT, currentLocale).format(((Calendar) calendar).getTime()));
        displayMode = ((IsaScheduleMainFragment) getParentFragment()).getDisplayMode();

        // previousOrSame keeps a Monday as it is; a Thursday in WEEK mode moves back three days to
        // that week's Monday.
        firstDay = displayMode != IsaScheduleMainFragment.DisplayMode.WEEK ? today : today
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        switch (displayMode) {
            case WEEK:
                weekView.setNumberOfVisibleDays(7);
                break;
            case THREE_DAYS:
                weekView.setNumberOfVisibleDays(3);
                break;
            case ONE_DAY:
                // One-day mode replaces the header format set above with a full-length date.
                weekView.setDateFormat(calendar -> DateFormatUtils.formatDate(ctx, ((Calendar) calendar).getTimeInMillis(), FormatStyle.FULL, ""));
                weekView.setNumberOfVisibleDays(1);
                break;
            default:
                // An unknown mode is only logged; the number of visible days stays as it was.
                Timber.e(new RuntimeException("Wrong display mode"));
                break;
        }
        // Both calls read firstDay, so it must be computed before them.
        showWeekNumber();
        updateDisplay(false);
    }

    private void updateDisplay(boolean invalidate) {
        // Clearing first keeps repeated calls (broadcast, menu refresh, error retry) from stacking
        // timers or duplicate subscriptions.
        subscriptions.clear();

        /*
         * Periodically keeps the scroll position and hour height in sync with the parent fragment
        */
        Observable<Long> timer = Observable.interval(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
        // getUserVisibleHint marks the page currently shown. That page auto-scrolls and publishes
        // its hour position and height; hidden pages copy the parent's values so a swipe lands on
        // the same hours.
        this.subscriptions.add(timer.subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
            }

            @Override
            public void onNext(Long aLong) {
                IsaScheduleMainFragment parent = (IsaScheduleMainFragment) IsaSchedulePageFragment.this.getParentFragment();
                if (getUserVisibleHint()) { // if this is the current fragment
                    updateNoEventsCard();
                    scrollIfNeeded();
                    parent.setScrollHour(weekView.getFirstVisibleHour());
                    parent.setScrollHeight(weekView.getHourHeight());
                } else {
                    scrolled = false;
                    if (parent.getScrollHour() != weekView.getFirstVisibleHour()) {
                        weekView.goToHour((float) parent.getScrollHour());
                    }
                    if (parent.getScrollHeight() != weekView.getHourHeight()) {
                        weekView.setHourHeight(parent.getScrollHeight());
                    }
                }
            }
        }));

        // Always requests a full week from firstDay to firstDay plus seven days in epoch
        // milliseconds, even in one-day and three-day modes.
        final ScheduleRequest2 request = new ScheduleRequest2.Builder()
                .startTimestamp(LocalDateUtils.getTimeInEpochMilli(firstDay))
                .endTimestamp(LocalDateUtils.getTimeInEpochMilli(firstDay.plusWeeks(1))).build();
        ObservableThriftCall<ScheduleResponse2> call = worker.methodCall(IsAcademiaServiceClient.GetSchedule2Call.class, request);
        RequestObserver<ScheduleResponse2> obs = new RequestObserver<ScheduleResponse2>() {

            @Override
            public void onErrorRetry() {
                // Retrying re-runs the whole update, which also recreates the timer.
                updateDisplay(false);
            }

            @Override
            public void onEmit(ScheduleResponse2 resp) {
                Timber.v("resp: " + resp);

                // A null session list is treated as empty, so a response without sessions leaves
                // the view with no events.
                List<WeekViewEvent> eventsList = CollectionUtils.treatNullAsEmpty(resp.sessions)
                        .stream()
                        .map(IsaSchedulePageFragment.this::convertEvent)
                        .collect(Collectors.toList());

                // Sorting compares time of day only, e.g. a 9:30 Tuesday event comes before a
                // 14:00 Monday one; groupingBy keeps that order inside each month's list.
                IsaSchedulePageFragment.this.eventsByMonth = eventsList
                        .stream()
                        .sorted(Comparator.comparingDouble(i -> getTime(i.getStartTime())))
                        .collect(Collectors.groupingBy(e -> e.getStartTime().get(Calendar.MONTH)));
                IsaSchedulePageFragment.this.weekView.notifyDataSetChanged();

                // LocalDate months run 1 to 12, so subtracting one matches the Calendar.MONTH
                // keys. Every timed event of that month is reported; outside one-day mode all of
                // them count for firstDay, in one-day mode each counts for its own day.
                List<WeekViewEvent> todaysEvents = IsaSchedulePageFragment.this.eventsByMonth.get(today.getMonthValue() - 1);
                if (todaysEvents != null)
                    for (WeekViewEvent event : todaysEvents) {
                        if (event.isAllDay()) continue;
                        LocalDate eventDay = (displayMode != IsaScheduleMainFragment.DisplayMode.ONE_DAY) ? firstDay :
                                LocalDateUtils.localDateFromEpochMilli(event.getStartTime().getTimeInMillis());
                        ((IsaScheduleMainFragment) getParentFragment()).updateFirstLastHourFor(eventDay, event);
                    }
                pushNotifSettingsUrl = resp.pushNotifSettingsUrl;
                calendarSettingsUrl = resp.calendarSettingsUrl;
                // Rebuilds the options menu so the settings items match the URLs just received.
                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);
            }
        };

        // The working-state glue is subscribed before the data, and the cache is invalidated
        // before subscribing so the data subscription does not get the cached result.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        if (invalidate) call.invalidateCache();
        subscriptions.add(call.subscribeToData(obs));
    }


    /**
     * Turns one period into a WeekViewEvent. For full-day periods eventStart and eventEnd are
     * epoch day numbers: the event runs from the start of the first day to one millisecond before
     * the day after the last, so eventStart equal to eventEnd covers exactly one day. Otherwise
     * both are epoch milliseconds.
     */
    private WeekViewEvent convertEvent(StudyPeriod2 studyPeriod2) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(studyPeriod2.fullDay
                ? LocalDateUtils.getTimeInEpochMilli(LocalDate.ofEpochDay(studyPeriod2.eventStart))
                : studyPeriod2.eventStart);
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(studyPeriod2.fullDay
                ? LocalDateUtils.getTimeInEpochMilli(LocalDate.ofEpochDay(studyPeriod2.eventEnd + 1)) - 1
                : studyPeriod2.eventEnd);

        // Start time is formatted as a short localized time in the app's locale.
        DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                .withLocale(((GlobalContext) getContext().getApplicationContext()).getCurrentLocale());
        LocalDateTime date = studyPeriod2.fullDay
                ? LocalDate.ofEpochDay(studyPeriod2.eventStart).atStartOfDay()
                : LocalDateUtils.localDateTimeFromEpochMilli(studyPeriod2.eventStart);

        final StringGluer subtText = new StringGluer();
        // outside one-day display mode, prefix the subtitle with the start time (not for full-day events)
        if (displayMode != IsaScheduleMainFragment.DisplayMode.ONE_DAY && !studyPeriod2.fullDay)
            subtText.addIfNotEmpty(date.format(dtf));

        subtText.addIfNotEmpty(studyPeriod2.subtitle);

        // The id comes from the period's hashCode; subtitle parts are joined with ", ", e.g. the
        // start time followed by the period's subtitle.
        WeekViewEvent result = new WeekViewEvent(studyPeriod2.hashCode(),
                " " + studyPeriod2.title,
                startTime, endTime,
                subtText.getIfNotEmpty(", "), studyPeriod2.fullDay);

        // ORing in 0xFF000000 forces full opacity, so a type color of 0x3366CC becomes 0xFF3366CC;
        // the text color is then picked to contrast with it.
        int color = 0xFF000000 | studyPeriod2.type.color;
        result.setTextColor(ThemeUtils.fontColorBasedOnBackground(color));
        result.setColor(color);
        // Attached so the click listener can cast the event data back to the period.
        result.setData(studyPeriod2);
        return result;
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> result = new ArrayList<>();
        result.add(item -> {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            item.setTitle(R.string.sdk_refresh);
            item.setIcon(R.drawable.sdk_refresh);
            item.setOnMenuItemClickListener(m -> {
                trackEvent("Refresh", null);
                worker.invalidateScheduleCache();
                updateDisplay(false);
                return true;
            });
        });

        // Null until a response has supplied the URL; onEmit invalidates the menu so this item can
        // appear.
        if (calendarSettingsUrl != null)
            result.add(item -> {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                item.setTitle(R.string.isa_calendar_settings);
                item.setIcon(R.drawable.sdk_calendar_settings);
                item.setOnMenuItemClickListener(m -> {
                    trackEvent("OpenCalendarSettings ", null);
                    safeCallOnParent(ValriVikActivity.class, pca -> pca.openUrl(calendarSettingsUrl));
                    return true;
                });
            });
        // Boolean.parseBoolean is true only for "true" in any letter case; any other value or null
        // hides the item.
        if (Boolean.parseBoolean(getString("enable_ics")))
            result.add(item -> {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                item.setTitle(R.string.isa_2_ics_subscription_title);
                item.setIcon(R.drawable.sdk_share_arrow);
                item.setOnMenuItemClickListener(m -> {
                    trackEvent("Share", null);
                    safeCallOnParent(ValriVikActivity.class, pca -> pca.startGenericActivity(IsaIcsFragment.class, null, false, false));
                    return true;
                });
            });
        if (pushNotifSettingsUrl != null)
            result.add(item -> {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                item.setTitle(R.string.isa_notification_settings);
                item.setIcon(R.drawable.sdk_notification);
                item.setOnMenuItemClickListener(m -> {
                    trackEvent("OpenNotifSettings ", null);
                    safeCallOnParent(ValriVikActivity.class, pca -> pca.openUrl(pushNotifSettingsUrl));
                    return true;
                });

            });
        result.add(item -> {
            final int displayModeIcon;
            // The icon shows the current mode; ONE_DAY falls through to the default branch.
            switch (displayMode) {
                case WEEK:
                    displayModeIcon = R.drawable.isacademia_schedule_week;
                    break;
                case THREE_DAYS:
                    displayModeIcon = R.drawable.isacademia_schedule_three_days;
                    break;
                default:
                    displayModeIcon = R.drawable.isacademia_schedule_one_day;
                    break;
            }
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(displayModeIcon);
            item.setTitle(R.string.isa_2_display_mode);
            item.setOnMenuItemClickListener(m -> {
                trackEvent("OpenDisplayModeOptions", null);
                // Choice labels are built in the same order as DisplayMode.values(), so each label
                // lines up with its mode.
                List<IsaScheduleMainFragment.DisplayMode> dms = new ArrayList<>(Arrays.asList(IsaScheduleMainFragment.DisplayMode.values()));
                List<String> dmsString = new ArrayList<>();
                for (IsaScheduleMainFragment.DisplayMode s : dms) {
                    dmsString.add(IsaScheduleMainFragment.displayModeToStringLocal(s, getContext()));
                }
                Consumer<IsaScheduleMainFragment.DisplayMode> callback = d -> {
                    trackEvent("DisplayModeSelected", CollectionUtils.mapOf("mode", d.name()));
                    // WEEK is refused with an alert when the first display dimension is below 460;
                    // any other choice goes to the parent together with the current firstDay.
                    if (d == IsaScheduleMainFragment.DisplayMode.WEEK && DisplayUtils.getDisplayDimensions(getContext()).first < 460) {
                        DialogUtils.alert(getContext(), null, getString(R.string.isa_2_rotate_alert_message), null);
                    } else {
                        ((IsaScheduleMainFragment) getParentFragment()).setDisplayModeAndRefresh(d, firstDay);
                    }
                };
                // The current display mode is passed as the preselected choice.
                DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.isa_2_display_mode), null, displayMode, callback, dms, dmsString);
                return true;
            });
        });
        result.add(item -> {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setTitle(R.string.isacademia_go_to_date);
            item.setIcon(R.drawable.sdk_calendar);
            item.setOnMenuItemClickListener(m -> {
                trackEvent("GoToDate", null);
                ((IsaScheduleMainFragment) getParentFragment()).selectDateDialog();
                return true;
            });
        });
        result.add(item -> {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setTitle(R.string.isa_2_now);
            item.setIcon(R.drawable.sdk_today);
            item.setOnMenuItemClickListener(m -> {
                trackEvent("Today", null);
                ((IsaScheduleMainFragment) getParentFragment()).goToDate(LocalDate.now());
                return true;
            });
        });

        result.addAll(super.getOptionsMenuItems());
        return result;
    }


    /**
     * Shows a label made of the first character of the isa_2_week string plus the locale-based
     * week number of firstDay, e.g. week 12 gives that letter followed by 12. It uses the accent
     * color when that week number equals the current date's and grey otherwise.
     */
    private void showWeekNumber() {
        if (Boolean.parseBoolean(getString("enable_week_number")))
            safeCallOnParent(ValriVikActivity.class, pca -> {
                LocalDate currentDate = LocalDate.now();
                final Locale currentLocale = ((GlobalContext) pca.getApplicationContext()).getCurrentLocale();
                int weekViewed = firstDay.get(WeekFields.of(currentLocale).weekOfWeekBasedYear());
                int currentWeekNumber = currentDate.get(WeekFields.of(currentLocale).weekOfWeekBasedYear());
                if (weekViewed == currentWeekNumber)
                    weekNb.setTextColor(ThemeUtils.getThemeAccentColor(pca));
                else
                    weekNb.setTextColor(Color.GRAY);
                weekNb.setText(getString(R.string.isa_2_week).substring(0, 1) + weekViewed);
            });
    }


    /**
     * Runs on each timer tick of the visible page. In one-day mode on the current date it scrolls
     * to a quarter hour before the current hour, e.g. at 14:40 to hour 13.75. Otherwise it uses
     * the parent's first and last hours for firstDay and scrolls only when they are not fully
     * visible. If the parent has no hours yet, scrolled stays false and a later tick retries.
     */
    private void scrollIfNeeded() {
        // does nothing if we've already scrolled
        if (this.scrolled) return;

        if (today.equals(LocalDate.now()) && displayMode == IsaScheduleMainFragment.DisplayMode.ONE_DAY) {
            weekView.goToHour(LocalDateTime.now().getHour() - 0.25f, 500);
            this.scrolled = true;
            return;
        }

        Pair<Float, Float> firstLastHour = ((IsaScheduleMainFragment) getParentFragment()).getFirstLastHourFor(firstDay);
        if (firstLastHour != null) {
            if (firstLastHour.first < this.weekView.getFirstVisibleHour() || firstLastHour.second > this.getLastVisibleHour()) {
                // scroll a bit above the first element
                weekView.goToHour(firstLastHour.first - .25f, 500);
            }
            this.scrolled = true;
        }
    }

    /**
     * Fractional hour of day, e.g. 13:45 gives 13 + 45/60 = 13.75.
     */
    public static float getTime(Calendar cal) {
        return cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60f;
    }

    /**
     * First visible hour plus the view height without the header divided by the pixels per hour,
     * e.g. first hour 8, height 1000, header 100, hour height 150 gives 8 + 900/150 = 14.
     */
    private double getLastVisibleHour() {
        return weekView.getFirstVisibleHour() + (weekView.getHeight() - weekView.getHeaderHeight()) / weekView.getHourHeight();
    }

    private void updateNoEventsCard() {
        // Show the "No events today / on this day" card only in one-day mode when there are no events
        final boolean hasEvent = ((IsaScheduleMainFragment) getParentFragment()).getFirstLastHourFor(today) != null;
        noEventCardView.setVisibility(hasEvent || (displayMode != IsaScheduleMainFragment.DisplayMode.ONE_DAY) ? View.GONE : View.VISIBLE);
        noEventTextView.setText(today.equals(LocalDate.now()) ? R.string.isa_2_no_events_today : R.string.isa_2_no_events_other_day);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        broadcastManager.unregisterReceiver(refreshReceiver);
    }
}
