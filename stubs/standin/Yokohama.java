package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for 横浜市営バス's bus-location site (http://navi.hamabus.city.yokohama.lg.jp), not the
 * real one. From stubs/data/yokohama.txt: /koutuu/pc/map/Top (the kana rows), the JSON pages
 * BusStopSearch/searchByInitial (stops of a row by reading, offset/limit pages) and
 * location/BusLocationCourseSearch (platforms: one per next stop, as for 東急), and the HTML page
 * location/BusLocationResult (the next 3 buses of the chosen courses).
 */
public class Yokohama implements StandIn.Site {
    static final String[] ROWS = {"あいうえお", "かきくけこ", "さしすせそ", "たちつてと", "なにぬねの", "はひふへほ", "まみむめも", "やゆよ", "らりるれろ", "わ"};

    public String[] hosts() {
        return new String[] {"navi.hamabus.city.yokohama.lg.jp"};
    }

    public StandIn.Reply answer(StandIn.Request q) throws Exception {
        Data data = Data.of("yokohama");
        StringBuilder b = new StringBuilder();
        if (q.path.equals("/koutuu/pc/map/Top")) {
            b.append("<html><head><meta charset=\"UTF-8\"><title>横浜市営バス バス接近情報</title></head><body>\n<div class=\"modal-initial\">\n");
            for (int i = 0; i < ROWS.length; i++)
                b.append("<a href=\"javascript:void(0);\" onclick=\"modalCtl.searchInitial('").append(i + 1).append("','station.busstop');\">\n")
                        .append("<div class=\"initial-container\"><div class=\"initial-box\">").append(ROWS[i].charAt(0)).append("行</div></div></a>\n");
            return StandIn.Reply.html(b.append("</div>\n</body></html>\n").toString(), "UTF-8");
        }
        if (q.path.equals("/koutuu/pc/map/BusStopSearch/searchByInitial")) {
            int row = number(q, "cNo") - 1, offset = number(q, "offset"), limit = number(q, "limit");
            List<Data.Stop> stops = new ArrayList<>();
            if (row >= 0 && row < ROWS.length) for (char c : ROWS[row].toCharArray()) stops.addAll(data.stopsByInitial(String.valueOf(c)));
            stops.sort((x, y) -> x.reading.compareTo(y.reading));
            b.append("{\"count\":{\"total\":").append(stops.size()).append(",\"offset\":").append(offset).append(",\"limit\":").append(limit)
                    .append("},\"initial\":\"").append(row >= 0 && row < ROWS.length ? ROWS[row].charAt(0) + "行" : "").append("\",\"items\":[");
            for (int i = offset; i < Math.min(stops.size(), offset + limit); i++) {
                Data.Stop s = stops.get(i);
                b.append(i > offset ? "," : "").append("{\"id\":\"").append(s.id).append("\",\"name\":\"").append(s.name)
                        .append("\",\"ruby\":\"").append(s.reading).append("\",\"type\":\"busstop\"}");
            }
            return StandIn.Reply.json(b.append("]}").toString());
        }
        String start = q.param("startId", "UTF-8");
        Data.Stop stop = data.stops.get(start);
        if (q.path.equals("/koutuu/pc/location/BusLocationCourseSearch")) {
            b.append("{\"nodeId\":\"").append(stop == null ? "" : start).append("\",\"nodeName\":\"").append(stop == null ? "" : stop.name).append("\",\"platforms\":[");
            int n = 0;
            for (List<Data.Route> platform : Tokyu.poles(data, start).values()) {
                StringBuilder courses = new StringBuilder(), ids = new StringBuilder(), url = new StringBuilder();
                for (Data.Route r : platform) {
                    courses.append(courses.length() > 0 ? "," : "").append("{\"name\":\"").append(r.name).append("\",\"destination\":\"").append(r.destination).append("\"}");
                    ids.append(ids.length() > 0 ? "," : "").append("{\"id\":\"").append(r.id).append("\"}");
                    url.append(url.length() > 0 ? "." : "").append(r.id);
                }
                b.append(n > 0 ? "," : "").append("{\"number\":\"").append(++n).append("\",\"courses\":[").append(courses).append("],\"idList\":[").append(ids)
                        .append("],\"url\":\"/koutuu/pc/location/BusLocationResult?startId=").append(start).append("&courseIds=").append(url).append("\"}");
            }
            return StandIn.Reply.json(b.append("]}").toString());
        }
        if (!q.path.equals("/koutuu/pc/location/BusLocationResult")) return null;
        b.append("<html><head><meta charset=\"UTF-8\"><title>バス接近情報 | 横浜市営バス</title></head><body>\n<div id=\"header\">横浜市営バス</div>\n<div id=\"main\">\n");
        List<Data.Route> routes = new ArrayList<>();
        List<String> ids = Arrays.asList(q.param("courseIds", "UTF-8").split("\\."));
        if (stop != null) for (Data.Route r : data.routesFrom(start)) if (ids.contains(r.id)) routes.add(r);
        if (routes.isEmpty()) {
            b.append("<p>情報を取得できませんでした。</p>\n");
        } else {
            LocalTime now = LocalTime.now();
            b.append("<ul id=\"summary\" class=\"simplicity\">\n<li><span class=\"big-font\">").append(stop.name)
                    .append("</span></li>\n<li><div id=\"nowTime\"><span class=\"speech-only\">現在時刻</span>").append(hm(now)).append("現在</div></li>\n</ul>\n");
            List<Data.Bus> buses = Data.approaching(routes, start, now, 3);
            if (buses.isEmpty()) b.append("<div class=\"noBusLocations\">バスロケ情報はありません。</div>\n");
            else b.append("<ul id=\"resultList\">\n");
            List<String> platforms = new ArrayList<>(Tokyu.poles(data, start).keySet()); // keyed by the next stop
            for (Data.Bus bus : buses) {
                int dep = bus.number * bus.route.headway + bus.delay, platform = platforms.indexOf(bus.route.stops.get(bus.route.stops.indexOf(start) + 1)) + 1;
                b.append("<li class=\"result\">\n<div class=\"courseName\">").append(bus.route.name).append("</div>\n<div class=\"destination\">").append(bus.route.destination)
                        .append("行</div>\n<div class=\"info\">").append(bus.running ? (bus.stopsAway + 1) + "つ前のバス停を発車しました。"
                                : hm(LocalTime.of(dep / 60 % 24, dep % 60)) + "に始発バス停を発車予定です。")
                        .append(hm(bus.predicted)).append("に当該バス停を通過予定です。</div>\n<div class=\"deparraOrv\">").append(platform).append("番のりば</div>\n</li>\n");
            }
            if (!buses.isEmpty()) b.append("</ul>\n");
        }
        b.append("</div>\n<div id=\"transfer-sub-page\"><a href=\"/koutuu/pc/map/Top\">バス停を探す</a></div>\n");
        return StandIn.Reply.html(b.append("</body></html>\n").toString(), "UTF-8");
    }

    static String hm(LocalTime t) {
        return String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    private static int number(StandIn.Request q, String name) throws Exception {
        String v = q.param(name, "UTF-8");
        return v.matches("\\d+") ? Integer.parseInt(v) : 0;
    }
}
