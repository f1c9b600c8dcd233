/*
 * Shows one communication group: optional banners, a header with the group picture, name, summary
 * and subscription buttons, then its messages, or a placeholder row when there are none. The group
 * id comes from the "id" query parameter of a DATA_URI argument when there is one, else from the
 * GROUP_ID argument that openGroup sets. updateDisplay asks the worker for the group and flattens
 * the reply into Quartet rows whose first value picks the cell type. Header buttons call
 * changeSubscription, which runs a generic call through the activity. The handler registered in
 * onActivityCreated may broadcast the change and then reloads. A local "refreshFolder" broadcast
 * reloads at once when resumed, otherwise it only invalidates the cached call.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.javatuples.Quartet;
import org.valrivik.platform.android.core.GenericCallFragment;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.ui.CommBannerCellDefiner;
import org.valrivik.plugin.communication.android.ui.MessageCellDefiner;
import org.valrivik.plugin.communication.thrift.CommEntriesReply;
import org.valrivik.plugin.communication.thrift.CommGroupDetails;
import org.valrivik.plugin.communication.thrift.CommGroupSubscriptionRequest;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.communication.thrift.CommMessagesRequest;
import org.valrivik.plugin.communication.thrift.CommStatusReply;
import org.valrivik.plugin.communication.thrift.CommSubscriptionLevel;
import org.valrivik.plugin.communication.thrift.CommTappableText;
import org.valrivik.plugin.communication.thrift.CommThumbnailStyle;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;

import rx.subscriptions.CompositeSubscription;

public class CommunicationGroupFragment extends ValriVikFragment {

    private static final String ARG_GROUP_ID = "GROUP_ID";
    public static final String BROADCAST_GROUP_SUBSCRIPTION_CHANGE = "GROUP_SUBSCRIPTION_CHANGE";
    private static final String REQUEST_KEY_UPDATE_SUBSCRIPTION = "UPDATE_SUBSCRIPTION";
    /**
     * Travels in the generic call's argument bundle and comes back as userData in the response
     * handler, telling it whether to broadcast.
     */
    private static final String FLAG_SEND_BROADCAST = "SEND_BROADCAST";

    /**
     * These values sit in each row's value0 and are mapped to view types by setViewTypeMapper, so
     * each must match the definer registered for it.
     */
    private static final int CELL_TYPE_MESSAGE_ENTRY = 0;
    private static final int CELL_TYPE_NO_MESSAGE = 1;
    private static final int CELL_TYPE_GROUP_HEADER = 2;
    private static final int CELL_TYPE_BANNER = 3;

    /**
     * Needs only the group id; the opened fragment reads it back under ARG_GROUP_ID when no
     * DATA_URI id is given.
     */
    public static void openGroup(ValriVikFragment fragment, String groupId) {
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        fragment.safeCallOnParent(
                ValriVikActivity.class,
                activity -> activity.startGenericActivity(CommunicationGroupFragment.class, args, false, false)
        );
    }

    private CommunicationMainWorker worker;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    private RecyclerView recyclerView;
    private Picasso picasso;
    private String groupId;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set only from the data URI; getOptionsMenuItems reads it to decide whether to add a close
     * item.
     */
    private boolean showCloseButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = ValriVikFragment.createOrGetWorker(this, CommunicationMainWorker.class);
        picasso = getPicasso();

        Bundle args = getArguments();

        Uri dataUri = CastUtils.getParcelable(args, "DATA_URI", Uri.class);
        // The URI id wins when present: "...?id=g1&showCloseButton=true" gives group g1 with a
        // close item. A URI without id falls back to the argument and leaves the close item off.
        if (dataUri == null || dataUri.getQueryParameter("id") == null) {
            groupId = args.getString(ARG_GROUP_ID);
        } else {
            groupId = dataUri.getQueryParameter("id");
            showCloseButton = dataUri.getBooleanQueryParameter("showCloseButton", false);
        }

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a resumed screen reloads at once; otherwise dropping the cache means the
                // next load in onResume will not reuse old data.
                if (isResumed()) {
                    updateDisplay(true);
                } else {
                    // Built the same way as in updateDisplay, so invalidation hits the same call
                    // that the display reads.
                    CommMessagesRequest request = new CommMessagesRequest.Builder().groupId(groupId).build();
                    ((ObservableThriftCall) worker.methodCall(CommunicationServiceClient.GetCommGroupCall.class, request)).invalidateCache();
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so it keeps listening while
        // paused.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshFolder"));

        setHasOptionsMenu(true);
        // The activity title is blanked; the group name shows in the header row instead.
        safeCallOnParent(ValriVikActivity.class, a -> {
            a.invalidateOptionsMenu();
            a.setTitle("");
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list scroll position; onCreateView restores it under the same key.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // A pull to refresh always bypasses the cache.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        //setup recycler view components
        RecyclerAdapter<Quartet<Integer, CommIdentifiableEntry, CommGroupDetails, CommTappableText>> recyclerAdapter = new RecyclerAdapter<>();
        // Row slots are value0 for the type, value1 for a message entry, value2 for group details
        // and value3 for a banner. Each row fills only the slot its type reads.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_MESSAGE_ENTRY, new MessageCellDefiner<>(this, Quartet::getValue1));
        recyclerAdapter.setCellDefinerForType(
                CELL_TYPE_NO_MESSAGE,
                new CellDefiner<>(
                        Baker.of(R.layout.sdk_2_no_results),
                        (item, cell) -> ((TextView) cell).setText(R.string.communication_no_messages_inbox)
                )
        );
        // The binder below runs once for each listed view id, with cellId telling which subview it
        // is filling.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_GROUP_HEADER, new CellDefiner<>(
                Baker.of(R.layout.communication_group_header),
                new int[]{R.id.group_thumbnail, R.id.group_name, R.id.group_summary, R.id.group_subscribe_button, R.id.group_alert_button, R.id.group_details_pic_card},
                (cellId, item, cell) -> {
                    CommGroupDetails group = item.getValue2();

                    if (cellId == R.id.group_thumbnail) {
                        ImageView groupThumbnail = (ImageView) cell;
                        // A real picture needs both a thumbnail id and a style other than NONE.
                        // Otherwise the group icon is shown on light gray with a white tint and
                        // 22dp padding.
                        if (group.thumbnailId != null && group.thumbnailStyle != CommThumbnailStyle.NONE) {
                            // Background, tint and padding are reset here because a reused header
                            // view may still carry the placeholder styling from the other branch.
                            cell.setBackgroundColor(0);
                            ThemeUtils.setImageTintFromResource(getContext(), groupThumbnail, 0);
                            groupThumbnail.setPadding(0, 0, 0, 0);
                            // The picture is resized to a square of the view's layout width.
                            final int size = groupThumbnail.getLayoutParams().width;
                            final Uri uri = buildPicassoRawUri()
                                    .appendQueryParameter("action", "get_thumbnail")
                                    .appendQueryParameter("id", group.thumbnailId)
                                    .appendQueryParameter("size", "LARGE")
                                    .build();
                            // A transparent drawable covers both loading and failure, so nothing
                            // flashes behind the card.
                            picasso.load(uri)
                                    .error(R.drawable.sdk_transparent)
                                    .placeholder(R.drawable.sdk_transparent)
                                    .centerCrop()
                                    .resize(size, size)
                                    .into(groupThumbnail);
                        } else {
                            cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                            ThemeUtils.setImageTintFromResource(getContext(), groupThumbnail, R.color.white);
                            int padding = DisplayUtils.dp2px(getContext().getResources().getDisplayMetrics().density, 22);
                            groupThumbnail.setPadding(padding, padding, padding, padding);
                            groupThumbnail.setImageResource(R.drawable.sdk_group);
                        }
                    } else if (cellId == R.id.group_details_pic_card) {
                        CardView groupCardPicture = (CardView) cell;
                        // Corner radius is 50dp for CIRCLE and 5dp for any other style; with NONE
                        // the card is hidden anyway.
                        int radius = DisplayUtils.dp2px(
                                getContext().getResources().getDisplayMetrics().density,
                                (group.thumbnailStyle == CommThumbnailStyle.CIRCLE ? 50 : 5)
                        );
                        groupCardPicture.setVisibility(group.thumbnailStyle == CommThumbnailStyle.NONE ? View.GONE : View.VISIBLE);
                        groupCardPicture.setRadius(radius);
                    } else if (cellId == R.id.group_name) {
                        ((TextView) cell).setText(group.name);
                    } else if (cellId == R.id.group_summary) {
                        if (group.summary != null) {
                            ((TextView) cell).setText(group.summary);
                            cell.setVisibility(View.VISIBLE);
                        } else {
                            cell.setVisibility(View.GONE);
                        }
                    } else if (cellId == R.id.group_subscribe_button) {
                        // NOTHING shows "subscribe", and a tap moves to ALERT. Any other level
                        // shows "unsubscribe", and a tap moves to NOTHING. Both paths ask for the
                        // broadcast.
                        final int subscriptionText = (group.subscriptionLevel == CommSubscriptionLevel.NOTHING ? R.string.communication_subscribe : R.string.communication_unsubscribe);
                        ((TextView) cell).setText(subscriptionText);
                        // The server's subscribable flag alone decides whether this button works.
                        cell.setEnabled(group.subscribable);
                        cell.setOnClickListener(v -> {
                            if (group.subscriptionLevel == CommSubscriptionLevel.NOTHING) {
                                trackEvent("UpdateSubscription", CollectionUtils.mapOf("state", "YES"));
                                changeSubscription(CommSubscriptionLevel.ALERT, true);
                            } else {
                                trackEvent("UpdateSubscription", CollectionUtils.mapOf("state", "NO"));
                                changeSubscription(CommSubscriptionLevel.NOTHING, true);
                            }
                        });
                    } else if (cellId == R.id.group_alert_button) {
                        // The icon shows the current state, while the content description names
                        // the action a tap performs: when ALERT it reads "alert off".
                        int alertIcon = (group.subscriptionLevel == CommSubscriptionLevel.ALERT ? R.drawable.communication_alert_on : R.drawable.communication_alert_off);
                        cell.setContentDescription(getString(group.subscriptionLevel == CommSubscriptionLevel.ALERT ? R.string.communication_alert_off : R.string.communication_alert_on));
                        // Alerts can be toggled only when subscribed, and the icon tint follows:
                        // white when enabled, the disabled text color otherwise.
                        cell.setEnabled(group.subscriptionLevel != CommSubscriptionLevel.NOTHING);
                        ((MaterialButton) cell).setCompoundDrawablesWithIntrinsicBounds(
                                null, null, null,
                                ThemeUtils.tintDrawable(
                                        getContext(),
                                        alertIcon,
                                        (cell.isEnabled() ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.disabled_button_text))
                                )
                        );
                        // Toggles between SILENT and ALERT without a broadcast; at any other level
                        // a tap does nothing.
                        cell.setOnClickListener(v -> {
                            if (group.subscriptionLevel == CommSubscriptionLevel.SILENT) {
                                trackEvent("ToggleAlert", CollectionUtils.mapOf("state", "YES"));
                                changeSubscription(CommSubscriptionLevel.ALERT, false);
                            } else if (group.subscriptionLevel == CommSubscriptionLevel.ALERT) {
                                trackEvent("ToggleAlert", CollectionUtils.mapOf("state", "NO"));
                                changeSubscription(CommSubscriptionLevel.SILENT, false);
                            }
                        });
                    }
                }
        ));

        recyclerAdapter.setCellDefinerForType(CELL_TYPE_BANNER, new CommBannerCellDefiner<>(this, Quartet::getValue3));

        // Cell type comes from value0 of each row.
        recyclerAdapter.setViewTypeMapper(Quartet::getValue0);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Restores the scroll state saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            Parcelable restoredListState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(restoredListState);
        }

        return pullRefreshLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered under the same key that changeSubscription passes to performGenericCall, so
        // subscription replies reach this handler. The reply body is not read; it only triggers
        // the broadcast and a reload.
        safeCallOnParent(ValriVikActivity.class, a ->
                a.setupGenericCallHandler(REQUEST_KEY_UPDATE_SUBSCRIPTION, new GenericCallHandler<CommStatusReply>() {
                    @Override
                    public void onResponse(Bundle userData, CommStatusReply response) {
                        // Only the header's subscribe button sets this flag, so alert toggles
                        // change nothing outside this screen.
                        if (userData.getBoolean(FLAG_SEND_BROADCAST, false)) {
                            broadcastManager.sendBroadcast(new Intent(BROADCAST_GROUP_SUBSCRIPTION_CHANGE));
                        }
                        updateDisplay(true);
                    }
                }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Not forced, so a cached reply can be shown without a new fetch.
        updateDisplay(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the data subscriptions stop; the refresh receiver stays registered until onDestroy.
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    private void updateDisplay(boolean forceUpdate) {
        // Clearing first keeps repeated loads from stacking observers on the call.
        subscriptions.clear();

        CommMessagesRequest request = new CommMessagesRequest.Builder().groupId(groupId).build();
        ObservableThriftCall observableCall = (ObservableThriftCall) worker.methodCall(CommunicationServiceClient.GetCommGroupCall.class, request);

        final RequestObserver<CommEntriesReply> requestObserver = new RequestObserver<CommEntriesReply>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(true);
            }

            @Override
            public void onEmit(CommEntriesReply reply) {
                List<Quartet<Integer, CommIdentifiableEntry, CommGroupDetails, CommTappableText>> recyclerItems = new LinkedList<>();

                // Row order is banners, then the header, then the messages or a single
                // placeholder. Example: 2 banners and no entries give 4 rows: banner, banner,
                // header, no-messages.
                CollectionUtils.treatNullAsEmpty(reply.banners)
                        .forEach(banner -> recyclerItems.add(new Quartet<>(CELL_TYPE_BANNER, null, null, banner)));
                recyclerItems.add(new Quartet<>(CELL_TYPE_GROUP_HEADER, null, reply.groupDetails, null));
                if (CollectionUtils.treatNullAsEmpty(reply.entries).isEmpty()) {
                    recyclerItems.add(new Quartet<>(CELL_TYPE_NO_MESSAGE, null, null, null));
                } else {
                    CollectionUtils.treatNullAsEmpty(reply.entries).forEach(e -> recyclerItems.add(new Quartet<>(CELL_TYPE_MESSAGE_ENTRY, e, null, null)));
                }

                // Relies on onCreateView having set this adapter, so updateDisplay must not run
                // before the view exists.
                RecyclerAdapter<Quartet<Integer, CommIdentifiableEntry, CommGroupDetails, CommTappableText>> adapter =
                        (RecyclerAdapter<Quartet<Integer, CommIdentifiableEntry, CommGroupDetails, CommTappableText>>) recyclerView.getAdapter();
                // The whole list is replaced and redrawn on each reply.
                adapter.setItems(recyclerItems);
                adapter.notifyDataSetChanged();
            }
        };

        // The working state drives the pull-to-refresh spinner, including loads not started by a
        // pull.
        subscriptions.add(observableCall.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        // Invalidating before subscribing makes this subscription start a fresh fetch instead of
        // receiving the cached reply.
        if (forceUpdate) {
            observableCall.invalidateCache();
        }
        subscriptions.add(observableCall.subscribeToData(requestObserver));
    }

    /**
     * Adds a close item to the options menu when requested through the data URI.
     * @return Functions to be called on the options menu items after initial setup.
     */
    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        // The close item is appended to whatever items the base class supplies.
        List<Consumer<MenuItem>> items = super.getOptionsMenuItems();

        if (showCloseButton) {
            items.add(item -> {
                item.setTitle(R.string.sdk_close);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setOnMenuItemClickListener(i -> {
                    trackEvent("Close", null);
                    // Closing opens a platform "destroyStack" URI through the activity instead of
                    // finishing this screen directly.
                    final String closeUri = ClientUriUtils.createPlatformUri(getContext(), null, null, "destroyStack", null);
                    safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(closeUri));
                    return true;
                });
            });
        }

        return items;
    }

    private void changeSubscription(CommSubscriptionLevel level, boolean withBroadcast) {
        // Always sends this single group, wrapped in a one-element list.
        CommGroupSubscriptionRequest request = new CommGroupSubscriptionRequest.Builder()
                .groupIds(Collections.singletonList(groupId))
                .subscriptionLevel(level)
                .build();
        Bundle args = GenericCallFragment.buildArgs(null, true);
        // Added to the same bundle handed to performGenericCall, from which onResponse reads it
        // back as userData.
        args.putBoolean(FLAG_SEND_BROADCAST, withBroadcast);
        safeCallOnParent(ValriVikActivity.class, a ->
                a.performGenericCall(CommunicationMainWorker.class, CommunicationServiceClient.UpdateCommGroupSubscriptionCall.class, request, REQUEST_KEY_UPDATE_SUBSCRIPTION, args)
        );
    }

    @Override
    protected String provideScreenName() {
        return "/communication/group";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        // Screen tracking records which group was viewed.
        return CollectionUtils.mapOf("groupId", groupId);
    }
}
