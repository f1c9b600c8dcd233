/*
 * Shows one course's assignments as a list of cards under a swipe-to-refresh spinner. onCreate
 * gets the worker and the course id. onCreateView builds the toolbar, the RecyclerView and an
 * adapter whose layout is chosen from each AssignmentWrapper's cell type. onResume and
 * pull-to-refresh call updateDisplay, which subscribes to the worker's assignments call. Each
 * emitted response sets the toolbar title and rebuilds the whole item list in buildAssignmentList.
 * Subscriptions live in one CompositeSubscription that is cleared on pause and before every new
 * request.
 */
package org.valrivik.plugin.moodle.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.android.utils.AssignmentWrapper;
import org.valrivik.plugin.moodle.thrift.MoodleAssignment2;
import org.valrivik.plugin.moodle.thrift.MoodleCourseAssignmentsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * This fragment shows a list of Moodle assignments
 */
public class MoodleAssignmentsFragment extends ValriVikFragment {

    /**
     * AssignmentWrapper.getCellType returns these values to the adapter's view type mapper.
     * setCellDefinerForType registers types with the literals 1, 2 and 3, so any change here must
     * be copied there.
     */
    private static final int CELL_TYPE_ASSIGNMENT_CARD = 0;
    private static final int CELL_TYPE_ASSIGNMENT_HEADER = 1;
    private static final int CELL_TYPE_NO_ASSIGNMENTS = 2;
    private static final int CELL_TYPE_SPACER = 3;

    private MoodleMainWorker worker = null;
    private String courseId;

    /**
     * clear() unsubscribes everything it holds but keeps the container usable, so onPause and
     * updateDisplay can empty it again and again.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    /**
     * Taken once when the fragment is built, so deadline colours stay measured from that moment
     * even after a refresh.
     */
    private final long todayDate = System.currentTimeMillis();

    // only scroll on initialization of the fragment
    // we don't want to scroll every time new data is added
    private boolean scrolled = false;

    private static final long ONE_DAY = 86400000; // 24*3600*1000

    /**
     * Needed to turn the 40 dp scroll nudge in buildAssignmentList into pixels.
     */
    private float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = createOrGetWorker(this, MoodleMainWorker.class);
        // Read from the bundle that MoodleCourseMainFragment.showSelectedTab builds; with no
        // arguments getArguments() returns null and this line throws.
        courseId = getArguments().getString(MoodleCourseMainFragment.ARG_COURSE_ID_KEY);

        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* **************** HEAD LINE AND LOADING SPINNER **************** */

        View view = inflater.inflate(R.layout.sdk_generic_activity, container, false);
        MaterialToolbar toolbar = view.findViewById(R.id.sdk_toolbar);
        // Left blank until onEmit puts the response's course title on the support action bar.
        toolbar.setTitle("");

        // Set up toolbar
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setSupportActionBar(toolbar);
            activity.setupBackButton(toolbar);
        });

        FrameLayout bodyContainer = view.findViewById(R.id.sdk_generic_body);
        // Empties the generic body so the refresh layout is its only child.
        bodyContainer.removeAllViews();
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // A pull always passes true, so the cached result is invalidated before the new
        // subscription.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
        bodyContainer.addView(pullRefreshLayout);

        /* **************** LIST OF ASSIGNMENTS CARDS AND HEADERS **************** */

        RecyclerAdapter<AssignmentWrapper> recyclerAdapter = new RecyclerAdapter<>(new CellDefiner<AssignmentWrapper>(Baker.of(R.layout.moodle_2_assigment_card),
                new int[]{R.id.moodle_2_assignment_name, R.id.moodle_2_assignment_dueDate},
                (id, wrapper, cell) -> {
                    if (id == R.id.moodle_2_assignment_name) {
                        TextView nameTextView = (TextView) cell;
                        // Cards of past assignments (hasPassed) are gray; the others use the
                        // normal text colour.
                        nameTextView.setTextColor(wrapper.hasPassed() ? ContextCompat.getColor(getContext(), R.color.dark_gray) : ContextCompat.getColor(getContext(), R.color.primary_text_light));
                        nameTextView.setText(wrapper.getAssignment().name);
                    } else if (id == R.id.moodle_2_assignment_dueDate) {
                        TextView dueDateTextView = (TextView) cell;
                        // Past cards stay gray; upcoming ones take the urgency colour from
                        // getColorFromDeadline.
                        dueDateTextView.setTextColor(wrapper.hasPassed() ? ContextCompat.getColor(getContext(), R.color.dark_gray) : ContextCompat.getColor(getContext(), getColorFromDeadline(wrapper.getAssignment())));
                        if (wrapper.getAssignment().dueDate != null) {
                            dueDateTextView.setText(DateFormatUtils.formatDateTime(getContext(), wrapper.getAssignment().dueDate));
                        } else {
                            dueDateTextView.setText(R.string.moodle_assignment_no_dueDate);
                        }
                    }
                },
                (assignment, cell) -> {
                    ((CardView) cell).setCardBackgroundColor(assignment.hasPassed() ? ContextCompat.getColor(getContext(), R.color.lighter_gray) : ContextCompat.getColor(getContext(), R.color.background_floating));
                    // Passes the wrapped assignment itself, not the wrapper, to the details
                    // screen.
                    cell.setOnClickListener(v -> openAssignmentDetails(assignment.getAssignment()));
                }));

        // Header cells reuse dummy assignments: name fills the title and id fills the second
        // label, which buildAssignmentList sets to the due-date header text.
        recyclerAdapter.setCellDefinerForType(1,
                new CellDefiner<>(Baker.of(R.layout.moodle_2_assignment_header),
                        new int[]{R.id.moodle_2_assignment_header_title, R.id.moodle_2_assignment_header_dueDate},
                        (id, assignment, view1) -> {
                            if (id == R.id.moodle_2_assignment_header_title) {
                                ((TextView) view1).setText(assignment.getAssignment().name);
                            } else if (id == R.id.moodle_2_assignment_header_dueDate) {
                                ((TextView) view1).setText(assignment.getAssignment().id);
                            }
                        }
                ));

        /* **************** NO ASSIGNMENT CELL **************** */

        recyclerAdapter.setCellDefinerForType(2,
                new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results),
                        (assignment, view1) -> ((TextView) view1).setText(assignment.getAssignment().name)
                ));

        /* **************** SPACER CELL **************** */

        recyclerAdapter.setCellDefinerForType(3,
                new CellDefiner<>(Baker.of(R.layout.moodle_2_assignment_header),
                        (assignment, view1) -> {
                            // Stays invisible but still takes up its height in the list.
                            view1.setVisibility(View.INVISIBLE);
                            // the spacer height is carried in the dummy assignment's dueDate
                            view1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, assignment.getAssignment().dueDate.intValue()));
                        }
                ));

        // Sends each item to the definer registered for its cell type.
        recyclerAdapter.setViewTypeMapper(AssignmentWrapper::getCellType);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // restore previous recycler view state
        if (savedInstanceState != null) {
            // When the screen is rebuilt, restores the saved scroll position and marks it as
            // scrolled, so the first response does not jump to the upcoming section.
            Parcelable recyclerViewState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            scrolled = true;
        }

        /* **************** ENDS **************** */

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under the same key that onCreateView reads on restore.
        super.onSaveInstanceState(bundle);
        // save recyclerView state
        bundle.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/assignments";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf("courseId", courseId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and drops the subscriptions so no callback touches the views while
        // paused; onResume subscribes again.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked because onDestroy can run without onCreateView having built the list.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false, so a cached result can be shown without a new fetch.
        updateDisplay(false);
    }

    private void openAssignmentDetails(MoodleAssignment2 assignment) {
        trackEvent("OpenAssignmentDetails", CollectionUtils.mapOf("name", assignment.name));
        Bundle args = new Bundle();
        args.putString(MoodleCourseMainFragment.ARG_COURSE_ID_KEY, courseId);
        args.putParcelable("ARG_ASSIGMENT_KEY", assignment);
        safeCallOnParent(ValriVikActivity.class,
                activity -> activity.startGenericActivity(MoodleAssignmentDetailsFragment.class, args, false, false));
    }

    /**
     * Builds a request for courseId and gets the worker's call. An error retry resubscribes
     * without forcing, and a forced refresh invalidates the cache before subscribing.
     */
    private void updateDisplay(boolean forceRefresh) {

        /* **************** CALL WORKER **************** */

        subscriptions.clear();

        MoodleSimpleIdRequest req = new MoodleSimpleIdRequest.Builder()
                .id(courseId)
                .build();

        ObservableThriftCall<MoodleCourseAssignmentsResponse2> call = worker.methodCall(MoodleServiceClient.GetAssignmentsCall.class, req);

        RequestObserver<MoodleCourseAssignmentsResponse2> observer = new RequestObserver<MoodleCourseAssignmentsResponse2>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(MoodleCourseAssignmentsResponse2 response) {
                Timber.v("resp: " + response);
                safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(response.courseTitle));

                // A new list is built on each emission and replaces the adapter's items as a
                // whole.
                List<AssignmentWrapper> assignments = new LinkedList<>();
                buildAssignmentList(response, assignments);

                // update recyclerView with new assignments data
                RecyclerAdapter<AssignmentWrapper> recyclerAdapter = (RecyclerAdapter<AssignmentWrapper>) recyclerView.getAdapter();
                recyclerAdapter.setItems(assignments);
                // notifyDataSetChanged is used because the whole list changes, not single items.
                recyclerAdapter.notifyDataSetChanged();
            }
        };

        if (forceRefresh) {
            // Invalidated before subscribing, so the subscription below does not get the stale
            // result.
            call.invalidateCache();
        }

        // The glue turns the call's working state into the refresh spinner.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observer));

        /* **************** ENDS **************** */

    }

    /**
     * Appends to assignmentList in screen order: past header and cards if there are any, then the
     * upcoming header, then the upcoming cards or a placeholder, then a spacer. Example: 2 past
     * and 3 upcoming give 1 + 2 + 1 + 3 + 1 = 8 items. With no assignments at all, the only item
     * is a no-results cell.
     */
    private void buildAssignmentList(MoodleCourseAssignmentsResponse2 response, List<AssignmentWrapper> assignmentList) {

        /* **************** NO ASSIGNMENTS **************** */

        if (response.upcomingAssignments.isEmpty() && response.pastAssignments.isEmpty()) {
            assignmentList.add(new AssignmentWrapper(CELL_TYPE_NO_ASSIGNMENTS, buildDummyAssignment(getString(R.string.moodle_assignments_no_results), "", 0), false));
        } else {

        /* **************** PAST ASSIGNMENTS **************** */

            if (!response.pastAssignments.isEmpty()) {
                // The past header is added only when past cards follow, while the upcoming header
                // below is always added.
                assignmentList.add(new AssignmentWrapper(CELL_TYPE_ASSIGNMENT_HEADER, buildDummyAssignment(getString(R.string.moodle_assignment_past_header), getString(R.string.moodle_assignment_dueDate_header), 0), true));
            }

            for (MoodleAssignment2 pastAssignment : response.pastAssignments) {
                assignmentList.add(new AssignmentWrapper(CELL_TYPE_ASSIGNMENT_CARD, pastAssignment, true));
            }

        /* **************** UPCOMING ASSIGNMENTS **************** */

            assignmentList.add(new AssignmentWrapper(CELL_TYPE_ASSIGNMENT_HEADER, buildDummyAssignment(getString(R.string.moodle_assignment_upcoming_header), getString(R.string.moodle_assignment_dueDate_header), 0), false));

            if (response.upcomingAssignments.isEmpty()) {
                // Keeps the upcoming header from standing alone when there is nothing due.
                assignmentList.add(new AssignmentWrapper(CELL_TYPE_NO_ASSIGNMENTS, buildDummyAssignment(getString(R.string.moodle_assignments_no_upcoming), "", 0), false));
            }

            for (MoodleAssignment2 upcomingAssignment : response.upcomingAssignments) {
                assignmentList.add(new AssignmentWrapper(CELL_TYPE_ASSIGNMENT_CARD, upcomingAssignment, false));
            }

        /* **************** SPACER FOR SCROLLING **************** */

            // building a spacer so the header actually gets to the top of the screen
            assignmentList.add(new AssignmentWrapper(CELL_TYPE_SPACER, buildDummyAssignment("", "", getView().getLayoutParams().height), false));

        }

        /* **************** SCROLL TO FIRST UPCOMING ASSIGNMENT **************** */

        // scroll to the first upcoming assignment
        // we only do that on first starting of the Fragment
        // if we've already scrolled, we skip this part

        if (!response.pastAssignments.isEmpty() && !scrolled) {
            // With 2 past assignments this scrolls to position 2 and then 40 dp further, only once
            // per fragment because scrolled is set.
            recyclerView.scrollToPosition(response.pastAssignments.size());
            // Posted so scrollBy runs after the list has laid out for scrollToPosition.
            recyclerView.post(() -> recyclerView.scrollBy(0, DisplayUtils.dp2px(density, 40)));
            scrolled = true;
        }

    }

    /**
     * Returns a colour resource id, not a colour; the caller resolves it with ContextCompat.
     * Example: due in 36 hours gives 129600000 ms, which is over ONE_DAY but not over 2 * ONE_DAY,
     * so orange. A due date already past is negative, so red.
     */
    private int getColorFromDeadline(MoodleAssignment2 assignment) {
        if (assignment.dueDate == null) {
            return R.color.primary_text_light;
        }
        long timeBeforeDeadline = assignment.dueDate - todayDate;
        if (timeBeforeDeadline > 2 * ONE_DAY)
            return R.color.primary_text_light;
        else if (timeBeforeDeadline > ONE_DAY) {
            return R.color.orange;
        } else {
            return R.color.red;
        }
    }

    /**
     * Builds placeholder assignments for cells that are not cards: name is the text shown, id the
     * header's second label and dueDate the spacer height in pixels.
     */
    private MoodleAssignment2 buildDummyAssignment(String name, String id, long dueDate) {
        return new MoodleAssignment2.Builder()
                .name(name)
                .id(id)
                .dueDate(dueDate)
                .build();
    }

}
