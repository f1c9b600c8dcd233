/*
 * Shows the user's cards in a pull-to-refresh list and lets them block or unblock a card after
 * confirming in a dialog. onResume loads the card list through the worker's call. onEmit turns the
 * reply into rows of (cell type, card index, card) triplets: either a header plus one row per
 * card, or a single placeholder row. A confirmed dialog sends a block or unblock request through
 * the parent activity's generic call. The reply handler registered under the request key in
 * onActivityCreated then reloads the list with the cache invalidated. Subscriptions are cleared on
 * pause and before each reload, so only the latest load feeds the adapter.
 */
package org.valrivik.plugin.camipro.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.microsoft.thrifty.service.MethodCall;

import java.util.LinkedList;
import java.util.List;

import org.javatuples.Triplet;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.plugin.camipro.R;
import org.valrivik.plugin.camipro.thrift.CamiproBlockReply;
import org.valrivik.plugin.camipro.thrift.CamiproBlockRequest;
import org.valrivik.plugin.camipro.thrift.CamiproCard;
import org.valrivik.plugin.camipro.thrift.CamiproCardReply;
import org.valrivik.plugin.camipro.thrift.CamiproServiceClient;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class CamiproCardsFragment extends ValriVikFragment {

    /**
     * Cell type codes are the first element of each row triplet, which the view type mapper
     * returns to pick a layout; type 0 uses the definer passed to the adapter's constructor.
     */
    private static final int CELL_TYPE_CAMIPRO_CARD = 0;
    private static final int CELL_TYPE_HEADER = 1;
    private static final int CELL_TYPE_NO_CARD = 2;

    /**
     * Each key ties a performGenericCall in blockCard to the handler registered under the same key
     * in onActivityCreated.
     */
    private static final String BLOCK_REQUESTID_KEY = "BLOCK_REQUESTID";
    private static final String UNBLOCK_REQUESTID_KEY = "UNBLOCK_REQUESTID";

    private RecyclerView recyclerView = null;
    private ColorfulSwipeRefreshLayout pullRefreshLayout;

    private CamiproWorker worker = null;
    /**
     * Holds the current load's working-state and data subscriptions so both can be dropped
     * together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        worker = createOrGetWorker(this, CamiproWorker.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is null if onCreateView never ran, so it is only detached when it was
        // built.
        if (recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Block and unblock replies share the same handler: both just refresh the list
        @SuppressWarnings("unchecked")
        final GenericCallHandler<CamiproBlockReply> callHandler = new GenericCallHandler<CamiproBlockReply>() {
            @Override
            public void onResponse(Bundle resultBundle, CamiproBlockReply response) {
                // Passing true invalidates the cache, so the list shows the card's new block state
                // rather than a cached reply.
                updateDisplay(true);
            }
        };

        safeCallOnParent(ValriVikActivity.class, a -> a.setupGenericCallHandler(BLOCK_REQUESTID_KEY, callHandler));
        safeCallOnParent(ValriVikActivity.class, a -> a.setupGenericCallHandler(UNBLOCK_REQUESTID_KEY, callHandler));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        safeCallOnParent(ValriVikActivity.class, a -> a.getSupportActionBar().setTitle(R.string.camipro_block_title));

        // The views are built in code; the refresh layout wraps the list and becomes the
        // fragment's root view.
        recyclerView = new RecyclerView(getContext());
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());

        pullRefreshLayout.addView(recyclerView);

        // A pull forces a fresh fetch, unlike onResume, which accepts a cached reply.
        pullRefreshLayout.setOnRefreshListener(() -> updateDisplay(true));

        //Setup cell definer
        RecyclerAdapter<Triplet<Integer, Integer, CamiproCard>> mAdapter = new RecyclerAdapter<>(
                new CellDefiner<>(
                        Baker.of(R.layout.camipro_2_cards),
                        new int[]{R.id.camipro_2_card_title, R.id.camipro_2_card_status, R.id.camipro_2_card_subtitle, R.id.camipro_2_card_block},
                        (Integer viewId, Triplet<Integer, Integer, CamiproCard> data, View view) -> {
                            // Called once for each of the four listed view ids; getValue2() is the
                            // card and getValue1() is its index in the reply's card list.
                            if (viewId == R.id.camipro_2_card_title) {
                                ((TextView) view).setText(data.getValue2().title);
                            } else if (viewId == R.id.camipro_2_card_subtitle) {
                                // INVISIBLE, not GONE, so the subtitle still keeps its space in
                                // the row.
                                view.setVisibility(data.getValue2().subtitle == null ? View.INVISIBLE: View.VISIBLE);
                                ((TextView) view).setText(data.getValue2().subtitle);
                            } else if (viewId == R.id.camipro_2_card_status) {
                                // color is a nullable RGB int; ORing in 0xFF000000 sets the alpha
                                // to fully opaque, so 0x00FF00 becomes 0xFF00FF00.
                                if (data.getValue2().color != null) {
                                    ((TextView) view).setTextColor(0xFF000000 | data.getValue2().color);
                                } else {
                                    ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.foreground_color));
                                }
                                ((TextView) view).setText(data.getValue2().status);
                            } else if (viewId == R.id.camipro_2_card_block) {
                                // Rows are recycled, so visibility and listener are reset before
                                // each bind; otherwise a reused row could keep another card's
                                // hidden state or click action.
                                view.setVisibility(View.VISIBLE);
                                view.setOnClickListener(null);
                                // enableBlock wins if both flags are set; enableUnblock is a
                                // nullable Boolean, so it is null-checked before unboxing; with
                                // neither flag the button is hidden but keeps its space.
                                if (data.getValue2().enableBlock) {
                                    ((MaterialButton) view).setText(R.string.camipro_block);
                                    view.setOnClickListener((l) -> {
                                        // The tracked index is the card's position in the reply
                                        // list, not the adapter position, which is offset by the
                                        // header row.
                                        trackEvent("Block", CollectionUtils.mapOf("cardIndex", "" + data.getValue1()));
                                        showCardDialog(true, data.getValue2(), data.getValue1());
                                    });
                                } else if (data.getValue2().enableUnblock!=null && data.getValue2().enableUnblock) {
                                    ((MaterialButton) view).setText(R.string.camipro_unblock);
                                    view.setOnClickListener((l) -> {
                                        trackEvent("Unblock", CollectionUtils.mapOf("cardIndex", "" + data.getValue1()));
                                        showCardDialog(false, data.getValue2(), data.getValue1());
                                    });
                                } else {
                                    view.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        ,
                        (data, view) -> {
                            // The wrapper collapses (GONE) only when the card has no block action,
                            // no unblock action and no subtitle, using the same tests as the
                            // button binding.
                            LinearLayout block_wrapper = (LinearLayout) view.findViewById(R.id.camipro_2_card_subtitle_wrapper);
                            block_wrapper.setVisibility(data.getValue2().enableBlock || (data.getValue2().enableUnblock!=null && data.getValue2().enableUnblock) || data.getValue2().subtitle != null ? View.VISIBLE : View.GONE);
                        }
                )
        );

        // Header and placeholder rows only show the title of the synthetic card built in onEmit.
        mAdapter.setCellDefinerForType(CELL_TYPE_HEADER, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_std_recycler_header),
                (data, view) -> ((TextView) view).setText(data.getValue2().title)
        ));
        mAdapter.setCellDefinerForType(CELL_TYPE_NO_CARD, new CellDefiner<>(
                Baker.of(R.layout.sdk_2_no_results),
                (data, view) -> ((TextView) view).setText(data.getValue2().title)
        ));
        mAdapter.setViewTypeMapper(data -> data.getValue0());

        recyclerView.setAdapter(mAdapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        // Restore scroll position
        if(savedInstanceState != null){
            // Uses the key written in onSaveInstanceState; it is applied after the layout manager
            // is set so there is something to restore into.
            Parcelable listState = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        return pullRefreshLayout;
    }

    @Override
    protected String provideScreenName() {
        return "/camipro/block";
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save scroll position
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a spinner left running by a load whose subscription is about to be dropped.
        pullRefreshLayout.setRefreshing(false);
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // false allows a cached reply, so returning to the screen need not refetch.
        updateDisplay(false);
    }

    private void updateDisplay(final boolean invalidateCache) {
        // Drops the previous load's subscriptions so an older reply cannot overwrite the adapter
        // after a newer one.
        subscriptions.clear();


        // The card list call takes no request object, hence null.
        final ObservableThriftCall<CamiproCardReply> call = worker.methodCall(CamiproServiceClient.GetCamiproCardsCall.class, null);
        final RequestObserver<CamiproCardReply> o = new RequestObserver<CamiproCardReply>() {
            @Override
            public void onErrorRetry() {
                updateDisplay(false);
            }

            @Override
            public void onEmit(CamiproCardReply data) {
                Timber.v("resp: %s", data);
                List<Triplet<Integer, Integer, CamiproCard>> toDisplay = new LinkedList<>();
                // With two cards the rows are: header, (0, card0), (1, card1); with none, only the
                // "no card" row.
                if (!data.cards.isEmpty()) {
                    // HEADER
                    toDisplay.add(new Triplet<>(
                            CELL_TYPE_HEADER,
                            null,
                            new CamiproCard.Builder()
                                    .id("")
                                    .title(getString(R.string.camipro_card_title))
                                    .enableBlock(false)
                                    .status("")
                                    .build())
                    );
                    // DATA
                    for (int i=0; i<data.cards.size(); i++) {
                        CamiproCard c = data.cards.get(i);
                        // Header and placeholder rows carry a null index; only card rows carry
                        // one, and only card rows read it.
                        toDisplay.add(new Triplet<>(CELL_TYPE_CAMIPRO_CARD, i, c));
                    }
                } else {
                    // NO CARD FOUND
                    toDisplay.add(new Triplet<>(
                            CELL_TYPE_NO_CARD,
                            null,
                            new CamiproCard.Builder()
                                    .id("")
                                    .title(getString(R.string.camipro_no_card))
                                    .enableBlock(false)
                                    .status("")
                                    .build())
                    );
                }

                // This is the adapter installed in onCreateView; the whole item list is replaced
                // and redrawn on every reply.
                RecyclerAdapter<Triplet<Integer, Integer, CamiproCard>> adapter = (RecyclerAdapter<Triplet<Integer, Integer, CamiproCard>>) recyclerView.getAdapter();

                adapter.setItems(toDisplay);
                adapter.notifyDataSetChanged();
            }
        };

        // Invalidation happens before the subscriptions below are added.
        if (invalidateCache) {
            call.invalidateCache();
        }
        // The glue ties the call's working state to the refresh spinner.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(o));
    }

    /**
     * blocked selects both the call and the request key: true sends a block request under
     * BLOCK_REQUESTID_KEY, false sends an unblock request under UNBLOCK_REQUESTID_KEY.
     */
    private void blockCard(String id, boolean blocked) {


        safeCallOnParent(ValriVikActivity.class, a -> {
            final CamiproBlockRequest req =
                    new CamiproBlockRequest.Builder()
                            .cardId(id)
                            .build();

            final Bundle bundle = new Bundle();
            bundle.putBoolean("PREVENT_CANCEL", true);

            Class<? extends MethodCall<?>> call = blocked ? CamiproServiceClient.BlockCamiproCardCall.class : CamiproServiceClient.UnblockCamiproCardCall.class;

            String requestKey = blocked ? BLOCK_REQUESTID_KEY : UNBLOCK_REQUESTID_KEY;
            // The result is delivered to the handler registered for requestKey; both keys lead to
            // the same refresh.
            a.performGenericCall(CamiproWorker.class, call, req, requestKey, bundle);
        });
    }

    /**
     * The message is formatted with the card title; index is used only in tracking events.
     */
    private void showCardDialog(final boolean toBeBlocked, final CamiproCard card, int index) {
        final String message = getString(toBeBlocked? R.string.camipro_block_message: R.string.camipro_unblock_message, card.title);


        final AlertDialog.Builder builder = new PCAlertDialogBuilder(getContext());
        builder.setMessage(message);
        builder.setPositiveButton(
                toBeBlocked ? R.string.camipro_block : R.string.camipro_unblock,
                (di, which) -> {
                    trackEvent(toBeBlocked ? "PopupBlock" : "PopupUnblock", CollectionUtils.mapOf("cardIndex", ""+index));
                    // The dialog is dismissed before the request is sent; the list only changes
                    // once the reply handler reloads it.
                    di.dismiss();
                    blockCard(card.id, toBeBlocked);
                }
        );
        builder.setNegativeButton(R.string.sdk_cancel, (di, which) -> {
            trackEvent("PopupCancel", CollectionUtils.mapOf("cardIndex", ""+index));
            di.dismiss();
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
