/*
 * Lists transport stations with the departure at the top and searches trips to a tapped station.
 * Each resume runs updateDisplay, which asks the worker for the default stations, lets storage
 * pick those to display and the departure, and rebuilds the list as a header row followed by every
 * other displayed station. Tapping a station row calls searchTrips, which fetches anew and opens
 * the trips screen with the results. The header's button calls chooseDeparture, which stores the
 * pick and reloads. All live requests share one subscription set, cleared on pause and before each
 * reload.
 */
package org.valrivik.plugin.transport.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.PCAlertDialogBuilder;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.plugin.transport.R;
import org.valrivik.plugin.transport.thrift.TransportDefaultStationsResponse;
import org.valrivik.plugin.transport.thrift.TransportServiceClient;
import org.valrivik.plugin.transport.thrift.TransportStation;
import org.valrivik.plugin.transport.thrift.TransportTripSearchRequest;
import org.valrivik.plugin.transport.thrift.TransportTripSearchResponse;

import rx.subscriptions.CompositeSubscription;

/**
 * The plugin's first screen: the departure station (the stored one, or the first displayed when
 * none is stored), which can be changed, and the other displayed stations. Tapping one searches
 * the trips from the departure station to it and opens their results. The menu opens the
 * favourite stations editor.
 */
public class TransportMainFragment extends ValriVikFragment {
    /**
     * View types carried as the first value of each list pair; the adapter's view type mapper
     * reads them to choose the row layout.
     */
    private static final int CELL_TYPE_STATION = 0;
    private static final int CELL_TYPE_HEADER = 1;
    /**
     * Set in onCreate; the view callbacks and requests dereference worker and storage without
     * checks, so they depend on onCreate having run.
     */
    @Nullable
    private TransportMainWorker worker = null;
    @Nullable
    private TransportMainStorage storage = null;
    /**
     * Holds the station load and any trip search together; updateDisplay clears it too, so a
     * reload drops a search still in flight.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Last list from storage; chooseDeparture and searchTrips read from it, so it must match what
     * the rows were built from.
     */
    private List<TransportStation> displayedStations = new ArrayList<>();
    @Nullable
    private RecyclerView recyclerView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        worker = createOrGetWorker(this, TransportMainWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), TransportMainStorage.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.safeCallOnParent(ValriVikActivity.class, p -> p.getSupportActionBar().setTitle(R.string.transport_plugin_title));

        // Station rows show the station name, and a tap searches trips from the departure to that
        // station.
        RecyclerAdapter<Pair<Integer, TransportStation>> adapter = new RecyclerAdapter<>(new CellDefiner<>(
                Baker.of(R.layout.transport_2_station), (item, view) -> {
            ((TextView) view).setText(item.getValue1().name);
            view.setOnClickListener(v -> searchTrips(item.getValue1()));
        }));
        adapter.setCellDefinerForType(CELL_TYPE_HEADER, new CellDefiner<>(Baker.of(R.layout.transport_2_main_header), (item, view) -> {
            ((TextView) view.findViewById(R.id.transport_2_departure_station)).setText(item.getValue1().name);
            // The auto marker is visible only while no departure is stored, that is, when storage
            // rather than the user chose the header station.
            view.findViewById(R.id.transport_2_departure_station_auto).setVisibility(storage.hasDepartureStation() ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.transport_2_departure_station_button).setOnClickListener(v -> chooseDeparture());
        }));
        // Each pair's first value, CELL_TYPE_HEADER or CELL_TYPE_STATION, becomes its view type.
        adapter.setViewTypeMapper(Pair::getValue0);

        recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    protected List<Consumer<MenuItem>> getOptionsMenuItems() {
        List<Consumer<MenuItem>> items = new ArrayList<>();
        // Added before the parent's items, so it comes first in the menu list.
        items.add(menuItem -> {
            menuItem.setIcon(R.drawable.sdk_edit);
            menuItem.setTitle(R.string.transport_fav_stations);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(item -> {
                trackEvent("EditStations", null);
                this.safeCallOnParent(ValriVikActivity.class, p -> p.startGenericActivity(TransportStationsFragment.class, new Bundle(), false, false));
                return true;
            });
        });
        items.addAll(super.getOptionsMenuItems());
        return items;
    }

    @Override
    protected String provideScreenName() {
        return "/transport";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes pending requests so no response is handled while paused; onResume loads
        // again.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the editor show on return.
        updateDisplay();
    }

    private void updateDisplay() {
        // Drops earlier subscriptions, a pending trip search included, so only this load's answer
        // updates the list.
        subscriptions.clear();
        // The default-stations call takes no request, so null is passed.
        ObservableThriftCall<TransportDefaultStationsResponse> call = worker.methodCall(TransportServiceClient.GetDefaultStationsCall.class, null);
        subscriptions.add(call.subscribeToData(new RequestObserver<TransportDefaultStationsResponse>() {
            @Override
            public void onErrorRetry() {
                // A retry repeats the whole load.
                updateDisplay();
            }

            @Override
            public void onEmit(TransportDefaultStationsResponse resp) {
                // For example, if storage returns [A, B, C] with A as departure, the list becomes
                // header A, then rows B and C; if no departure comes back, there is no header and
                // all three are rows.
                displayedStations = storage.getStationsToDisplay(resp.stations);
                TransportStation departure = storage.getDepartureStation(displayedStations);
                List<Pair<Integer, TransportStation>> data = new ArrayList<>();
                if (departure != null) {
                    data.add(new Pair<>(CELL_TYPE_HEADER, departure));
                }
                for (TransportStation station : displayedStations) {
                    if (!station.equals(departure)) {
                        data.add(new Pair<>(CELL_TYPE_STATION, station));
                    }
                }
                // Reuses the adapter set in onCreateView; the whole list is replaced and redrawn.
                RecyclerAdapter<Pair<Integer, TransportStation>> adapter = (RecyclerAdapter<Pair<Integer, TransportStation>>) recyclerView.getAdapter();
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Lets the user pick the departure station among the displayed ones, and stores it.
     */
    private void chooseDeparture() {
        trackEvent("ChooseDeparture", null);
        // Names are built in displayedStations order, so the dialog's index picks the matching
        // station.
        String[] names = displayedStations.stream().map(s -> s.name).toArray(String[]::new);
        new PCAlertDialogBuilder(getContext())
                .setTitle(R.string.transport_choose_departure)
                .setItems(names, (dialog, which) -> {
                    storage.setDepartureStation(displayedStations.get(which));
                    // Reloads so the header shows the new departure and that station leaves the
                    // rows below.
                    updateDisplay();
                })
                .show();
    }

    private void searchTrips(TransportStation to) {
        // The departure is read from storage at tap time, so a choice made since the list was
        // drawn is used.
        TransportStation from = storage.getDepartureStation(displayedStations);
        trackEvent("SearchTrips", null);
        TransportTripSearchRequest request = new TransportTripSearchRequest.Builder().fromStation(from).toStation(to).build();
        ObservableThriftCall<TransportTripSearchResponse> call = worker.methodCall(TransportServiceClient.SearchTripsCall.class, request);
        // Trips leave from now: a new tap asks again rather than replaying an earlier answer.
        call.invalidateCache();
        subscriptions.add(call.subscribeToData(new RequestObserver<TransportTripSearchResponse>() {
            @Override
            public void onErrorRetry() {
                searchTrips(to);
            }

            @Override
            public void onEmit(TransportTripSearchResponse resp) {
                // With null or empty trips, a snackbar names both stations and no screen opens.
                if (resp.trips == null || resp.trips.isEmpty()) {
                    showLegitimateErrorSnackBar(getString(R.string.transport_no_trips, from.name, to.name));
                    return;
                }
                Bundle args = new Bundle();
                // Trips are passed under this literal key, which the trips screen must read with
                // the same text.
                args.putParcelableArrayList("TRIPS_AGRS_KEY", new ArrayList<>(resp.trips));
                TransportMainFragment.this.safeCallOnParent(ValriVikActivity.class, p -> p.startGenericActivity(TransportTripsFragment.class, args, false, false));
            }
        }));
    }
}
