package org.valrivik.stubs.server;

import com.google.gson.JsonObject;

import org.valrivik.plugin.transport.thrift.TransportConnection;
import org.valrivik.plugin.transport.thrift.TransportDefaultStationsResponse;
import org.valrivik.plugin.transport.thrift.TransportStation;
import org.valrivik.plugin.transport.thrift.TransportStationDetailRequest;
import org.valrivik.plugin.transport.thrift.TransportStationSearchRequest;
import org.valrivik.plugin.transport.thrift.TransportStationSearchResponse;
import org.valrivik.plugin.transport.thrift.TransportStatusCode;
import org.valrivik.plugin.transport.thrift.TransportTrip;
import org.valrivik.plugin.transport.thrift.TransportTripSearchRequest;
import org.valrivik.plugin.transport.thrift.TransportTripSearchResponse;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Stand-in for the transport service, over the "transport" object of the data file: the stations
 * ("stations", the default ones listed by id in "defaultStations", else all), station search by
 * name, station detail by id, and trip search. Trips are built from the "connections" (rides of a
 * line between two stations, both ways, every "every" minutes from "first" to "last" each day,
 * taking "minutes"; without a line, a walk of "minutes" at any time): the earliest arrival from
 * the time asked, then again from one minute after each trip's departure, "tripsPerSearch" times
 * (default 3). Times are the server's local times.
 */
public class TransportStub extends PluginService {
    private static final long MINUTE = 60_000;

    public TransportStub() {
        super("transport");
        method("getDefaultStations", null, TransportDefaultStationsResponse.ADAPTER, (ex, none) -> getDefaultStations(ex));
        method("searchStations", TransportStationSearchRequest.ADAPTER, TransportStationSearchResponse.ADAPTER, this::searchStations);
        method("getStationDetail", TransportStationDetailRequest.ADAPTER, TransportStation.ADAPTER, this::getStationDetail);
        method("searchTrips", TransportTripSearchRequest.ADAPTER, TransportTripSearchResponse.ADAPTER, this::searchTrips);
    }

    private TransportDefaultStationsResponse getDefaultStations(Exchange ex) {
        JsonObject d = ex.store.section(pluginId());
        List<TransportStation> stations = new ArrayList<>();
        if (d.has("defaultStations")) {
            for (var id : d.getAsJsonArray("defaultStations")) {
                JsonObject s = find(d, "stations", "id", id.getAsString());
                if (s != null) {
                    stations.add(station(s));
                }
            }
        } else {
            for (JsonObject s : objects(d, "stations")) {
                stations.add(station(s));
            }
        }
        return new TransportDefaultStationsResponse.Builder().stations(stations).statusCode(TransportStatusCode.OK).build();
    }

    /** The stations whose name contains the name asked (ignoring case), in the data's order. */
    private TransportStationSearchResponse searchStations(Exchange ex, TransportStationSearchRequest request) {
        String name = request.stationName.trim().toLowerCase(Locale.ROOT);
        List<TransportStation> stations = new ArrayList<>();
        for (JsonObject s : objects(ex.store.section(pluginId()), "stations")) {
            if (str(s, "name", "").toLowerCase(Locale.ROOT).contains(name)) {
                stations.add(station(s));
            }
        }
        return new TransportStationSearchResponse.Builder().stations(stations).statusCode(TransportStatusCode.OK).build();
    }

    /** The station of that id; 404 for an unknown one. */
    private TransportStation getStationDetail(Exchange ex, TransportStationDetailRequest request) {
        JsonObject s = find(ex.store.section(pluginId()), "stations", "id", request.stationId);
        if (s == null) {
            throw new HttpError(404);
        }
        return station(s);
    }

    private TransportTripSearchResponse searchTrips(Exchange ex, TransportTripSearchRequest request) {
        JsonObject d = ex.store.section(pluginId());
        List<TransportTrip> trips = new ArrayList<>();
        long start = System.currentTimeMillis() / MINUTE * MINUTE;
        int count = integer(d, "tripsPerSearch") != null ? integer(d, "tripsPerSearch") : 3;
        while (trips.size() < count && !request.fromStation.id.equals(request.toStation.id)) {
            List<TransportConnection> parts = earliestArrival(d, request.fromStation.id, request.toStation.id, start);
            if (parts == null) {
                break;
            }
            TransportTrip trip = new TransportTrip.Builder()
                    .departureTime(parts.get(0).departureTime)
                    .arrivalTime(parts.get(parts.size() - 1).arrivalTime)
                    .fromStation(parts.get(0).departureStation)
                    .toStation(parts.get(parts.size() - 1).arrivalStation)
                    .parts(parts)
                    .build();
            trips.add(trip);
            if (parts.stream().allMatch(p -> p.lineName == null)) {
                break; // a walk alone: no later trip differs from it
            }
            start = trip.departureTime + MINUTE;
        }
        return new TransportTripSearchResponse.Builder().trips(trips).statusCode(TransportStatusCode.OK).build();
    }

    /**
     * The connections of the earliest arrival at "to" leaving "from" at or after "start" (a
     * search over stations by arrival time), with the walks before the first ride left as late as
     * that ride allows; null when "to" can't be reached.
     */
    private static List<TransportConnection> earliestArrival(JsonObject d, String from, String to, long start) {
        Map<String, Long> arrival = new HashMap<>();
        Map<String, TransportConnection> via = new HashMap<>();
        PriorityQueue<Map.Entry<String, Long>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
        arrival.put(from, start);
        queue.add(Map.entry(from, start));
        while (!queue.isEmpty()) {
            Map.Entry<String, Long> at = queue.poll();
            if (at.getValue() > arrival.get(at.getKey())) {
                continue;
            }
            if (at.getKey().equals(to)) {
                break;
            }
            for (JsonObject c : objects(d, "connections")) {
                String next = at.getKey().equals(str(c, "from")) ? str(c, "to") : at.getKey().equals(str(c, "to")) ? str(c, "from") : null;
                JsonObject a = find(d, "stations", "id", at.getKey());
                JsonObject b = find(d, "stations", "id", next);
                if (a == null || b == null) {
                    continue;
                }
                long departure = str(c, "line") == null ? at.getValue() : nextDeparture(c, at.getValue());
                long reached = departure + integer(c, "minutes") * MINUTE;
                if (!arrival.containsKey(next) || reached < arrival.get(next)) {
                    arrival.put(next, reached);
                    via.put(next, new TransportConnection.Builder().departureStation(station(a)).arrivalStation(station(b))
                            .departureTime(departure).arrivalTime(reached).lineName(str(c, "line")).build());
                    queue.add(Map.entry(next, reached));
                }
            }
        }
        if (!via.containsKey(to)) {
            return null;
        }
        List<TransportConnection> parts = new ArrayList<>();
        for (String s = to; !s.equals(from); s = parts.get(0).departureStation.id) {
            parts.add(0, via.get(s));
        }
        // walks before the first ride end when it leaves
        int firstRide = 0;
        while (firstRide < parts.size() && parts.get(firstRide).lineName == null) {
            firstRide++;
        }
        for (int i = firstRide - 1; i >= 0 && firstRide < parts.size(); i--) {
            TransportConnection walk = parts.get(i);
            long end = parts.get(i + 1).departureTime;
            parts.set(i, new TransportConnection.Builder(walk).departureTime(end - (walk.arrivalTime - walk.departureTime)).arrivalTime(end).build());
        }
        return parts;
    }

    /** The first departure of a line's connection at or after t: today's, else tomorrow's first. */
    private static long nextDeparture(JsonObject c, long t) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(t).atZone(zone).toLocalDate();
        LocalTime firstTime = LocalTime.parse(str(c, "first", "00:00"));
        long every = (integer(c, "every") != null ? integer(c, "every") : 60) * MINUTE;
        long first = day.atTime(firstTime).atZone(zone).toInstant().toEpochMilli();
        long last = day.atTime(LocalTime.parse(str(c, "last", "23:59"))).atZone(zone).toInstant().toEpochMilli();
        long departure = t <= first ? first : first + (t - first + every - 1) / every * every;
        return departure <= last ? departure : day.plusDays(1).atTime(firstTime).atZone(zone).toInstant().toEpochMilli();
    }

    private static TransportStation station(JsonObject s) {
        return new TransportStation.Builder().id(str(s, "id")).name(str(s, "name")).build();
    }
}
