/*
 * Shows the user's courses in a pull-to-refresh list under a toolbar. On each resume or refresh,
 * updateDisplay asks the worker for the course list with the selected list id. It turns the
 * response into a flat list of (cell type, course) pairs, and the adapter picks each cell's layout
 * from the pair's first element. The last selected list id and the hidden course ids live in the
 * shared storage. Tapping the toolbar switches lists, and the filter menu button opens a popup
 * that hides courses; both write to storage and call updateDisplay again.
 */
package org.valrivik.plugin.moodle.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.BooleanSettingHolder;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleCourse;
import org.valrivik.plugin.moodle.thrift.MoodleCourseList;
import org.valrivik.plugin.moodle.thrift.MoodleCourseListResponse;
import org.valrivik.plugin.moodle.thrift.MoodleOptionalIdRequest;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import static org.valrivik.platform.android.utils.CollectionUtils.mapOf;

public class MoodleCoursesTabFragment extends ValriVikFragment {

    /**
     * View type codes, stored as the first element of each item pair and read back by the mapper
     * set on the adapter. Course cards use the definer passed to the adapter constructor; the
     * other three types are registered with setCellDefinerForType.
     */
    private static final int CELL_TYPE_COURSE_CARD = 0;
    private static final int CELL_TYPE_HIDDEN_HEADER = 1;
    private static final int CELL_TYPE_NO_COURSES = 2;
    private static final int CELL_TYPE_SPACER = 99;

    private MoodleMainWorker worker = null;
    private MoodleMainStorage storage = null;

    /**
     * Holds the live subscriptions of the current request. It is cleared on pause and at the start
     * of every updateDisplay, so only one request's observers write to the views at a time.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Read from storage in onCreate and changed when the user picks a list. It may be null, and
     * then equals checks against it in onEmit never match.
     */
    private String selectedCourseListId;
    /**
     * The list object whose id equals selectedCourseListId; the list dialog uses it as the
     * preselected choice.
     */
    private MoodleCourseList selectedCourseList;
    private MaterialToolbar toolbar;

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    /**
     * Last response received, null until the first emit; getOptionsMenuItems and the filter popup
     * read its courses.
     */
    private MoodleCourseListResponse response = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = createOrGetWorker(this, MoodleMainWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), MoodleMainStorage.class);

        // Restores the last choice so the first request asks for the same list the user had
        // selected before.
        selectedCourseListId = storage.getLastSelectedCourseListId();

        // Without this flag the base fragment's menu, including the filter button from
        // getOptionsMenuItems, is not shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sdk_generic_activity, container, false);

        toolbar = rootView.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle(R.string.moodle_plugin_title);
        // The toolbar becomes the action bar only when the parent is a ValriVikActivity; otherwise
        // the call does nothing.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setSupportActionBar(toolbar);
            activity.setupBackButton(toolbar);
        });
        // The subtitle shows the current list name and is set in onEmit.
        toolbar.setSubtitleTextColor(ThemeUtils.getThemeAccentColor(getContext()));

        // The RecyclerView is built in code, wrapped in the refresh layout, and replaces whatever
        // the generic layout's body frame holds.
        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);

        // A pull-to-refresh passes true and invalidates the cached response; onResume and the
        // other reloads pass false.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        FrameLayout bodyFrameLayout = rootView.findViewById(R.id.sdk_generic_body);
        bodyFrameLayout.removeAllViews();
        bodyFrameLayout.addView(pullRefreshLayout);

        // The default cell binds title and subtitle by view id. Tapping a card logs an event and
        // opens the course screen with the course as a parcelable argument.
        RecyclerAdapter<Pair<Integer, MoodleCourse>> adapter = new RecyclerAdapter<>(
                new CellDefiner<>(Baker.of(R.layout.moodle_2_course_card),
                        new int[]{R.id.moodle_2_course_title, R.id.moodle_2_course_subtitle}, (i, item, v) -> {
                            if (i == R.id.moodle_2_course_title) {
                                ((TextView) v).setText(item.getValue1().title);
                            } else if (i == R.id.moodle_2_course_subtitle) {
                                ((TextView) v).setText(item.getValue1().subtitle);
                                // A course with a null subtitle gets a GONE subtitle view, so the
                                // card does not keep an empty line.
                                v.setVisibility(item.getValue1().subtitle == null ? View.GONE : View.VISIBLE);
                            }
                        }, item -> {
                    MoodleCourse value = item.getValue1();
                    trackEvent("ViewCourse", mapOf("courseId", value.id, "courseTitle", value.title));

                    Bundle args = new Bundle();
                    args.putParcelable("ARG_COURSE_KEY", value);
                    safeCallOnParent(ValriVikActivity.class, activity -> activity.startGenericActivity(MoodleCourseMainFragment.class, args, true, false));
                }));

        // The header and no-courses cells have no course behind them; they show only the message
        // carried in the title of the MoodleCourse built in onEmit.
        adapter.setCellDefinerForType(CELL_TYPE_HIDDEN_HEADER, new CellDefiner<>(Baker.of(R.layout.moodle_2_center_text_header), (item, v) -> {
            ((TextView) v).setText(item.getValue1().title);
        }));
        adapter.setCellDefinerForType(CELL_TYPE_NO_COURSES, new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results), (item, v) -> {
            ((TextView) v).setText(item.getValue1().title);
        }));

        adapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), item -> 7));
        // The pair's first element is the view type, so every item added in onEmit must use one of
        // the CELL_TYPE codes.
        adapter.setViewTypeMapper(item -> item.getValue0());

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll position saved by onSaveInstanceState under the same key before any
        // data arrives.
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only stops observing; onResume issues the request again.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay(false);
    }

    private void updateDisplay(boolean invalidateCache) {
        // Drops the previous request's observers, so a slow older response cannot overwrite the
        // list after a newer one.
        subscriptions.clear();

        MoodleOptionalIdRequest request = new MoodleOptionalIdRequest.Builder()
                .id(selectedCourseListId)
                .build();

        ObservableThriftCall c = worker.methodCall(MoodleServiceClient.GetCourseListCall.class, request);

        RequestObserver<MoodleCourseListResponse> observer = new RequestObserver<MoodleCourseListResponse>() {

            @Override
            public void onErrorRetry() {
                // A retry after an error re-runs the request without invalidating the cache.
                updateDisplay(false);
            }

            @Override
            public void onEmit(MoodleCourseListResponse resp) {
                Timber.v("resp: " + resp);

                // Items in display order: an optional spacer, the visible course cards, then
                // exactly one header or no-courses item.
                List<Pair<Integer, MoodleCourse>> itemList = new LinkedList<>();

                // selected list id and course lists can be null.
                if (resp.selectedListId != null && resp.courseLists != null) {
                    // Titles stay in server order, so they match curSelectedList index for index
                    // when the dialog shows them.
                    List<String> listTitles = resp.courseLists.stream()
                            .map(i -> i.title)
                            .collect(Collectors.toList());

                    // The map keeps every list unchanged. It sets selectedCourseList to the list
                    // matching the locally stored id and puts the list the server reports as
                    // selected in the subtitle.
                    List<MoodleCourseList> curSelectedList = resp.courseLists.stream().map(list -> {
                        if (list.id.equals(selectedCourseListId)) {
                            selectedCourseList = list;
                        }
                        if (list.id.equals(resp.selectedListId)) {
                            String title = list.title + " ▼";
                            SpannableString sp = new SpannableString(title);
                            // The span covers only the last character, so in "Autumn ▼" only the
                            // arrow is drawn at 0.85 of the normal size.
                            sp.setSpan(new RelativeSizeSpan(0.85f), title.length() - 1, title.length(), 0);
                            toolbar.setSubtitle(sp);
                        }
                        return list;
                    }).collect(Collectors.toList());

                    // Each response replaces the click listener, so the dialog always offers the
                    // lists from the latest response.
                    toolbar.setOnClickListener(view -> {
                        Consumer<MoodleCourseList> action = c -> {
                            trackEvent("SelectList", mapOf("listId", c.id, "listTitle", c.title));

                            selectedCourseList = c;

                            // refresh and store the new list.
                            selectedCourseListId = c.id;
                            // Persisting the id lets the next onCreate restore this list.
                            storage.setLastSelectedCourseListId(selectedCourseListId);

                            updateDisplay(false);
                        };

                        DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.moodle_string_select_course_list), null,
                                selectedCourseList, action, curSelectedList, listTitles);

                    });
                } else {
                    // Without a selected id and course lists there is nothing to switch between,
                    // so the subtitle and its click action are removed.
                    toolbar.setOnClickListener(null);
                    toolbar.setSubtitle(null);
                }

                // Example: courses A, B, C with hidden ids {B, X} gives visible {A, C}. Hidden ids
                // missing from the response have no effect.
                Set<String> visibleCourses = resp.courses.stream().map(c -> c.id).collect(Collectors.toSet());
                Set<String> hiddenCourses = storage.getHiddenCourses();
                visibleCourses.removeAll(hiddenCourses);

                // keep response so that we can show filter button
                response = resp;

                // needed to show / hide the filter button
                safeCallOnParent(ValriVikActivity.class, ValriVikActivity::invalidateOptionsMenu);

                // The top spacer is added only when at least one card follows it.
                if (!visibleCourses.isEmpty()) {
                    itemList.add(new Pair<>(CELL_TYPE_SPACER, null));
                }

                // Iterating resp.courses keeps server order; the set only decides which courses
                // pass.
                for (MoodleCourse course : resp.courses) {
                    if (visibleCourses.contains(course.id)) {
                        itemList.add(new Pair<>(CELL_TYPE_COURSE_CARD, course));
                    }
                }

                if (visibleCourses.isEmpty()) {
                    // An empty response gets the plain "no courses" message; a response whose
                    // courses are all hidden gets the message that points at the filter.
                    String noCoursesMsg = resp.courses.isEmpty() ? getString(R.string.moodle_string_no_courses) : getString(R.string.moodle_string_no_courses_because_filter);
                    // placeholder course with an empty id, only carrying the message
                    itemList.add(new Pair<>(CELL_TYPE_NO_COURSES, new MoodleCourse.Builder().id("").title(noCoursesMsg).build()));
                } else {
                    // Example: 5 courses with 3 visible gives 2 and the formatted plural string.
                    // Counts of 0 and 1 are replaced by their own strings below.
                    int hiddenCoursesNumber = resp.courses.size() - visibleCourses.size();
                    String hiddenCoursesMsg = getString(R.string.moodle_hidden_n_courses, hiddenCoursesNumber);
                    if (hiddenCoursesNumber == 0) {
                        hiddenCoursesMsg = getString(R.string.moodle_hidden_0_courses);
                    }
                    if (hiddenCoursesNumber == 1) {
                        hiddenCoursesMsg = getString(R.string.moodle_hidden_1_courses);
                    }
                    // placeholder course with an empty id, only carrying the message
                    itemList.add(new Pair<>(CELL_TYPE_HIDDEN_HEADER, new MoodleCourse.Builder().id("").title(hiddenCoursesMsg).build()));
                }

                // This is the adapter set in onCreateView; the cast is unchecked.
                RecyclerAdapter<Pair<Integer, MoodleCourse>> adapter = (RecyclerAdapter<Pair<Integer, MoodleCourse>>) recyclerView.getAdapter();
                adapter.setItems(itemList);
                // The whole list is redrawn, because the new item list replaces the old one.
                adapter.notifyDataSetChanged();
            }
        };

        // Ties the call's working state to the refresh spinner, so the spinner shows during both
        // pull-to-refresh and plain reloads.
        subscriptions.add(c.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));

        // The cache is dropped before subscribeToData, so the data subscription below follows the
        // invalidation.
        if (invalidateCache) {
            c.invalidateCache();
        }

        subscriptions.add(c.subscribeToData(observer));

    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> items = new ArrayList<>();
        // The filter button is offered only after a response with at least one course;
        // invalidateOptionsMenu in onEmit re-runs this check.
        if (response != null && !response.courses.isEmpty()) {
            // Only show filter button when there is data
            items.add(item -> {
                item.setIcon(R.drawable.sdk_edit);
                item.setTitle(R.string.moodle_string_hide_courses);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                item.setOnMenuItemClickListener(it -> {
                    trackEvent("FilterCourses", null);
                    showFilterPopup(response.courses);
                    return true;
                });
            });
        }
        // The base fragment's items follow the filter button.
        items.addAll(super.getOptionsMenuItems());
        return items;
    }

    // popup to show / hide courses.
    private void showFilterPopup(List<MoodleCourse> courses) {
        // Read once when the popup opens. Each toggle updates both storage and this set, so the
        // set follows the popup's changes.
        Set<String> hiddenCourses = storage.getHiddenCourses();

        DialogUtils.showTogglePopup(getContext(), builder -> {
            MaterialToolbar toolbar = new MaterialToolbar(getContext());
            toolbar.setTitle(getString(R.string.moodle_string_hide_courses));
            builder.setCustomTitle(toolbar);
            builder.setPositiveButton(R.string.sdk_ok, (dialog, which) -> dialog.dismiss());
        }, courses, course -> {
            // Checked means visible, the inverse of membership in the hidden set.
            BooleanSettingHolder res = new BooleanSettingHolder()
                    .setChecked(!hiddenCourses.contains(course.id))
                    .setTitle(course.title);
            res.setOnCheckedChange((buttonView, isChecked) -> {
                if (isChecked) {
                    storage.removeFromHidden(course.id);
                    hiddenCourses.remove(course.id);

                    trackEvent("UnhideCourse", mapOf("courseId", course.id, "courseTitle", course.title));
                } else {
                    storage.addToHidden(course.id);
                    hiddenCourses.add(course.id);


                    trackEvent("HideCourse", mapOf("courseId", course.id, "courseTitle", course.title));
                }
                // Every toggle reloads the list at once, so the cards behind the popup follow each
                // change.
                updateDisplay(false);
            });
            return res;
        });
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/courses";
    }
}
