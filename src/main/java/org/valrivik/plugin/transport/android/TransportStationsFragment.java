/*
 * Shows the user's favourite transport stations and lets them delete, drag-reorder, add or reset
 * them. On each resume, updateDisplay fetches the server's default stations through the worker. It
 * then asks storage which of those stations to display and rebuilds the recycler rows as (cell
 * type, station) pairs. Delete, reorder and reset write the new list back with
 * storage.saveDisplayedStations, passing the fetched list alongside. Delete and reset then call
 * updateDisplay again. fetchedTransportStations is set by each response and read by every one of
 * these handlers, so they rely on a response having arrived first.
 */
package org.valrivik.plugin.transport.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.ColorfulSwipeRefreshLayout;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.ReorderingTouchHelper;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.CollectionUtils;
import org.valrivik.platform.android.utils.ThemeUtils;
import org.valrivik.plugin.transport.R;
import org.valrivik.plugin.transport.thrift.TransportDefaultStationsResponse;
import org.valrivik.plugin.transport.thrift.TransportServiceClient;
import org.valrivik.plugin.transport.thrift.TransportStation;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class TransportStationsFragment extends ValriVikFragment {
    /**
     * Cell type codes are stored as the first value of each row pair and used directly as adapter
     * view types. The spacer codes only need to differ from the other codes.
     */
    private static final int CELL_TYPE_STATION_CARD = 0;
    private static final int CELL_TYPE_FOOTER_MESSAGE = 1;
    private static final int CELL_TYPE_HEADER = 2;
    private static final int CELL_TYPE_SMALL_SPACER = 98;
    private static final int CELL_TYPE_BIG_SPACER = 99;
    /**
     * Wraps the inflated layout; in updateDisplay its state is bound to the request's working
     * state.
     */
    private ColorfulSwipeRefreshLayout pullRefreshLayout;
    @Nullable
    private TransportMainWorker worker = null;
    @Nullable
    private TransportMainStorage storage = null;
    /**
     * Holds the current request's subscriptions; it is cleared at the start of each updateDisplay
     * and in onPause, so only one request's observers stay live.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    @Nullable
    private List<TransportStation> fetchedTransportStations = null;

    @Nullable
    private RecyclerView recyclerView = null;
    @Nullable
    private FloatingActionButton fab = null;

    public TransportStationsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The storage is looked up against the hosting activity, while the worker is created or
        // fetched for this fragment.
        worker = createOrGetWorker(this, TransportMainWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), TransportMainStorage.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the adapter and removing child views drops the cells, whose click lambdas
        // capture this fragment.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.safeCallOnParent(ValriVikActivity.class, p -> p.getSupportActionBar().setTitle(R.string.transport_fav_stations));

        View root = inflater.inflate(R.layout.transport_2_stations, container, false);

        // Setup refresh layout
        pullRefreshLayout = new ColorfulSwipeRefreshLayout(getContext());
        pullRefreshLayout.addView(root);
        // Pull gestures are disabled, so the layout only reflects loading progress.
        pullRefreshLayout.setEnabled(false);

        fab = root.findViewById(R.id.transport_2_stations_add);
        // Stays hidden until the first response arrives, so addNewStation never runs while
        // fetchedTransportStations is still null.
        fab.hide();
        fab.setOnClickListener(v -> addNewStation());

        recyclerView = new RecyclerView(getContext());
        final FrameLayout rootListView = root.findViewById(R.id.transport_2_stations);
        rootListView.addView(recyclerView);

        // The default cell definer renders station cards, binding the name text and the delete
        // button of each (type, station) pair.
        RecyclerAdapter<Pair<Integer, TransportStation>> recyclerAdapter = new RecyclerAdapter<>(new CellDefiner<>(
                Baker.of(R.layout.transport_2_stations_edit),
                new int[]{R.id.transport_2_station_name, R.id.transport_2_station_delete}, (v, item, view) -> {
            if (v == R.id.transport_2_station_name) {
                ((TextView) view).setText(item.getValue1().name);
                return;
            }
            if (v == R.id.transport_2_station_delete) {
                view.setOnClickListener(v2 -> {
                trackEvent("Delete", CollectionUtils.mapOf("stationName", item.getValue1().name));
                AlertDialog.Builder alertDialog = new PCAlertDialogBuilder(getContext());
                final MaterialToolbar alertView = new MaterialToolbar(getContext());
                // The count is taken from the currently displayed stations: 3 displayed stations
                // allow one deletion, leaving 2, after which only the explanation dialog appears.
                if (storage.getStationsToDisplay(fetchedTransportStations).size() <= 2) { // Don't allow removing station if 2 or fewer left
                    alertView.setTitle(getString(R.string.transport_cant_remove_station_title));
                    alertDialog.setCustomTitle(alertView);
                    alertDialog.setMessage(getString(R.string.transport_cant_remove_station_message));
                    alertDialog.setPositiveButton(R.string.sdk_ok, (dialog, which) -> dialog.dismiss());
                } else {
                    alertView.setTitle(getString(R.string.transport_remove_station, item.getValue1().name));
                    alertDialog.setCustomTitle(alertView);
                    alertDialog.setNegativeButton(R.string.sdk_cancel, (dialog, which) -> {
                        trackEvent("DeleteDialogCancel", null);
                        dialog.dismiss();
                    });
                    alertDialog.setPositiveButton(R.string.sdk_ok, (dialog, which) -> {
                        trackEvent("DeleteDialogConfirm", null);
                        // If the removed station is the saved departure station, that saved choice
                        // is cleared as well.
                        if (item.getValue1().equals(storage.getDepartureStation(fetchedTransportStations))) {
                            storage.setDepartureStation(null);
                        }
                        // A fresh display list is fetched, the station is removed by equality, and
                        // the result is saved before the rows are rebuilt.
                        List<TransportStation> stationsToDisplay = storage.getStationsToDisplay(fetchedTransportStations);
                        stationsToDisplay.remove(item.getValue1());
                        storage.saveDisplayedStations(fetchedTransportStations, stationsToDisplay);
                        updateDisplay();
                        dialog.dismiss();
                    });
                }
                AlertDialog al = alertDialog.create();
                // Outside touches do not dismiss the dialog, so it closes only through its
                // buttons.
                al.setCanceledOnTouchOutside(false);
                al.show();
            });
            }
        }));

        recyclerAdapter.setCellDefinerForType(CELL_TYPE_FOOTER_MESSAGE, new CellDefiner<>(
                Baker.of(R.layout.transport_2_footer_message), (item, view) -> ((TextView) view).setText(getString(R.string.transport_station_footer))));

        // The header reuses the main header layout, hiding its departure widgets and turning its
        // button into a reset action.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_HEADER, new CellDefiner<>(Baker.of(R.layout.transport_2_main_header), (item, view) -> {
            view.findViewById(R.id.transport_2_departure_from).setVisibility(View.GONE);
            view.findViewById(R.id.transport_2_departure_station).setVisibility(View.GONE);
            view.findViewById(R.id.transport_2_departure_station_auto).setVisibility(View.GONE);

            final TextView button = view.findViewById(R.id.transport_2_departure_station_button);
            button.setTextColor(ThemeUtils.getThemeAccentColor(getContext()));
            button.setText(R.string.sdk_reset);
            button.setOnClickListener(bv -> {
                // Saving the fetched list as the displayed list restores every station in server
                // order, so the next build shows the small spacer instead of this header.
                storage.saveDisplayedStations(fetchedTransportStations, fetchedTransportStations);
                updateDisplay();
            });
        }));

        // Spacer rows get a fixed small or big size from these lambdas.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_SMALL_SPACER, new SpacerCellDefiner<>(getContext(), v -> 7));
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_BIG_SPACER, new SpacerCellDefiner<>(getContext(), v -> 70));

        // Each row's view type is the cell type code held in its pair.
        recyclerAdapter.setViewTypeMapper(v -> v.getValue0());

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Drag reordering moves adapter items and uses saveUserOrder as its callback to persist
        // the new order.
        ReorderingTouchHelper touchHelper = new ReorderingTouchHelper(recyclerAdapter, this::saveUserOrder, new Integer[]{});
        new ItemTouchHelper(touchHelper).attachToRecyclerView(recyclerView);

        // Restores the scroll position saved in onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            Parcelable state = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }

        return pullRefreshLayout;
    }


    private void saveUserOrder() {
        trackEvent("Reorder", null);
        // Keeps only station-card rows in their on-screen order, dropping header, spacer and
        // footer rows, then saves that list as the displayed stations.
        List<TransportStation> orderedStations = ((RecyclerAdapter<Pair<Integer, TransportStation>>) recyclerView.getAdapter()).getItems().stream()
                .filter(stationPair -> stationPair.getValue0() == CELL_TYPE_STATION_CARD)
                .map(Pair::getValue1)
                .collect(Collectors.toList());

        storage.saveDisplayedStations(fetchedTransportStations, orderedStations);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the layout manager state so onCreateView can restore the list position.
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Here we unsubscribe from all subscriptions in case resumed.
        // If you have a Subscription that you don't want to unsubscribe in onPause() use a different CompositeSubscription.
        subscriptions.clear();
    }

    @Override
    protected String provideScreenName() {
        return "/transport/userStations";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, for example after returning from the add screen.
        updateDisplay();
    }

    private void updateDisplay() {
        // Clearing first drops the observers of any earlier request, so two responses cannot both
        // rebuild the list.
        subscriptions.clear();

        ObservableThriftCall<TransportDefaultStationsResponse> call = worker.methodCall(TransportServiceClient.GetDefaultStationsCall.class, null);
        RequestObserver<TransportDefaultStationsResponse> sub = new RequestObserver<TransportDefaultStationsResponse>() {
            @Override
            public void onErrorRetry() {
                // On a retry the whole request is issued again, and its clear step discards the
                // failed request's observers.
                updateDisplay();
            }

            @Override
            public void onEmit(TransportDefaultStationsResponse resp) {
                Timber.v("resp: %s", resp);
                fetchedTransportStations = resp.stations;

                // Rows go in this order: header or small spacer, one card per displayed station, a
                // footer when any station is shown, then a big spacer. For example, 3 stations
                // matching the server list give spacer, 3 cards, footer and spacer, which is 6
                // rows.
                List<Pair<Integer, TransportStation>> data = new ArrayList<>();
                List<TransportStation> displayedStations = storage.getStationsToDisplay(fetchedTransportStations);

                // Add a reset button to reset the order and the displayed stations back to their default state
                if (!fetchedTransportStations.equals(displayedStations)) {
                    data.add(new Pair<>(CELL_TYPE_HEADER, null));
                } else {
                    data.add(new Pair<>(CELL_TYPE_SMALL_SPACER, null));
                }

                for (TransportStation station : displayedStations) {
                    data.add(new Pair<>(CELL_TYPE_STATION_CARD, station));
                }

                if (!displayedStations.isEmpty()) {
                    data.add(new Pair<>(CELL_TYPE_FOOTER_MESSAGE, null));
                }

                data.add(new Pair<>(CELL_TYPE_BIG_SPACER, null));

                RecyclerAdapter<Pair<Integer, TransportStation>> adapter = ((RecyclerAdapter<Pair<Integer, TransportStation>>) recyclerView.getAdapter());

                adapter.setItems(data);
                // The whole data set is replaced, so every row is redrawn.
                adapter.notifyDataSetChanged();

                // The add button is shown only now that the fetched stations are known.
                fab.show();
            }
        };

        // Binds the request's working state to the refresh layout's indicator.
        subscriptions.add(call.subscribeToWorkingStateChange(ObservableThriftCall.getGlueFor(pullRefreshLayout)));
        subscriptions.add(call.subscribeToData(sub));
    }

    private void addNewStation() {
        trackEvent("Add", null);
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because putParcelableArrayList requires one; the
        // search screen receives the server's default stations.
        args.putParcelableArrayList("SERVER_DEFAULT_STATIONS_ARG", new ArrayList<>(fetchedTransportStations));
        this.safeCallOnParent(ValriVikActivity.class, p -> p.startGenericActivity(TransportSearchFragment.class, args, false, false));
    }
}
