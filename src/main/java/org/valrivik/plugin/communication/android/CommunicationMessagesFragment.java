/*
 * Shows the messages of one folder in a pull-to-refresh list, with banner rows, message rows, an
 * empty-folder row and a compose button. The folder arrives as an int in the arguments. Data comes
 * from the shared CommunicationMainWorker through its GetCommMessagesCall binding, keyed by a
 * request for that folder. updateDisplay runs on resume, on pull-to-refresh, on the retry callback
 * and on a matching refreshFolder broadcast; each run drops earlier subscriptions, invalidates the
 * cache and subscribes again. Each reply also sets the compose button's target and the settings
 * URL, which decides whether the settings menu item appears.
 */
package org.valrivik.plugin.communication.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.ButtonUtils;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.ui.CommBannerCellDefiner;
import org.valrivik.plugin.communication.android.ui.MessageCellDefiner;
import org.valrivik.plugin.communication.thrift.CommEntriesReply;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.communication.thrift.CommMessageFolder;
import org.valrivik.plugin.communication.thrift.CommMessagesRequest;
import org.valrivik.plugin.communication.thrift.CommTappableText;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CommunicationMessagesFragment extends ValriVikFragment {
	
	/**
	 * Arguments key for the folder's int value; newInstance writes it and onCreate reads it back
	 * with findByValue.
	 */
	private static final String ARG_SELECTED_FOLDER = "SELECTED_FOLDER";
	
	/**
	 * View types stored as the first value of each row Triplet and mapped to cell definers in
	 * onCreateView.
	 */
	private static final int CELL_TYPE_MESSAGE_ENTRY = 0;
	private static final int CELL_TYPE_BANNER = 1;
	private static final int CELL_TYPE_NO_MESSAGE = 2;

	/**
	 * Holds the subscriptions of the current updateDisplay run. It is cleared at the start of each
	 * run and in onPause, so at most one set of observers is live.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();
	
	private CommunicationMainWorker worker = null;
	
	private CommMessageFolder selectedFolder;

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;

    private FloatingActionButton fab;

	/**
	 * Set from each reply; getOptionsMenuItems adds the settings item only while it is non-null.
	 */
	private String notifSettingsUrl = null;

	private InputMethodManager inputMethodManager;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver refreshReceiver;

	public static CommunicationMessagesFragment newInstance(CommMessageFolder folder) {
		Bundle args = new Bundle();
		args.putInt(ARG_SELECTED_FOLDER, folder.value);
		CommunicationMessagesFragment res = new CommunicationMessagesFragment();
		res.setArguments(args);
		return res;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedFolder = CommMessageFolder.findByValue(getArguments().getInt(ARG_SELECTED_FOLDER));
        }
        worker = createOrGetWorker(this, CommunicationMainWorker.class);
		broadcastManager = LocalBroadcastManager.getInstance(this.getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the "folder" query parameter of the SILENT_URI extra. A missing parameter
                // matches every folder; otherwise it must equal the enum name exactly, e.g.
                // "INBOX" matches only the INBOX folder.
                String folderName = CastUtils.getParcelableExtra(intent, "SILENT_URI", Uri.class).getQueryParameter("folder");
                if (folderName == null || (CommunicationMessagesFragment.this.selectedFolder.name().equals(folderName))) {
                    // A resumed fragment reloads at once. Otherwise only the cached reply for an
                    // identically built request is invalidated, and onResume reloads later anyway.
                    if (CommunicationMessagesFragment.this.isResumed()) {
                        CommunicationMessagesFragment.this.updateDisplay();
                    } else {
                        CommMessagesRequest request = new CommMessagesRequest.Builder()
                                .folder(CommunicationMessagesFragment.this.selectedFolder)
                                .build();
                        ((ObservableThriftCall<CommEntriesReply>)CommunicationMessagesFragment.this.worker.methodCall(CommunicationServiceClient.GetCommMessagesCall.class, request)).invalidateCache();
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment lifetime, not only while the fragment is resumed.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshFolder"));

        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		setHasOptionsMenu(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list's scroll state under the key that onCreateView reads back to restore it.
		outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mainView = new FrameLayout(getContext());

		recyclerView = new RecyclerView(getContext());
		pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
		pullRefreshLayout.addView(recyclerView);
		// Pull-to-refresh runs the same reload as onResume.
		pullRefreshLayout.setOnRefreshListener(this::updateDisplay);

		mainView.addView(pullRefreshLayout);

		fab = ButtonUtils.createFab(getContext(), R.drawable.communication_message_plus, ThemeUtils.getThemeAccentColor(getContext()), Color.WHITE);
		fab.setContentDescription(getString(R.string.communication_compose_message));
		// Stays hidden until a reply carries addButtonUrl.
		fab.hide();

		// The action bar title depends on the folder; an unknown folder logs an error and gets an
		// empty title.
		this.safeCallOnParent(ValriVikActivity.class, activity -> {
			String title;
			switch (selectedFolder) {
				case SENT:
					title = getString(R.string.communication_sent_tab);
					break;
				case INBOX:
					title = getString(R.string.communication_inbox_tab);
					break;
				case ARCHIVE:
					title = getString(R.string.communication_archive_tab);
					break;
				case DRAFTS:
					title = getString(R.string.communication_draft_tab);
					break;
				default:
					Timber.e(new RuntimeException("Unidentified message folder"));
					title = "";
			}
			activity.getSupportActionBar().setTitle(title);
		});

		mainView.addView(fab);

		RecyclerAdapter<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> adapter = new RecyclerAdapter<>();
		// The lambda tells the definer where a row's entry sits: the Triplet's middle value.
		MessageCellDefiner<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> mcd = new MessageCellDefiner<>(this, p -> p.getValue1());
		// Only in DRAFTS does a tap open the compose editor for that draft's id, after tracking an
		// OpenMessage event.
		if (selectedFolder == CommMessageFolder.DRAFTS) {
			mcd.setMainCellViewBinder((p, v) -> {
				final CommIdentifiableEntry me = p.getValue1();
				v.setOnClickListener(e -> {
					trackEvent("OpenMessage", CollectionUtils.mapOf("id", me.id));
					CommunicationComposeFragment.openEditor(CommunicationMessagesFragment.this, me.id);
				});
			});
		}
		adapter.setCellDefinerForType(CELL_TYPE_MESSAGE_ENTRY, mcd);
		adapter.setCellDefinerForType(CELL_TYPE_BANNER, new CommBannerCellDefiner<>(this, p -> p.getValue2()));
		// The empty-folder row reuses a shared no-results layout as a TextView and sets a
		// folder-specific text.
		adapter.setCellDefinerForType(CELL_TYPE_NO_MESSAGE, new CellDefiner<>(Baker.of(R.layout.sdk_2_no_results), (u, v) -> {
			switch (selectedFolder) {
				case SENT:
					((TextView) v).setText(R.string.communication_no_messages_sent);
					break;
				case INBOX:
					((TextView) v).setText(R.string.communication_no_messages_inbox);
					break;
				case ARCHIVE:
					((TextView) v).setText(R.string.communication_no_messages_archive);
					break;
				case DRAFTS:
					((TextView) v).setText(R.string.communication_no_messages_draft);
					break;
				default:
					Timber.e(new RuntimeException("Unidentified message folder"));
			}
		}));
		// The first Triplet value picks the cell definer, so every row built in onEmit must carry
		// one of the three type codes.
		adapter.setViewTypeMapper(p -> p.getValue0());
		recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		//When dragging, hide keyboard
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Hides the soft keyboard as soon as the user starts dragging the list.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					inputMethodManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
				}
			}
		});

		if (savedInstanceState != null) {
			Parcelable listState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
			// Posted, so the saved layout-manager state is applied later from the view's message
			// queue rather than during onCreateView.
			recyclerView.post(() -> recyclerView.getLayoutManager().onRestoreInstanceState(listState));
		}

		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateDisplay();
	}

	private void updateDisplay() {
		// Drops observers from a previous run first; without this step each refresh would add
		// another subscriber on the same call.
		subscriptions.clear();

		CommMessagesRequest request = new CommMessagesRequest.Builder()
				.folder(selectedFolder)
		.build();
		// The worker returns the call bound in CommunicationMainWorker for this request key, whose
		// cache mode there is EMIT_TWICE.
		final ObservableThriftCall<CommEntriesReply> call = (ObservableThriftCall<CommEntriesReply>) worker.methodCall(CommunicationServiceClient.GetCommMessagesCall.class, request);
		final ValriVikFragment.RequestObserver<CommEntriesReply> ro = new ValriVikFragment.RequestObserver<CommEntriesReply>() {
			@Override
			public void onErrorRetry() {
				updateDisplay();
			}

			@Override
			public void onEmit(final CommEntriesReply reply) {
				// Rows are built in order: banners, then messages, then the empty row. Example:
				// two banners and an empty entries list give BANNER, BANNER, NO_MESSAGE. A null
				// entries list gives only the banners, with no empty row.
				List<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> entries = new LinkedList<>();
				CollectionUtils.treatNullAsEmpty(reply.banners)
					.forEach(s -> entries.add(new Triplet<>(CELL_TYPE_BANNER, null, s)));

				if (reply.entries != null) {
					reply.entries.forEach(m -> entries.add(new Triplet<>(CELL_TYPE_MESSAGE_ENTRY, m, null)));
					if (reply.entries.isEmpty()) {
						entries.add(new Triplet<>(CELL_TYPE_NO_MESSAGE, null, null));
					}
				}
				// The compose button is wired and shown only when the reply has an addButtonUrl; a
				// tap opens that URL through the parent activity.
				if (reply.addButtonUrl != null) {
                    fab.setOnClickListener(v -> {
						trackEvent("ComposeMessage", null);
						safeCallOnParent(ValriVikActivity.class, (activity) -> { activity.openUrl(reply.addButtonUrl); });
					});
                    fab.show();
                }
				notifSettingsUrl = reply.notifSettingsUrl;
				// Invalidating the options menu makes getOptionsMenuItems run again, so the
				// settings item follows the URL just stored.
				safeCallOnParent(ValriVikActivity.class, activity -> { activity.invalidateOptionsMenu(); });

				// Replaces all rows and redraws the whole list.
				RecyclerAdapter a = (RecyclerAdapter)recyclerView.getAdapter();
				a.setItems(entries);
				a.notifyDataSetChanged();
			}
		};
		// Ties the refresh spinner to the call's working state. The cache is invalidated before
		// the data subscription is added, so that subscription starts from an invalidated entry.
		subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
		call.invalidateCache();
		subscriptions.add(call.subscribeToData(ro));
	}

	@Override
	protected List<Consumer<MenuItem>> getOptionsMenuItems() {
		List<Consumer<MenuItem>> result = new ArrayList<>();
		result.add(menuItem -> {
			menuItem.setIcon(R.drawable.sdk_search);
			menuItem.setTitle(R.string.sdk_search);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setOnMenuItemClickListener(item -> { this.trackEvent("Search", null);
				CommunicationMessagesFragment.this.safeCallOnParent(ValriVikActivity.class, activity -> {
					activity.startGenericActivity(CommunicationSearchMessagesFragment.class, null,
						false, false);
				});
				return true;
			});
		});

		result.addAll(super.getOptionsMenuItems());

		if (notifSettingsUrl != null) {
			result.add(menuItem -> {
				menuItem.setIcon(R.drawable.sdk_settings);
				menuItem.setTitle(R.string.sdk_settings);
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItem.setOnMenuItemClickListener(item -> {
					this.trackEvent("ShowSettings", null);
					CommunicationMessagesFragment.this.safeCallOnParent(ValriVikActivity.class, activity -> {
						activity.openUrl(notifSettingsUrl);
					});
					return true;
				});
			});
		}

		return result;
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
		// Stops data and spinner updates while paused; onResume subscribes again through
		// updateDisplay.
		subscriptions.clear();
	}

	@Override
	protected String provideScreenName() {
		// Example: INBOX gives "/communication/inbox". Locale.ROOT keeps the lowercasing the same
		// on every device locale.
		return "/communication/" + selectedFolder.name().toLowerCase(Locale.ROOT);
	}
}
