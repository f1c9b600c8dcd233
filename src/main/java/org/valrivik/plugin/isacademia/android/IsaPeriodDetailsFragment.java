/*
 * Shows one study period, passed as a parcelable argument, as a single RecyclerView list. The list
 * starts with a head row (title, time range, coloured type badge). After it, each details group
 * appears as a section title followed by its entries, or, when the group has exactly one entry, as
 * that entry with the group title shown inside the row. Each row is a Triplet of view type, group
 * and entry, and the adapter uses the first element to choose a cell definer. onCreateView builds
 * the adapter, onResume fills it through updateDisplay, and the list's layout state is saved and
 * restored with the instance state. Entries with a URL get a selectable foreground and open that
 * URL on tap.
 */
package org.valrivik.plugin.isacademia.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.LocalDateUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.platform.android.utils.ViewUtils;
import org.valrivik.plugin.isacademia.R;
import org.valrivik.plugin.isacademia.thrift.IsaTapableText;
import org.valrivik.plugin.isacademia.thrift.SessionDetails;
import org.valrivik.plugin.isacademia.thrift.StudyPeriod2;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 *
 * IsaPeriodDetailsFragment - In-depth view of an ISA period.
 *
 */
public class IsaPeriodDetailsFragment extends ValriVikFragment {

    /* Constants *********************************************************************************/

    public static final String ARG_STUDY_PERIOD_KEY = "ARG_STUDY_PERIOD_KEY";

    // RecyclerView view types
    private static final int CELL_TYPE_PERIOD_DETAILS = 0;
    /**
     * Only types 1 and 2 are registered with setCellDefinerForType, so rows of type 0 rely on the
     * definer given to the RecyclerAdapter constructor.
     */
    private static final int CELL_TYPE_PERIOD_SECTION = 1;
    private static final int CELL_TYPE_PERIOD_HEAD = 2;

    /* Fields ************************************************************************************/

    private RecyclerView recyclerView = null;
    /**
     * Set in onCreate from the arguments; if it stays null, updateDisplay adds no rows.
     */
    private StudyPeriod2 studyPeriod = null;


    /* Public Methods ****************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        studyPeriod = CastUtils.getParcelable(getArguments(), ARG_STUDY_PERIOD_KEY, StudyPeriod2.class);

        // Remove literal title
        safeCallOnParent(ValriVikActivity.class, (parent) -> parent.setTitle(""));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // recyclerView is null if onCreateView never ran; otherwise the adapter and child views
        // are detached from it.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }


    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView itself is the fragment's root view; no layout is inflated around it.
        recyclerView = new RecyclerView(getContext());

        // Create the RecyclerAdapter
        RecyclerAdapter<Triplet<Integer, SessionDetails, IsaTapableText>> adapter = new RecyclerAdapter<>(
            new CellDefiner<>(
                Baker.of(R.layout.isa_2_period_detail),
                new int [] { R.id.isa_2_period_detail_title, R.id.isa_2_period_detail_thumbnail, R.id.isa_2_period_detail_header },
                (id, pair, view) -> {
                    // The binder is called once for each listed id; the triplet's value1 is the
                    // details group and value2 is the single entry.
                    if (id == R.id.isa_2_period_detail_title) {
                        ((TextView) view).setText(pair.getValue2().title);
                    } else if (id == R.id.isa_2_period_detail_header) {
                        // Only shows when the section has a single entry
                        view.setVisibility(pair.getValue1().entries.size() != 1 ? View.GONE : View.VISIBLE);
                        ((TextView) view).setText(pair.getValue1().title);
                    } else if (id == R.id.isa_2_period_detail_thumbnail) {
                        final ImageView imageView = (ImageView) view;
                        // Only "#INSTRUCTOR" and "#LOCATION" groups get an icon (person or map
                        // marker). The icon is accent-tinted when the entry has a URL, to signal
                        // that it is tappable, and foreground-coloured otherwise.
                        if (pair.getValue1().id.equals("#INSTRUCTOR") || pair.getValue1().id.equals("#LOCATION")) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(pair.getValue1().id.equals("#INSTRUCTOR") ? R.drawable.sdk_person : R.drawable.sdk_map_marker);
                            if (pair.getValue2().url != null) {
                                ThemeUtils.accentTintImage(getContext(), imageView);
                            } else {
                                ThemeUtils.setImageTintFromResource(getContext(), imageView, R.color.foreground_color);
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                },
                (pair, view) -> {
                    // Foreground and listener are both set, including to null, on every bind,
                    // because recycled views would otherwise keep the previous row's ripple or
                    // click action.
                    ViewUtils.setForegroundCompat(view,
                        pair.getValue2().url == null ? null : ThemeUtils.getSelectableItemBackground(getContext())
                    );
                    view.setOnClickListener(pair.getValue2().url != null ?
                        v -> {
                            // The analytics event carries the group id and the entry title.
                            trackEvent("ViewSessionDetail", CollectionUtils.mapOf("detailsId", pair.getValue1().id, "title", pair.getValue2().title));
                            safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(pair.getValue2().url));
                        } : null
                    );
                })
        );

        // CellDefiner for subtitle type
        adapter.setCellDefinerForType(
            CELL_TYPE_PERIOD_SECTION,
            new CellDefiner<>(
                Baker.of(R.layout.isa_2_period_section),
                (entry, view) -> ((TextView) view).setText(entry.getValue2().title)
            )
        );

        // CellDefiner for head category
        adapter.setCellDefinerForType(
            CELL_TYPE_PERIOD_HEAD,
            new CellDefiner<>(
                Baker.of(R.layout.isa_2_period_head),
                new int[] { R.id.isa_2_period_title, R.id.isa_2_period_subtitle, R.id.isa_2_period_badge_card, R.id.isa_2_period_badge_text },
                (id, entry, view) -> {
                    // Head rows carry null group and entry, so this binder reads only from
                    // studyPeriod. OR-ing 0xff000000 forces full opacity: a type.color of 0x3366CC
                    // becomes 0xFF3366CC, and the same value picks the badge's font colour.
                    if (id == R.id.isa_2_period_title) {
                        ((TextView) view).setText(studyPeriod.title);
                    } else if (id == R.id.isa_2_period_subtitle) {
                        ((TextView) view).setText(getTimeString(studyPeriod));
                    } else if (id == R.id.isa_2_period_badge_card) {
                        ((CardView) view).setCardBackgroundColor(0xff000000 | studyPeriod.type.color);
                    } else if (id == R.id.isa_2_period_badge_text) {
                        ((TextView) view).setText(studyPeriod.type.name);
                        ((TextView) view).setTextColor(ThemeUtils.fontColorBasedOnBackground(0xff000000 | studyPeriod.type.color));
                    }
                }
            )
        );

        // Map to view type
        adapter.setViewTypeMapper(entry -> entry.getValue0());

        // Setup the RecyclerView
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows are stacked vertically; the layout manager is also the object whose state is saved
        // and restored below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restore RecyclerView state
        if (savedInstanceState != null) {
            // Restores the scroll state saved in onSaveInstanceState; the items themselves arrive
            // later, in onResume.
            Parcelable mListState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(mListState);
        }

        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save RecyclerView state
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        // The row list is rebuilt from studyPeriod on every resume.
        updateDisplay();
    }


    /* Private Methods ***************************************************************************/

    /**
     * Update the display to fit into the RecyclerView.
     */
    private void updateDisplay() {
        if (studyPeriod == null)
            return;

        // Create View mapping
        List<Triplet<Integer, SessionDetails, IsaTapableText>> items = new LinkedList<>();
        // The head row always comes first, with null group and entry.
        items.add(new Triplet<>(CELL_TYPE_PERIOD_HEAD, null, null));                                                                   // ---- Add the header
        for (SessionDetails details : studyPeriod.details) {                                                                           // ---- Add the other section with a temporary title
            // An empty group produces no rows at all, not even a section title.
            if (details.entries.isEmpty())
                continue;

            // Example: group A with 3 entries and group B with 1 give HEAD, SECTION(A), 3 ×
            // DETAILS(A), DETAILS(B), which is 6 rows; B's title appears through the header view
            // inside its details row.
            if (details.entries.size() > 1) {
                // The section binder reads entry.getValue2().title, so the group title is wrapped
                // in an IsaTapableText; its empty URL is never read.
                items.add(new Triplet<>(CELL_TYPE_PERIOD_SECTION, details, createDummyTapableText(details.title, "")));                // Add the section (not applicable when only 1 item)
            }
            for (IsaTapableText tap : details.entries) {
                items.add(new Triplet<>(CELL_TYPE_PERIOD_DETAILS, details, tap));                                                        // Add details
            }
        }

        // Update the items
        RecyclerAdapter<Triplet<Integer, SessionDetails, IsaTapableText>> adapter = (RecyclerAdapter<Triplet<Integer, SessionDetails, IsaTapableText>>) recyclerView.getAdapter();
        adapter.setItems(items);
        // The whole list is redrawn, because the row list is replaced rather than diffed.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected String provideScreenName() {
        return "/isacademia/periodProperties";
    }


    /**
     * Builds an entry with only a title and a URL, used for section rows.
     */
    private IsaTapableText createDummyTapableText(String title, String url) {
        return new IsaTapableText.Builder()
            .title(title)
            .url(url)
            .build();
    }


    private String getTimeString(StudyPeriod2 studyPeriod) {
        Locale locale = ((GlobalContext) getContext().getApplicationContext()).getCurrentLocale();
        final DateTimeFormatter timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale);

        // For full-day periods, eventStart and eventEnd are epoch-day counts; otherwise they are
        // epoch milliseconds, so the flag decides how the same fields are read.
        LocalDateTime eventStart = studyPeriod.fullDay ? LocalDate.ofEpochDay(studyPeriod.eventStart).atStartOfDay() : LocalDateUtils.localDateTimeFromEpochMilli(studyPeriod.eventStart);
        LocalDateTime eventEnd = studyPeriod.fullDay ? LocalDate.ofEpochDay(studyPeriod.eventEnd).atStartOfDay() : LocalDateUtils.localDateTimeFromEpochMilli(studyPeriod.eventEnd);

        // Full-day periods show the localized all-day string in place of a start time.
        String startTimeStr = studyPeriod.fullDay ? getString(R.string.isa_2_period_allday) : eventStart.format(timeFormatter);
        // Full weekday name ("EEEE") followed by the medium localized date, both in the app's
        // current locale.
        String startDateStr = eventStart.format(DateTimeFormatter.ofPattern("EEEE", locale)) + ' ' + eventStart.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale));
        // Same day gives "date, start – end", with the end dropped when the period is full-day or
        // starts and ends at the same instant. Different days give "startDate[, startTime] –
        // endDate, endTime", with the all-day string in place of endTime.
        if (eventStart.toLocalDate().equals(eventEnd.toLocalDate())) {
            // Day / Hours simple
            return startDateStr + ", " + startTimeStr + ((studyPeriod.fullDay || eventStart.equals(eventEnd)) ? "" : " – " + eventEnd.format(timeFormatter));
        } else {
            // Date span
            String startFullStr = startDateStr + (studyPeriod.fullDay ? "" : ", " + eventStart.format(timeFormatter));
            // For full-day spans, the start part omits any time, while the end part still appends
            // the all-day string.
            String endTimeStr = studyPeriod.fullDay ? getString(R.string.isa_2_period_allday) : eventEnd.format(timeFormatter);
            String endDateStr = eventEnd.format(DateTimeFormatter.ofPattern("EEEE", locale)) + ' ' + eventEnd.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale));
            String endFullStr = endDateStr + ", " + endTimeStr;
            return startFullStr + " – " + endFullStr;
        }
    }

}
