/*
 * Shows one event item in a pull-to-refresh list: it fetches the item reply through a worker's
 * observable call, keeps the latest reply in responseWrapper, and turns it into typed rows
 * (header, picture, detail links, HTML body, child pools framed by spacers) for a RecyclerAdapter
 * that picks each cell definer from the first element of each Pair. Refreshes come from resume,
 * the pull gesture, a local broadcast naming this item id, and successful reminder changes. The
 * options menu is built from the reply and offers favoriting, search and a context menu, and
 * favoriting can chain into setting or removing a reminder. Reminder and reorder calls go through
 * the parent activity's generic call handlers, which onActivityCreated registers under fixed keys.
 * Children can be reordered by long-press drag when the reply allows it; the new order is sent to
 * the server and written back into the cached reply.
 */
package org.valrivik.plugin.events.android;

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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.GenericCallFragment;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.core.ValriVikNotifPermissionHandlerFragment;
import org.valrivik.platform.android.core.ValriVikWebView;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.io.ServerResponseWrapper;
import org.valrivik.platform.android.tuple.RichContextMenu;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCSnackBar;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.ReorderingTouchHelper;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.BitmapUtils;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.ClientUriUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DialogUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.HtmlUtils;
import org.valrivik.platform.android.utils.ObjectUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.events.R;
import org.valrivik.plugin.events.thrift.EventChild2;
import org.valrivik.plugin.events.thrift.EventItem2;
import org.valrivik.plugin.events.thrift.EventItemDetails2;
import org.valrivik.plugin.events.thrift.EventItemLink2;
import org.valrivik.plugin.events.thrift.EventItemReminderSettingsReply2;
import org.valrivik.plugin.events.thrift.EventItemReminderSettingsRequest2;
import org.valrivik.plugin.events.thrift.EventItemReply2;
import org.valrivik.plugin.events.thrift.EventItemRequest2;
import org.valrivik.plugin.events.thrift.EventThumbnailConfig2;
import org.valrivik.plugin.events.thrift.EventThumbnailStyle;
import org.valrivik.plugin.events.thrift.EventsReorderReply;
import org.valrivik.plugin.events.thrift.EventsReorderRequest;
import org.valrivik.plugin.events.thrift.EventsServiceClient;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Displays a single event item: its header, picture, details, body and children pools.
 */
public class EventItemFragment extends ValriVikNotifPermissionHandlerFragment {

    /**
     * Argument key under which a caller passes the item id; it is only read when the DATA_URI
     * argument carries no eventItemId query parameter.
     */
    public static final String ARG_ITEM_ID_KEY = "ARG_ITEM_ID_KEY";
    /**
     * Query parameter name read from both the launch URI and the silent refresh URI, so a
     * broadcast is matched to this screen by the same id it was opened with.
     */
    private static final String EVENT_ITEM_ID = "eventItemId";
    /**
     * View type ids stored as the first element of each adapter Pair; the view type mapper returns
     * that element unchanged, so each id must match exactly one registered cell definer.
     */
    private static final int ITEM_TYPE_HEAD = 1;
    private static final int ITEM_TYPE_DETAIL_HEADER = 3;
    private static final int ITEM_TYPE_DETAIL_CLICK = 4;
    private static final int ITEM_TYPE_DETAIL_NOCLICK = 5;
    private static final int ITEM_TYPE_PICTURE = 6;
    private static final int ITEM_TYPE_BODY = 7;
    /**
     * Child pool rows use type 0; only rows of this type are draggable by the touch helper, and
     * both the reorder request and the reorder reply filter on it.
     */
    private static final int CHILDREN_CELL_TYPE = 0;
    private static final int ITEM_TYPE_SPACER = 99;

    /**
     * Worker that owns the observable item call; createOrGetObservableCall is asked again on each
     * refresh with a freshly built request.
     */
    private EventItemWorker worker = null;
    private EventsStorage storage = null;
    /**
     * Holds the data and working-state subscriptions of the current refresh; cleared before each
     * new refresh and on pause, so at most one set of observers is attached at a time.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout = null;
    /**
     * Rebuilt on every showItems, because it depends on the children config of the loaded item.
     */
    private CardCellDefiner<Pair<Integer, Object>> cardCellDefiner;
    private Picasso picasso;
    private String itemId;
    private DisplayMetrics displayMetrics;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;
    private ReorderingTouchHelper touchHelper;
    /**
     * Bundle key for automatedCall, so the choice of reminder snackbar action survives recreation.
     */
    private static final String STATE_AUTOMATED_CALL_KEY = "STATE_AUTOMATED_CALL_KEY";
    /**
     * True while a reminder is being set from the stored default rather than picked by the user;
     * the reminder reply handler then offers a "change" action on its snackbar.
     */
    private boolean automatedCall = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The item id comes from the DATA_URI argument's query parameter when present, otherwise
        // from ARG_ITEM_ID_KEY, and a null result is replaced by an empty string so later equality
        // checks and requests always get a non-null id.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        Uri data = CastUtils.getParcelable(args, "DATA_URI", Uri.class);
        if(data != null && data.getQueryParameter(EVENT_ITEM_ID) != null) {
            itemId = data.getQueryParameter(EVENT_ITEM_ID);
        } else {
            itemId = args.getString(ARG_ITEM_ID_KEY, "");
        }
        itemId = itemId == null ? "" : itemId;

        // The worker and the events storage are looked up rather than created each time, so their
        // state outlives a single instance of this fragment.
        worker = ValriVikFragment.createOrGetWorker(this, EventItemWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), EventsStorage.class);
        picasso = getPicasso();
        displayMetrics = getContext().getResources().getDisplayMetrics();

        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Reacts to the local "refreshEventItem" broadcast, but only when its SILENT_URI carries
        // the same item id as this screen.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri silentUri = CastUtils.getParcelableExtra(intent, "SILENT_URI", Uri.class);
                if (!TextUtils.equals(itemId, silentUri.getQueryParameter(EVENT_ITEM_ID))) {
                    return;
                }
                // A resumed screen refetches at once. A paused one only drops the cache, so the
                // non-forced updateDisplay in onResume has to fetch fresh data.
                if (isResumed()) {
                    updateDisplay(true);
                } else {
                    // Invalidate the cache - the data will be refreshed when resumed.
                    worker.createOrGetObservableCall(buildRequest()).invalidateCache();
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive during the
        // whole lifetime, including while paused.
        broadcastManager.registerReceiver(refreshReceiver, intentFilterForSilentUri("refreshEventItem"));

        // Restores the reminder state saved by onSaveInstanceState; -1 is the sentinel written
        // there for a null notifyBeforeInSeconds and is turned back into null here.
        if(savedInstanceState != null){
            automatedCall = savedInstanceState.getBoolean(STATE_AUTOMATED_CALL_KEY, false);
            long notifyBefore = savedInstanceState.getLong(STATE_NOTIFY_BEFORE_IN_SEC_KEY, -1L);
            notifyBeforeInSeconds = notifyBefore == -1L ? null : notifyBefore;
        }
        // Enables the options menu; its items come from getOptionsMenuItems and depend on the
        // loaded reply.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view tree is built in code: a RecyclerView inside a swipe refresh layout whose pull
        // gesture triggers a forced refresh.
        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        RecyclerAdapter<Pair<Integer, Object>> recyclerAdapter = new RecyclerAdapter<>();

        // Header cell: one binder lambda is called for each of the four listed view ids and
        // branches on the id to bind the title, the subtitle, the thumbnail image or the thumbnail
        // container.
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_HEAD, new CellDefiner<>(
                Baker.of(R.layout.events_2_item_head),
                new int[]{R.id.events_2_item_head_title, R.id.events_2_item_head_subtitle, R.id.events_2_item_head_thumbnail, R.id.events_2_item_head_thumbnail_container},
                (id, arg1, cached) -> {
                    EventItem2 eventItem = (EventItem2) arg1.second;
                    if(id == R.id.events_2_item_head_title) {
                        ((TextView)cached).setText(eventItem.title);
                    } else if(id == R.id.events_2_item_head_subtitle) {
                        // A null subtitle hides the view with GONE so it takes no space.
                        cached.setVisibility(eventItem.subtitle != null ? View.VISIBLE : View.GONE);
                        ((TextView)cached).setText(eventItem.subtitle);
                    } else {
                        // A thumbnail is shown only when it has an id, a config, and a style other
                        // than NONE; the container branch uses the same test to hide the whole
                        // frame.
                        boolean hasThumbnail =  (eventItem.thumbnailId != null && eventItem.thumbnailConfig != null && eventItem.thumbnailConfig.thumbnailStyle != EventThumbnailStyle.NONE);
                        if(id == R.id.events_2_item_head_thumbnail) {
                            if(hasThumbnail) {
                                // The image view is resized to a square before loading, and
                                // Picasso resizes and center-crops to the same size, so the bitmap
                                // matches the view.
                                int size = computeThumbnailSize(eventItem.thumbnailConfig);
                                ViewGroup.LayoutParams layoutParams = cached.getLayoutParams();
                                layoutParams.height = size;
                                layoutParams.width = size;
                                cached.setLayoutParams(layoutParams);
                                boolean circular = eventItem.thumbnailConfig.thumbnailStyle == EventThumbnailStyle.CIRCLE_TOP || eventItem.thumbnailConfig.thumbnailStyle == EventThumbnailStyle.CIRCLE_LEFT;
                                // Circular styles pass the thumbnail size to the circle
                                // transformation, and the other styles pass 0.
                                Transformation transformation = BitmapUtils.createCircleTransformation(circular ? size : 0);
                                Uri uri = buildPicassoRawUri()
                                        .appendQueryParameter("action", "get_event_item_thumbnail")
                                        .appendQueryParameter("id", eventItem.thumbnailId)
                                        .build();
                                picasso.load(uri)
                                       .placeholder(R.drawable.sdk_transparent)
                                       .error(R.drawable.sdk_transparent)
                                       .centerCrop()
                                       .resize(size, size)
                                       .transform(transformation)
                                       .into((ImageView) cached);
                            }
                        } else { //id == R.id.events_2_item_head_thumbnail_container
                            // This else branch only receives the container id, the last of the
                            // four ids listed above.
                            cached.setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);
                        }
                    }
                }
        ));
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_DETAIL_HEADER, new CellDefiner<>(Baker.of(R.layout.events_2_item_detail_header), (arg1, cached) -> {
            EventItemDetails2 eventItemDetails = (EventItemDetails2) arg1.second;
            ((TextView)cached).setText(eventItemDetails.sectionTitle);
        }));
        // Link with a URL: its drawable is tinted to the foreground color and its text takes the
        // theme accent color; a tap records a tracking event, then asks the parent activity to
        // open the URL.
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_DETAIL_CLICK, new CellDefiner<>(Baker.of(R.layout.events_2_item_detail_click), (arg1, cached) -> {
            EventItemLink2 eventItemLink = (EventItemLink2) arg1.second;
            ThemeUtils.setTextViewDrawableColor(getContext(), (TextView) cached, R.color.foreground_color);
            TextView textView = (TextView) cached;
            textView.setText(eventItemLink.text);
            textView.setTextColor(ThemeUtils.getThemeAccentColor(getContext()));
            cached.setOnClickListener((view) -> {
                trackEvent("ShowLink", trackParams(CollectionUtils.mapOf("linkText", eventItemLink.text)));
                safeCallOnParent(ValriVikActivity.class,  activity -> activity.openUrl(eventItemLink.url));
            });
        }));
        // Link without a URL (showItems picks this type when url is null): plain text, no click
        // handler.
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_DETAIL_NOCLICK, new CellDefiner<>(Baker.of(R.layout.events_2_item_detail_noclick), (arg1, cached) -> {
            EventItemLink2 eventItemLink = (EventItemLink2) arg1.second;
            ((TextView)cached).setText(eventItemLink.text);
        }));
        // Full-width picture fetched through the platform raw URI with the item's pictureId as
        // parameter.
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_PICTURE, new CellDefiner<>(Baker.of(R.layout.sdk_big_image), (arg1, cached) -> {
            EventItem2 eventItem = (EventItem2) arg1.second;
            Uri uri = buildPicassoRawUri()
                    .appendQueryParameter("action", "get_event_item_picture")
                    .appendQueryParameter("id", eventItem.pictureId)
                    .build();
            picasso.load(uri).into((ImageView) cached);
        }));
        // Body cell: a web view that receives the item's HTML wrapped with a 14pt body font rule
        // and is loaded with an explicit base URL and UTF-8 encoding.
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_BODY, new CellDefiner<>(parent1 -> new ValriVikWebView(EventItemFragment.this, null, true, isDark), (arg1, cached) -> {
            WebView webView = (WebView) cached;
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }
            });

            // Setting the same layout params again when a new picture is drawn asks for a new
            // layout, so the row's height follows the rendered HTML.
            webView.setPictureListener((view, picture) -> webView.setLayoutParams(webView.getLayoutParams()));
            EventItem2 eventItem = (EventItem2) arg1.second;
            webView.loadDataWithBaseURL("https://backend.valrivik.org/",
                    HtmlUtils.htmlWrapper(getContext(), eventItem.htmlBody, "body{font-size: 14pt;}", true), "text/html", "UTF-8", null);
        }));
        recyclerAdapter.setCellDefinerForType(ITEM_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), it -> 7));

        // The view type of each row is the Integer stored in the Pair, which ties each Pair built
        // in showItems to its cell definer.
        recyclerAdapter.setViewTypeMapper((Function<Pair<Integer, Object>, Integer>) input -> input.first);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Flexbox with centered content lets narrower cells, such as child cards, share a line and
        // stay centered.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        recyclerView.setLayoutManager(flexboxLayoutManager);

        // Restores the scroll position saved in onSaveInstanceState under the same key.
        if(savedInstanceState != null) {
            Parcelable listState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        // Clears the action bar title until the reply arrives; onNext then sets it to the item's
        // barTitle.
        safeCallOnParent(ValriVikActivity.class, activity -> activity.getSupportActionBar().setTitle(""));

        // Dragging is limited to child pool rows, and sendReorderRequest runs as the reorder
        // callback. Long-press drag starts disabled and is turned on in onNext only when the item
        // allows reordering.
        touchHelper = new ReorderingTouchHelper(
                recyclerAdapter,
                this::sendReorderRequest,
                new Integer[]{CHILDREN_CELL_TYPE});
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return pullRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handlers are registered on the activity under fixed keys, and performGenericCall in
        // sendReorderRequest and setReminderForEvent uses the same keys, so replies reach these
        // handlers.
        safeCallOnParent(ValriVikActivity.class, a -> a.setupGenericCallHandler(REORDER_REQUEST_ID_KEY,
                new GenericCallHandler<EventsReorderReply>() {
                    @Override
                    public void onGenericError(Throwable throwable) {
                        Toast.makeText(a, getString(R.string.events_2_order_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Bundle queryData, EventsReorderReply response) {
                        // After a successful reorder, the child order now in the adapter is copied
                        // into the cached reply. Without this, a later showItems from the cached
                        // reply would put the children back in their old order.
                        RecyclerAdapter<Pair<Integer, Object>> adapter = (RecyclerAdapter<Pair<Integer, Object>>) recyclerView.getAdapter();
                        List<EventChild2> children =
                                (List<EventChild2>) adapter.getItems().stream()
                                        .filter(it -> it.first == CHILDREN_CELL_TYPE)
                                        .map(it -> (EventChild2) it.second)
                                        .collect(Collectors.toList());
                        EventItem2 eventItem = new EventItem2.Builder(getEventItemFromWrapper()).childrenPools(children).build();
                        responseWrapper.setWrappedResponse(new EventItemReply2.Builder(responseWrapper.getWrappedResponse()).eventItem(eventItem).build());
                    }
                }
        ));

        safeCallOnParent(ValriVikActivity.class, activity ->
                activity.setupGenericCallHandler(SET_REMINDER_REQUEST_ID_KEY,
                        new GenericCallHandler<EventItemReminderSettingsReply2>() {
                            @Override
                            public void onGenericError(Throwable throwable) {
                                // notifyBeforeInSeconds was set before the call, so null here
                                // means a removal failed and a value means setting failed; Retry
                                // sends the same value again as a user action.
                                String message = getString(notifyBeforeInSeconds == null ? R.string.events_2_fail_remove_reminder : R.string.events_2_fail_set_reminder);
                                PCSnackBar.make(getContext(),
                                                recyclerView, message, Snackbar.LENGTH_LONG)
                                        .setAction(getString(R.string.sdk_retry), it -> {
                                            automatedCall = false;
                                            setReminderForEvent(notifyBeforeInSeconds);
                                        })
                                        .setActionTextColor(ThemeUtils.getThemeAccentColor(getContext()))
                                        .show();
                            }

                            @Override
                            public void onResponse(Bundle queryData, EventItemReminderSettingsReply2 response) {
                                Timber.v("resp: " + response);
                                // Example: a value of 900 seconds gives the reminder-set text with
                                // getStringForReminder(900), that is "15" followed by the minutes
                                // string.
                                String message = notifyBeforeInSeconds == null ?
                                        getString(R.string.events_2_reminder_removed) :
                                        getString(R.string.events_2_reminder_set, getStringForReminder(notifyBeforeInSeconds));

                                Snackbar snackbar = PCSnackBar.make(getContext(), recyclerView, message, Snackbar.LENGTH_LONG);
                                // A "change" action is offered only when the default reminder was
                                // applied automatically, letting the user pick another value; its
                                // popup leaves out the value just set.
                                if(automatedCall && notifyBeforeInSeconds != null) {
                                    snackbar.setAction(getString(R.string.sdk_change), it -> showReminderPopup(notifyBeforeInSeconds));
                                }
                                snackbar.show();
                                // Forces a refetch so the item's reminder fields, such as
                                // scheduledReminderInSeconds, match the new server state.
                                updateDisplay(true);
                            }
                        }));
    }

    /**
     * Collects child pool ids in their current adapter order, after a drag, and sends them with
     * the item id; the reply arrives in the REORDER_REQUEST_ID_KEY handler.
     */
    private void sendReorderRequest() {
        RecyclerAdapter<Pair<Integer, Object>> adapter = (RecyclerAdapter) recyclerView.getAdapter();
        List<String> childrenIds =
                (List<String>) new ArrayList<>(adapter.getItems()).stream()
                        .filter(it -> it.first == CHILDREN_CELL_TYPE)
                        .map(it -> ((EventChild2) it.second).id)
                        .collect(Collectors.toList());
        EventsReorderRequest req = new EventsReorderRequest.Builder()
                .itemId(itemId)
                .childrenIds(childrenIds)
                .build();

        safeCallOnParent(ValriVikActivity.class, a -> a.performGenericCall(
                EventsWorker.class,
                EventsServiceClient.ReorderChildrenCall.class,
                req,
                REORDER_REQUEST_ID_KEY,
                GenericCallFragment.buildArgs("", true)
        ));
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs the registration in onCreate.
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    /**
     * Registers the card definer for child rows. A tap opens the child's overrideLink when
     * present, otherwise opens the pool screen with its id under ARG_POOL_ID_KEY; the context
     * trigger opens contextMenuUrl only when the child has one.
     */
    private void setCardDefiner(RecyclerAdapter<Pair<Integer, Object>> recyclerAdapter) {
        recyclerAdapter.setCellDefinerForType(CHILDREN_CELL_TYPE, cardCellDefiner = new CardCellDefiner<>(
                argId -> {
                    EventChild2 clicked = (EventChild2) argId.second;
                    Timber.v("clicked id=" + clicked.id + " title=" + clicked.title);
                    trackEvent("ShowEventChild", trackParams(CollectionUtils.mapOf("childId", clicked.id, "childTitle", clicked.title)));
                    if (clicked.overrideLink != null) {
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(clicked.overrideLink));
                    } else {
                        Bundle args = new Bundle();
                        args.putString("ARG_POOL_ID_KEY", clicked.id);
                        safeCallOnParent(ValriVikActivity.class, a -> a.startGenericActivity(EventPoolFragment.class, args, true, false));
                    }
                },
                contextMenuTrigger -> {
                    EventChild2 clicked = (EventChild2) contextMenuTrigger.second;
                    if (clicked.contextMenuUrl != null) {
                        trackEvent("ShowChildContextMenu", trackParams(CollectionUtils.mapOf("childId", clicked.id, "childTitle", clicked.title)));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(clicked.contextMenuUrl));
                    }
                },
                it -> (EventChild2) it.second,
                picasso,
                this::getPicassoUriFromFileOverRaw,
                ObjectUtils.ifNotNull(this::getEventItemFromWrapper, x -> x.childrenConfig),
                displayMetrics
        ));
    }

    /**
     * Returns null when no reply has been received yet; every caller that needs the item checks
     * for this.
     */
    private EventItem2 getEventItemFromWrapper() {
        if (responseWrapper == null || responseWrapper.getWrappedResponse() == null) {
            return null;
        } else {
            return responseWrapper.getWrappedResponse().eventItem;
        }
    }

    /**
     * Rebuilds the full row list from the current reply in a fixed order: header, picture, each
     * detail section (optional title row, then one row per link), HTML body, then child pools
     * between two spacers. Does nothing before a reply exists.
     */
    private void showItems() {
        EventItem2 eventItem = getEventItemFromWrapper();
        if (eventItem == null) return;
        RecyclerAdapter<Pair<Integer, Object>> recyclerAdapter = (RecyclerAdapter<Pair<Integer, Object>>) recyclerView.getAdapter();
        setCardDefiner(recyclerAdapter);
        List<Pair<Integer, Object>> adapterItems = new ArrayList<>();
        // The header row is added when any one of title, subtitle or thumbnailId is present; its
        // binder then hides whichever parts are missing.
        if (eventItem.title != null || eventItem.subtitle != null || eventItem.thumbnailId != null) {
            adapterItems.add(new Pair<>(ITEM_TYPE_HEAD, eventItem));
        }
        if (eventItem.pictureId != null) {
            adapterItems.add(new Pair<>(ITEM_TYPE_PICTURE, eventItem));
        }
        for (EventItemDetails2 detail : eventItem.details) {
            if (detail.sectionTitle != null) {
                adapterItems.add(new Pair<>(ITEM_TYPE_DETAIL_HEADER, detail));
            }
            adapterItems.addAll(
                    detail.links
                            .stream()
                            .map(l -> new Pair<Integer, Object>(l.url == null ? ITEM_TYPE_DETAIL_NOCLICK : ITEM_TYPE_DETAIL_CLICK, l))
                            .collect(Collectors.toList())
            );
        }
        if (eventItem.htmlBody != null) {
            adapterItems.add(new Pair<>(ITEM_TYPE_BODY, eventItem));
        }
        // Spacers are only added around a non-empty children list, so an item with no children
        // ends right after its body.
        if (!eventItem.childrenPools.isEmpty()) {
            adapterItems.add(new Pair<>(ITEM_TYPE_SPACER, null));
        }
        adapterItems.addAll(
                eventItem.childrenPools.stream().map(it -> {
                    // Thumbnail source per child: an explicit thumbnailUri wins, else a platform
                    // "fileOverRaw" URI is built from thumbnailId, else null. The child is copied
                    // through its Builder with the resolved URI, so the reply's own child objects
                    // are not changed.
                    String thumbnailUri;
                    if (it.thumbnailUri != null) {
                        thumbnailUri = it.thumbnailUri;
                    } else if (it.thumbnailId != null) {
                        Map<String, String> queryArgs = new HashMap<>();
                        queryArgs.put("action", "get_event_pool_thumbnail");
                        queryArgs.put("id", it.thumbnailId);
                        thumbnailUri = ClientUriUtils.createPlatformUri(getContext(), "events", variant, "fileOverRaw", queryArgs);
                    } else {
                        thumbnailUri = null;
                    }
                    return new Pair<Integer, Object>(
                            CHILDREN_CELL_TYPE,
                            new EventChild2.Builder(it)
                                    .thumbnailUri(thumbnailUri)
                                    .build()
                    );
                }).collect(Collectors.toList())
        );
        if (!eventItem.childrenPools.isEmpty()) {
            adapterItems.add(new Pair<>(ITEM_TYPE_SPACER, null));
        }

        // Replaces every row and notifies a full data change, so item animations do not apply to
        // this rebuild.
        recyclerAdapter.setItems(adapterItems);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The thumbnail side is the smaller of a share of the screen width and a maximum converted
     * from dp to pixels. Example: widthPercentage 0.3 on a 1080 px wide screen gives 324; if
     * maxDimension converts to 262 px, the thumbnail is 262 px square.
     */
    private int computeThumbnailSize(EventThumbnailConfig2 eventThumbnailConfig) {
        return Math.min(
                (int) (eventThumbnailConfig.widthPercentage * displayMetrics.widthPixels),
                DisplayUtils.dp2px(displayMetrics.density, eventThumbnailConfig.maxDimension)
        );
    }

    public static final String STATE_NOTIFY_BEFORE_IN_SEC_KEY = "STATE_NOTIFY_BEFORE_IN_SEC_KEY";
    /**
     * Value of the last reminder request in seconds, null meaning removal; the reminder reply
     * handlers read it to choose their messages.
     */
    private Long notifyBeforeInSeconds = null;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
        savedInstanceState.putBoolean(STATE_AUTOMATED_CALL_KEY, automatedCall);
        // Null is stored as -1 because a Bundle long cannot hold null; onCreate maps -1 back to
        // null.
        savedInstanceState.putLong(STATE_NOTIFY_BEFORE_IN_SEC_KEY, notifyBeforeInSeconds == null ? -1 : notifyBeforeInSeconds);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and detaches observers, so a call that completes while paused does not
        // touch the views; onResume subscribes again.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced: any cached reply can be reused, unless the broadcast receiver invalidated it
        // while paused.
        updateDisplay(false);
    }

    /**
     * Notification channel that must be enabled before a reminder is set.
     */
    private static final String NOTIF_CHANNEL_ID = "events";

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> menuItems = new ArrayList<>();
        EventItem2 eventItem = getEventItemFromWrapper();
        // Before a reply arrives the list stays empty, and the items from the parent class are
        // left out too.
        if (eventItem != null) {
            if (Boolean.TRUE.equals(eventItem.allowMarkFavorite)) {
                menuItems.add(item -> {
                    // The favorite state is read when the item is bound, so the click handler
                    // toggles from the state shown. After storing it, the menu is invalidated to
                    // redraw the icon, and the reminder flow runs for the new state.
                    boolean fav = storage.getFavoriteItems().contains(itemId);
                    item.setIcon(fav ? R.drawable.sdk_star : R.drawable.sdk_star_outline);
                    item.setTitle(fav ? R.string.events_remove_from_favorites : R.string.events_mark_as_favorite);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(item4 -> {
                        trackEvent(fav ? "UnmarkFavorite" : "MarkFavorite", trackParams(null));
                        storage.addRemoveFavoriteItem(itemId, !fav);
                        safeCallOnParent(ValriVikActivity.class, it -> it.invalidateOptionsMenu());
                        addRemoveReminder(!fav);
                        return true;
                    });
                });
            }
            if (eventItem.searchUrl != null) {
                menuItems.add(item -> {
                    item.setIcon(R.drawable.sdk_search);
                    item.setTitle(R.string.sdk_search);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(item6 -> {
                        trackEvent("SearchButtonClicked", trackParams(null));
                        safeCallOnParent(ValriVikActivity.class, a -> a.openUrl(eventItem.searchUrl));
                        return true;
                    });
                });
            }

            // Parent items come after favorite and search and before the context menu entries,
            // which fixes their order in the menu.
            menuItems.addAll(super.getOptionsMenuItems());

            if (eventItem.contextMenuUrl != null) {
                // The context menu is described by JSON held in the "json" query parameter of
                // contextMenuUrl and parsed with Gson into a RichContextMenu that produces the
                // extra items.
                Uri contextMenuUri = Uri.parse(eventItem.contextMenuUrl);
                String json = contextMenuUri.getQueryParameter("json");
                RichContextMenu tuple = new Gson().fromJson(json, RichContextMenu.class);
                safeCallOnParent(ValriVikActivity.class, activity ->
                        menuItems.addAll(tuple.getMenuItems(activity, GlobalContext::trackEvent)));
            }
        }
        return menuItems;
    }

    @Override
    protected String provideScreenName() {
        return "/events/item";
    }

    @Override
    protected Map<String, String> provideScreenParams() {
        return CollectionUtils.mapOf(
                "itemId", itemId
        );
    }

    /**
     * Request for the item: the id (an empty string if null) plus the user's event tickets. The
     * worker is asked for its observable call with this request on each refresh.
     */
    private EventItemRequest2 buildRequest() {
        return new EventItemRequest2.Builder()
                .id(itemId != null ? itemId : "")
                .userTickets(getUserTickets())
                .build();
    }

    private void updateDisplay(boolean force) {
        // Clearing first ensures the previous observer and working-state glue stop before new ones
        // attach.
        subscriptions.clear();
        ObservableThriftCall<EventItemReply2> call = worker.createOrGetObservableCall(buildRequest());
        RequestObserver<EventItemReply2> requestObserver = new RequestObserver<EventItemReply2>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onNext(ServerResponseWrapper resp) {
                super.onNext(resp);
                Timber.v("resp: " + resp.getWrappedResponse());
                responseWrapper = resp;
                EventItem2 eventItem = getEventItemFromWrapper();
                // Long-press drag follows the latest reply and is enabled only when
                // allowReordering is exactly TRUE.
                touchHelper.setLongPressDragEnabled(eventItem != null && Boolean.TRUE.equals(eventItem.allowReordering));
                showItems();
                // The menu is invalidated because its items depend on the reply just stored.
                safeCallOnParent(ValriVikActivity.class, a -> {
                    a.invalidateOptionsMenu();
                    a.getSupportActionBar().setTitle(eventItem != null ? eventItem.barTitle : "");
                });
            }
        };

        // Binds the call's working state to the pull refresh spinner.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        // Forced refreshes drop the cache before subscribing, so the subscriber waits for a new
        // fetch.
        if (force) {
            call.invalidateCache();
        }
        Subscription subscription = call.subscribeToData(requestObserver);
        subscriptions.add(subscription);
    }

    /**
     * Runs after the favorite toggle. Adding does something only when the item has a
     * reminderLimitInSeconds: with no stored default it offers a snackbar to pick one, otherwise
     * it applies the default automatically. Removing offers to cancel only when a reminder is
     * already scheduled.
     */
    private void addRemoveReminder(boolean addRemove) {
        EventItem2 eventItem = getEventItemFromWrapper();
        if (eventItem == null) return;
        if(addRemove) {
            if(eventItem.reminderLimitInSeconds != null) {
                Long defaultReminder = storage.getDefaultReminder();
                if(defaultReminder == null) {
                    Snackbar snackbar = PCSnackBar.make(getContext(),
                            recyclerView, getString(R.string.events_2_added_to_favs), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.events_2_add_reminder), it -> showReminderPopup(null));
                    snackbar.show();
                } else {
                    automatedCall = true;
                    setReminderForEvent(defaultReminder);
                }
            }
        } else {
            if (eventItem.scheduledReminderInSeconds != null) {
                PCSnackBar.make(getContext(), recyclerView,
                                getString(R.string.events_2_removed_from_favs),
                                Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.events_2_remove_reminder), it -> {
                            automatedCall = false;
                            setReminderForEvent(null);
                        })
                        .setActionTextColor(ThemeUtils.getThemeAccentColor(getContext()))
                        .show();
            }
        }}

    /**
     * Offers every reminder choice except reminderToRemove; List.remove(Object) drops its first
     * equal entry, so passing null removes the "none" choice and a set value removes that value.
     * The chosen value becomes the stored default before it is sent.
     */
    private void showReminderPopup(Long reminderToRemove) {
        trackEvent("ShowReminderOptions", trackParams(null));
        List<Long> values = getReminderPossibleValues();
        values.remove(reminderToRemove);
        List<String> names = values.stream().map(this::getStringForReminder).collect(Collectors.toList());
        Consumer<Long> reminderSetter = chosen -> {
            // Tracking reports whole minutes, for example 7200 seconds becomes "120"; removal
            // reports null.
            trackEvent(chosen == null ? "RemoveReminder" : "AddReminder", trackParams(CollectionUtils.mapOf("nbMinutes", chosen == null ? null : "" + (chosen / 60))));
            storage.setDefaultReminder(chosen);
            automatedCall = false;
            setReminderForEvent(chosen);
        };

        // Values and names are index-aligned lists built from the same filtered values, so the
        // chosen label maps back to its value.
        DialogUtils.showSingleChoiceDialogNS(getContext(), getString(R.string.events_2_reminder_popup_title), null, -1L, reminderSetter, values, names);
    }

    /**
     * Sets or, with null, removes this item's reminder; the argument is in seconds despite its
     * name. Setting needs notifications and the events channel; otherwise it asks for permission
     * and returns, and notifGrantedCallback resends the stored default, which showReminderPopup
     * has already saved.
     */
    private void setReminderForEvent(Long minutes) {
        EventItem2 eventItem = getEventItemFromWrapper();
        if (eventItem == null) return;
        if(minutes != null) {
            if (!GlobalContext.areNotificationsAndChannelsEnabled(getContext(), NOTIF_CHANNEL_ID)) {
                requestNotifPermission(NOTIF_CHANNEL_ID);
                return;
            }
        }
        EventItemReminderSettingsRequest2 req = new EventItemReminderSettingsRequest2.Builder()
                .durationInSeconds(minutes)
                .eventItemId(eventItem.id)
                .userTickets(getUserTickets())
                .build();
        // Stored before the call, so the reply and error handlers know whether this was a set or a
        // removal.
        this.notifyBeforeInSeconds = minutes;
        safeCallOnParent(ValriVikActivity.class, a -> a.performGenericCall(
                EventItemWorker.class,
                EventsServiceClient.SetEventItemReminderSettings2Call.class,
                req,
                SET_REMINDER_REQUEST_ID_KEY,
                GenericCallFragment.buildArgs(null, true)
        ));
    }

    /**
     * Formats a seconds value in the largest unit that keeps the number small, using integer
     * division. Examples: 60 gives "60" plus the seconds string, 900 gives 15 minutes, 7200 gives
     * 2 hours, 172800 gives 2 days, and 2419200 gives 672 hours, then 28 days, then "4" plus the
     * weeks string.
     */
    private String getStringForReminder(Long minutes) {
        if (minutes == null) {
            return getString(R.string.events_reminder_none);
        }
        if (minutes <= 60) {
            return minutes + " " + getString(R.string.events_reminder_seconds);
        }
        minutes /= 60;
        if (minutes <= 60) {
            return minutes + " " + getString(R.string.events_reminder_minutes);
        }
        minutes /= 60;
        if (minutes <= 24) {
            return minutes + " " + getString(R.string.events_reminder_hours);
        }
        minutes /= 24;
        if (minutes <= 7) {
            return minutes + " " + getString(R.string.events_reminder_days);
        }
        minutes /= 7;
        return minutes + " " + getString(R.string.events_reminder_weeks);
    }

    /**
     * Reminder choices in seconds, from none (null, first) through 5 minutes up to 28 days; the
     * dialog lists them in this order.
     */
    private List<Long> getReminderPossibleValues() {
        List<Long> values = new ArrayList<>();
        values.add(null);
        values.add(60L * 5L);
        values.add(60L * 10L);
        values.add(60L * 15L);
        values.add(60L * 30L);
        values.add(60L * 60L);
        values.add(60L * 60L * 2L);
        values.add(60L * 60L * 3L);
        values.add(60L * 60L * 6L);
        values.add(60L * 60L * 12L);
        values.add(60L * 60L * 24L);
        values.add(60L * 60L * 24L * 2L);
        values.add(60L * 60L * 24L * 3L);
        values.add(60L * 60L * 24L * 7L);
        values.add(60L * 60L * 24L * 14L);
        values.add(60L * 60L * 24L * 28L);
        return values;
    }

    private static final String SET_REMINDER_REQUEST_ID_KEY = "SET_REMINDER_REQUEST_ID_KEY";
    private static final String REORDER_REQUEST_ID_KEY = "REORDER_REQUEST_ID_KEY";
    /**
     * The latest reply received in onNext; the reorder handler rewrites it so the cached order
     * follows the drag.
     */
    private ServerResponseWrapper<EventItemReply2, ?> responseWrapper;

    /**
     * Base tracking fields identify the item and its titles; entries from otherParams are added
     * afterwards, so a shared key takes the caller's value.
     */
    private Map<String, String> trackParams(Map<String, String> otherParams) {
        EventItem2 eventItem = getEventItemFromWrapper();
        Map<String, String> baseParams = CollectionUtils.mapOf(
                "itemId", itemId,
                "itemTitle", eventItem != null ? eventItem.title : null,
                "barTitle", eventItem != null ? eventItem.barTitle : null
        );
        baseParams.putAll(CollectionUtils.treatNullAsEmpty(otherParams));
        return baseParams;
    }

    /**
     * Tickets come from the parent context, and an empty set is used when that yields null.
     */
    private Set<String> getUserTickets() {
        Set<String> tickets = safeFunctionCallOnParent(GlobalContext.class, x -> x.getEventTickets());
        return tickets == null ? Collections.emptySet() : tickets;
    }

    @Override
    protected void updateDisplay() {
        updateDisplay(false);
    }

    @Override
    protected void notifGrantedCallback() {
        // Called after notification permission is granted; it retries with the stored default,
        // because setReminderForEvent returned early before sending anything.
        setReminderForEvent(storage.getDefaultReminder());
    }
}
