/*
 * Shows the discussions of one Moodle forum as a pull-to-refresh card list, and lets the user open
 * a discussion or start a new one. onCreate reads the forum and course id from the arguments.
 * onCreateView builds the RecyclerView adapter with a cell definer per row type. updateDisplay
 * fetches the discussions through the MoodleForumWorker and replaces the adapter items on each
 * response. updateDisplay runs on every resume, on pull-to-refresh and after a new discussion
 * returns RESULT_OK; the subscriptions are cleared before each call and on pause, so only the
 * latest request can update the views.
 */
package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleDiscussion2;
import org.valrivik.plugin.moodle.thrift.MoodleForum2;
import org.valrivik.plugin.moodle.thrift.MoodleForumDiscussionsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodlePerson2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MoodleForumDiscussionFragment extends MoodleFragment {
    /**
     * Argument keys for this fragment. The forum id key is also used in the bundles passed to
     * MoodleForumNewDiscussionFragment and MoodleForumPostFragment, and the new-discussion
     * fragment reads the forum id back with this constant.
     */
    static final String EXTRAS_KEY_MOODLE_FORUM = "EXTRAS_KEY_MOODLE_FORUM";
    static final String EXTRAS_KEY_MOODLE_FORUM_ID = "EXTRAS_KEY_MOODLE_FORUM_ID";

    /**
     * Set in onCreate by createOrGetWorker; updateDisplay issues the GetDiscussions call through
     * it.
     */
    private MoodleForumWorker worker = null;

    /**
     * Holds the working-state and data subscriptions of the current request. Clearing it at the
     * start of updateDisplay and in onPause keeps an older or paused request from touching the
     * views.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * createNewDiscussion starts the new-discussion screen with this key, and onActivityCreated
     * registers its result handler under the same key, so the two must match.
     */
    private static final String NEW_DISCUSSION_REQUEST_ID_KEY = "NEW_DISCUSSION_REQUEST_ID";
    private String forumTitle;
    private String forumId;
    private String courseId;
    /**
     * Copied from every response; onEmit shows or hides the floating button from it.
     */
    private boolean canCreateDiscussions = false;

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    /**
     * Row types stored as the first element of each adapter item Pair; the view type mapper set in
     * onCreateView uses this value to pick the cell definer.
     */
    private static final int CELL_TYPE_DISCUSSION_CARD = 0;
    private static final int CELL_TYPE_SMALL_SPACER = 1;
    private static final int CELL_TYPE_NO_RESULT = 2;
    private static final int CELL_TYPE_BIG_SPACER = 99;
    private FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or a forum parcelable, forumId and forumTitle stay null; the request
        // is then built with a null id and the toolbar gets a null title.
        MoodleForum2 forum = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            courseId = arguments.getString("ARG_COURSE_ID_KEY");
            forum = CastUtils.getParcelable(arguments, EXTRAS_KEY_MOODLE_FORUM, MoodleForum2.class);
        }

        if (forum != null) {
            trackViewResource(forum.trackingId);
            this.forumId = forum.forumId;
            this.forumTitle = forum.name;
        }

        worker = createOrGetWorker(this, MoodleForumWorker.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When MoodleForumNewDiscussionFragment finishes with RESULT_OK, the list is reloaded with
        // forceRefresh so the new discussion is fetched rather than served from cache; any other
        // result leaves the list as is.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.setupResultHandler(NEW_DISCUSSION_REQUEST_ID_KEY, (resultCode, returnIntent, extra) -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateDisplay(true);
                }
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is null if onCreateView never ran. Detaching the adapter and removing child
        // views drops the list's references to the cells and their click lambdas, which capture
        // this fragment.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.moodle_forum_fragment_container, container, false);

        safeCallOnParent(ValriVikActivity.class, (activity) -> {
            activity.getSupportActionBar()
                    .setTitle(forumTitle);
        });

        // The button starts the new-discussion flow; onEmit later shows or hides it according to
        // canCreateDiscussions.
        fab = rootView.findViewById(R.id.forum_fab);
        fab.setContentDescription(getString(R.string.moodle_forum_new_discussion_toolbar));
        fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sdk_plus));
        fab.setOnClickListener(view -> createNewDiscussion());

        // The swipe layout and RecyclerView are created in code and nested into the
        // list_forum_view container. A pull-down calls updateDisplay(true), which invalidates the
        // call's cache first.
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout.addView(recyclerView);

        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        ((FrameLayout) rootView.findViewById(R.id.list_forum_view)).addView(pullRefreshLayout);

        int layout = R.layout.moodle_forum_discussion_card;

        // Child view ids that the card definer fills; the binder lambda below receives each id
        // together with the item and the matching child view.
        final int[] customResourceLayoutIds = {
                R.id.moodle_discussion_title,
                R.id.moodle_discussion_thumb,
                R.id.moodle_discussion_subtitle,
                R.id.moodle_discussion_replies,
                R.id.moodle_discussion_date,
        };

        final RecyclerAdapter<Pair<Integer, MoodleDiscussion2>> adapter = new RecyclerAdapter<>(
                new CellDefiner<>(
                        Baker.of(layout),
                        customResourceLayoutIds,
                        (customResourceLayoutId, item, rootViewCell) -> {
                            // In every branch the item is a Pair whose second value is the
                            // discussion.
                            if (customResourceLayoutId == R.id.moodle_discussion_title) {
                                ((TextView) rootViewCell).setText((item.getValue1()).subject);
                            } else if (customResourceLayoutId == R.id.moodle_discussion_thumb) {
                                // numberOfReplies arrives as a string, and Integer.parseInt throws
                                // NumberFormatException if it is not a decimal integer. "0" gives
                                // the empty icon and "3" the non-empty one. A pinned discussion
                                // gets the pin icon whatever its count, and Boolean.TRUE.equals
                                // treats a null pinned flag as not pinned.
                                int drawable = Integer.parseInt((item.getValue1()).numberOfReplies) == 0 ?
                                        R.drawable.moodle_forum_empty :
                                        R.drawable.moodle_forum_non_empty;
                                if (Boolean.TRUE.equals(item.getValue1().pinned))
                                    drawable = R.drawable.sdk_pin;

                                ((ImageView) rootViewCell).setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
                            } else if (customResourceLayoutId == R.id.moodle_discussion_subtitle) {
                                String latestPost;
                                // The same parse picks the no-replies wording when the count is
                                // zero; both strings are formatted with the last modifier's full
                                // name.
                                if (Integer.parseInt((item.getValue1()).numberOfReplies) == 0) {
                                    latestPost = getString(R.string.moodle_forum_latest_post_no_replies,
                                            (item.getValue1()).lastModifier.userFullName);
                                } else {
                                    latestPost = getString(R.string.moodle_forum_latest_post,
                                            (item.getValue1()).lastModifier.userFullName);
                                }
                                ((TextView) rootViewCell).setText(latestPost);
                            } else if (customResourceLayoutId == R.id.moodle_discussion_replies) {
                                String latestPost = getString(R.string.moodle_forum_number_of_replies,
                                        (item.getValue1()).numberOfReplies);
                                ((TextView) rootViewCell).setText(latestPost);
                            } else if (customResourceLayoutId == R.id.moodle_discussion_date) {
                                ((TextView) rootViewCell).setText(DateFormatUtils.formatDateTimeSimple(getContext(), (item.getValue1()).lastDate));
                            }
                        },
                        (item, rootViewCell) -> rootViewCell.setOnClickListener(view -> {
                            // Opening a card tracks the event, then starts MoodleForumPostFragment
                            // with the course id, the discussion as a parcelable and this forum's
                            // id.
                            trackEvent("OpenDiscussion", CollectionUtils.mapOf(
                                    "id", forumId,
                                    "subject", item.getValue1().subject
                            ));
                            final Bundle args = new Bundle();
                            args.putString("ARG_COURSE_ID_KEY", courseId);
                            args.putParcelable("EXTRAS_KEY_MOODLE_DISCUSSION", item.getValue1());
                            args.putString(EXTRAS_KEY_MOODLE_FORUM_ID, forumId);
                            safeCallOnParent(ValriVikActivity.class, activity -> {
                                activity.startGenericActivity(MoodleForumPostFragment.class, args, false, false);
                            });
                        })
                )
        );
        // The definers registered here cover the small spacer, no-result and big spacer types; no
        // definer is registered here for CELL_TYPE_DISCUSSION_CARD.
        adapter.setCellDefinerForType(CELL_TYPE_SMALL_SPACER, new SpacerCellDefiner<>(getContext(), item -> 7));
        // The no-result row shows only the subject of its item, which updateDisplay fills with the
        // no-discussions message through buildDummyDiscussion.
        adapter.setCellDefinerForType(CELL_TYPE_NO_RESULT, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_no_results),
                (libraryPublication, rootViewCell) -> {
                    ((TextView) rootViewCell).setText((libraryPublication.getValue1()).subject);
                }
        ));
        adapter.setCellDefinerForType(CELL_TYPE_BIG_SPACER, new SpacerCellDefiner<>(getContext(), item -> 70));
        // Each row's view type is the Integer in the first slot of its Pair, e.g. 99 selects the
        // big spacer definer.
        adapter.setViewTypeMapper(Pair::getValue0);
        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the layout manager state that onSaveInstanceState stored under the same
        // "STATE_RECYCLERVIEW_KEY".
        if (savedInstanceState != null) {
            // Restore previous state (scroll position)
            Parcelable savedRecyclerLayoutState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on recyclerView having been created in onCreateView.
        super.onSaveInstanceState(outState);
        // Save current state (scroll position)
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the subscriptions stops responses from updating the views while paused;
        // onResume starts a new request.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false, so the call's cache is not invalidated on every return to the screen.
        updateDisplay(false);
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/sections/forum";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf(
                "courseId", courseId,
                "forumId", forumId
        );
    }

    /**
     * Builds a GetDiscussions request for forumId and subscribes to it. On each emitted response
     * the fab visibility and all adapter rows are replaced; on error the observer's retry
     * re-enters this method without forcing.
     */
    private void updateDisplay(boolean forceRefresh) {
        // Cancels any earlier request's subscriptions so only this call feeds the refresh
        // indicator and the list.
        subscriptions.clear();

        MoodleSimpleIdRequest req = new MoodleSimpleIdRequest.Builder().id(forumId).build();
        Timber.v("req: %s", req);

        ObservableThriftCall<MoodleForumDiscussionsResponse2> call = worker.methodCall(
                MoodleServiceClient.GetDiscussionsCall.class,
                req);

        RequestObserver<MoodleForumDiscussionsResponse2> observer = new RequestObserver<MoodleForumDiscussionsResponse2>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(MoodleForumDiscussionsResponse2 data) {
                Timber.v("resp: " + data);
                canCreateDiscussions = data.canCreateDiscussions;
                if ((canCreateDiscussions)) {
                    fab.show();
                } else {
                    fab.hide();
                }

                // Rows are a small spacer, then either one card per discussion or a single
                // no-result row, then a big spacer. Three discussions give five rows; an empty
                // list gives three.
                List<Pair<Integer, MoodleDiscussion2>> discussions = new LinkedList<>();
                discussions.add(new Pair<>(CELL_TYPE_SMALL_SPACER, null));
                if (data.discussions.isEmpty()) {
                    discussions.add(new Pair<>(CELL_TYPE_NO_RESULT, buildDummyDiscussion(getString(R.string.moodle_forum_no_discussions))));
                } else {
                    for (MoodleDiscussion2 discussion : data.discussions) {
                        discussions.add(new Pair<>(CELL_TYPE_DISCUSSION_CARD, discussion));
                    }
                }
                discussions.add(new Pair<>(CELL_TYPE_BIG_SPACER, null));

                // Get the adapter, change the data set and perform the updates.
                @SuppressWarnings("unchecked")
                RecyclerAdapter<Pair<Integer, MoodleDiscussion2>> adapter = (RecyclerAdapter<Pair<Integer, MoodleDiscussion2>>) recyclerView.getAdapter();
                adapter.setItems(discussions);
                // The whole list is replaced, so the change is reported as a full data set change
                // rather than per item.
                adapter.notifyDataSetChanged();
            }
        };

        // The cache is invalidated before the subscriptions below are added, so the invalidation
        // applies to this subscription.
        if (forceRefresh) {
            call.invalidateCache();
        }

        // Bind the working state of the call to the refresh indicator
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        // Subscribe an observer to the Observable
        subscriptions.add(call.subscribeToData(observer));
    }

    /**
     * Tracks the event and starts MoodleForumNewDiscussionFragment for a result under
     * NEW_DISCUSSION_REQUEST_ID_KEY; only the forum id is passed.
     */
    private void createNewDiscussion() {
        trackEvent("CreateNewDiscussion", CollectionUtils.mapOf(
                "forumId", forumId,
                "forumName", forumTitle
        ));
        Bundle b = new Bundle();
        b.putString(EXTRAS_KEY_MOODLE_FORUM_ID, forumId);
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.startGenericActivityForResult(MoodleForumNewDiscussionFragment.class, b, false, false, NEW_DISCUSSION_REQUEST_ID_KEY);
        });
    }

    /**
     * Placeholder used only for the no-result row, which reads just its subject. The other fields
     * get fixed values, and numberOfReplies is "0" so it still parses as a number.
     */
    private MoodleDiscussion2 buildDummyDiscussion(String empty) {
        return new MoodleDiscussion2.Builder()
                .subject(empty)
                .discussionId("")
                .numberOfReplies("0")
                .lastModifier(new MoodlePerson2.Builder()
                        .userFullName("admin")
                        .url("dummy_url")
                        .build())
                .lastDate(0L)
                .build();
    }
}
