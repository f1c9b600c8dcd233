/*
 * Shows a trip's connections as a scrolling list built in code, with the action-bar title taken
 * from the arguments. onCreate copies the connections and the title out of the fragment arguments;
 * onCreateView then fills a RecyclerView with one row per connection, binding three text views in
 * each row. Without arguments the list stays empty and the title stays null.
 */
package org.valrivik.plugin.transport.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.plugin.transport.R;
import org.valrivik.plugin.transport.thrift.TransportConnection;

/**
 * A trip's itinerary: each of its connections (given in TransportTripsFragment.CONNECTIONS_ARGS_KEY)
 * with its departure, line (or on foot) and arrival, under the title given in
 * ITINERARY_ARGS_TITLE_KEY.
 */
public class TransportItineraryFragment extends ValriVikFragment {
    /**
     * Starts empty, so a fragment created without arguments shows no rows.
     */
    private List<TransportConnection> connections = new ArrayList<>();
    private String title = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            connections = CastUtils.getParcelableArrayList(b, TransportTripsFragment.CONNECTIONS_ARGS_KEY, TransportConnection.class);
            // The title key is a literal string rather than a shared constant like the connections
            // key, so whoever starts this screen must put the title under exactly this text.
            title = b.getString("ITINERARY_ARGS_TITLE_KEY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the title read in onCreate, which is null when no arguments were given.
        this.safeCallOnParent(ValriVikActivity.class, p -> p.getSupportActionBar().setTitle(title));

        RecyclerAdapter<TransportConnection> adapter = new RecyclerAdapter<>(new CellDefiner<>(Baker.of(R.layout.transport_2_itinerary_row),
                new int[]{R.id.transport_2_itinerary_departure, R.id.transport_2_itinerary_line, R.id.transport_2_itinerary_arrival}, (v, c, view) -> {
            // The binder runs for each listed view id; any id other than departure and line falls
            // to the last branch, which among the three is the arrival view. Departure and arrival
            // share one stop string filled with the formatted time and the station name, and a
            // connection without a line name shows the walking text instead.
            if (v == R.id.transport_2_itinerary_departure) {
                ((TextView) view).setText(getString(R.string.transport_itinerary_stop, DateFormatUtils.formatTime(getContext(), c.departureTime), c.departureStation.name));
            } else if (v == R.id.transport_2_itinerary_line) {
                ((TextView) view).setText(c.lineName != null ? c.lineName : getString(R.string.transport_itinerary_walk));
            } else {
                ((TextView) view).setText(getString(R.string.transport_itinerary_stop, DateFormatUtils.formatTime(getContext(), c.arrivalTime), c.arrivalStation.name));
            }
        }));
        adapter.setItems(connections);

        // The list is created directly rather than inflated from a layout, so inflater and
        // container go unused.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return recyclerView;
    }

    @Override
    protected String provideScreenName() {
        return "/transport/itinerary";
    }
}
