/*
 * Lists suggested trips received through the fragment arguments and opens a trip's itinerary when
 * its row is tapped. onCreate reads the trip list, and onCreateView sets up cell definers for a
 * title, a column header, trip rows and a spacer. updateDisplay, called on each resume, rebuilds
 * the rows from that list. Each trip row shows departure and arrival times with a duration
 * formatted by toDuration, the number of changes and the first named line.
 */
package org.valrivik.plugin.transport.android;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.javatuples.Pair;
import org.valrivik.platform.android.core.ValriVikActivity;
import org.valrivik.platform.android.core.ValriVikFragment;
import org.valrivik.platform.android.ui.Baker;
import org.valrivik.platform.android.ui.CellDefiner;
import org.valrivik.platform.android.ui.RecyclerAdapter;
import org.valrivik.platform.android.ui.SpacerCellDefiner;
import org.valrivik.platform.android.utils.CastUtils;
import org.valrivik.platform.android.utils.DateFormatUtils;
import org.valrivik.plugin.transport.R;
import org.valrivik.plugin.transport.thrift.TransportConnection;
import org.valrivik.plugin.transport.thrift.TransportTrip;

import timber.log.Timber;

/**
 * This fragment displays suggested trips between two stations.
 */
public class TransportTripsFragment extends ValriVikFragment {

    /**
     * Key under which a trip's connection parts are passed to the itinerary screen.
     */
    public static final String CONNECTIONS_ARGS_KEY = "CONNECTIONS_ARGS_KEY";
    private static final int CELL_TYPE_TRIP_ROW = 0;
    private static final int CELL_TYPE_TRIPS_TITLE = 1;
    private static final int CELL_TYPE_TRIPS_HEADER = 2;
    private static final int CELL_TYPE_SPACER = 99;
    /**
     * Stays empty unless the arguments carry a trip list.
     */
    private List<TransportTrip> trips = new ArrayList<>();

    @Nullable
    private RecyclerView recyclerView = null;

    public TransportTripsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // Replaces the default empty list with the trips passed in the arguments.
            trips = CastUtils.getParcelableArrayList(b, "TRIPS_AGRS_KEY", TransportTrip.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.safeCallOnParent(ValriVikActivity.class, p -> p.getSupportActionBar().setTitle(R.string.transport_trips));

        recyclerView = new RecyclerView(getContext());
        // Trip rows bind three views by id; tapping a row opens that trip's itinerary.
        RecyclerAdapter<Pair<Integer, TransportTrip>> recyclerAdapter = new RecyclerAdapter<>(new CellDefiner<>(Baker.of(R.layout.transport_2_trips_row),
                new int[]{R.id.transport_2_value, R.id.transport_2_changes, R.id.transport_2_first_line}, (v, item, view) -> {
            // The difference between arrival and departure times is handed to toDuration as
            // milliseconds.
            if (v == R.id.transport_2_value) {
                ((TextView) view).setText(getString(R.string.transport_trips_details,
                        DateFormatUtils.formatTime(getContext(), item.getValue1().departureTime),
                        DateFormatUtils.formatTime(getContext(), item.getValue1().arrivalTime),
                        toDuration(item.getValue1().arrivalTime - item.getValue1().departureTime)));
                return;
            }
            if (v == R.id.transport_2_changes) {
                // Only parts with a line name are counted, and changes are one fewer than that
                // count. For example, 3 parts of which 2 have line names give 1 change.
                int numberOfChanges = 0;
                for (TransportConnection c : item.getValue1().parts) {
                    numberOfChanges += (c.lineName == null ? 0 : 1);
                }
                numberOfChanges--;

                String text = "";
                // The count is negative only when no part has a line name; the text then stays
                // empty.
                if (numberOfChanges < 0) {
                    Timber.v("Error, negative number of transport connection");
                } else if (numberOfChanges == 0) {
                    text = getString(R.string.transport_trips_no_change);
                } else if (numberOfChanges == 1) {
                    text = getString(R.string.transport_trips_one_change);
                } else {
                    text = getString(R.string.transport_trips_changes, String.valueOf(numberOfChanges));
                }

                ((TextView) view).setText(text);
                return;
            }
            if (v == R.id.transport_2_first_line) {
                // Shows the first non-null line name, or a dash when the trip has none.
                String text = "-";
                if (!item.getValue1().parts.isEmpty()) {
                    for (TransportConnection connection : item.getValue1().parts) {
                        if (connection.lineName != null) {
                            text = connection.lineName;
                            break;
                        }
                    }
                }
                ((TextView) view).setText(text);
            }
        }, (item, view) -> view.setOnClickListener(v -> {
            // Passes a copy of the trip's parts and a from-to title to the itinerary screen.
            trackEvent("ViewTripDetails", null);
            Bundle args = new Bundle();
            args.putParcelableArrayList(CONNECTIONS_ARGS_KEY, new ArrayList<>(item.getValue1().parts));
            args.putString("ITINERARY_ARGS_TITLE_KEY", getString(R.string.transport_trips_title, item.getValue1().fromStation.name, item.getValue1().toStation.name));
            this.safeCallOnParent(ValriVikActivity.class, p -> p.startGenericActivity(TransportItineraryFragment.class, args, false, false));
        })));

        // The title row reads the station names from the trip paired with it.
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_TRIPS_TITLE, new CellDefiner<>(Baker.of(R.layout.transport_2_trips_title),
                (item, view) -> ((TextView) view).setText(getString(R.string.transport_trips_title, item.getValue1().fromStation.name, item.getValue1().toStation.name))));

        recyclerAdapter.setCellDefinerForType(CELL_TYPE_TRIPS_HEADER,
                new CellDefiner<>(Baker.of(R.layout.transport_2_trips_header), (item, view) -> ((TextView) view).setText(R.string.transport_line_short)));
        recyclerAdapter.setCellDefinerForType(CELL_TYPE_SPACER, new SpacerCellDefiner<>(getContext(), v -> 7));
        // Each row's view type is the cell type code held in its pair.
        recyclerAdapter.setViewTypeMapper(v -> v.getValue0());

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (savedInstanceState != null) {
            Parcelable state = CastUtils.getParcelable(savedInstanceState, "STATE_RECYCLERVIEW_KEY", Parcelable.class);
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }

        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("STATE_RECYCLERVIEW_KEY", recyclerView.getLayoutManager().onSaveInstanceState());
    }

    @Override
    protected String provideScreenName() {
        return "/transport/trips";
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDisplay();
    }

    private void updateDisplay() {
        List<Pair<Integer, TransportTrip>> data = new ArrayList<>();
        // The title row takes the first trip, whose stations name the whole list; the header and
        // spacer rows carry no trip. With 4 trips the rows are title, header, 4 trip rows and
        // spacer.
        data.add(new Pair<>(CELL_TYPE_TRIPS_TITLE, trips.get(0)));
        data.add(new Pair<>(CELL_TYPE_TRIPS_HEADER, null));
        for (TransportTrip trip : trips) {
            data.add(new Pair<>(CELL_TYPE_TRIP_ROW, trip));
        }
        data.add(new Pair<>(CELL_TYPE_SPACER, null));

        RecyclerAdapter<Pair<Integer, TransportTrip>> adapter = ((RecyclerAdapter<Pair<Integer, TransportTrip>>) recyclerView.getAdapter());

        adapter.setItems(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * This method converts time in millisecond to a duration with days, hours and minutes.
     */
    private String toDuration(long millis) {
        // Worked example: 93,900,000 ms is 1565 minutes, which becomes 26 hours and 5 minutes,
        // then 1 day, 2 hours and 5 minutes.
        long hours = 0;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Whole hours are carried out of the minutes, and whole days out of the hours, so each
        // remainder stays below 60 or 24.
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }

        long days = 0;
        if (hours >= 24) {
            days = hours / 24;
            hours %= 24;
        }

        // Zero components are skipped, so exactly 2 hours yields only the hours part and a
        // duration under one minute yields an empty string.
        List<String> output = new ArrayList<>();
        if (days > 0) {
            output.add(getString(R.string.transport_trips_days, String.valueOf(days)));
        }
        if (hours > 0) {
            output.add(getString(R.string.transport_trips_hours, String.valueOf(hours)));
        }
        if (minutes > 0) {
            output.add(getString(R.string.transport_trips_min, String.valueOf(minutes)));
        }

        return TextUtils.join(" ", output);
    }
}
