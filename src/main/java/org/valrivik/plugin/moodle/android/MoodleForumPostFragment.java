/*
 * Shows one forum discussion as a threaded list of post cards and lets the user write one reply at
 * a time in an inline editor card. Each resume or refresh asks the worker for the discussion's
 * post tree and flattens it depth-first into adapter rows of cell type, depth and post, framed by
 * two spacers. Any open draft is then reinserted at its saved position. The draft lives in
 * replyingToPost, which the reply buttons, the editor's text watcher, the back interceptor and the
 * saved instance state all read or replace. Sending hands the text to a submission screen started
 * for a result, and a successful result removes the editor and forces a reload that invalidates
 * the cached response.
 */
package org.valrivik.plugin.moodle.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.javatuples.Quartet;
import org.javatuples.Triplet;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikWebViewClient;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ContextMenuUtils;
import org.valrivik.platform.android.utils.PreCachingLayoutManager;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.moodle.R;
import org.valrivik.plugin.moodle.thrift.MoodleDiscussion2;
import org.valrivik.plugin.moodle.thrift.MoodleFile2;
import org.valrivik.plugin.moodle.thrift.MoodleForumPostsResponse2;
import org.valrivik.plugin.moodle.thrift.MoodlePerson2;
import org.valrivik.plugin.moodle.thrift.MoodlePost2;
import org.valrivik.plugin.moodle.thrift.MoodleServiceClient;
import org.valrivik.plugin.moodle.thrift.MoodleSimpleIdRequest;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import static org.valrivik.platform.android.utils.CollectionUtils.mapOf;
import static org.valrivik.platform.android.utils.DateFormatUtils.formatDateTime;
import static org.valrivik.platform.android.utils.DisplayUtils.dp2px;
import static org.valrivik.platform.android.utils.HtmlUtils.htmlWrapper;
import static org.valrivik.platform.android.utils.StringUtils.treatEmptyAsNull;
import static org.valrivik.platform.android.utils.ThemeUtils.tintDrawable;

public class MoodleForumPostFragment extends MoodleFragment {

    /**
     * Obtained in onCreate through createOrGetWorker and used by updateDisplay to issue the
     * get-posts call.
     */
    private MoodleForumWorker worker = null;
    /**
     * Holds the subscriptions of the current posts request; cleared on pause and at the start of
     * every updateDisplay, so only the latest call's observers stay attached.
     */
    final private CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    /**
     * Set from the discussion argument; used as the request id and in tracking parameters.
     */
    private String discussionId;
    private String discussionTitle;
    private String courseId;
    private String forumId;
    /**
     * Accent color as a hex string, injected into each post's HTML by updatePostHtml so links use
     * the theme color.
     */
    private String themeAccentColor;
    private FloatingActionButton fab = null;
    private InputMethodManager inputManager;

    private static final String EXTRAS_KEY_ITEM_WRITING = "EXTRAS_KEY_ITEM_WRITING";
    private static final String STATE_TEXT_SELECTION_START_KEY = "STATE_TEXT_SELECTION_START_KEY";
    private static final String STATE_TEXT_SELECTION_END_KEY = "STATE_TEXT_SELECTION_END_KEY";
    /**
     * Request key that ties the submission screen's result to the handler registered in
     * onActivityCreated.
     */
    private static final String POST_SUBMISSION_REQUEST_ID_KEY = "POST_SUBMISSION_REQUEST_ID";

    static final String EXTRAS_KEY_MOODLE_DISCUSSION = "EXTRAS_KEY_MOODLE_DISCUSSION";
    static final String EXTRAS_KEY_MOODLE_FORUM_ID = "EXTRAS_KEY_MOODLE_FORUM_ID";

    /**
     * Selection range in the editor, kept current by the span watcher, saved with instance state
     * and reapplied when the editor card is bound; reset to 0 when a draft is sent, discarded or
     * replaced.
     */
    private int textSelectionStart = 0;
    private int textSelectionEnd = 0;
    /**
     * Rows are triplets of cell type, depth and post; spacer rows carry a null post.
     */
    private RecyclerAdapter<Triplet<Integer, Integer, MoodlePost2>> adapter = null;
    private float density;


    /**
     * Row cell types, stored as each row's first triplet value and returned as the view type by
     * the mapper set in onCreateView.
     */
    private static final int CELL_TYPE_POST_CARD          = 0x0;
    private static final int CELL_TYPE_EDITABLE_POST_CARD = 0x1;
    private static final int CELL_TYPE_SMALL_SPACER       = 0x2;
    private static final int CELL_TYPE_BIG_SPACER         = 99;

    /**
     * Row of the discussion's root post, rebuilt on every load; it sits at index 1 right after the
     * leading spacer, and the FAB replies to it.
     */
    private Triplet<Integer, Integer, MoodlePost2> firstPost = null;
    /**
     * Open draft or null: insertion position of the editor card, its depth, id of the post being
     * replied to, and the typed text. Quartets are immutable, so every update replaces the whole
     * value.
     */
    private Quartet<Integer, Integer, String, String> replyingToPost = null;

    /**
     * Reads the discussion, course and forum ids from the arguments, then sets up the worker,
     * keyboard service, density and accent color. It also registers checkAndThenFinish as the back
     * interceptor, so a back press with a non-empty draft asks for confirmation first.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        MoodleDiscussion2 discussion = null;
        if (bundle != null) {
            discussion = CastUtils.getParcelable(bundle, EXTRAS_KEY_MOODLE_DISCUSSION, MoodleDiscussion2.class);
            courseId = getArguments().getString("ARG_COURSE_ID_KEY");
            forumId = getArguments().getString(EXTRAS_KEY_MOODLE_FORUM_ID);
        }
        // Without a discussion argument the title and id stay null, and no view is tracked.
        if (discussion != null) {
            discussionTitle = discussion.subject;
            discussionId = discussion.discussionId;
            trackViewResource(discussion.trackingId);
        }

        worker = createOrGetWorker(this, MoodleForumWorker.class);
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        density = getContext().getResources().getDisplayMetrics().density;
        // Converted to text once here because updatePostHtml splices it into the HTML of every
        // post on each load.
        themeAccentColor = ThemeUtils.colorToHex(ThemeUtils.getThemeAccentColor(getContext()));
        safeCallOnParent(ValriVikActivity.class, activity -> activity.setBackButtonInterceptor(this::checkAndThenFinish));
    }

    /**
     * Registers the handler for the submission screen's result. On success the editor card is
     * dismissed at its stored position and the draft is cleared before the forced reload;
     * otherwise onEmit would reinsert the editor for a reply already sent.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        safeCallOnParent(ValriVikActivity.class, activity -> activity.setupResultHandler(POST_SUBMISSION_REQUEST_ID_KEY,
                (resultCode, data, reqId) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        if (replyingToPost != null) {
                            adapter.onItemDismiss(replyingToPost.getValue0());
                            replyingToPost = null;
                        }
                        updateDisplay(true);
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the adapter so the recycler no longer holds it or its bound rows once the
        // fragment is gone.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    /**
     * Builds the view tree: a swipe-refresh layout wrapping a RecyclerView inside the container,
     * the FAB that opens a reply to the root post, and the adapter with one cell definer per row
     * type. Saved state is restored last, so the draft exists before onResume triggers the first
     * load.
     */
    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.moodle_forum_fragment_container, container, false);

        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(discussionTitle));

        fab = rootView.findViewById(R.id.forum_fab);

        fab.setContentDescription(getString(R.string.moodle_forum_reply));
        fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.sdk_reply));
        // Goes through checkReplyingAndThen so that a non-empty draft must be confirmed away
        // before the editor moves to the root post.
        fab.setOnClickListener(v -> checkReplyingAndThen(firstPost, v1 -> createCard(firstPost)));

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());

        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout.addView(recyclerView);
        // A pull forces a reload that invalidates the cached response.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        FrameLayout masterContainerView = rootView.findViewById(R.id.list_forum_view);
        masterContainerView.addView(pullRefreshLayout);

        // Post rows carry type 0, which gets no setCellDefinerForType call, so they use this
        // definer. The first lambda binds each listed child view by id; the second sets the row's
        // margins and the author click.
        adapter = new RecyclerAdapter<Triplet<Integer, Integer, MoodlePost2>>(
                new CellDefiner<Triplet<Integer, Integer, MoodlePost2>>(
                        Baker.of(R.layout.moodle_forum_post_card),
                        new int[]{
                                R.id.moodle_post_author,
                                R.id.moodle_post_date,
                                R.id.moodle_post_message,
                                R.id.moodle_post_attachment,
                                R.id.moodle_post_reply
                        },
                        (cellType, data, row) -> {
                            if (cellType == R.id.moodle_post_author) {
                                TextView author = ((TextView) row);
                                author.setText(data.getValue2().author.userFullName);
                                author.setTextColor(ThemeUtils.getThemeAccentColor(getContext()));
                            } else if (cellType == R.id.moodle_post_date) {
                                ((TextView) row).setText(formatDateTime(getContext(), data.getValue2().date));
                            } else if (cellType == R.id.moodle_post_reply) {
                                // The root post is excluded because the FAB already replies to it;
                                // firstPost is set by the same load that produced these rows.
                                if (data.getValue2().canReply && !data.getValue2().postId.equals(firstPost.getValue2().postId)) {
                                    row.setVisibility(View.VISIBLE);
                                    row.setOnClickListener(v -> checkReplyingAndThen(data, v1 -> createCard(data)));
                                } else {
                                    row.setVisibility(View.GONE);
                                }
                            } else if (cellType == R.id.moodle_post_attachment) {
                                MoodlePost2 post = data.getValue2();
                                // With one attachment the button opens that file directly; with
                                // more, it shows a menu from buildContextMenu with one entry per
                                // file.
                                row.setVisibility(post.attachments.isEmpty() ? View.GONE : View.VISIBLE);

                                if (post.attachments.size() == 1) {
                                    MoodleFile2 file = post.attachments.get(0);
                                    ((MaterialButton) row).setText(getString(R.string.moodle_file_format, file.name, file.extension));
                                    row.setOnClickListener(v -> checkFileStaleDownloadAndOpen(file, courseId));
                                } else {
                                    ((MaterialButton) row).setText(getString(R.string.moodle_forum_post_attachments));
                                    List<Consumer<MenuItem>> menuActions = buildContextMenu(post.attachments);
                                    row.setOnClickListener(v -> ContextMenuUtils.showContextMenu(row, menuActions));
                                }
                            } else if (cellType == R.id.moodle_post_message) {
                                WebView wv = (WebView) row;
                                // The message HTML already carries the style block from
                                // updatePostHtml. Link handling goes through the platform client
                                // set below.
                                wv.setBackgroundColor(0x00_000000);
                                wv.getSettings().setJavaScriptEnabled(true);
                                wv.getSettings().setDomStorageEnabled(true);
                                wv.getSettings().setSupportZoom(false);
                                wv.setVerticalScrollBarEnabled(false);
                                wv.setHorizontalScrollBarEnabled(false);
                                wv.setWebViewClient(new ValriVikWebViewClient(this));
                                wv.loadDataWithBaseURL(null, htmlWrapper(getContext(), data.getValue2().message, "", false), "text/html", "UTF-8", null);
                            }
                        },
                        ((data, row) -> {
                            // Adding margins
                            row.setLayoutParams(new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT) {{
                                // The left margin grows with the row's depth through
                                // getMarginWithLevel; the right margin is a fixed 6 dp.
                                setMargins(
                                        getMarginWithLevel(data.getValue1()),
                                        0,
                                        dp2px(density, 6),
                                        0);
                            }});

                            // Author
                            row.findViewById(R.id.moodle_post_author_and_date).setOnClickListener(v -> {
                                // Tapping the author or date records the event and opens the
                                // author's URL through the activity.
                                trackEvent("ShowAuthor",
                                        mapOf("fullName", data.getValue2().author.userFullName));
                                safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(data.getValue2().author.url));
                            });
                        })
                ));
        // Editor card definer. It relies on replyingToPost being non-null whenever this row is
        // bound, since the posted runnable reads the draft text.
        adapter.setCellDefinerForType(CELL_TYPE_EDITABLE_POST_CARD,
                new CellDefiner<Triplet<Integer, Integer, MoodlePost2>>(
                        Baker.of(R.layout.moodle_forum_editable_post_card),
                        ((data, row) -> {
                            final TextInputEditText messageEditText = row.findViewById(R.id.moodle_new_post_message);
                            final TextInputLayout textInput = row.findViewById(R.id.moodle_new_post_input);

                            messageEditText.setOnFocusChangeListener((v, hasFocus) -> {
                                if (hasFocus)
                                    fab.hide();
                                else
                                    fab.show();
                            });

                            // Android keeps the selection as spans on the text, so a watcher
                            // spanning the whole text receives onSpanChanged whenever the
                            // selection moves. That keeps textSelectionStart and textSelectionEnd
                            // current for saving and rebinding.
                            SpanWatcher messageSpanWatcher = new SpanWatcher() {
                                @Override
                                public void onSpanRemoved(Spannable text, Object what, int start, int end) {
                                }

                                @Override
                                public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
                                    textSelectionStart = Selection.getSelectionStart(text);
                                    textSelectionEnd = Selection.getSelectionEnd(text);
                                }

                                @Override
                                public void onSpanAdded(Spannable text, Object what, int start, int end) {
                                }
                            };

                            messageEditText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Each change writes the whole text back into the draft. This
                                    // is the value that onSaveInstanceState serializes and that
                                    // the leave and replace checks inspect.
                                    if (replyingToPost != null) {
                                        replyingToPost = replyingToPost.setAt3(s.toString());
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Keep tracking the selection over the whole text
                                    messageEditText.getText().setSpan(messageSpanWatcher, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                            });
                            textInput.setErrorEnabled(false);
                            // Posted so it runs after the row is attached. It refills the editor
                            // from the draft after a rebind or a recreated view, and setText comes
                            // first because the saved selection can only apply to text already
                            // present.
                            messageEditText.post(() -> {
                                messageEditText.setText(replyingToPost.getValue3());
                                messageEditText.requestFocus();
                                messageEditText.setSelection(textSelectionStart, textSelectionEnd);
                            });

                            ImageView sendPost = row.findViewById(R.id.moodle_post_send);
                            ImageView discardPost = row.findViewById(R.id.moodle_post_send_cancel);
                            // Discard passes null because cancelPost needs only the row; a
                            // non-empty draft is confirmed first.
                            sendPost.setOnClickListener(v -> sendPost(data, row));
                            discardPost.setOnClickListener(v -> checkReplyingAndThen(null, v1 -> cancelPost(row)));

                            // Adding margins
                            row.setLayoutParams(new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT) {{
                                setMargins(
                                        getMarginWithLevel(data.getValue1()),
                                        0,
                                        dp2px(density, 6),
                                        0);
                            }});
                        })));
        // The small spacer is always row 0 and the big spacer always the last row, below the final
        // post.
        adapter.setCellDefinerForType(CELL_TYPE_SMALL_SPACER, new SpacerCellDefiner<>(getContext(), (data) -> 7));
        adapter.setCellDefinerForType(CELL_TYPE_BIG_SPACER, new SpacerCellDefiner<>(getContext(), (data) -> 70));
        // The view type is the row's stored cell type, which selects the definer.
        adapter.setViewTypeMapper(data -> {
            return data.getValue0();
        });

        final PreCachingLayoutManager lm = new PreCachingLayoutManager(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(lm);

        // Restore view state
        if (savedInstanceState != null) {
            // Restores the draft quartet and selection saved in onSaveInstanceState; onResume then
            // loads the posts and onEmit reinserts the editor card at the saved position.
            textSelectionStart = savedInstanceState.getInt(STATE_TEXT_SELECTION_START_KEY, 0);
            textSelectionEnd = savedInstanceState.getInt(STATE_TEXT_SELECTION_END_KEY, 0);
            Parcelable listState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            //noinspection unchecked
            replyingToPost = (Quartet<Integer, Integer, String, String>) savedInstanceState.get(EXTRAS_KEY_ITEM_WRITING);
        }

        return rootView;
    }

    /**
     * The draft is stored only when one exists, so on restore its absence reads back as null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (replyingToPost != null)
            outState.putSerializable(EXTRAS_KEY_ITEM_WRITING, replyingToPost);
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
        outState.putInt(STATE_TEXT_SELECTION_START_KEY, textSelectionStart);
        outState.putInt(STATE_TEXT_SELECTION_END_KEY, textSelectionEnd);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dropping subscriptions stops responses from reaching the views while paused; onResume
        // issues a fresh, non-forced load.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDisplay(false);
    }

    @Override
    protected String provideScreenName() {
        return "/moodle/sections/forum/discussion";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return mapOf(
                "courseId", this.courseId,
                "forumId", this.forumId,
                "discussionId", this.discussionId);
    }

    /**
     * Requests the post tree for discussionId and rebuilds every row from the response. Earlier
     * subscriptions are cleared first, so a previous request's observer cannot overwrite the list.
     * With force, the call's cache is invalidated before subscribing.
     */
    public void updateDisplay(boolean force) {
        subscriptions.clear();

        final MoodleSimpleIdRequest req = new MoodleSimpleIdRequest.Builder().id(discussionId).build();
        Timber.v("req: %s", req);
        ObservableThriftCall<MoodleForumPostsResponse2> call =
                worker.methodCall(MoodleServiceClient.GetPostsCall.class, req);
        RequestObserver<MoodleForumPostsResponse2> observer = new RequestObserver<MoodleForumPostsResponse2>() {
            @Override
            public void onErrorRetry() {
                // A retry repeats the load without forcing.
                updateDisplay(false);
            }

            @Override
            public void onEmit(MoodleForumPostsResponse2 response) {
                Timber.v("resp: %s", response);
                // Row order: small spacer, the root post and its replies in depth-first order,
                // then the big spacer. For example, root R with replies A (which has reply A1) and
                // B gives spacer, R, A, A1, B, spacer.
                List<Triplet<Integer, Integer, MoodlePost2>> items = new LinkedList<>();

                items.add(new Triplet<>(CELL_TYPE_SMALL_SPACER, 0, null));
                populateItemListsInOrder(response.postsTree, items);
                items.add(new Triplet<>(CELL_TYPE_BIG_SPACER, 0, null));

                // The draft's editor card is inserted at its saved index, which shifts later rows
                // down by one. Its title is the discussion title because the draft does not keep
                // the replied post's subject.
                if (replyingToPost != null) {
                    items.add(replyingToPost.getValue0(),
                            new Triplet<>(CELL_TYPE_EDITABLE_POST_CARD, replyingToPost.getValue1(),
                                    buildDummyPost(discussionTitle, replyingToPost.getValue2())));
                }
                // The FAB offers a reply to the root only when the root post allows replies.
                if (firstPost.getValue2().canReply) {
                    fab.show();
                } else {
                    fab.hide();
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        };

        if (force) {
            call.invalidateCache();
        }

        // The working-state subscription drives the refresh spinner while the call runs.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observer));
    }

    /**
     * Hides the keyboard and resets the stored selection, then either launches the submission
     * screen with the draft or marks the field as required. The bundle carries the replied post's
     * id, the editor row's subject and the text, marked as a reply rather than a new discussion.
     * The outcome arrives in the handler registered in onActivityCreated.
     */
    private void sendPost(Triplet<Integer, Integer, MoodlePost2> data, View row) {
        TextInputLayout textInput = row.findViewById(R.id.moodle_new_post_input);
        TextInputEditText messageEditText = row.findViewById(R.id.moodle_new_post_message);
        inputManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        textSelectionStart = 0;
        textSelectionEnd = 0;

        // Empty text counts as missing through treatEmptyAsNull, so nothing is sent for an empty
        // draft.
        if (treatEmptyAsNull(replyingToPost.getValue3()) != null) {
            trackEvent("SendPostReply",
                    mapOf("discussionId", discussionId, "discussionSubject", discussionTitle));

            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_ID", replyingToPost.getValue2());
            bundle.putString("EXTRA_SUBJECT", data.getValue2().subject);
            bundle.putString("EXTRA_MESSAGE", replyingToPost.getValue3());
            bundle.putBoolean("EXTRA_IS_DISCUSSION", false);

            safeCallOnParent(ValriVikActivity.class, activity -> activity.startGenericActivityForResult(
                    MoodleForumSubmissionFragment.class,
                    bundle,
                    true,
                    true,
                    POST_SUBMISSION_REQUEST_ID_KEY));
        } else {
            textInput.setErrorEnabled(true);
            textInput.setError(getString(R.string.moodle_forum_input_required));
        }
    }

    /**
     * Dismisses the editor card at the draft's stored position, clears the draft and selection,
     * and hides the keyboard. The draft must be non-null; the discard button of the bound editor
     * card calls this, and that card is bound only while a draft exists.
     */
    private void cancelPost(View row) {
        trackEvent("DiscardPostReply",
                mapOf("discussionId", discussionId, "discussionSubject", discussionTitle));
        adapter.onItemDismiss(replyingToPost.getValue0());
        replyingToPost = null;
        textSelectionStart = 0;
        textSelectionEnd = 0;
        TextInputEditText messageEditText = row.findViewById(R.id.moodle_new_post_message);
        inputManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    /**
     * Opens an editor card under the given post. Any existing draft is dismissed first, before the
     * index lookup, so the position arithmetic runs on the list after the old editor is dismissed.
     * The new card goes right after the post's whole subtree, at the depth of that post's replies,
     * and the draft records that position and depth.
     */
    private void createCard(Triplet<Integer, Integer, MoodlePost2> data) {
        trackEvent("CreatePostReply",
                mapOf("discussionId", discussionId, "discussionSubject", discussionTitle));
        if (data != null) {
            if (replyingToPost != null) {
                adapter.onItemDismiss(replyingToPost.getValue0());
                replyingToPost = null;
                textSelectionStart = 0;
                textSelectionEnd = 0;
                getView().clearFocus();
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
            int index = adapter.getItems().indexOf(data);
            int position;
            // Index 1 is the root post, whose subtree runs up to the big spacer, so the editor
            // goes just before that last row. Otherwise, for example, a post at index 3 with four
            // descendants gives 3 + 4 + 1 = 8, the first row after its subtree.
            if (index == 1) {
                position = adapter.getItemCount() - 1;
            } else {
                position = index + countDescendants(data.getValue2()) + 1;
            }

            // Matches populateChild: replies to the root get depth 0, and deeper replies get one
            // more than their parent.
            int depth = (data.equals(firstPost) ? 0 : data.getValue1() + 1);
            adapter.onItemAdd(position, new Triplet<>(CELL_TYPE_EDITABLE_POST_CARD, depth,
                    buildDummyPost(data.getValue2().subject, data.getValue2().postId)));
            replyingToPost = new Quartet<>(position, depth, data.getValue2().postId, "");
            recyclerView.scrollToPosition(position);
            // Toggles the soft keyboard for typing in the new card; the editor requests focus
            // itself when it is bound.
            inputManager.toggleSoftInput(0, 0);
        }
    }

    /**
     * Each load replaces firstPost with the root row of the latest response before adding the
     * root's children.
     */
    private void populateItemListsInOrder(MoodlePost2 post, List<Triplet<Integer, Integer, MoodlePost2>> items) {
        firstPost = new Triplet<>(0, 0, updatePostHtml(post));
        items.add(firstPost);
        populateChild(post, firstPost, items);
    }

    /**
     * Adds each child, then that child's own subtree, which yields rows in pre-order. Depths: the
     * root's replies 0, their replies 1, the next level 2. Because the root itself also has depth
     * 0, it shares the left margin with the first-level replies.
     */
    private void populateChild(MoodlePost2 parent, Triplet<Integer, Integer, MoodlePost2> parentKey, List<Triplet<Integer, Integer, MoodlePost2>> items) {
        for (MoodlePost2 child : parent.children) {
            int depth = (parentKey.equals(firstPost) ? 0 : parentKey.getValue1() + 1);
            Triplet<Integer, Integer, MoodlePost2> key = new Triplet<>(0, depth, updatePostHtml(child));
            items.add(key);
            populateChild(child, key, items);
        }
    }

    /**
     * Counts every post below the given one. For example, two children with one child each give 2
     * + 1 + 1 = 4, and a leaf gives 0.
     */
    private int countDescendants(MoodlePost2 post) {
        int count = post.children.size();
        for (MoodlePost2 child : post.children) {
            count += countDescendants(child);
        }
        return count;
    }

    /**
     * Returns a copy of the post with a style block prepended to the message: links in the accent
     * color without underline, and zero body margin and padding. Rows hold these copies, so every
     * message the WebView loads carries the style.
     */
    private MoodlePost2 updatePostHtml(MoodlePost2 post) {
        String addStyle = "<style> a { color: " + themeAccentColor + "; text-decoration: none; } </style>" +
                "<style> body { margin: 0; padding: 0; } </style>";
        return new MoodlePost2.Builder(post)
                .message(addStyle + post.message)
                .build();
    }

    /**
     * Left margin in pixels for a depth: 6 dp plus 16 − i dp for each level i, but at least 1 dp
     * per level. Depth 0 gives 6 dp, 1 gives 21, 2 gives 35 and 3 gives 48; from level 15 on, each
     * level adds 1 dp.
     */
    private int getMarginWithLevel(int level) {
        int dpMargin = 6;
        for (int i = 1; i <= level; ++i) {
            dpMargin += Math.max(1, 16 - i);
        }

        return dp2px(density, dpMargin);
    }

    /**
     * Placeholder post for the editor row. Its subject is what sendPost submits, and its postId is
     * the id of the post being replied to; the other fields hold fixed filler values.
     */
    private MoodlePost2 buildDummyPost(String title, String idReplyTo) {
        return new MoodlePost2.Builder()
                .subject(title)
                .postId(idReplyTo)
                .date(0L)
                .message("DEFAULT")
                .canReply(true)
                .attachments(new ArrayList<>())
                .children(new ArrayList<>())
                .author(new MoodlePerson2.Builder()
                        .userFullName("admin")
                        .url("dummy_url")
                        .build())
                .build();
    }

    /**
     * Runs the action at once when there is no draft or the draft's text is empty. With typed text
     * it first asks for confirmation: yes runs the action with data, and no leaves everything as
     * it is.
     */
    private void checkReplyingAndThen(Triplet<Integer, Integer, MoodlePost2> data, Consumer<Triplet<Integer, Integer, MoodlePost2>> action) {
        if (replyingToPost != null && treatEmptyAsNull(replyingToPost.getValue3()) != null) {
            new PCAlertDialogBuilder(getContext())
                    .setMessage(getString(R.string.moodle_forum_post_alert_message))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> action.accept(data))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {})
                    .show();
        } else {
            action.accept(data);
        }
    }

    // Warning: has the side effect of discarding the reply being written when leaving
    private boolean checkAndThenFinish() {
        // Back interceptor registered in onCreate. With typed text it shows a confirmation dialog
        // and returns true; on yes the draft is cleared before onBackPressed runs again, so the
        // second pass finds no draft and returns false. Otherwise the draft is dropped and false
        // is returned.
        if (replyingToPost != null && treatEmptyAsNull(replyingToPost.getValue3()) != null) {
            new PCAlertDialogBuilder(getContext())
                    .setMessage(getString(R.string.moodle_forum_post_alert_message))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        replyingToPost = null;
                        safeCallOnParent(ValriVikActivity.class, activity -> activity.onBackPressed());
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {})
                    .show();

            return true;
        }
        replyingToPost = null;
        return false;
    }

    /**
     * Builds one menu-item configurer per attachment. Each sets the title, a tinted file icon and
     * a click handler that opens that file through checkFileStaleDownloadAndOpen with the course
     * id; each lambda captures its own file.
     */
    private List<Consumer<MenuItem>> buildContextMenu(List<MoodleFile2> attachments) {
        List<Consumer<MenuItem>> menuActions = new ArrayList<>();

        for (MoodleFile2 file : attachments) {
            menuActions.add((menuItem) -> {
                menuItem.setTitle(getString(R.string.moodle_file_format, file.name, file.extension));
                menuItem.setIcon(tintDrawable(getContext(), R.drawable.sdk_file, ContextCompat.getColor(getContext(), R.color.foreground_color)));
                menuItem.setOnMenuItemClickListener(it -> {
                    checkFileStaleDownloadAndOpen(file, courseId);
                    return true;
                });
            });
        }

        return menuActions;
    }
}
