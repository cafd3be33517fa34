package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data set for one company, read from stubs/data/NAME.txt (UTF-8, tab-separated):
 * <pre>
 * S  stopId  name  reading (hiragana)
 * R  routeId  route name  destination  headway in minutes  stopId,stopId,... (in running order)
 * </pre>
 * Buses of a route leave its first stop every headway minutes from midnight, all day, and take 3
 * minutes from stop to stop; the k-th bus runs k % 3 minutes late. So what a stop sees is computed
 * from the clock.
 */
public class Data {
    public static final int MINUTES_PER_STOP = 3;

    public static class Stop {
        public String id, name, reading;
    }

    public static class Route {
        public String id, name, destination;
        public int headway;
        public List<String> stops = new ArrayList<>();
    }

    /** One bus that will reach a stop. */
    public static class Bus {
        public Route route;
        public int number;          // the bus's number, from 0 at midnight
        public LocalTime scheduled; // timetable time at the stop
        public LocalTime predicted; // expected time at the stop (scheduled + delay)
        public int delay;           // minutes late
        public int minutesAway;     // from now until predicted
        public int stopsAway;       // stops still to pass before this one (0: at the previous stop or nearer)
        public String vehicle;      // e.g. "A-0105"
        /** Whether the bus has left its first stop. */
        public boolean running;
    }

    public final Map<String, Stop> stops = new LinkedHashMap<>();
    public final Map<String, Route> routes = new LinkedHashMap<>();

    private static final Map<String, Data> CACHE = new LinkedHashMap<>();

    public static synchronized Data of(String name) throws Exception {
        Data data = CACHE.get(name);
        if (data == null) {
            data = new Data();
            for (String line : Files.readAllLines(Paths.get("stubs/data", name + ".txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f[0].equals("S")) {
                    Stop s = new Stop();
                    s.id = f[1];
                    s.name = f[2];
                    s.reading = f[3];
                    data.stops.put(s.id, s);
                } else if (f[0].equals("R")) {
                    Route r = new Route();
                    r.id = f[1];
                    r.name = f[2];
                    r.destination = f[3];
                    r.headway = Integer.parseInt(f[4]);
                    for (String id : f[5].split(",")) r.stops.add(id);
                    data.routes.put(r.id, r);
                }
            }
            CACHE.put(name, data);
        }
        return data;
    }

    /** The stops whose reading starts with the given kana, in file order. */
    public List<Stop> stopsByInitial(String kana) {
        List<Stop> out = new ArrayList<>();
        for (Stop s : stops.values()) if (s.reading.startsWith(kana)) out.add(s);
        return out;
    }

    /** The routes that stop at stopId and run on after it. */
    public List<Route> routesFrom(String stopId) {
        List<Route> out = new ArrayList<>();
        for (Route r : routes.values()) {
            int i = r.stops.indexOf(stopId);
            if (i >= 0 && i < r.stops.size() - 1) out.add(r);
        }
        return out;
    }

    /** The routes that run from one stop to another (from before to). */
    public List<Route> routesBetween(String from, String to) {
        List<Route> out = new ArrayList<>();
        for (Route r : routes.values()) {
            int i = r.stops.indexOf(from), j = r.stops.indexOf(to);
            if (i >= 0 && j > i) out.add(r);
        }
        return out;
    }

    /** The next buses of route at stopId after now, soonest first, at most count (within two hours). */
    public static List<Bus> approaching(Route route, String stopId, LocalTime now, int count) {
        List<Bus> out = new ArrayList<>();
        int index = route.stops.indexOf(stopId);
        if (index < 0) return out;
        int nowMin = now.getHour() * 60 + now.getMinute();
        for (int k = Math.max(0, (nowMin - index * MINUTES_PER_STOP) / route.headway - 1); out.size() < count; k++) {
            int depart = k * route.headway;
            int delay = k % 3;
            int at = depart + index * MINUTES_PER_STOP;
            int expected = at + delay;
            if (expected < nowMin) continue;
            if (expected > nowMin + 120) break;
            Bus bus = new Bus();
            bus.route = route;
            bus.number = k;
            bus.delay = delay;
            bus.scheduled = LocalTime.of(at / 60 % 24, at % 60);
            bus.predicted = LocalTime.of(expected / 60 % 24, expected % 60);
            bus.minutesAway = expected - nowMin;
            bus.running = nowMin >= depart + delay;
            bus.stopsAway = bus.running ? Math.max(0, (bus.minutesAway + MINUTES_PER_STOP - 1) / MINUTES_PER_STOP - 1) : index;
            bus.vehicle = String.format("A-%04d", 100 + k);
            out.add(bus);
        }
        return out;
    }

    /** The next buses at stopId over all routes in routes, soonest first. */
    public static List<Bus> approaching(List<Route> routes, String stopId, LocalTime now, int count) {
        List<Bus> out = new ArrayList<>();
        for (Route r : routes) out.addAll(approaching(r, stopId, now, count));
        out.sort((a, b) -> a.minutesAway - b.minutesAway);
        return out.size() > count ? out.subList(0, count) : out;
    }
}
