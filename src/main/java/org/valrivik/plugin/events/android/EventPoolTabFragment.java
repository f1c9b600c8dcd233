/*
 * Shows one tab of an event pool as a list of cards in a centred flexbox layout, with a search
 * bar, tag filter notices and a paging cell at the bottom. updateDisplay builds a request from the
 * current filters and page offset and subscribes to the call object the worker returns for it;
 * each reply is kept in responseWrapper, which the rest of the class reads. processFilters then
 * flattens the tag tree, and showChildrenItems rebuilds the adapter's flat list of (cell type,
 * child) pairs, which the adapter maps to cell definers by type. Search text narrows the list
 * locally through a text index built off the main thread. Tags picked in a nested dialog, paging
 * and pull-to-refresh each call updateDisplay again, and dragging cards sends the new order to the
 * server. showChildrenItems and processFilters read responseWrapper and the adapter, so they run
 * only after onCreateView and after the first reply.
 */
package org.valrivik.plugin.events.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.valrivik.platform.android.core.GenericCallFragment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.indexing.TextIndexer;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.tuple.RichContextMenu;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.ReorderingTouchHelper;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.Holder;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.platform.android.utils.ObservableInterfaceGlue;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.events.R;
import org.valrivik.plugin.events.thrift.EventChild2;
import org.valrivik.plugin.events.thrift.EventPool2;
import org.valrivik.plugin.events.thrift.EventPoolReply2;
import org.valrivik.plugin.events.thrift.EventPoolRequest2;
import org.valrivik.plugin.events.thrift.EventTag2;
import org.valrivik.plugin.events.thrift.EventsReorderReply;
import org.valrivik.plugin.events.thrift.EventsReorderRequest;
import org.valrivik.plugin.events.thrift.EventsServiceClient;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Owns a single subscription set that each new request clears, so at most one pool request and one
 * index build are live at a time.
 */
public class EventPoolTabFragment extends ValriVikFragment {

    /**
     * Selected tag ids sent as tagIds. Null stands for "no filter": removeFilter turns an emptied
     * set back into null, and addFilter creates the set on demand. Each reply that carries tagIds
     * overwrites it in showChildrenItems.
     */
    private Set<String> filtersState = null;

    /**
     * Taken from the parent fragment rather than this tab, so the call objects and their caches
     * are held by the parent's worker.
     */
    private EventPoolWorker worker = null;
    private EventsStorage storage = null;
    /**
     * Cleared at the start of every updateDisplay and in onPause, which unsubscribes the running
     * request, its working-state listener and any index build.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    private String poolId;
    private String tabId;
    private String searchQuery = "";

    /**
     * The text subscription and the EditText it watches are kept together, so a rebind of the same
     * view keeps the subscription and only a new search bar view gets a fresh one.
     */
    private Subscription searchBarSubscription = null;
    private EditText searchBarInput = null;
    /**
     * Filled on a computation thread in buildSearchIndex under a lock on this object, and queried
     * in showChildrenItems.
     */
    private final TextIndexer<String> indexer = new TextIndexer<>();
    /**
     * Remembers whether the user was typing, so a search bar rebound after a list rebuild can take
     * focus back.
     */
    private boolean searchFieldFocus = false;

    /**
     * -1 means the reply gave no height; any other value is the server height passed through
     * DisplayUtils.dp2px with the screen density.
     */
    private Integer serverHeight = -1;

    private ReorderingTouchHelper touchHelper;

    /**
     * Holds the latest reply. Its Boolean state records whether the last page fetched was
     * non-empty, and showChildrenItems uses it to decide whether to show the paging loader cell.
     */
    private ServerResponseWrapper<EventPoolReply2, Boolean> responseWrapper;

    /**
     * Replaced on every list rebuild, so the card layout always uses the childrenConfig of the
     * current reply.
     */
    private CardCellDefiner<Pair<Integer, EventChild2>> cardCellDefiner;

    private BroadcastReceiver refreshReceiver;

    private LocalBroadcastManager broadcastManager;
    private Picasso picasso;
    private DisplayMetrics displayMetrics;
    private InputMethodManager inputMethodManager;

    private static final String STATE_FILTER_KEY = "STATE_FILTER_KEY";
    private static final String STATE_SEARCHQUERY_KEY = "STATE_SEARCHQUERY_KEY";
    /**
     * Joined with tabId when used, so each tab registers and answers its own reorder call handler.
     */
    private static final String REORDER_REQUEST_ID_KEY = "REORDER_REQUEST_ID_KEY";

    /**
     * View types run 0 to 5 in declaration order; the spacer uses type 99. The adapter picks a
     * definer from the first element of each pair.
     */
    private static final int CHILDREN_CELL_TYPE = 0;
    private static final int FILTER_NOTICE_TYPE = CHILDREN_CELL_TYPE + 1;
    private static final int NO_RESULTS_TYPE = FILTER_NOTICE_TYPE + 1;
    private static final int LOADING_MORE_TYPE = NO_RESULTS_TYPE + 1;
    private static final int ERROR_LOADING_MORE_TYPE = LOADING_MORE_TYPE + 1;
    private static final int SEARCH_BAR_TYPE = ERROR_LOADING_MORE_TYPE + 1;

    /**
     * Marker only. It is put in the title of the loader cell that should fetch the next page, and
     * in the id of the invisible end cell, so the loader binder can tell the two apart.
     */
    private static final String LOADING_MORE_ID = "kasjfoiujhgfhyfgdurKJHGIFDSUYGIWE*GFWIUG*FUGO*WGEHDSVBSSADUIQ&";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tab is built from arguments, so getArguments must not be null.
        Bundle arguments = getArguments();

        poolId = arguments.getString("ARG_POOL_ID_KEY");
        tabId = arguments.getString("ARG_CATEG_ID_KEY");
        ArrayList<String> filters = arguments.getStringArrayList("ARG_TAG_IDS_KEY");

        // filtersState stays null unless treatEmptyAsNull returns a list, and the list is copied
        // into a HashSet so addFilter and removeFilter can change it.
        this.filtersState = CollectionUtils.treatEmptyAsNull(filters) == null ? null : new HashSet<>(filters);

        worker = createOrGetWorker((ValriVikFragment) getParentFragment(), EventPoolWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), EventsStorage.class);

        // A saved state overrides the arguments. A saved null filter list therefore restores "no
        // filter" even if the arguments named tags; a missing query keeps the empty default.
        if (savedInstanceState != null) {
            ArrayList<String> selectedFilters = savedInstanceState.getStringArrayList(STATE_FILTER_KEY);
            this.filtersState = selectedFilters == null ? null : new HashSet<>(selectedFilters);
            String queryString = savedInstanceState.getString(STATE_SEARCHQUERY_KEY);
            this.searchQuery = queryString == null ? this.searchQuery : queryString;
        }

        Timber.v("CREATING TAB " + tabId + " " + this);

        // Picasso, the keyboard service and the display metrics are fetched once here and reused
        // by the cell binders and the filter dialog.
        picasso = getPicasso();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        displayMetrics = getContext().getResources().getDisplayMetrics();
        Pair<Integer, Integer> displayDimensions = DisplayUtils.getDisplayDimensions(getContext());
        Timber.v("screen dimensions in dp: <" + displayDimensions.first + ", " + displayDimensions.second + ">");

        broadcastManager = LocalBroadcastManager.getInstance(getContext());

        // Reacts only to broadcasts whose SILENT_URI names this pool in its eventPoolId parameter.
        // It always resets the worker's cache, but redraws only while resumed; a paused tab picks
        // up the new data when onResume calls updateDisplay.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri uri = CastUtils.getParcelableExtra(intent, "SILENT_URI", Uri.class);
                if (TextUtils.equals(poolId, uri.getQueryParameter("eventPoolId"))) {
                    worker.initializeCache();
                    if (isResumed()) {
                        updateDisplay(false, false);
                    }
                }
            }
        };

        // Paired with the unregisterReceiver call in onDestroy, so the receiver lives as long as
        // the fragment instance.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshEventPool"));

        // Turns on the options menu, whose items come from getOptionsMenuItems.
        setHasOptionsMenu(true);
    }

    /**
     * Releases what onCreate and the search bar set up; the request subscriptions were already
     * cleared in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.v("DESTROYING TAB " + tabId + " " + this);

        broadcastManager.unregisterReceiver(refreshReceiver);

        // Detaching the adapter drops its references to the bound views; the check guards a
        // fragment whose view was never created.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }

        if (searchBarSubscription != null) {
            searchBarSubscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The recycler is wrapped in the swipe layout, and the swipe layout is what the fragment
        // returns as its view.
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);

        // force is true here, so the call's cache is invalidated before subscribing and a pull
        // always asks the server rather than showing the cached reply.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true, false));

        RecyclerAdapter<Pair<Integer, EventChild2>> adapter = new RecyclerAdapter<>();

        // Filter notices carry the tag value in title and the tag id in subtitle, as built in
        // showChildrenItems.
        adapter.setCellDefinerForType(FILTER_NOTICE_TYPE, new CellDefiner<>(
                Baker.of(R.layout.events_2_filter_notice),
                new int[]{R.id.events_2_filter_notice, R.id.events_2_reset_filter},
                (integer, pairEventChild2, view) -> {
                    EventChild2 e = pairEventChild2.second;
                    if (integer == R.id.events_2_filter_notice) {
                        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.events_2_filtering_by, e.title));
                        // Bolds the last title.length() characters of the formatted text. With a
                        // 20-character text and the title "Jazz", the span covers characters 16 to
                        // 20.
                        sb.setSpan(new StyleSpan(Typeface.BOLD), sb.length() - e.title.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((TextView) view).setText(sb);
                    } else if (integer == R.id.events_2_reset_filter) {
                        ((MaterialButton) view).setText(getString(R.string.events_2_remove_filter));
                        // Removing a filter here refetches the pool without that tag.
                        view.setOnClickListener(v -> {
                            String tagId = e.subtitle;
                            String tagValue = e.title;
                            removeFilter(tagId, tagValue);
                        });
                    }
                })
        );

        // The text comes from the pair's title: either the pool's noResultText or the search-miss
        // message.
        adapter.setCellDefinerForType(NO_RESULTS_TYPE, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_no_results),
                (pairEventChild2, view) -> ((TextView) view).setText(pairEventChild2.second.title))
        );

        adapter.setCellDefinerForType(LOADING_MORE_TYPE, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_loading_more),
                (pairEventChild2, view) -> {
                    // Only the active loader has the marker in its title. The end cell has it in
                    // its id with an empty title, so it stays invisible and never fetches.
                    boolean listenForUpdate = LOADING_MORE_ID.equals(pairEventChild2.second.title);
                    view.setVisibility(listenForUpdate ? View.VISIBLE : View.INVISIBLE);
                    if (!listenForUpdate) {
                        return;
                    }

                    // load the next page once this cell is shown
                    recyclerView.post(() -> {
                        // Each bind of the visible loader asks for the next page. Because
                        // updateDisplay first clears the previous subscriptions, repeated binds
                        // replace the request instead of stacking them.
                        updateDisplay(false, true);
                    });
                }));

        // Reuses the filter notice layout: an error text plus a "load more" button.
        adapter.setCellDefinerForType(ERROR_LOADING_MORE_TYPE, new CellDefiner<>(
                Baker.of(R.layout.events_2_filter_notice),
                new int[]{R.id.events_2_filter_notice, R.id.events_2_reset_filter},
                (integer, pair, view) -> {
                    if (integer == R.id.events_2_filter_notice) {
                        ((TextView) view).setText(getString(R.string.sdk_error));
                    } else if (integer == R.id.events_2_reset_filter) {
                        ((MaterialButton) view).setText(getString(R.string.sdk_load_more));
                        view.setOnClickListener(v -> {
                            // Rebuilding without the error cell shows the loader again if more
                            // pages are expected, and the explicit updateDisplay then retries the
                            // page.
                            showChildrenItems(false);
                            updateDisplay(false, true);
                        });
                    }
                }));

        adapter.setCellDefinerForType(SEARCH_BAR_TYPE, new CellDefiner<>(
                Baker.of(R.layout.sdk_search_bar),
                (pair, view) -> {

                    // The search bar is bound like any other cell, and its initial text is the
                    // searchQuery carried in the pair's title.
                    EditText input = view.findViewById(R.id.sdk_search_bar_input_text);
                    ImageView removeText = view.findViewById(R.id.sdk_search_bar_reset_button);

                    // Binding runs again on every list rebuild. Listeners and the text
                    // subscription are set up only on the first bind of each search bar view, and
                    // later binds only restore focus.
                    if (searchBarSubscription == null || searchBarInput != input) {
                        if (searchBarSubscription != null) {
                            searchBarSubscription.unsubscribe();
                        }
                        searchBarInput = input;
                        // The text is set only on the first bind, so rebuilds do not overwrite
                        // what the user is typing or emit a new text event.
                        input.setText(pair.second.title);
                        // Starts unfocusable so the keyboard does not open when the list appears;
                        // getFocus makes the field focusable when it is tapped.
                        input.setFocusable(false);
                        input.setFocusableInTouchMode(false);

                        // Hides the keyboard and gives up focus. Called from the reset button with
                        // a view it also clears the text; called with null from the search key it
                        // keeps the query.
                        View.OnClickListener clearFocus = v -> {
                            input.setFocusable(false);
                            input.setFocusableInTouchMode(false);
                            searchFieldFocus = false;
                            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            // if we were clicked instead of a parameter-less correspondence
                            // (hard coded call) then remove the text
                            if (v != null) {
                                input.setText("");
                            }
                        };
                        View.OnClickListener getFocus = view1 -> {
                            input.setFocusable(true);
                            input.setFocusableInTouchMode(true);
                            input.requestFocus();
                            searchFieldFocus = true;
                            inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        };
                        removeText.setOnClickListener(clearFocus);
                        input.setOnClickListener(getFocus);
                        view.setOnClickListener(getFocus);
                        // The search key only closes the keyboard, since filtering already follows
                        // the text. Returning true consumes the action.
                        input.setOnEditorActionListener((view1, actionId, event) -> {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                clearFocus.onClick(null);
                                return true;
                            }
                            return false;
                        });

                        // debounce waits 400 ms after the last keystroke and delivers off the main
                        // thread, so observeOn moves the result back before the observer rebuilds
                        // views. The callback shows the reset button only while the text is
                        // non-empty.
                        searchBarSubscription = RxTextView.textChangeEvents(input)
                                .debounce(400, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(createSearchBarObserver((pressed) -> removeText.setVisibility(pressed ? View.VISIBLE : View.GONE)));
                    } else if (searchFieldFocus) {
                        // A rebuild can take focus away from the field; this gives it back while
                        // the user is still typing.
                        input.requestFocus();
                    }
                })
        );

        // Spacer cells of type 99; the size function returns 7 for every item.
        adapter.setCellDefinerForType(99, new SpacerCellDefiner<>(getContext(), items -> 7));

        // this maps every item to a cell type
        adapter.setViewTypeMapper(pair -> pair.first);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Centred flexbox justification lets cards wrap across rows and centres partly filled
        // rows.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setLayoutManager(layoutManager);

        // this deals with the keyboard being open at the wrong time. It will close it when the user tries to scroll
        // the screen. It also removes focus from the currently focused view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                // if we're entering a touch dragging state
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchFieldFocus = false;
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    Window window = safeFunctionCallOnParent(ValriVikActivity.class, ValriVikActivity::getWindow);
                    if (window != null) {
                        View currentFocus = window.getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.setFocusable(false);
                            currentFocus.setFocusableInTouchMode(false);
                        }
                    }
                }
            }
        });

        if (savedInstanceState != null) {
            // Posted so the saved scroll position is applied after this method returns and the
            // recycler is in place.
            Parcelable savedRecyclerViewState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            // Restore the previous layout state (scroll position)
            recyclerView.post(() -> recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerViewState));
        }

        // The helper calls sendReorderRequest after a drag changes the adapter's order. Long-press
        // dragging is switched on or off for each reply in updateDisplay.
        touchHelper = new ReorderingTouchHelper(adapter, this::sendReorderRequest, 0);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return pullRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the response handler for the reorder call
        safeCallOnParent(ValriVikActivity.class, activity -> activity.<EventsReorderReply>setupGenericCallHandler(REORDER_REQUEST_ID_KEY + tabId, new GenericCallHandler<EventsReorderReply>() {
            @Override
            public void onGenericError(Throwable error) {
                Toast.makeText(activity, getString(R.string.events_2_order_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Bundle argument, EventsReorderReply response) {
                List<EventChild2> childrenItems = ((RecyclerAdapter<Pair<Integer, EventChild2>>) recyclerView.getAdapter())
                        .getItems().stream()
                        .filter(pair -> pair.first == CHILDREN_CELL_TYPE)
                        .map(pair -> pair.second)
                        .collect(Collectors.toList());

                EventPool2 pool = new EventPool2.Builder(responseWrapper.getWrappedResponse().eventPool)
                        .childrenItems(childrenItems)
                        .build();

                responseWrapper.setWrappedResponse(new EventPoolReply2.Builder(responseWrapper.getWrappedResponse())
                        .eventPool(pool)
                        .build());
            }
        }));
    }

    /**
     * Sends only card ids, in the order they are shown. For items notice, spacer, search bar, A,
     * B, C, spacer, loader, the request carries ["A", "B", "C"].
     */
    private void sendReorderRequest() {
        List<String> childrenIds = ((RecyclerAdapter<Pair<Integer, EventChild2>>) recyclerView.getAdapter())
                .getItems().stream()
                .filter(pair -> pair.first == CHILDREN_CELL_TYPE)
                .map(pair -> pair.second.id)
                .collect(Collectors.toList());

        EventsReorderRequest request = new EventsReorderRequest.Builder()
                .poolId(poolId)
                .childrenIds(childrenIds)
                .build();

        safeCallOnParent(ValriVikActivity.class, activity -> {
            // Goes through the activity's generic call, keyed with the same tab-specific id that
            // onActivityCreated registered.
            activity.performGenericCall(EventsWorker.class, EventsServiceClient.ReorderChildrenCall.class, request, REORDER_REQUEST_ID_KEY + tabId, GenericCallFragment.buildArgs("", true));
        });
    }

    /**
     * Each debounced text event stores the query, toggles the reset button through the callback
     * and rebuilds the list against the index. onError only logs, and under the Rx contract the
     * subscription ends after it.
     */
    private Observer<TextViewTextChangeEvent> createSearchBarObserver(final Consumer<Boolean> searchBarCallback) {
        return new Observer<TextViewTextChangeEvent>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "the search bar observer encountered an error");
            }

            @Override
            public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                // Typing implies focus, so the next rebuild's search bar bind asks for focus
                // again.
                searchFieldFocus = true;
                searchQuery = textViewTextChangeEvent.text().toString();
                searchBarCallback.accept(searchQuery.length() > 0);
                showChildrenItems(false);
            }
        };
    }

    /**
     * Clears and refills the index on a computation thread, mapping each child's title, and its
     * subtitle and searchable text when present, to its id. On completion it rebuilds the list on
     * the main thread so the matches reflect the new children.
     */
    private void buildSearchIndex() {
        Observable<Object> searchIndexObservable = Observable.create(subscriber -> {

            // The lock covers the whole clear-and-fill, so a second build cannot interleave its
            // entries with this one.
            synchronized (indexer) {
                indexer.clear();
                for (EventChild2 event : childrenItems()) {
                    indexer.addToIndex(event.title, event.id);
                    if (event.subtitle != null) {
                        indexer.addToIndex(event.subtitle, event.id);
                    }
                    if (event.searchable != null) {
                        indexer.addToIndex(event.searchable, event.id);
                    }
                }
            }

            subscriber.onCompleted();
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());

        Observer<Object> searchIndexObserver = new Observer<Object>() {
            @Override
            public void onCompleted() {
                showChildrenItems(false);
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "failed to build index");
            }

            @Override
            public void onNext(Object t) {
            }
        };

        // Added to subscriptions so the next updateDisplay or onPause cancels a build still in
        // progress.
        subscriptions.add(searchIndexObservable.subscribe(searchIndexObserver));
    }

    /**
     * Re-registers the card definer on every rebuild so it reads the current childrenConfig, which
     * the null-checking chain yields as null when the wrapper, reply or pool is absent.
     */
    private void setCardDefiner(RecyclerAdapter<Pair<Integer, EventChild2>> adapter) {
        adapter.setCellDefinerForType(CHILDREN_CELL_TYPE, cardCellDefiner = new CardCellDefiner<>(
                pair -> {
                    EventChild2 child = pair.second;
                    Timber.v("clicked id=" + child.id + " title=" + child.title);
                    trackEvent("ShowEventChild", CollectionUtils.mapOf(
                            "poolId", poolId,
                            "childId", child.id,
                            "childTitle", child.title
                    ));
                    // An overrideLink on a child replaces the item screen with that URL.
                    if (child.overrideLink != null) {
                        safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(child.overrideLink));
                    } else {
                        Bundle args = new Bundle();
                        args.putString("ARG_ITEM_ID_KEY", child.id);
                        safeCallOnParent(ValriVikActivity.class, activity -> activity.startGenericActivity(EventItemFragment.class, args, false, false));
                    }
                },
                pair -> {
                    // Does nothing for children without a contextMenuUrl.
                    EventChild2 child = pair.second;
                    if (child.contextMenuUrl != null) {
                        trackEvent("ShowChildContextMenu", CollectionUtils.mapOf(
                                "poolId", poolId,
                                "tabId", tabId,
                                "childId", child.id
                        ));
                        safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(child.contextMenuUrl));
                    }
                },
                childContainer -> childContainer.second,
                picasso,
                this::getPicassoUriFromFileOverRaw,
                ObjectUtils.ifNotNull(() -> responseWrapper, wrapper -> ObjectUtils.ifNotNull(wrapper::getWrappedResponse,
                        reply -> ObjectUtils.ifNotNull(() -> reply.eventPool, pool -> pool.childrenConfig))),
                displayMetrics));
    }

    /**
     * Yields an empty list when the wrapper, reply, pool or children list is null. buildRequest
     * uses it for the page offset, and buildSearchIndex for the entries.
     */
    private List<EventChild2> childrenItems() {
        return CollectionUtils.treatNullAsEmpty((List<EventChild2>) ObjectUtils.ifNotNull(() -> responseWrapper, wrapper -> ObjectUtils.ifNotNull(wrapper::getWrappedResponse,
                reply -> ObjectUtils.ifNotNull(() -> reply.eventPool, pool -> pool.childrenItems))));
    }

    /**
     * Rebuilds the whole list in this order: filter notices, spacer, search bar, matching cards,
     * spacer, then one bottom cell. It needs a reply whose eventPool is non-null, and needs
     * processFilters to have run so the notices can find their tags.
     */
    private void showChildrenItems(boolean showError) {
        // A null result means no search filtering, since the filter below lets every child through
        // when matches is null.
        Set<String> matches = indexer.query(searchQuery);
        RecyclerAdapter<Pair<Integer, EventChild2>> adapter = (RecyclerAdapter<Pair<Integer, EventChild2>>) recyclerView.getAdapter();
        List<Pair<Integer, EventChild2>> items = new ArrayList<>();

        setCardDefiner(adapter);

        EventPool2 eventPool = responseWrapper.getWrappedResponse().eventPool;

        // Refers to the pool's full list, not the search results. An empty pool gets no spacers or
        // search bar and shows the server's noResultText.
        boolean noInitialChildren = eventPool.childrenItems.isEmpty();

        if (eventPool.tagIds != null && !eventPool.tagIds.isEmpty()) {
            // The server's tagIds replace the local selection, so the notices show what the reply
            // was built with.
            this.filtersState = new HashSet<>(eventPool.tagIds);

            // one notice per active filter
            items.addAll(filtersById.entrySet()
                    .stream()
                    .filter(e -> filtersState.contains(e.getKey()))
                    .map(e -> new Pair<>(FILTER_NOTICE_TYPE, new EventChild2.Builder()
                            .id("")
                            .title(e.getValue().value)
                            .subtitle(e.getValue().id)
                            .build()))
                    .collect(Collectors.toList()));
        }

        if (!noInitialChildren) {
            // spacer above the list
            items.add(new Pair<>(99, null));

            // No inline search bar when the server hides it or gives a searchUrl; in the latter
            // case getOptionsMenuItems adds a search menu item that opens the URL.
            if (!Boolean.TRUE.equals(eventPool.hideSearchBar) && eventPool.searchUrl == null) {
                items.add(new Pair<>(SEARCH_BAR_TYPE, new EventChild2.Builder().id("").title(searchQuery).build()));
            }
        }

        List<Pair<Integer, EventChild2>> childrenItems = eventPool.childrenItems
                .stream()
                .filter(child -> matches == null || matches.contains(child.id))
                .map(child -> {

                    // An explicit thumbnailUri wins; otherwise one is built from thumbnailId
                    // through the platform file URI; with neither the card gets a null URI.
                    String uri = null;
                    if (child.thumbnailUri != null) {
                        uri = child.thumbnailUri;
                    } else if (child.thumbnailId != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("action", "get_event_item_thumbnail");
                        params.put("id", child.thumbnailId);
                        uri = ClientUriUtils.createPlatformUri(getContext(), "events", variant, "fileOverRaw", params);
                    }

                    return new Pair<>(CHILDREN_CELL_TYPE, new EventChild2.Builder(child)
                            .thumbnailUri(uri)
                            .build());
                })
                .collect(Collectors.toList());

        items.addAll(childrenItems);

        if (!noInitialChildren) {
            items.add(new Pair<>(99, null));
        }

        // True when children exist but the search matched none of them.
        boolean nothingLeft = childrenItems.isEmpty();
        // Bottom cells are chosen in order: error, loader, empty pool, search miss, invisible end.
        // For example, with no more pages and 5 children of which none match "xyz", the
        // search-miss text is shown.
        if (showError) {
            items.add(new Pair<>(ERROR_LOADING_MORE_TYPE, new EventChild2.Builder().id("").title("").build()));
        } else if (responseWrapper.getState()) {
            // we're at the loading more, so we want to catch the appear event and refresh
            items.add(new Pair<>(LOADING_MORE_TYPE, new EventChild2.Builder().id("").title(LOADING_MORE_ID).build()));
        } else if (noInitialChildren) {
            items.add(new Pair<>(NO_RESULTS_TYPE, new EventChild2.Builder().id("").title(eventPool.noResultText).build()));
        } else if (nothingLeft) {
            items.add(new Pair<>(NO_RESULTS_TYPE, new EventChild2.Builder().id("").title(getString(R.string.events_2_no_results_for_search)).build()));
        } else {
            // invisible bottom cell, nothing more to load
            items.add(new Pair<>(LOADING_MORE_TYPE, new EventChild2.Builder().id(LOADING_MORE_ID).title("").build()));
        }

        adapter.setItems(items);

        // The list is swapped whole, so positions are not tracked across rebuilds.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null selection is saved as null, which onCreate restores as "no filter".
        outState.putStringArrayList(STATE_FILTER_KEY, filtersState == null ? null : new ArrayList<>(filtersState));
        // Save list state
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
        outState.putString(STATE_SEARCHQUERY_KEY, searchQuery);
    }

    @Override
    public void onPause() {
        // Stops the spinner and cancels the running request and index build; onResume loads again.
        super.onPause();
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the load runs after resume finishes. Without force, the call can answer from
        // its cache.
        recyclerView.post(() -> updateDisplay(false, false));
    }

    /**
     * The tag tree flattened by id, including the synthetic "_root" node. Rebuilt from each reply
     * by processFilters.
     */
    private final Map<String, EventTag2> filtersById = new HashMap<>();
    /**
     * For each tag node, the ids of selected tags anywhere below it. Rebuilt by processFilterNode
     * and changed live by the dialog's toggles.
     */
    private final Map<String, Set<String>> selectedSubfiltersByNode = new HashMap<>();

    private void processFilters() {
        filtersById.clear();
        selectedSubfiltersByNode.clear();

        // A synthetic root gives the dialog's first page a node to open and a title; a null
        // tagsButtonText becomes an empty title. If the reply has no tags, the root has no
        // children and showTree only logs.
        EventTag2 root = new EventTag2.Builder()
                .id("_root")
                .children(responseWrapper.getWrappedResponse().tags)
                .value(responseWrapper.getWrappedResponse().tagsButtonText == null ? "" : responseWrapper.getWrappedResponse().tagsButtonText)
                .build();

        processFilterNode(root, new ArrayDeque<>());
    }

    /**
     * Indexes the tag tree by id and records, for every node, the selected tags below it.
     */
    private void processFilterNode(EventTag2 node, Deque<String> path) {
        // A repeated id replaces the earlier node and resets its set, although ids already added
        // to the parents' sets stay.
        filtersById.put(node.id, node);
        selectedSubfiltersByNode.put(node.id, new HashSet<>());

        // For root, Genre, Jazz with Jazz selected, the path when visiting Jazz is Genre and
        // _root, so both get Jazz in their sets while Jazz's own set stays empty.
        if (filtersState != null && filtersState.contains(node.id)) {
            for (String parentId : path) {
                // add ourselves to our parents list of subfilters
                selectedSubfiltersByNode.get(parentId).add(node.id);
            }
        }

        if (node.children != null) {
            // The path is a shared stack: pushed before the children are visited and popped after,
            // so each child sees exactly its ancestors.
            path.push(node.id);
            for (EventTag2 child : node.children) {
                processFilterNode(child, path);
            }
            path.pop();
        }
    }

    /**
     * Opens the dialog at the top of the tag tree with no ancestors.
     */
    private void showTree() {
        showTree("_root", new ArrayDeque<>());
    }

    /**
     * Opens one dialog per tree level. The path holds the ancestors of node and is shared with the
     * dialogs opened from here: going deeper pushes node, and going back pops it.
     */
    private void showTree(String node, Deque<String> path) {
        EventTag2 elem = filtersById.get(node);
        // Leaf tags and unknown ids cannot be opened as a level, so the call logs and returns
        // without showing a dialog.
        if (elem == null || elem.children == null) {
            Timber.e(new RuntimeException("Node or Children null"));
            return;
        }

        List<EventTag2> children = elem.children;

        // The click handlers are built before the dialog exists, so they reach it through this
        // holder, which is filled before show.
        Holder<AlertDialog> holder = new Holder<>();

        AlertDialog dialog = DialogUtils.createDialog(getContext(),
                dialogBuilder -> {
                    dialogBuilder.setPositiveButton(getString(R.string.sdk_ok), (dialog2, which) -> dialog2.dismiss());

                    MaterialToolbar toolbar = new MaterialToolbar(getContext());
                    toolbar.setTitle(elem.value);

                    dialogBuilder.setCustomTitle(toolbar);

                    // The back arrow appears only below the root; it closes this level and reopens
                    // the parent taken off the path.
                    if (!path.isEmpty()) {
                        toolbar.setNavigationContentDescription(R.string.sdk_back);
                        toolbar.setNavigationIcon(ThemeUtils.tintDrawableWithAccent(getContext(), R.drawable.sdk_back));
                        toolbar.setNavigationOnClickListener(view -> {
                            holder.value.dismiss();
                            showTree(path.pop(), path);
                        });
                    }
                },
                children,
                new CellDefiner<>(
                        Baker.of(R.layout.events_2_filter_toggle),
                        new int[]{R.id.events_2_filter_thumb_holder, R.id.events_2_filter_title, R.id.events_2_filter_subtitle, R.id.events_2_filter_toggle,
                                R.id.events_2_filter_thumb, R.id.events_2_filter_info_button, R.id.events_2_filter_info_button_holder, R.id.events_2_filter_parent_hint},
                        (integer, c, view) -> {
                            if (integer == R.id.events_2_filter_title) {
                                TextView titleView = (TextView) view;
                                titleView.setText(c.value);
                                // Bold marks a node with at least one selected tag below it.
                                titleView.setTypeface(selectedSubfiltersByNode.get(c.id).isEmpty() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
                            } else if (integer == R.id.events_2_filter_subtitle) {
                                Set<String> selectedSubFilters = selectedSubfiltersByNode.get(c.id);
                                int size = selectedSubFilters.size();
                                view.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
                                if (size == 0) {
                                    return;
                                }

                                // With three selected tags below, the subtitle reads "3 " plus the
                                // active-filters text; with exactly one it shows that tag's value.
                                if (size > 1) {
                                    ((TextView) view).setText(size + " " + getString(R.string.events_2_active_filters));
                                } else {
                                    ((TextView) view).setText(filtersById.get(selectedSubFilters.iterator().next()).value);
                                }
                            } else if (integer == R.id.events_2_filter_toggle) {

                                // Only leaf tags get a toggle; parent rows show the parent hint
                                // instead.
                                view.setVisibility(c.children == null ? View.VISIBLE : View.GONE);

                                CompoundButton button = ((CompoundButton) view);
                                // we do not want the callback to be called here
                                button.setOnCheckedChangeListener(null);
                                // Checked when the shown node's set contains this child, which for
                                // a leaf means the leaf itself is selected.
                                button.setChecked(selectedSubfiltersByNode.get(node).contains(c.id));

                                // insuring that the callback will be set after the view is built
                                view.post(() -> {
                                    // parentNodes is a copy of all ancestors of c, meaning the
                                    // path plus the shown node, taken now so later pushes and pops
                                    // on the shared path do not change it.
                                    Set<String> parentNodes = new HashSet<>(path);
                                    parentNodes.add(node);

                                    ((CompoundButton) view).setOnCheckedChangeListener((v, checked) -> {
                                        // Checking adds c to every ancestor's set so titles and
                                        // subtitles update at once, and addFilter refetches;
                                        // processFilters then rebuilds the sets from the reply.
                                        if (checked) {
                                            for (String parentKey : parentNodes) {
                                                selectedSubfiltersByNode.get(parentKey).add(c.id);
                                            }
                                            addFilter(c.id, c.value);
                                        } else {
                                            for (String parentKey : parentNodes) {
                                                selectedSubfiltersByNode.get(parentKey).remove(c.id);
                                            }
                                            removeFilter(c.id, c.value);
                                        }
                                    });
                                });
                            } else if (integer == R.id.events_2_filter_thumb) {
                                if (c.thumbnailId != null) {
                                    // Tag thumbnails go through the raw file URI, with a
                                    // transparent placeholder and error image so a missing picture
                                    // leaves the slot empty.
                                    Uri uri = buildPicassoRawUri()
                                            .appendQueryParameter("action", "get_event_tag_thumbnail")
                                            .appendQueryParameter("id", c.thumbnailId)
                                            .build();

                                    picasso.load(uri)
                                            .placeholder(R.drawable.sdk_transparent)
                                            .error(R.drawable.sdk_transparent)
                                            .into((ImageView) view);
                                }
                            } else if (integer == R.id.events_2_filter_thumb_holder) {
                                view.setVisibility(c.thumbnailId != null ? View.VISIBLE : View.GONE);
                            } else if (integer == R.id.events_2_filter_info_button) {
                                view.setVisibility(View.VISIBLE);
                                // The button itself is always visible; its holder below is what
                                // hides it when moreInfoUrl is null.
                                view.setOnClickListener(view1 -> safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(c.moreInfoUrl)));
                                ThemeUtils.accentTintImage(getContext(), (ImageView) view);
                            } else if (integer == R.id.events_2_filter_info_button_holder) {
                                view.setVisibility(c.moreInfoUrl != null ? View.VISIBLE : View.GONE);
                            } else if (integer == R.id.events_2_filter_parent_hint) {
                                view.setVisibility(c.children != null ? View.VISIBLE : View.GONE);
                            }
                        },
                        (nodeTag, view) -> view.setOnClickListener(view1 -> {
                            // A parent row opens the next level and records the current node on
                            // the path for the back arrow.
                            if (nodeTag.children != null) {
                                holder.value.dismiss();
                                path.push(node);
                                showTree(nodeTag.id, path);
                            } else {
                                ((CompoundButton) view.findViewById(R.id.events_2_filter_toggle)).setChecked(true);

                                // The 400 ms delay leaves the checked toggle visible before the
                                // dialog closes. Tapping an already selected leaf leaves it
                                // checked, so the change listener does not fire again.
                                view.postDelayed(() -> {
                                    holder.value.dismiss();
                                }, 400);
                            }

                        }))
        );

        // Tapping outside closes the current level without changing the selection.
        dialog.setCanceledOnTouchOutside(true);
        holder.value = dialog;
        dialog.show();
    }

    // **********************************************************************************************
    // MenuItems Stuff
    // **********************************************************************************************

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // Items are added in this order: the search link, the base class's items, the tags button,
        // then the context menu items. Before the first reply only the base items are present.
        List<Consumer<MenuItem>> menuItems = new ArrayList<>();

        EventPoolReply2 reply = responseWrapper == null ? null : responseWrapper.getWrappedResponse();
        EventPool2 eventPool = reply != null ? reply.eventPool : null;
        String searchUrl = eventPool != null ? eventPool.searchUrl : null;
        String contextMenuUrl = eventPool != null ? eventPool.contextMenuUrl : null;

        if (searchUrl != null) {
            menuItems.add(item -> {
                item.setIcon(R.drawable.sdk_search);
                item.setTitle(R.string.sdk_search);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setOnMenuItemClickListener(menuItem -> {
                    trackEvent("SearchButtonClicked", CollectionUtils.mapOf(
                            "poolId", poolId,
                            "tabId", tabId
                    ));
                    safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(searchUrl));
                    return true;
                });
            });
        }

        menuItems.addAll(super.getOptionsMenuItems());

        // The tags button needs a title and either a tag tree or an override link; when both a
        // tree and a link exist, the link wins.
        if (reply != null && reply.tagsButtonText != null && (reply.tags != null || reply.tagsButtonOverrideLink != null)) {
            menuItems.add(item -> {
                item.setTitle(reply.tagsButtonText);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (reply.tagsButtonOverrideLink != null) {
                    item.setOnMenuItemClickListener(menuItem -> {
                        trackEvent("TagsButtonTapped", CollectionUtils.mapOf(
                                "poolId", poolId,
                                "tabId", tabId,
                                "buttonName", reply.tagsButtonText
                        ));
                        safeCallOnParent(ValriVikActivity.class, activity -> activity.openUrl(reply.tagsButtonOverrideLink));
                        return true;
                    });
                } else {
                    item.setOnMenuItemClickListener(menuItem -> {
                        trackEvent("ShowFilters", CollectionUtils.mapOf(
                                "poolId", poolId,
                                "tabId", tabId
                        ));
                        showTree();
                        return true;
                    });
                }
            });
        }

        if (contextMenuUrl != null) {
            Gson gson = new Gson();

            // The menu is described as JSON in the json query parameter of contextMenuUrl and read
            // with Gson into a RichContextMenu.
            RichContextMenu richContextMenu = gson.fromJson(Uri.parse(contextMenuUrl).getQueryParameter("json"), RichContextMenu.class);

            safeCallOnParent(ValriVikActivity.class, activity -> menuItems.addAll(richContextMenu.getMenuItems(activity, GlobalContext::trackEvent)));
        }

        return menuItems;
    }

    // **********************************************************************************************
    // Getting and Showing DATA
    // **********************************************************************************************

    private void addFilter(String tagId, String tagValue) {
        trackEvent("AddFilter", CollectionUtils.mapOf(
                "poolId", poolId,
                "tabId", tabId,
                "tagId", tagId,
                "tagValue", tagValue
        ));
        // Creates the set on first use, since null stands for "no filter".
        if (filtersState == null) {
            filtersState = new HashSet<>();
        }
        filtersState.add(tagId);
        // A new selection means a new request; without force, the worker can still answer from a
        // cached reply for the same request. The list then scrolls to the top, where the notices
        // are.
        updateDisplay(false, false);
        recyclerView.scrollToPosition(0);
    }

    private void removeFilter(String tagId, String tagValue) {
        trackEvent("RemoveFilter", CollectionUtils.mapOf(
                "poolId", poolId,
                "tabId", tabId,
                "tagId", tagId,
                "tagValue", tagValue
        ));
        filtersState.remove(tagId);
        // An emptied set returns to null, so the next request carries no tagIds, the same as a tab
        // opened without filters.
        if (filtersState.isEmpty()) {
            filtersState = null;
        }
        updateDisplay(false, false);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Builds the pool request from the current tab, filters, tickets and favourites. The page
     * offset is the number of children already held when paging, else 0: with 20 loaded, the next
     * page asks to skip 20.
     */
    private EventPoolRequest2 buildRequest(boolean loadMore) {
        // A missing ticket set becomes an empty set.
        Set<String> tickets = safeFunctionCallOnParent(GlobalContext.class, GlobalContext::getEventTickets);
        return new EventPoolRequest2.Builder()
                .id(poolId == null ? "-1" : poolId)
                .categoryId(tabId)
                .tagIds(filtersState)
                .userTickets(tickets == null ? Collections.emptySet() : tickets)
                .favoriteEventItemIds(storage.getFavoriteItems())
                .skipFirstN(loadMore ? childrenItems().size() : 0)
                .build();
    }

    /**
     * force invalidates the call's cache before subscribing; loadMore asks for the next page and
     * appends it instead of replacing the list.
     */
    private void updateDisplay(boolean force, boolean loadMore) {
        // this will make sure there's only one request at a time, I want to avoid queueing
        subscriptions.clear();

        EventPoolRequest2 req = buildRequest(loadMore);

        // The call object for this exact request; its cache and working state are what this method
        // subscribes to.
        ObservableThriftCall<EventPoolReply2> cache = (ObservableThriftCall<EventPoolReply2>) worker.methodCall(
                EventsServiceClient.GetEventPool2Call.class, req);

        RequestObserver<EventPoolReply2> observer = new RequestObserver<EventPoolReply2>() {
            @Override
            public void onGenericError(Throwable error) {
                // A failed page shows the error cell with its retry button; a failed full load
                // offers a retry through a snackbar.
                if (loadMore) {
                    showChildrenItems(true);
                } else {
                    showErrorRetrySnackBar(() -> updateDisplay(false, false));
                }
            }

            @Override
            public void onNext(ServerResponseWrapper<EventPoolReply2, ?> responseWrapper) {
                super.onNext(responseWrapper);
                Timber.v("resp: %s", responseWrapper.getWrappedResponse());

                if (loadMore) {
                    // Appends the new page to the children already held. With 20 held and 10
                    // received the list has 30, so the next offset is 30.
                    List<EventChild2> newList = Stream.concat(EventPoolTabFragment.this.responseWrapper.getWrappedResponse().eventPool.childrenItems.stream(),
                            responseWrapper.getWrappedResponse().eventPool.childrenItems.stream())
                            .collect(Collectors.toList());

                    EventPool2 eventPool = EventPoolTabFragment.this.responseWrapper.getWrappedResponse().eventPool;

                    eventPool = new EventPool2.Builder(eventPool)
                            .childrenItems(newList)
                            .build();

                    EventPoolTabFragment.this.responseWrapper.setWrappedResponse(new EventPoolReply2.Builder(
                            EventPoolTabFragment.this.responseWrapper.getWrappedResponse())
                            .
                                    eventPool(eventPool)
                            .build());

                    // Invalidates the page request's cache, since its data now lives in the merged
                    // reply.
                    cache.invalidateCache();
                } else {
                    // A full load replaces the stored reply with the one received.
                    EventPoolTabFragment.this.responseWrapper = (ServerResponseWrapper<EventPoolReply2, Boolean>) responseWrapper;
                }

                // An empty page stops paging. A 10-item page keeps state true, so the loader is
                // shown and fetches again; a 0-item page sets it false and the invisible end cell
                // is shown.
                EventPoolTabFragment.this.responseWrapper.setState(!responseWrapper.getWrappedResponse().eventPool.childrenItems.isEmpty());

                EventPoolReply2 res = EventPoolTabFragment.this.responseWrapper.getWrappedResponse();

                // Runs before showChildrenItems because the filter notices look up tags in
                // filtersById.
                processFilters();

                if (res.eventPool != null) {
                    // Dragging is allowed only when the pool's allowReordering is TRUE; null
                    // counts as false.
                    touchHelper.setLongPressDragEnabled(Boolean.TRUE.equals(res.eventPool.allowReordering));
                    serverHeight = res.eventPool.childrenConfig.height == null ? -1 : res.eventPool.childrenConfig.height;
                    if (serverHeight != -1) {
                        serverHeight = DisplayUtils.dp2px(displayMetrics.density, serverHeight);
                    }
                }

                // if no tab was requested, take the category chosen by the server
                // and also cache the reply under a request for that category
                String tabId = null;
                // Applies only when the request named no category and the reply gives both a
                // category list and the chosen category.
                if (req.categoryId == null && res.categories != null
                        && res.eventPool != null && res.eventPool.categoryId != null) {
                    tabId = res.eventPool.categoryId;
                }

                if (tabId != null) {
                    EventPoolRequest2 newReq = new EventPoolRequest2.Builder(req)
                            .categoryId(res.eventPool.categoryId)
                            .build();

                    ObservableThriftCall<EventPoolReply2> cacheOfReq = (ObservableThriftCall<EventPoolReply2>) worker.methodCall(
                            EventsServiceClient.GetEventPool2Call.class, newReq);

                    // The same reply is also stored with setCache on the call for the request that
                    // names the chosen category.
                    cacheOfReq.setCache(EventPoolTabFragment.this.responseWrapper);
                }

                // A final copy, because the lambda below cannot capture the reassigned local.
                String finalTabId = tabId;
                if (safeFunctionCallOnParent(EventPoolFragment.class, tabsFragment -> tabsFragment.setTabs(res.categories, finalTabId))) {
                    // the parent rebuilt its tabs, nothing more to do here
                    return;
                }

                // The list is redrawn at once with the current index, then the index is rebuilt,
                // and its completion redraws again with matches from the new children.
                showChildrenItems(false);
                buildSearchIndex();

                safeCallOnParent(ValriVikActivity.class, activity -> {
                    // Invalidating the menu makes getOptionsMenuItems read the new reply's search
                    // URL, tags button and context menu.
                    activity.invalidateOptionsMenu();
                    activity.getSupportActionBar().setTitle(res.eventPool.title);
                });
            }
        };

        subscriptions.add(cache.subscribeToWorkingStateChange(new ObservableInterfaceGlue<>(working -> {
            Timber.v(req.categoryId + ": WORK STATE CHANGED: " + working + " " + this);
            // The pull spinner follows the working state only for full loads; paging shows the
            // loader cell instead.
            pullRefreshLayout.setRefreshing(working && !loadMore);
        })));

        if (force) {
            // Invalidated before subscribing, so subscribeToData has to fetch fresh data rather
            // than serve the cached reply.
            cache.invalidateCache();
        }

        subscriptions.add(cache.subscribeToData(observer));
    }

}
