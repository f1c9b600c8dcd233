/*
 * Shows the user's communication groups as a pull-to-refresh list, with a floating add button
 * above it. Each list is banner rows, then one spacer, then either one row per group or a single
 * empty-state row. onCreate gets the shared worker and registers a receiver for
 * "GROUP_SUBSCRIPTION_CHANGE" broadcasts, and onCreateView builds the views and one cell definer
 * per row type. onResume, the pull gesture and the receiver all go through updateDisplay, which
 * subscribes to the worker's groups call and rebuilds the adapter items on each reply. The style
 * field written by each reply is read later by the row binder, and subscriptions live only between
 * resume and pause.
 */
package org.valrivik.plugin.communication.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.LocalBroadcastManager;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.BitmapUtils;
import org.valrivik.platform.android.utils.ButtonUtils;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.DisplayUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.communication.R;
import org.valrivik.plugin.communication.android.ui.CommBannerCellDefiner;
import org.valrivik.plugin.communication.thrift.CommEntriesReply;
import org.valrivik.plugin.communication.thrift.CommIdentifiableEntry;
import org.valrivik.plugin.communication.thrift.CommTappableText;
import org.valrivik.plugin.communication.thrift.CommThumbnailStyle;
import org.valrivik.plugin.communication.thrift.CommunicationServiceClient;

import rx.subscriptions.CompositeSubscription;

public class CommunicationGroupsFragment extends ValriVikFragment {

    /**
     * Row type codes stored as the first Triplet element and returned by the view type mapper.
     * CELL_TYPE_NO_GROUP is the only code not passed to setCellDefinerForType; the no-results
     * definer is the one given to the RecyclerAdapter constructor.
     */
    private static final int CELL_TYPE_NO_GROUP = 0;
    private static final int CELL_TYPE_GROUP_ENTRY = 1;
    private static final int CELL_TYPE_BANNER = 2;
    private static final int CELL_TYPE_SPACER = 3;

    /**
     * Holds the working-state and data subscriptions made by updateDisplay. It is cleared on pause
     * and at the start of every updateDisplay, so at most one pair is live.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Each item is (row type, group entry, banner text); only group rows fill the entry slot and
     * only banner rows fill the text slot, the rest are null.
     */
    private RecyclerAdapter<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> adapter;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    private RecyclerView recyclerView;
    private CommunicationMainWorker worker = null;
    /**
     * Thumbnail style from the latest reply. Before the first reply it is null, which gives the
     * icon zero padding, keeps it visible and uses the zero-argument circle transformation.
     */
    private CommThumbnailStyle style;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver refreshReceiver;
    private Picasso picasso;
    private FloatingActionButton fab;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The same worker class serves CommunicationMainFragment; both fetch through
        // worker.methodCall with a call class and null arguments.
        worker = createOrGetWorker(this, CommunicationMainWorker.class);
        picasso = getPicasso();
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A resumed fragment reloads at once and skips the cache. Otherwise only the
                // cached groups reply is invalidated, so the updateDisplay(false) in the next
                // onResume cannot show the old list.
                if (isResumed()) {
                    updateDisplay(true);
                } else {
                    ((ObservableThriftCall<CommEntriesReply>) worker.methodCall(CommunicationServiceClient.GetCommGroupsCall.class, null)).invalidateCache();
                }
            }
        };

        // Registered in onCreate and unregistered in onDestroy, so the receiver also fires while
        // paused or without a view; hence the isResumed check.
        broadcastManager.registerReceiver(refreshReceiver, new IntentFilter("GROUP_SUBSCRIPTION_CHANGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(refreshReceiver);
    }

    @Override
    protected String provideScreenName() {
        return "/communication/myGroups";
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // save RecyclerView state
        state.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops reply callbacks from touching views while not in the foreground; onResume
        // subscribes again.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false lets a cached reply be shown without a new request.
        updateDisplay(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The frame stacks the refresh layout and the FAB; the FAB is added second, so it draws on
        // top.
        FrameLayout frameLayout = new FrameLayout(getContext());

        recyclerView = new RecyclerView(getContext());

        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(recyclerView);
        // A pull forces a fresh fetch by invalidating the cache.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));
        frameLayout.addView(pullRefreshLayout);


        fab = ButtonUtils.createFab(getContext(), R.drawable.sdk_plus, ThemeUtils.getThemeAccentColor(getContext()), Color.WHITE);
        fab.setContentDescription(getString(R.string.communication_add_group));
        // Stays hidden until a reply carries addButtonUrl.
        fab.hide();
        frameLayout.addView(fab);

        // The constructor's definer inflates the no-results layout and casts its root to TextView
        // to set the empty-state text.
        adapter = new RecyclerAdapter<>(new CellDefiner<>(
                Baker.of(R.layout.sdk_2_no_results),
                (model, v) -> ((TextView) v).setText(R.string.communication_no_groups)));

        // Group rows bind the three listed child views one at a time, each reading the entry from
        // getValue1.
        adapter.setCellDefinerForType(CELL_TYPE_GROUP_ENTRY, new CellDefiner<>(
                Baker.of(R.layout.communication_group_entry),
                new int[]{R.id.communication_group_icon, R.id.communication_group_title,
                        R.id.communication_group_subtitle},
                (id, cell, child) -> {

                    if (id == R.id.communication_group_icon) {
                        final float scale = getContext().getResources().getDisplayMetrics().density;
                        final ImageView imageView = (ImageView) child;

                        // Only CIRCLE gets 2 dp of padding. NONE hides the icon, and the return
                        // below skips any image load for it.
                        final int padding = style == CommThumbnailStyle.CIRCLE ? DisplayUtils.dp2px(scale, 2) : 0;
                        imageView.setPadding(padding, padding, padding, padding);
                        imageView.setVisibility(style == CommThumbnailStyle.NONE ? View.GONE : View.VISIBLE);

                        // Every style other than CIRCLE keeps the zero-argument transformation;
                        // CIRCLE passes 44 dp converted to pixels.
                        Transformation transform = BitmapUtils.createCircleTransformation(0);
                        if (style == CommThumbnailStyle.CIRCLE) {
                            transform = BitmapUtils.createCircleTransformation(DisplayUtils.dp2px(scale, 44));
                        } else if (style == CommThumbnailStyle.NONE) {
                            return;
                        }

                        // With no thumbnail id the generic group icon is shown, tinted with the
                        // foreground colour, and its 8 dp padding replaces the padding set above.
                        if (cell.getValue1().thumbnailId == null) {
                            imageView.setImageResource(R.drawable.sdk_group);
                            ThemeUtils.setImageTintFromResource(getContext(), imageView, R.color.foreground_color);

                            final int px = DisplayUtils.dp2px(scale, 8);
                            imageView.setPadding(px, px, px, px);
                        } else {
                            // Recycled views may still carry the tint from the icon branch, so the
                            // tint is cleared before a picture loads.
                            ThemeUtils.setImageTintFromResource(getContext(), imageView, Color.TRANSPARENT);
                            // The layout must give the icon a fixed pixel width, because
                            // WRAP_CONTENT and MATCH_PARENT are negative constants that Picasso's
                            // resize rejects.
                            int widthAndHeight = imageView.getLayoutParams().width;
                            // The thumbnail request is encoded as query parameters on the base URI
                            // from buildPicassoRawUri.
                            final Uri picUri = buildPicassoRawUri()
                                    .appendQueryParameter("action", "get_thumbnail")
                                    .appendQueryParameter("id", cell.getValue1().thumbnailId)
                                    .appendQueryParameter("size", "SMALL")
                                    .build();
                            // The transparent placeholder and error drawables keep pending or
                            // failed loads blank. The square resize and crop run before the
                            // style's transformation.
                            picasso
                                    .load(picUri)
                                    .error(R.drawable.sdk_transparent)
                                    .placeholder(R.drawable.sdk_transparent)
                                    .centerCrop()
                                    .resize(widthAndHeight, widthAndHeight)
                                    .transform(transform)
                                    .into(imageView);
                        }

                    } else if (id == R.id.communication_group_title) {
                        ((TextView) child).setText(cell.getValue1().title);
                    } else if (id == R.id.communication_group_subtitle) {
                        // A null subtitle collapses its view so the title is not followed by an
                        // empty line.
                        child.setVisibility(cell.getValue1().subtitle != null ? View.VISIBLE : View.GONE);
                        ((TextView) child).setText(cell.getValue1().subtitle);
                    }

                },
                (cell, child) -> child.setOnClickListener(v -> {
                    // Logs the open with the group id, then navigates using that same id.
                    trackEvent("OpenGroup", CollectionUtils.mapOf("id", cell.getValue1().id));
                    CommunicationGroupFragment.openGroup(this, cell.getValue1().id);
                }))
        );

        // Banner rows read their text from getValue2; spacer rows always get the value 7 from the
        // lambda.
        adapter.setCellDefinerForType(CELL_TYPE_BANNER, new CommBannerCellDefiner<>(this, Triplet::getValue2));
        adapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), s -> 7));
        // The view type is the Triplet's first element, so the row type codes above must match the
        // registered types.
        adapter.setViewTypeMapper(s -> s.getValue0());

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only a recreated fragment restores the layout manager state saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            Parcelable listState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        // The title is set only when the parent is a ValriVikActivity.
        safeCallOnParent(ValriVikActivity.class, activity -> {
            activity.getSupportActionBar()
                    .setTitle(getString(R.string.communication_group_tab));
        });
        return frameLayout;
    }


    /**
     * Clears old subscriptions, optionally invalidates the cache, then subscribes the loading
     * indicator and the observer. Invalidating first ensures the new subscription does not receive
     * the stale cached reply.
     */
    private void updateDisplay(final boolean invalidateCache) {
        subscriptions.clear();
        ObservableThriftCall<CommEntriesReply> call = (ObservableThriftCall<CommEntriesReply>) worker.methodCall(CommunicationServiceClient.GetCommGroupsCall.class, null);
        RequestObserver<CommEntriesReply> observer = new RequestObserver<CommEntriesReply>() {
            @Override
            public void onEmit(CommEntriesReply data) {
                // The style is stored before setItems, so rows bound for this reply use it.
                style = data.thumbnailStyle;
                // Each reply decides the FAB again, and the click listener captures this reply's
                // URL.
                if (data.addButtonUrl != null) {
                    fab.show();
                    fab.setOnClickListener(v -> {
                        trackEvent("AddGroup", null);
                        safeCallOnParent(ValriVikActivity.class,
                                activity -> activity.openUrl(data.addButtonUrl)
                        );
                    });
                } else {
                    fab.hide();
                }

                // Order is banners, spacer, then groups or the empty row. Two banners and three
                // entries give 6 items: banner, banner, spacer, entry, entry, entry. No banners
                // and no entries give spacer and the no-group row.
                final List<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> feed = new ArrayList<>();
                CollectionUtils.treatNullAsEmpty(data.banners).forEach(banner ->
                        feed.add(new Triplet(CELL_TYPE_BANNER, null, banner)));
                feed.add(new Triplet(CELL_TYPE_SPACER, null, null));
                if (CollectionUtils.treatNullAsEmpty(data.entries).isEmpty()) {
                    feed.add(new Triplet(CELL_TYPE_NO_GROUP, null, null));
                } else {
                    CollectionUtils.treatNullAsEmpty(data.entries).forEach(entry ->
                            feed.add(new Triplet(CELL_TYPE_GROUP_ENTRY, entry, null)));
                }
                // This local adapter hides the field of the same name and refers to the same
                // adapter object.
                final RecyclerAdapter<Triplet<Integer, CommIdentifiableEntry, CommTappableText>> adapter =
                        (RecyclerAdapter<Triplet<Integer, CommIdentifiableEntry, CommTappableText>>) recyclerView.getAdapter();
                adapter.setItems(feed);
                // The whole list is rebound, since items are replaced rather than diffed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorRetry() {
                // A retry asks again and allows the cached reply.
                updateDisplay(false);
            }
        };

        if (invalidateCache) {
            call.invalidateCache();
        }

        // The glue drives pullRefreshLayout's spinner from the call's working state.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(observer));
    }
}
