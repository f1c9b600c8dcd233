package org.valrivik.plugin.transport.android;

import java.util.ArrayList;
import java.util.List;

import org.valrivik.platform.android.core.ValriVikStorage;
import org.valrivik.plugin.transport.thrift.TransportStation;

/**
 * Persists the stations the user displays, in their order, and the departure station. Until the
 * user changes the list, or once it is the server's list again, the server's default stations are
 * displayed, so changes to that list reach the user.
 */
public class TransportMainStorage extends ValriVikStorage {
    private static final String DISPLAYED_STATIONS_KEY = "DISPLAYED_STATIONS_KEY";
    private static final String DEPARTURE_STATION_KEY = "DEPARTURE_STATION_KEY";

    private final ThriftyStorage<TransportStation> stationStorage = new ThriftyStorage<>(TransportStation.ADAPTER);

    /**
     * The stations to display: the user's list if one is saved, else the server's defaults. The
     * list returned is a copy the caller may change.
     */
    public List<TransportStation> getStationsToDisplay(List<TransportStation> serverDefaults) {
        return new ArrayList<>(stationStorage.getList(DISPLAYED_STATIONS_KEY, serverDefaults));
    }

    public void saveDisplayedStations(List<TransportStation> serverDefaults, List<TransportStation> displayedStations) {
        stationStorage.putList(DISPLAYED_STATIONS_KEY, displayedStations.equals(serverDefaults) ? null : displayedStations);
    }

    /**
     * The stored departure station, or the first of the given stations when none is stored (null
     * if there is none).
     */
    public TransportStation getDepartureStation(List<TransportStation> stations) {
        TransportStation departure = stationStorage.getObject(DEPARTURE_STATION_KEY, null);
        if (departure == null && !stations.isEmpty()) {
            return stations.get(0);
        }
        return departure;
    }

    /**
     * Stores the departure station; null forgets it.
     */
    public void setDepartureStation(TransportStation station) {
        stationStorage.putObject(DEPARTURE_STATION_KEY, station);
    }

    /**
     * Whether the user chose the departure station, rather than it being the first displayed.
     */
    public boolean hasDepartureStation() {
        return stationStorage.getObject(DEPARTURE_STATION_KEY, null) != null;
    }
}
