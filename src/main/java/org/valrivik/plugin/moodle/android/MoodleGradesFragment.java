/*
 * Shows one course's grades as a pull-to-refresh list. onCreate reads the course id from the
 * arguments. onCreateView builds the toolbar, a swipe-refresh layout around a RecyclerView, and an
 * adapter with grade, no-grades and spacer cells. onResume and each pull call updateDisplay, which
 * asks the worker for the course's grades and listens through a RequestObserver. When a response
 * arrives, the observer sets the action bar title and fills the adapter's list through
 * buildGradeList, then keeps that list as the wrapper's state so later emissions can reuse it.
 * Subscriptions are cleared on pause and before every new request, so only the latest request
 * stays attached.
 */
package org.valrivik.plugin.moodle.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.android.utils.GradeParamTuple;
import org.valrivik.plugin.moodle.thrift.MoodleCourseGradesResponse2;
import org.valrivik.plugin.moodle.thrift.MoodleGrade2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MoodleGradesFragment extends ValriVikFragment {

    /**
     * Obtained in onCreate through createOrGetWorker; updateDisplay uses it to build the grades
     * call.
     */
    private MoodleMainWorker worker;
    
    private RecyclerView recyclerView;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;

    /**
     * Cell type ids returned by GradeParamTuple.getCellType; the view type mapper uses them to
     * pick which CellDefiner draws a row.
     */
    private static final int CELL_TYPE_GRADE = 0;
    private static final int CELL_TYPE_NO_GRADES = 1;
    private static final int CELL_TYPE_SPACER = 2;

    /**
     * Holds the call's working-state and data subscriptions; cleared in onPause and at the start
     * of every updateDisplay.
     */
    private final CompositeSubscription subscriptions;

    /**
     * Sent as the request id and reported in the screen params; set in onCreate, before onResume
     * triggers the first request.
     */
    private String courseId;

    // ============================================= //
    // =========== Lifecycle Management ============ //
    // ============================================= //

    public MoodleGradesFragment() {
        this.worker = null;
        this.subscriptions = new CompositeSubscription();
        this.recyclerView = null;
        this.pullRefreshLayout = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.worker = ValriVikFragment.createOrGetWorker(this, MoodleMainWorker.class);
        courseId = getArguments().getString("ARG_COURSE_ID_KEY");
    }

    /**
     * Clean some heavy objects after fragment destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // onCreateView may never have run, so the view can still be null here.
        if (recyclerView != null) {
            // Detaching the adapter drops its references to the item list and its cell callbacks.
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    // ============================================= //
    // ========= Android Overriding Methods ======== //
    // ============================================= //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sdk_generic_activity, container, false);
        MaterialToolbar toolbar = v.findViewById(R.id.sdk_toolbar);
        // Left blank until onNext sets the course title on the support action bar installed just
        // below.
        toolbar.setTitle("");
        safeCallOnParent(ValriVikActivity.class, a-> {
            a.setSupportActionBar(toolbar);
            a.setupBackButton(toolbar);
        });

        FrameLayout contentArea = v.findViewById(R.id.sdk_generic_body);
        // Empties the generic body so only the refresh layout built here is shown in it.
        contentArea.removeAllViews();
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // A pull forces a reload, which invalidates the call's cache before subscribing again.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
        contentArea.addView(pullRefreshLayout);

        // Binds the title and value views of each grade card and adds a click listener that opens
        // the grade details.
        RecyclerAdapter<GradeParamTuple> adapter = new RecyclerAdapter<>(
                new CellDefiner<>(Baker.of(R.layout.moodle_2_grade_card),
                        new int[]{
                                R.id.moodle_2_grade_title,
                                R.id.moodle_2_grade_value
                        },
                        (id, gptt, cell) -> {

                            if (id == R.id.moodle_2_grade_title) {

                                String title = StringUtils.treatNullAsEmpty(gptt.getGrade().title);
                                // Only the synthetic global row built in buildGradeList carries
                                // this localized title, so it is the one drawn bold and in
                                // capitals.
                                if (title.equals(getString(R.string.moodle_grade_global))) {
                                    TextView title2 = (TextView) cell;
                                    title2.setTypeface(null, Typeface.BOLD);
                                    title2.setAllCaps(true);
                                } else {
                                    ((TextView) cell).setTypeface(null, Typeface.NORMAL);
                                    ((TextView) cell).setAllCaps(false);
                                }
                                ((TextView) cell).setText(gptt.getGrade().title);
                            } else if (id == R.id.moodle_2_grade_value) {
                                ((TextView) cell).setText(gptt.getGrade().grade);
                            }

                        },
                        (grade, cell) -> cell.setOnClickListener(v12 -> {
                            // The event is tracked before the details screen opens, with the
                            // grade's title as its parameter.
                            trackEvent("ShowGradeDetails", CollectionUtils.mapOf("title", grade.getGrade().title));
                            Bundle bd = new Bundle();
                            // The details screen gets the whole grade as a parcelable, so it needs
                            // no second request.
                            bd.putParcelable("ARG_GRADE_KEY", grade.getGrade());
                            safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(MoodleGradeDetailsFragment.class, bd, false, false));
                        })));

        // The no-grades cell shows only the dummy grade's title, which holds the localized
        // no-grades message.
        adapter.setCellDefinerForType(CELL_TYPE_NO_GRADES,
                new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results),
                        (e, c) -> ((TextView) c).setText(e.getGrade().title)));

        // Every spacer row gets the same size, 7, whatever tuple it holds.
        adapter.setCellDefinerForType(CELL_TYPE_SPACER,
                new SpacerCellDefiner<>(getContext(), e -> 7));

        // Each tuple's own cell type chooses its definer, so the order of rows in buildGradeList
        // fixes the layout.
        adapter.setViewTypeMapper((Function<GradeParamTuple, Integer>) GradeParamTuple::getCellType);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Restores the scroll position that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            Parcelable state = CastUtils.getParcelable(savedInstanceState,
                    "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
        
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses recyclerView, so onCreateView must have run before the state is saved.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY",
                recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        // Clearing the subscriptions stops responses from binding while the fragment is paused;
        // onResume subscribes again.
        super.onPause();
        // Clean all Rx data
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume does not force a reload, so the call can serve its cache.
        updateDisplay(false);
    }

    // ============================================= //
    // =========== Data Updating Routines ========== //
    // ============================================= //

    private void updateDisplay(boolean force) {
        // Drops the previous request's subscriptions so that responses from two calls never both
        // update the list.
        subscriptions.clear();

        MoodleSimpleIdRequest req = new MoodleSimpleIdRequest
                .Builder()
                .id(courseId)
                .build();

        ObservableThriftCall<MoodleCourseGradesResponse2> theCall;

        theCall = worker
                .methodCall(MoodleServiceClient.GetMoodleGradesCall.class, req);

        RequestObserver<MoodleCourseGradesResponse2> reqObs =
                new RequestObserver<MoodleCourseGradesResponse2>() {

                    @Override
                    public void onErrorRetry() {
                        // A retry is never forced, so it does not invalidate the cache.
                        updateDisplay(false);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(ServerResponseWrapper<MoodleCourseGradesResponse2, ?> wrapper) {
                        super.onNext(wrapper);
                        // The state is only ever set to a list of GradeParamTuple below, which
                        // makes this cast hold.
                        ServerResponseWrapper<MoodleCourseGradesResponse2, List<GradeParamTuple>> s = (ServerResponseWrapper<MoodleCourseGradesResponse2, List<GradeParamTuple>>) wrapper;

                        Timber.v("resp: %s", s.getWrappedResponse());

                        safeCallOnParent(ValriVikActivity.class,
                                a->a.getSupportActionBar().setTitle(
                                        s.getWrappedResponse().courseTitle));

                        RecyclerAdapter<GradeParamTuple> adap =
                                (RecyclerAdapter<GradeParamTuple>) recyclerView.getAdapter();

                        // On the first delivery of a wrapper, the adapter's own list becomes its
                        // state and buildGradeList fills that list in place. If the state is a
                        // different list, the adapter takes those rows without rebuilding them.
                        // This happens, for instance, when onCreateView has run again and made a
                        // new adapter while the wrapper still carries the rows built earlier.
                        if (s.getState() == null) {
                            s.setState(adap.getItems());
                            buildGradeList(s.getWrappedResponse(), s.getState());
                        } else if (s.getState() != adap.getItems()) {
                            adap.setItems(s.getState());
                            s.setState(adap.getItems());
                        }
                        
                        // Each path changes the adapter's contents without a fine-grained
                        // notification, so a full refresh is needed.
                        adap.notifyDataSetChanged();
                    }
                };

        // Must come before the subscriptions below so that the data subscription triggers a fresh
        // fetch.
        if (force) {
            theCall.invalidateCache();
        }

        // The refresh spinner follows the call's working state.
        subscriptions.add(theCall
                .subscribeToWorkingStateChange(ObservableThriftCall
                        .getGlueFor(pullRefreshLayout)));

        subscriptions.add(theCall.subscribeToData(reqObs));
    }

    // ============================================= //
    // ================= Analytics ================= //
    // ============================================= //

    @Override
    protected String provideScreenName() {
        return "/moodle/grades";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf("courseId", courseId);
    }

    /**
     * Rebuilds the target list in place. Two grades plus a global grade give five rows: spacer,
     * g1, g2, global, spacer. No grades and no global grade give two rows: the no-grades row, then
     * a spacer. Only a global grade gives three rows: spacer, global, spacer.
     */
    private void buildGradeList(MoodleCourseGradesResponse2 data, List<GradeParamTuple> tar) {
        tar.clear();

        if (data.grades.isEmpty() && data.globalGrade == null) {
            tar.add(new GradeParamTuple(CELL_TYPE_NO_GRADES, buildDummyGrade(
                    getString(R.string.moodle_grade_no_grades))));
        } else {
            // The leading spacer is added only when some grade is shown.
            tar.add(new GradeParamTuple(CELL_TYPE_SPACER, null));

            for (MoodleGrade2 g : data.grades) {
                tar.add(new GradeParamTuple(CELL_TYPE_GRADE, g));
            }
        }

        if (data.globalGrade != null) {
            // A copy of the global grade with its title replaced by the localized string, which
            // the title binder recognizes to style the row.
            tar.add(new GradeParamTuple(CELL_TYPE_GRADE, new MoodleGrade2.Builder(data.globalGrade)
                    .title(getString(R.string.moodle_grade_global))
                    .build()));
        }

        tar.add(new GradeParamTuple(CELL_TYPE_SPACER, null));
    }

    private MoodleGrade2 buildDummyGrade(String msg) {
        // The grade value is set but never shown, because the no-grades cell only binds the title.
        return new MoodleGrade2.Builder().title(msg).grade("6.0").build();
    }
}
