package org.valrivik.plugin.directory.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.BitmapUtils;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ObservableInterfaceGlue;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.directory.R;
import org.valrivik.plugin.directory.thrift.DirectoryButton;
import org.valrivik.plugin.directory.thrift.DirectoryConfig;
import org.valrivik.plugin.directory.thrift.DirectoryConfigRequest;
import org.valrivik.plugin.directory.thrift.DirectoryConfigResponse;
import org.valrivik.plugin.directory.thrift.DirectoryEntry;
import org.valrivik.plugin.directory.thrift.DirectorySearchRequest2;
import org.valrivik.plugin.directory.thrift.DirectorySearchResponse2;
import org.valrivik.plugin.directory.thrift.DirectoryServiceClient;
import org.valrivik.plugin.directory.thrift.DirectoryStatusCode;
import org.valrivik.plugin.directory.thrift.DirectoryThumbnailStyle;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * The fields worker, directoryId and storage, and the method handlePersonOnClick, are protected,
 * so a subclass can reach them and override what a row click does.
 */
public class DirectoryGenericFragment extends ValriVikFragment {

    /**
     * These codes are the first value of each adapter item, and setViewTypeMapper uses them as
     * view types, so every code must be distinct and must have a CellDefiner registered for it.
     */
    private static final int CELL_TYPE_CLEAR_ALL = 0;
    private static final int CELL_TYPE_RECENT_ENTRY = 1;
    private static final int CELL_TYPE_DIRECTORY_ENTRY = 2;
    private static final int CELL_TYPE_NO_RESULT = 3;
    private static final int CELL_TYPE_LOAD_MORE = 4;
    private static final int CELL_TYPE_LOAD_ERROR = 5;
    private static final int CELL_TYPE_DIRECTORY_HEADER = 6;
    private static final int CELL_TYPE_SPACER = 99;

    protected DirectoryMainWorker worker = null;
    private RecyclerView recyclerView;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    private View mainView;
    private EditText searchField;

    private DisplayMetrics displayMetrics;

    protected String directoryId = null;
    /**
     * The one key "dirId" serves as the query parameter read from the data URI and from refresh
     * broadcasts, the saved-state key, the bundle key passed to storage, and the tracked event
     * parameter name.
     */
    private static final String DIRECTORY_ID = "dirId";
    private static final String STATE_SEARCH_QUERY_KEY = "STATE_SEARCH_QUERY_KEY";
    private static final String INPUT_METHOD_STATE_KEY = "INPUT_METHOD_STATE_KEY";

    /**
     * This holds the URI "q" value, the restored value, or the latest debounced text. A null or
     * empty value means no search runs and recents or pinned items are shown instead.
     */
    private String searchQuery = null;
    /**
     * This is the cookie from the last search response and is sent with the next request. A
     * non-null value means another page exists, so showQueryResult appends a load-more cell. It is
     * reset on every text change, on pause and on a stale-cookie response.
     */
    private String paginationCookie = null;

    /**
     * This flag is saved in onSaveInstanceState and restored in onCreateView, so the keyboard
     * reopens after recreation once the config response arrives.
     */
    private boolean softKeyboardShown = false;

    private InputMethodManager inputMethodManager;

    private Picasso picasso;

    // The state is true while the search field is active, in which case recents are shown instead of pinned items
    private ServerResponseWrapper<DirectoryConfigResponse, Boolean> configResponseWrapper = null;
    /**
     * This holds the search results that showQueryResult displays. It stays null until the first
     * non-stale search response arrives, and next-page responses are merged into it.
     */
    private ServerResponseWrapper<DirectorySearchResponse2, ?> responseWrapper = null;

    /**
     * This holds the in-flight config or search call. It is cleared at the start of getConfig and
     * requestQueryResults, so only the latest request's callbacks update the list. It is also
     * cleared on pause.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The text watcher is kept apart from the composite, so clearing the composite for each new
     * search does not stop the watching. It is unsubscribed on pause and on a refresh broadcast,
     * and getConfig subscribes a new one.
     */
    private Subscription searchBarSubscription = null;

    protected DirectoryGenericMainStorage storage = null;
    private DirectoryConfig config = null;
    /**
     * This is set only when the data URI carries "q". It disables the field and the reset button,
     * stops the keyboard opening on its own, and keeps clicked entries out of history.
     */
    private boolean disableSearch = false;

    private Bundle analyticsCustomParams;

    /**
     * Thumbnail bindings wait here until the first row's height is known. Every access
     * synchronizes on the list itself, so queueing and flushing cannot interleave.
     */
    private final List<Runnable> todoTasks = new LinkedList<>();
    /**
     * This stays null until the first row's pre-draw, then keeps that first value for the life of
     * the instance. Every thumbnail is sized to it, as a square of that many pixels.
     */
    private Integer measuredHeight = null;
    /**
     * This transformation is built with size 0. gotMeasuredHeight replaces it with one sized to
     * the row height, but only for the CIRCLE style.
     */
    private Transformation thumbnailTransformation = BitmapUtils.createCircleTransformation(0);

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver registered in onCreate is removed here so broadcasts no longer reach this
        // destroyed fragment.
        broadcastManager.unregisterReceiver(refreshReceiver);
        if(recyclerView != null) {
            // Detaching the adapter and removing the child views drops the bound rows, whose
            // listeners capture this fragment.
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For example, a URI with dirId=abc&q=smith sets directoryId to "abc" and searchQuery to
        // "smith", and it locks the search field.
        Uri dataUri = CastUtils.getParcelable(getArguments(), "DATA_URI", Uri.class);
        if(dataUri != null) {
            if (dataUri.getQueryParameter(DIRECTORY_ID) != null) {
                directoryId = dataUri.getQueryParameter(DIRECTORY_ID);
            }
            if (dataUri.getQueryParameter("q") != null) {
                searchQuery = dataUri.getQueryParameter("q");
                disableSearch = true;
            }
        }

        // WORKER
        worker = createOrGetWorker(this, DirectoryMainWorker.class);

        // directoryId must be read from the URI before this point, because the bundle stores its
        // value here and it is passed when the storage is created or fetched.
        analyticsCustomParams = new Bundle();
        analyticsCustomParams.putString(DIRECTORY_ID, directoryId);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), DirectoryGenericMainStorage.class, analyticsCustomParams);

        picasso = getPicasso();

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        displayMetrics = getContext().getResources().getDisplayMetrics();

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // The receiver acts only when the broadcast URI's dirId equals this directory's id, and
        // TextUtils.equals treats two nulls as equal. It drops the text watcher and resets the
        // worker's config and search cache. It reloads the config only if the fragment is resumed;
        // otherwise the getConfig call in onResume fetches it later.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri uri = CastUtils.getParcelableExtra(intent, "SILENT_URI", Uri.class);
                if(TextUtils.equals(directoryId, uri.getQueryParameter(DIRECTORY_ID))) {
                    if(searchBarSubscription != null) {
                        searchBarSubscription.unsubscribe();
                    }
                    worker.initializeConfigAndSearchCache();
                    if(isResumed()) {
                        getConfig();
                    }
                }
            }
        };
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshDirectory"));

        // This lets getOptionsMenuItems add the config buttons. invalidateOptionsMenu after a
        // config response rebuilds the menu with them.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear pagination cookie
        paginationCookie = null;

        // Pending config or search callbacks are dropped so they cannot touch the list while the
        // fragment is paused.
        subscriptions.clear();

        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        // onResume calls getConfig, which subscribes a fresh watcher, so the old one must not keep
        // running alongside it.
        if(searchBarSubscription != null) {
            searchBarSubscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.directory_2_main, container, false);

        safeCallOnParent(ValriVikActivity.class, activity -> {
            MaterialToolbar toolbar = mainView.findViewById(R.id.directory_2_toolbar);
            activity.setSupportActionBar(toolbar);
            activity.setupBackButton(toolbar);
            // Back is consumed only when search mode is on, the config has pinned items and
            // recents are enabled, which is the case where recents replace the pinned list.
            // Returning false lets the activity handle back as usual.
            activity.setBackButtonInterceptor(() -> {
                if(configResponseWrapper != null && configResponseWrapper.getState() != null && configResponseWrapper.getState()
                        && config != null && config.pinnedItems != null && !config.pinnedItems.isEmpty() && config.enableRecents) {
                    // The flag is cleared before the text is emptied and focus is dropped. The
                    // list redraws those steps trigger then show pinned items instead of recents.
                    configResponseWrapper.setState(false);
                    searchField.setText("");
                    hideKeyboard();
                    return true;
                }
                else {
                    return false;
                }
            });
        });

        // The list is built in code and wrapped in the refresh layout with the pull gesture turned
        // off. The layout only shows the spinner driven by the calls' working state.
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        pullRefreshLayout.setEnabled(false);
        ViewGroup searchResultContainer = mainView.findViewById(R.id.sdk_search_result_container);
        searchResultContainer.removeAllViews();
        searchResultContainer.addView(pullRefreshLayout);

        // The search bar stays hidden until updateDisplayFromConfig shows it, after a config
        // arrives.
        mainView.findViewById(R.id.sdk_search_bar_wrapper).setVisibility(View.GONE);

        ImageView resetBtn = mainView.findViewById(R.id.sdk_search_bar_reset_button);
        // showKeyboard(true) empties the field. The list is redrawn right away instead of waiting
        // for the 500 ms debounce of the empty text.
        resetBtn.setOnClickListener(v -> {
            // clear results
            showKeyboard(true);
            showRecentsOrPinnedItems();
        });

        // Each item pairs a cell type with an entry, and the entry is null for every non-entry
        // cell.
        RecyclerAdapter<Pair<Integer, DirectoryEntry>> adapter = new RecyclerAdapter<>();
        // This header only ever sits at index 0, ahead of the recents, because
        // showRecentsOrPinnedItems adds it first. The click clears stored history, removes the
        // header, then removes leading recent rows until a different type, such as the pinned
        // header, or an empty list is reached.
        adapter.setCellDefinerForType(CELL_TYPE_CLEAR_ALL, new CellDefiner<>(Baker.of(R.layout.directory_2_main_header), (pair, view) -> {

            MaterialButton headerButton = view.findViewById(R.id.directory_2_header);
            headerButton.setText(getString(R.string.directory_clear_all));
            headerButton.setOnClickListener(v -> {

                trackEvent("ClearHistory", CollectionUtils.mapOf(DIRECTORY_ID, directoryId));

                storage.clearHistory();
                adapter.onItemDismiss(0);
                // getValue0 returns an Integer, which unboxes for the comparison with the int
                // constant.
                while(!adapter.getItems().isEmpty() && adapter.getItems().get(0).getValue0() == CELL_TYPE_RECENT_ENTRY) {
                    adapter.onItemDismiss(0);
                }
            });

            TextView title = view.findViewById(R.id.directory_2_recents_title);
            title.setText(getString("recents"));
            title.setVisibility(View.VISIBLE);
        }));
        // One card definer serves both recents and directory entries. The flag only toggles the
        // remove button and the tracked event name.
        adapter.setCellDefinerForType(CELL_TYPE_RECENT_ENTRY, directoryCellDefiner(true, adapter));
        adapter.setCellDefinerForType(CELL_TYPE_DIRECTORY_ENTRY, directoryCellDefiner(false, adapter));
        adapter.setCellDefinerForType(CELL_TYPE_NO_RESULT, new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results), (p, v) -> ((TextView) v).setText(getString(R.string.directory_no_results_found))));
        // Binding this cell, which happens when it scrolls into view, requests the next page. post
        // runs the request after the current bind pass.
        adapter.setCellDefinerForType(CELL_TYPE_LOAD_MORE, new CellDefiner<>(Baker.of(R.layout.sdk_2_loading_more), (pair, v) -> recyclerView.post( () -> requestQueryResults(true))));
        adapter.setCellDefinerForType(CELL_TYPE_LOAD_ERROR, new CellDefiner<Pair<Integer, DirectoryEntry>>(Baker.of(R.layout.sdk_2_error_loading_more), new int[]{R.id.sdk_error_text, R.id.sdk_error_action}, (id, pair, v) -> {
            if(id == R.id.sdk_error_text) {
                ((TextView) v).setText(getString(R.string.sdk_error));
            }
            else if(id == R.id.sdk_error_action) {
                ((MaterialButton) v).setText(getString(R.string.sdk_load_more));
                // The list is redrawn without the error cell, which puts the load-more cell back
                // while the cookie is still set, and the same page is then retried.
                v.setOnClickListener(v1 -> {
                    showQueryResult(false);
                    requestQueryResults(true);
                });
            }
        }));
        // This pinned-section header reuses the clear-all layout but hides its button. The title
        // shows pinnedSectionTitle, or is hidden when that is null. Only showRecentsOrPinnedItems
        // adds this cell, and it returns first when config is null.
        adapter.setCellDefinerForType(CELL_TYPE_DIRECTORY_HEADER, new CellDefiner<>(Baker.of(R.layout.directory_2_main_header), (pair, view) -> {
            view.findViewById(R.id.directory_2_header).setVisibility(View.GONE);
            TextView title = view.findViewById(R.id.directory_2_recents_title);
            if(config.pinnedSectionTitle != null) {
                title.setText(config.pinnedSectionTitle);
                title.setVisibility(View.VISIBLE);
            }
            else {
                title.setVisibility(View.GONE);
            }
        }));
        // The spacer is always the last row of a search result list, and the value 7 is passed for
        // every spacer.
        adapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), pair -> 7));
        adapter.setViewTypeMapper(pair -> pair.getValue0());
        
        searchField = mainView.findViewById(R.id.sdk_search_bar_input_text);
        // A query taken from the URI cannot be edited or reset.
        if(disableSearch) {
            searchField.setEnabled(false);
            resetBtn.setEnabled(false);
        }

        // A tap keeps the current text and moves the cursor to its end.
        searchField.setOnClickListener(v -> {
            showKeyboard(false);
        });

        // Gaining focus turns search mode on, so recents take precedence over pinned items. In
        // this class, only the back interceptor turns it off. With an empty field the list is
        // redrawn on both focus gain and focus loss.
        searchField.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus && configResponseWrapper != null) {
                configResponseWrapper.setState(true);
            }
            if(searchField.getText().toString().isEmpty()) {
                showRecentsOrPinnedItems();
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });

        // The scroll state is applied in a post so it runs after this view setup. The restored
        // query and id replace any values read from the URI in onCreate.
        if(savedInstanceState != null) {
            final Parcelable recyclerState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.post(() -> recyclerView.getLayoutManager().onRestoreInstanceState(recyclerState));

            searchQuery = savedInstanceState.getString(STATE_SEARCH_QUERY_KEY);
            directoryId = savedInstanceState.getString(DIRECTORY_ID);

            softKeyboardShown = savedInstanceState.getBoolean(INPUT_METHOD_STATE_KEY);
        }

        // This puts the URI or restored query into the field. updateDisplayFromConfig later runs
        // the search for it once a config has arrived.
        searchField.setText(searchQuery);

        // The search action only hides the keyboard, because searching is driven by the debounced
        // text watcher.
        searchField.setOnEditorActionListener((v, action, event) -> {
            if(action == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                return true;
            }
            else {
                return false;
            }
        });

        // The title stays blank until updateDisplayFromConfig sets the config title.
        safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle(""));

        return mainView;
    }

    /**
     * requestFocus fires the focus listener, which turns search mode on. With erasePrevious true
     * the text is cleared, which leads the watcher down the empty-query path. With false the text
     * is kept and the cursor goes to its end.
     */
    private void showKeyboard(boolean erasePrevious) {
        softKeyboardShown = true;
        searchField.requestFocus();
        if(erasePrevious) {
            searchField.setText("");
        }
        else {
            searchField.setSelection(searchField.getText().length());
        }
        inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clearing focus fires the focus listener, which redraws recents or pinned items when the
     * field is empty.
     */
    private void hideKeyboard() {
        softKeyboardShown = false;
        searchField.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The config is fetched on every resume, and its response subscribes the text watcher
        // again and redraws the list.
        getConfig();
    }

    /**
     * Only the first reported height counts; later calls from other rows return early. The method
     * runs the queued thumbnail bindings in order and empties the queue while still holding the
     * lock. config is non-null here because entry rows exist only after a config arrived.
     */
    private void gotMeasuredHeight(int measuredHeight) {

        synchronized (todoTasks) {
            if(this.measuredHeight != null) {
                return;
            }
            this.measuredHeight = measuredHeight;

            if(this.config.thumbnailStyle == DirectoryThumbnailStyle.CIRCLE) {
                thumbnailTransformation = BitmapUtils.createCircleTransformation(this.measuredHeight);
            }

            for(Runnable runnable : todoTasks) {
                runnable.run();
            }
            todoTasks.clear();
        }
    }

    /**
     * Every debounced text event resets the cookie so the new query starts at its first page. It
     * then stores the text and passes true to the callback only when the text is non-empty. An
     * error ends the subscription, as onError does in Rx, so no more searches run until getConfig
     * subscribes again.
     */
    private Observer<TextViewTextChangeEvent> createSearchBarObserver(Consumer<Boolean> okCallBack) {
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
                paginationCookie = null;
                searchQuery = textViewTextChangeEvent.text().toString();

                okCallBack.accept(searchQuery.length() > 0);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the scroll position, query, id and keyboard flag, which onCreateView reads
        // back on recreation.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
        outState.putString(STATE_SEARCH_QUERY_KEY, searchQuery);
        outState.putString(DIRECTORY_ID, directoryId);

        outState.putBoolean(INPUT_METHOD_STATE_KEY, softKeyboardShown);
    }

    private void getConfig() {
        // Clearing the subscriptions also cancels any search in flight, so a late search result
        // cannot overwrite the list after the config reload.
        subscriptions.clear();

        DirectoryConfigRequest request = new DirectoryConfigRequest.Builder()
                .directoryId(directoryId)
                .build();

        ObservableThriftCall<DirectoryConfigResponse> call = worker.methodCall(DirectoryServiceClient.GetDirectoryConfigCall.class, request);

        RequestObserver<DirectoryConfigResponse> observer = new RequestObserver<DirectoryConfigResponse>() {

            @Override
            public void onErrorRetry() {
                // The retry issues the whole config request again, and it goes through the same
                // subscription set.
                getConfig();
            }

            @Override
            public void onNext(ServerResponseWrapper<DirectoryConfigResponse, ?> configResponseWrapperData) {
                super.onNext(configResponseWrapperData);
                // The wrapper's state is treated as a Boolean search-mode flag. Both the focus
                // listener and the back interceptor read and write it.
                configResponseWrapper = (ServerResponseWrapper<DirectoryConfigResponse, Boolean>) configResponseWrapperData;
                config = configResponseWrapper.getWrappedResponse().config;
                // Without a config nothing more happens: no text watcher, no visible search bar
                // and no list.
                if(config == null) {
                    return;
                }

                // update the menu to add new buttons if necessary
                safeCallOnParent(ValriVikActivity.class, a -> a.invalidateOptionsMenu());

                recyclerView.setVisibility(View.VISIBLE);

                // With a 500 ms debounce, typing "smi" quickly gives one search after the pause,
                // not three. debounce emits off the main thread by default, so observeOn is needed
                // before any view is touched.
                searchBarSubscription = RxTextView.textChangeEvents(searchField)
                        .debounce(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createSearchBarObserver(okCallBack -> {
                            // A non-empty query shows the reset button, unless search is locked,
                            // and requests the first page. An empty query hides the button and
                            // shows recents or pinned items.
                            if (okCallBack) {
                                trackEvent("Search", CollectionUtils.mapOf("query", searchQuery, DIRECTORY_ID, directoryId));

                                mainView.findViewById(R.id.sdk_search_bar_reset_button).setVisibility(disableSearch ? View.GONE : View.VISIBLE);
                                requestQueryResults(false);
                            } else {
                                mainView.findViewById(R.id.sdk_search_bar_reset_button).setVisibility(View.GONE);
                                showRecentsOrPinnedItems();
                            }
                        }));


                // The keyboard opens if it was open before recreation, or if search is allowed and
                // there are no pinned items to browse.
                if(softKeyboardShown || (!disableSearch && (config.pinnedItems == null || config.pinnedItems.isEmpty()))) {
                    showKeyboard(false);
                }

                updateDisplayFromConfig(configResponseWrapper.getWrappedResponse());
            }

            @Override
            public void onFromCacheBecauseError() {
                // here we don't really care if we had an error, we'll succeed anyway with the cached version
            }

        };

        // The call's working state drives the refresh layout's spinner.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observer));
    }

    /**
     * This sets the hint, reveals the search bar and sets the title. It then searches when the
     * query is non-empty after treatEmptyAsNull, and otherwise shows recents or pinned items.
     */
    private void updateDisplayFromConfig(DirectoryConfigResponse wrappedResponse) {
        ((EditText) mainView.findViewById(R.id.sdk_search_bar_input_text)).setHint(wrappedResponse.config.placeholder);

        mainView.findViewById(R.id.sdk_search_bar_wrapper).setVisibility(View.VISIBLE);

        safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle(wrappedResponse.config.title));

        String goodQuery = StringUtils.treatEmptyAsNull(searchQuery);
        if (goodQuery != null) {
            requestQueryResults(false);
        } else {
            showRecentsOrPinnedItems();
        }
    }

    /**
     * The request always carries the current cookie. Callers passing false have either reset the
     * cookie or start with it null, so false fetches a first page. wantsMore decides whether the
     * results are appended and whether the spinner shows.
     */
    private void requestQueryResults(boolean wantsMore) {
        subscriptions.clear();

        DirectorySearchRequest2 request = new DirectorySearchRequest2.Builder()
                .directoryId(directoryId)
                .query(searchQuery)
                .paginationCookie(paginationCookie)
                .build();

        ObservableThriftCall<DirectorySearchResponse2> observable =
                worker.methodCall(DirectoryServiceClient.SearchGenericDirectoryCall.class, request);

        RequestObserver<DirectorySearchResponse2> observer = new RequestObserver<DirectorySearchResponse2>() {

            @Override
            public void onGenericError(Throwable e) {
                // A failed next page shows an error cell below the current results. A failed first
                // page offers a snackbar retry that requests the first page again.
                if (wantsMore) {
                    showQueryResult(true);
                } else {
                    showErrorRetrySnackBar(() -> requestQueryResults(false));
                }
            }

            @Override
            public void onNext(ServerResponseWrapper<DirectorySearchResponse2, ?> searchResponseWrapperData) {
                super.onNext(searchResponseWrapperData);
                DirectorySearchResponse2 wrappedResponse = searchResponseWrapperData.getWrappedResponse();

                // For example, if cookie "p2" has expired, the cached responses for this request
                // and for the same request without a cookie are both invalidated. The cookie is
                // reset and the search restarts at page one, so that page is not served from the
                // cache.
                if(wrappedResponse.status == DirectoryStatusCode.STALE_PAGINATION_COOKIE) {
                    observable.invalidateCache();
                    paginationCookie = null;
                    ((ObservableThriftCall<?>) worker.methodCall(DirectoryServiceClient.SearchGenericDirectoryCall.class, new DirectorySearchRequest2.Builder(request).paginationCookie(null).build())).invalidateCache();
                    requestQueryResults(false);
                    return;
                }

                // The next page's cookie is stored here, and a null cookie ends pagination.
                paginationCookie = wrappedResponse.paginationCookie;
                // A follow-up page is appended to the results already held in responseWrapper, with
                // its cookie, so the list grows page by page; a first page replaces them outright.
                if (wantsMore) {
                    List<DirectoryEntry> results = Stream.concat(
                            responseWrapper.getWrappedResponse().results.stream(),
                            wrappedResponse.results.stream()
                    ).collect(Collectors.toList());
                    responseWrapper.setWrappedResponse(
                            new DirectorySearchResponse2.Builder(responseWrapper.getWrappedResponse())
                                    .results(results)
                                    .paginationCookie(wrappedResponse.paginationCookie)
                                    .build()
                    );
                    observable.invalidateCache();
                } else {
                    responseWrapper = searchResponseWrapperData;
                }
                showQueryResult(false);
            }

        };

        // The spinner shows only for first-page loads, because next pages show their own load-more
        // cell.
        subscriptions.add(observable.subscribeToWorkingStateChange(new ObservableInterfaceGlue<>(refreshing -> pullRefreshLayout.setRefreshing(refreshing && !wantsMore))));
        subscriptions.add(observable.subscribeToData(observer));
    }

    /**
     * This needs responseWrapper to be non-null. For example, 20 results with a cookie give 20
     * entry rows, a load-more cell and a spacer, which is 22 items. No results and no cookie give
     * a no-result cell and a spacer. The loadMore flag puts in an error cell, which takes
     * precedence over the load-more cell.
     */
    private void showQueryResult(boolean loadMore) {
        List<Pair<Integer, DirectoryEntry>> entries = new ArrayList<>();
        for(DirectoryEntry result : responseWrapper.getWrappedResponse().results) {
            entries.add(new Pair<>(CELL_TYPE_DIRECTORY_ENTRY, result));
        }
        if (loadMore) {
            entries.add(new Pair<>(CELL_TYPE_LOAD_ERROR, null));
        } else if (paginationCookie != null) {
            entries.add(new Pair<>(CELL_TYPE_LOAD_MORE, null));
        } else if(entries.isEmpty()) {
            entries.add(new Pair<>(CELL_TYPE_NO_RESULT, null));
        }

        entries.add(new Pair<>(CELL_TYPE_SPACER, null));

        RecyclerAdapter<Pair<Integer, DirectoryEntry>> adapter = (RecyclerAdapter<Pair<Integer, DirectoryEntry>>) recyclerView.getAdapter();
        adapter.setItems(entries);
        adapter.notifyDataSetChanged();
    }

    /**
     * For example, with pinned items, recents enabled and search mode on, three history entries
     * give a clear-all header and three recent rows. With search mode off the same config gives
     * the pinned header and the pinned rows. Without pinned items, any history is shown whatever
     * the mode. With recents disabled, only pinned items are shown, and the list can end up empty.
     */
    private void showRecentsOrPinnedItems() {
        if(config == null) {
            return;
        }
        List<Pair<Integer, DirectoryEntry>> entries = new ArrayList<>();

        boolean pinned = config.pinnedItems != null && !config.pinnedItems.isEmpty();
        if (config.enableRecents) {
            List<DirectoryEntry> history = storage.getHistory();

            if (!history.isEmpty() && (!pinned || (configResponseWrapper.getState() != null && configResponseWrapper.getState()))) {
                entries.add(new Pair<>(CELL_TYPE_CLEAR_ALL, null));

                for (DirectoryEntry item : history) {
                    entries.add(new Pair<>(CELL_TYPE_RECENT_ENTRY, item));
                }
            }
        }

        if (pinned && (!config.enableRecents || configResponseWrapper.getState() == null || !configResponseWrapper.getState())) {
            entries.add(new Pair<>(CELL_TYPE_DIRECTORY_HEADER, null));

            for (DirectoryEntry item : config.pinnedItems) {
                entries.add(new Pair<>(CELL_TYPE_DIRECTORY_ENTRY, item));
            }
        }

        RecyclerAdapter<Pair<Integer, DirectoryEntry>> adapter = (RecyclerAdapter<Pair<Integer, DirectoryEntry>>) recyclerView.getAdapter();
        adapter.setItems(entries);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each config button becomes an action that is always shown in the bar and opens the button's
     * URL when clicked. The menu is rebuilt after each config response.
     */
    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> opts = super.getOptionsMenuItems();

        if(config != null) {
            for (DirectoryButton b : config.buttons) {
                opts.add(item -> {
                    item.setTitle(b.title);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(item1 -> {
                        trackEvent("ButtonClicked", CollectionUtils.mapOf("buttonUrl", b.url, DIRECTORY_ID, directoryId));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(b.url));
                        return true;
                    });
                });
            }
        }

        return opts;
    }

    @Override
    protected String provideScreenName() {
        return "/directory/search";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf(DIRECTORY_ID, directoryId);
    }

    /**
     * Each listed sub-view id has its own branch in the first binder, and the second binder sets
     * up the whole row. Any entry with a null title still binds, because the text is simply set to
     * null.
     */
    private CellDefiner<Pair<Integer, DirectoryEntry>> directoryCellDefiner(boolean isRecentElement, RecyclerAdapter<Pair<Integer, DirectoryEntry>> adapter) {
        return new CellDefiner<>(
                Baker.of(R.layout.directory_2_main_card),
                new int[]{R.id.directory_2_entry_title, R.id.directory_2_entry_subtitle, R.id.directory_2_entry_picture_wrapper, R.id.directory_2_title_dummy, R.id.directory_2_subtitle_dummy },
                (subId, pair, view) -> {
                    if(subId == R.id.directory_2_entry_title) {
                        TextView titleView = (TextView) view;
                        titleView.setText(pair.getValue1().title);
                        titleView.setMaxLines(getMaxLinesTitle());
                    }
                    else if(subId == R.id.directory_2_entry_subtitle) {
                        TextView subtitleView = (TextView) view;
                        subtitleView.setText(pair.getValue1().subtitle);
                        // A null subtitle hides its view, so the card shows only the title.
                        view.setVisibility(pair.getValue1().subtitle == null ? View.GONE : View.VISIBLE);
                        subtitleView.setMaxLines(getMaxLinesSubtitle());
                    }
                    else if(subId == R.id.directory_2_entry_picture_wrapper) {
                        // The wrapper and the image are sized to the first row's height, so every
                        // thumbnail is a square whose side equals that height.
                        Runnable applyThumbnail = () -> {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.height = measuredHeight;
                            layoutParams.width = measuredHeight;
                            view.setLayoutParams(layoutParams);

                            ImageView imageView = view.findViewById(R.id.directory_2_entry_picture);

                            layoutParams = imageView.getLayoutParams();
                            layoutParams.height = measuredHeight;
                            layoutParams.width = measuredHeight;
                            imageView.setLayoutParams(layoutParams);

                            imageView.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);

                            if (config.thumbnailStyle == DirectoryThumbnailStyle.CIRCLE) {
                                // add padding around circle thumbnails
                                int padding = DisplayUtils.dp2px(displayMetrics.density, 5);
                                imageView.setPadding(padding, padding, padding, padding);
                            } else if (config.thumbnailStyle == DirectoryThumbnailStyle.SQUARE) {
                                // square thumbnails have no padding
                                imageView.setPadding(0, 0, 0, 0);
                            } else if (config.thumbnailStyle == DirectoryThumbnailStyle.NONE) {
                                // The NONE style hides the thumbnail area and skips loading
                                // entirely.
                                imageView.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                return;
                            }

                            // A thumbnail URI on the entry takes precedence. Otherwise a raw URI
                            // is built from thumbnailId with action get_thumbnail and size SMALL.
                            Uri url;
                            if (pair.getValue1().thumbnailUri != null) {
                                url = getPicassoUriFromFileOverRaw(pair.getValue1().thumbnailUri);
                            } else {
                                url = buildPicassoRawUri("directory", variant)
                                        .appendQueryParameter("action", "get_thumbnail")
                                        .appendQueryParameter("id", pair.getValue1().thumbnailId)
                                        .appendQueryParameter("size", "SMALL")
                                        .build();
                            }
                            // The image is cropped to the square and then transformed. CIRCLE gets
                            // the circle sized to the height, and the other styles keep the
                            // transformation created with size 0.
                            picasso.load(url)
                                    .centerCrop()
                                    .resize(measuredHeight, measuredHeight)
                                    .transform(thumbnailTransformation)
                                    .into(imageView);
                        };

                        // The null check and the queueing happen under the same lock as the flush
                        // in gotMeasuredHeight, so a binding is either queued before the flush or
                        // sees the height.
                        synchronized (todoTasks) {
                            if (measuredHeight != null) {
                                applyThumbnail.run();
                            } else {
                                todoTasks.add(applyThumbnail);
                            }
                        }
                    }
                    else if(subId == R.id.directory_2_subtitle_dummy) {
                        // Empty text with min lines set to the subtitle maximum makes this view as
                        // tall as the longest subtitle allowed.
                        TextView textView = (TextView) view;
                        textView.setText("");
                        textView.setMinLines(getMaxLinesSubtitle());
                    }
                    else if(subId == R.id.directory_2_title_dummy) {
                        TextView textView = (TextView) view;
                        textView.setText("");
                        textView.setMinLines(getMaxLinesTitle());
                    }
                }, (pair, view) -> {
            ImageView removeButton = view.findViewById(R.id.directory_2_search_title_remove);
            // Only recent rows can be removed one by one.
            removeButton.setVisibility(isRecentElement ? View.VISIBLE : View.GONE);

                removeButton.setOnClickListener(v -> {
                    // The position is looked up at click time because earlier removals shift the
                    // rows. NO_POSITION means the row is no longer in the adapter.
                    int pos = recyclerView.getChildAdapterPosition(view);
                    if (pos != RecyclerView.NO_POSITION) {

                        trackEvent("DeleteHistoryEntry", CollectionUtils.mapOf("entryTitle", pair.getValue1().title, DIRECTORY_ID, directoryId));

                        storage.removeFromHistory(pair.getValue1().id);

                        adapter.onItemDismiss(pos);
                        // When the last recent row is removed, the clear-all header at index 0 is
                        // removed too.
                        if (storage.getHistory().isEmpty()) {
                            adapter.onItemDismiss(0);
                        }
                    }
                });

                view.setOnClickListener(v -> handlePersonOnClick(pair.getValue1(), isRecentElement));

            // The listener removes itself on its first pre-draw and reports the row's measured
            // height. Returning true lets the draw go ahead. Every bound row adds one, but only
            // the first report is used.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    gotMeasuredHeight(view.getMeasuredHeight());
                    return true;
                }
            });
        });
    }

    /**
     * These default to two title lines and one subtitle line when the config leaves them null.
     */
    private int getMaxLinesTitle() {
        if(config.maxLinesTitle == null) {
            return 2;
        }

        return config.maxLinesTitle;
    }

    private int getMaxLinesSubtitle() {
        if(config.maxLinesSubtitle == null) {
            return 1;
        }

        return config.maxLinesSubtitle;
    }

    /**
     * The click tracks a view event, and an entry is added to history only when search is not
     * locked. It then asks the parent activity to open the entry's URL.
     */
    protected void handlePersonOnClick(DirectoryEntry entry, Boolean isRecentElement) {

        trackEvent(isRecentElement ? "ViewRecentEntry" : "ViewEntry", CollectionUtils.mapOf("entryId", entry.id, "entryTitle", entry.title, DIRECTORY_ID, directoryId));

        if(!disableSearch) {
            storage.addToHistory(entry);
        }
        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(entry.url));
    }
}
