/*
 * Shows a text box whose trimmed text is sent on every edit as a station search through
 * TransportMainWorker, and lists the stations in the reply. onCreate gets the worker, the shared
 * TransportMainStorage and the server defaults from the arguments, and onCreateView builds the
 * result list and the text listener. search and addStation then depend on both having run. Only
 * the latest search's subscription is kept, and it is dropped on pause.
 */
package org.valrivik.plugin.transport.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrivik.platform.android.core.GlobalContext;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.io.ObservableThriftCall;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.plugin.transport.R;
import org.valrivik.plugin.transport.thrift.TransportServiceClient;
import org.valrivik.plugin.transport.thrift.TransportStation;
import org.valrivik.plugin.transport.thrift.TransportStationSearchRequest;
import org.valrivik.plugin.transport.thrift.TransportStationSearchResponse;

import rx.subscriptions.CompositeSubscription;

/**
 * Station search: the stations whose name matches the text typed are listed, and tapping one adds
 * it to the displayed stations (given the server's defaults in SERVER_DEFAULT_STATIONS_ARG, which
 * the stored list is compared with) and goes back.
 */
public class TransportSearchFragment extends ValriVikFragment {
    /**
     * Set in onCreate, which must run before search or addStation use it.
     */
    @Nullable
    private TransportMainWorker worker = null;
    @Nullable
    private TransportMainStorage storage = null;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Stays empty unless the arguments carry SERVER_DEFAULT_STATIONS_ARG; then, with nothing
     * saved, the displayed list starts empty, and any added station is saved because the list no
     * longer equals [].
     */
    private List<TransportStation> serverDefaultStations = new ArrayList<>();
    /**
     * Created in onCreateView; showResults writes into it, so results can be shown only once the
     * view exists.
     */
    private RecyclerAdapter<TransportStation> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        worker = createOrGetWorker(this, TransportMainWorker.class);
        storage = GlobalContext.createOrGetStorage((ValriVikActivity) getActivity(), TransportMainStorage.class);
        if (getArguments() != null) {
            serverDefaultStations = CastUtils.getParcelableArrayList(getArguments(), "SERVER_DEFAULT_STATIONS_ARG", TransportStation.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.safeCallOnParent(ValriVikActivity.class, p -> p.getSupportActionBar().setTitle(R.string.transport_add_station));

        View root = inflater.inflate(R.layout.transport_2_search, container, false);
        adapter = new RecyclerAdapter<>(new CellDefiner<>(Baker.of(R.layout.transport_2_station), (station, view) -> {
            ((TextView) view).setText(station.name);
            // Set each time a cell is filled, so a reused cell adds the station it currently
            // shows.
            view.setOnClickListener(v -> addStation(station));
        }));
        RecyclerView results = root.findViewById(R.id.transport_2_search_results);
        results.setAdapter(adapter);
        results.setLayoutManager(new LinearLayoutManager(getContext()));

        ((EditText) root.findViewById(R.id.transport_2_search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a new search; trim makes text of
                // only spaces count as empty.
                search(s.toString().trim());
            }
        });
        return root;
    }

    @Override
    protected String provideScreenName() {
        return "/transport/search";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending search so its reply is not shown while the fragment is paused.
        subscriptions.clear();
    }

    private void search(String name) {
        // A new text drops the answer to the previous one.
        subscriptions.clear();
        // Empty text clears the list at once without calling the server.
        if (name.isEmpty()) {
            showResults(new ArrayList<>());
            return;
        }
        TransportStationSearchRequest request = new TransportStationSearchRequest.Builder().stationName(name).build();
        ObservableThriftCall<TransportStationSearchResponse> call = worker.methodCall(TransportServiceClient.SearchStationsCall.class, request);
        subscriptions.add(call.subscribeToData(new RequestObserver<TransportStationSearchResponse>() {
            @Override
            public void onErrorRetry() {
                // Retries by repeating the search for the same text, which clears the failed
                // subscription before subscribing again.
                search(name);
            }

            @Override
            public void onEmit(TransportStationSearchResponse resp) {
                // A reply without a station list shows as an empty list.
                showResults(resp.stations == null ? new ArrayList<>() : resp.stations);
            }
        }));
    }

    private void showResults(List<TransportStation> stations) {
        // The adapter gets its own copy, so it does not share the response's list.
        adapter.setItems(new ArrayList<>(stations));
        adapter.notifyDataSetChanged();
    }

    private void addStation(TransportStation station) {
        trackEvent("AddStation", null);
        // Gives the user's saved list, or a copy of the defaults if none is saved; e.g. with
        // defaults [A, B] and nothing saved, adding C gives [A, B, C], which differs from the
        // defaults and is therefore stored.
        List<TransportStation> displayed = storage.getStationsToDisplay(serverDefaultStations);
        // A station already displayed, compared with equals, is not added twice and nothing is
        // written; the screen still goes back.
        if (!displayed.contains(station)) {
            displayed.add(station);
            storage.saveDisplayedStations(serverDefaultStations, displayed);
        }
        goBack();
    }
}
