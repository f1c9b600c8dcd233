/*
 * Runs a message search and shows the results. It sends the query to the worker as a
 * SearchCommMessagesCall and renders the reply as banner rows, message rows or a single no-result
 * row. The query starts from the "q" parameter of the DATA_URI argument and can be replaced by
 * saved state. After onResume it follows the search field through a debounced text-change stream.
 * Each updateDisplay run clears the subscriptions of the previous call before subscribing again.
 * onPause drops both the result and the search-bar subscriptions, and onResume rebuilds them.
 */
package org.valrivik.plugin.communication.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.rx.TextObserver;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.StringUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.ui.CommBannerCellDefiner;
import org.valrivik.plugin.communication.android.ui.MessageCellDefiner;
import org.valrivik.plugin.communication.thrift.CommEntriesReply;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.communication.thrift.CommSearchRequest;
import org.valrivik.plugin.communication.thrift.CommTappableText;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment which lets the user make a query to the backend and displays
 * the results along with an option to refine the query.
 */
public class CommunicationSearchMessagesFragment extends ValriVikFragment {
	/**
	 * Cell type codes are stored as the first value of each row Triplet, and the adapter's view
	 * type mapper reads them to choose the cell definer.
	 */
	private static final int CELL_TYPE_MESSAGE_ENTRY = 0;
	private static final int CELL_TYPE_NO_MESSAGE = 1;
	private static final int CELL_TYPE_BANNER = 2;

	private static final String STATE_SEARCH_QUERY = "SEARCH_QUERY";

	/**
	 * Each row is (cell type, message entry, banner text), and only the slot that matches the type
	 * is filled, e.g. a banner row is (2, null, banner).
	 */
	private RecyclerAdapter<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> adapter;
	/**
	 * Holds the working-state and data subscriptions of the current search call. It is kept apart
	 * from searchBarSubscription so updateDisplay can clear results without stopping input
	 * listening.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();
	private final CompositeSubscription searchBarSubscription = new CompositeSubscription();

	private CommunicationMainWorker worker = null;
	private RecyclerView recyclerView = null;
	private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
	/**
	 * An empty string means no search: updateDisplay then shows an empty list and makes no call.
	 */
	private String searchQuery = "";
	private InputMethodManager inputMethodManager;

	private View mainView;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		worker = createOrGetWorker(this, CommunicationMainWorker.class);

		// Read search query from arguments if provided
		Bundle args = getArguments();

		if (args != null) {
			Uri data = CastUtils.getParcelable(args, "DATA_URI", Uri.class);

			// A data URI with q=invoice starts the screen searching for "invoice"; a URI without q
			// keeps the empty query.
			if (data != null) {
				if (data.getQueryParameter("q") != null) {
					this.searchQuery = data.getQueryParameter("q");
				}
			}
		}

		// Read search query from bundle if provided
		if (savedInstanceState != null) {
			String query = savedInstanceState.getString(STATE_SEARCH_QUERY);
			// A saved query overrides the argument query, but a missing saved value keeps what the
			// arguments gave.
			this.searchQuery = query == null ? this.searchQuery : query;
		}

		setHasOptionsMenu(true);
		safeCallOnParent(ValriVikActivity.class,e -> {
			e.setTitle("");
			// The lambda reads inputMethodManager only when back is pressed, so assigning the
			// field further down in onCreate is early enough.
			e.setBackButtonInterceptor(() -> {
				inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				return false;
			});
		});

		this.inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Register for local broadcast that refreshes the search results
		broadcastManager = LocalBroadcastManager.getInstance(getContext());
		// When resumed, this reloads at once with the cache dropped. Otherwise it builds the same
		// request updateDisplay would build and only invalidates that call, so the updateDisplay
		// in the next onResume gets fresh data.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isResumed()) {
					updateDisplay(true);
				} else {
					CommSearchRequest request = new CommSearchRequest.Builder().query(searchQuery).build();
					((ObservableThriftCall) worker.methodCall(CommunicationServiceClient.SearchCommMessagesCall.class, request)).invalidateCache();
				}
			}
		};

		// Registered in onCreate and unregistered in onDestroy, so refresh broadcasts also arrive
		// while the fragment is paused.
		broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshFolder"));
	}

	@Override
	protected String provideScreenName() {
		return "/communication/searchMessages";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// recyclerView is created in onCreateView, so this relies on the view having been created;
		// the saved layout state is restored at the end of onCreateView.
		outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
		outState.putString(STATE_SEARCH_QUERY, searchQuery);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		this.mainView = inflater.inflate(R.layout.sdk_search_layout, container, false);

		ViewGroup searchResultContainer = mainView.findViewById(R.id.sdk_search_result_container);

		// The list and its pull-to-refresh wrapper are built in code and added to the layout
		// container; a pull always forces a reload.
		recyclerView = new RecyclerView(getContext());
		pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
		pullRefreshLayout.addView(recyclerView);
		pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
		searchResultContainer.addView(pullRefreshLayout);

		adapter = new RecyclerAdapter<>();
		adapter.setCellDefinerForType(CELL_TYPE_MESSAGE_ENTRY, new MessageCellDefiner<>(this, Triplet::getValue1));
		adapter.setCellDefinerForType(CELL_TYPE_BANNER, new CommBannerCellDefiner<>(this, Triplet::getValue2));
		adapter.setCellDefinerForType(CELL_TYPE_NO_MESSAGE, new CellDefiner<>(
				Baker.of(R.layout.sdk_2_no_results),
				(item, view) -> ((TextView) view).setText(R.string.sdk_no_match_found)));
		// The first Triplet value picks which of the three definers above draws the row.
		adapter.setViewTypeMapper(Triplet::getValue0);

		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

		EditText searchField = mainView.findViewById(R.id.sdk_search_bar_input_text);
		ImageView resetButton = mainView.findViewById(R.id.sdk_search_bar_reset_button);

		searchField.setHint(R.string.communication_search_messages_hint);

		if (StringUtils.treatEmptyAsNull(searchQuery) != null) {
			searchField.setText(searchQuery);
		}

		// Reset clears the text and raises the keyboard, while tapping the field only focuses it
		// and raises the keyboard.
		resetButton.setOnClickListener(v -> initializeSearch(true, true, mainView));
		searchField.setOnClickListener(v -> initializeSearch(false, true, mainView));
		// The search key only hides the keyboard; the query already reaches updateDisplay through
		// the debounced text stream.
		searchField.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchField.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				return true;
			}
			return false;
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Starting to drag the results hides the keyboard so it does not cover the list.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					searchField.clearFocus();
					inputMethodManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
				}
			}
		});

		// Restore the scroll position of the list
		if (savedInstanceState != null) {
			// Applied right after the layout manager is set, so the restored scroll position is
			// waiting when items arrive.
			Parcelable savedRecyclerLayoutState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
			recyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
		}

		return mainView;
	}

	private void initializeSearch(boolean clear, boolean showKeyboard, View mainView) {
		EditText searchField = mainView.findViewById(R.id.sdk_search_bar_input_text);

		searchField.requestFocus();
		// Skips setText on an already empty field, so no extra text-change event reaches the
		// debounced stream.
		if (clear && !searchField.getText().toString().isEmpty()) {
			searchField.setText("");
		}

		if (showKeyboard) {
			inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Listens to search bar changes and refreshes the results.
	 */
	@Override
	public void onResume() {
		super.onResume();
		EditText searchField = mainView.findViewById(R.id.sdk_search_bar_input_text);
		ImageView resetButton = mainView.findViewById(R.id.sdk_search_bar_reset_button);

		// Typing "abc" quickly yields one update with "abc" 400 ms after the last key. observeOn
		// moves the result to the main thread because debounce emits on a background scheduler and
		// the callback touches views.
		searchBarSubscription.add(RxTextView.textChangeEvents(searchField).debounce(400, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new TextObserver(text -> {
					this.searchQuery = text;
					resetButton.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);

					// Clearing the text keeps focus and the keyboard up, and updateDisplay then
					// empties the list.
					if (text.isEmpty()) {
						initializeSearch(false, true, mainView);
					}
					updateDisplay(false);
				})));

		// Update the display
		updateDisplay(false);
	}

	/**
	 * Updates the view with new data from the worker
	 */
	private void updateDisplay(boolean forceReload) {
		// Dropping the old subscriptions first stops a reply for an earlier query from overwriting
		// the list for the current one.
		subscriptions.clear();

		// With no query, the spinner is stopped and the list emptied without calling the worker.
		if (searchQuery.isEmpty()) {
			pullRefreshLayout.setRefreshing(false);
			adapter.setItems(Collections.emptyList());
			adapter.notifyDataSetChanged();
			return;
		}

		CommSearchRequest searchRequest = new CommSearchRequest.Builder()
				.query(searchQuery)
				.build();

		ObservableThriftCall<CommEntriesReply> call = worker.methodCall(CommunicationServiceClient.SearchCommMessagesCall.class, searchRequest);

		ValriVikFragment.RequestObserver<CommEntriesReply> observer = new RequestObserver<CommEntriesReply>() {
			@Override
			public void onEmit(CommEntriesReply data) {
				// Banners come first, then the messages or one no-message row, e.g. 2 banners and
				// 0 entries give banner, banner, no-message.
				List<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> mainItems = new LinkedList<>();

				for (CommTappableText banner : data.banners) {
					mainItems.add(Triplet.with(CELL_TYPE_BANNER, null, banner));
				}

				if (data.entries.isEmpty()) {
					mainItems.add(Triplet.with(CELL_TYPE_NO_MESSAGE, null, null));
				} else {
					for (CommIdentifiableEntry msg : data.entries) {
						mainItems.add(Triplet.with(CELL_TYPE_MESSAGE_ENTRY, msg, null));
					}
				}

				adapter.setItems(mainItems);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorRetry() {
				// Retry reruns the current searchQuery without forcing a reload.
				updateDisplay(false);
			}
		};

		subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));

		// Only pull-to-refresh and a broadcast while resumed force a reload; other updates may
		// reuse the cached reply.
		if (forceReload) {
			call.invalidateCache();
		}
		subscriptions.add(call.subscribeToData(observer));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		broadcastManager.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume re-subscribes to the text field and calls updateDisplay again, so results are
		// refreshed on return.
		subscriptions.clear();
		searchBarSubscription.clear();
	}
}
