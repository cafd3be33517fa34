package standin;

import java.net.URLEncoder;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for 都営バス's bus-location site (https://tobus.jp/blsys/), not the real one. Shift_JIS
 * pages from stubs/data/tobus.txt, all at /blsys/navim: ECD=SelectSyllable (the kana rows), ECD=NEXT
 * (ROW=n or SYL=prefix: the readings one kana longer; a group of one stop, or any group from the
 * 7th level on, is listed as its stops, ECD=SelectStopPole), ECD=SelectStopPole (●車両接近情報: a
 * heading row with each route leaving the stop, then the link to its status), ECD=Approach (the
 * status: running buses of the route; at the route's first stop "ただいま定刻で運行しています。"
 * instead) and ECD=TimeTable (the route's timetable at the stop, hours 4 to 27).
 */
public class Tobus implements StandIn.Site {
    static final String[] ROWS = Yokohama.ROWS;
    static final String SJIS = "Shift_JIS";

    public String[] hosts() {
        return new String[] {"tobus.jp"};
    }

    public StandIn.Reply answer(StandIn.Request q) throws Exception {
        if (!q.path.equals("/blsys/navim")) return null;
        Data data = Data.of("tobus");
        String ecd = q.param("ECD", SJIS), stopId = q.param("STP", SJIS);
        StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\"><title>都営バス 接近情報</title></head><body>\n");
        Data.Stop stop = data.stops.get(stopId);
        Data.Route route = data.routes.get(q.param("RTE", SJIS));
        int index = route == null ? -1 : route.stops.indexOf(stopId);
        if (ecd.equals("SelectSyllable")) {
            b.append("<table>\n");
            for (int i = 0; i < ROWS.length; i++)
                b.append("<tr><td>□<a href=\"navim?LCD=&VCD=approachtop&ROW=").append(i).append("&ECD=NEXT\">").append(ROWS[i].charAt(0)).append("行</a></td></tr>\n");
            b.append("</table>\n");
        } else if (ecd.equals("NEXT")) {
            String prefix = q.param("SYL", SJIS), row = q.param("ROW", SJIS);
            Map<String, List<Data.Stop>> groups = new TreeMap<>();
            for (Data.Stop s : data.stops.values()) {
                boolean in = row.matches("\\d") ? ROWS[Integer.parseInt(row)].indexOf(s.reading.charAt(0)) >= 0 : !prefix.isEmpty() && s.reading.startsWith(prefix);
                if (in) groups.computeIfAbsent(s.reading.substring(0, Math.min(s.reading.length(), prefix.length() + 1)), k -> new ArrayList<>()).add(s);
            }
            b.append("<table>\n");
            for (Map.Entry<String, List<Data.Stop>> g : groups.entrySet()) {
                if (g.getValue().size() > 1 && prefix.length() < 6) {
                    b.append("<tr><td>□<a href=\"navim?LCD=&VCD=approachtop&SYL=").append(URLEncoder.encode(g.getKey(), SJIS)).append("&ECD=NEXT\">").append(g.getKey()).append("</a></td></tr>\n");
                } else for (Data.Stop s : g.getValue()) {
                    b.append("<tr><td>□<a href=\"navim?LCD=&VCD=approachtop&STP=").append(s.id).append("&ECD=SelectStopPole\">").append(s.name).append("</a></td></tr>\n");
                }
            }
            b.append("</table>\n");
        } else if (ecd.equals("SelectStopPole") && stop != null) {
            b.append("<p>[").append(stop.name).append("]</p>\n●車両接近情報<br />\n<table>\n");
            for (Data.Route r : data.routesFrom(stopId))
                b.append("<tr><td>・<a href=\"").append(link(stopId, r, "TimeTable")).append("\">").append(zen(r.name)).append("</a></td></tr>\n<tr><td><a href=\"")
                        .append(link(stopId, r, "Approach")).append("\">").append(r.destination).append("行</a></td></tr>\n");
            b.append("</table>\n");
        } else if (ecd.equals("Approach") && index >= 0 && index < route.stops.size() - 1) {
            LocalTime now = LocalTime.now();
            b.append("<hr />\n<span class=\"stop\">[").append(stop.name).append("]</span>\n<table>\n<tr><td>□").append(data.routesFrom(stopId).indexOf(route) + 1)
                    .append("番のりば<a href=\"").append(link(stopId, route, "TimeTable")).append("\">時刻表</a>　<font color=\"green\">").append(zen(route.name))
                    .append("</font>　<font color=\"blue\">").append(route.destination).append("</font></td></tr>\n</table>\n<hr />\n●")
                    .append(Yokohama.hm(now)).append("　時点情報<br />\n<hr />\n");
            if (index == 0) {
                b.append("ただいま定刻で運行しています。<br />\n");
            } else {
                b.append("<table>\n");
                int rows = 0;
                for (Data.Bus bus : Data.approaching(route, stopId, now, 3)) {
                    if (!bus.running) continue;
                    b.append("<tr><td><img src=\"mp/img/icon_bus.gif\" alt=\"バス\">").append(bus.minutesAway <= 1 ? "まもなく" : bus.minutesAway + "分")
                            .append("　").append(route.destination).append("</td></tr>\n");
                    rows++;
                }
                b.append(rows == 0 ? "<tr><td>接近中の車両はありません。</td></tr>\n" : "").append("</table>\n");
            }
            b.append("<hr />\n●時刻表<br />\n<a  href=\"").append(link(stopId, route, "TimeTable")).append("\">").append(zen(route.name)).append(" ")
                    .append(route.destination).append("行</a><br />\n");
        } else if (ecd.equals("TimeTable") && index >= 0 && index < route.stops.size() - 1) {
            TreeMap<Integer, TreeSet<Integer>> hours = new TreeMap<>();
            for (int k = 0; k * route.headway < 1440; k++) {
                int m = (k * route.headway + index * Data.MINUTES_PER_STOP) % 1440;
                if (m < 240) m += 1440;
                hours.computeIfAbsent(m / 60, h -> new TreeSet<>()).add(m % 60);
            }
            b.append("<!-- のりば名 -->\n<p>□").append(data.routesFrom(stopId).indexOf(route) + 1).append("番のりば<a href=\"").append(link(stopId, route, "Approach"))
                    .append("\">接近情報</a></p>\n<!-- 系統名 -->\n<p><font color=\"green\">").append(zen(route.name))
                    .append("</font></p>\n<!-- 行き先名 -->\n<font color=\"blue\">\n").append(route.destination).append("<br/>\n</font>\n<!-- 時刻表 -->\n<table>\n");
            for (Map.Entry<Integer, TreeSet<Integer>> h : hours.entrySet()) {
                StringBuilder minutes = new StringBuilder();
                for (int m : h.getValue()) minutes.append(minutes.length() > 0 ? " " : "").append(String.format("%02d", m));
                b.append(String.format("<tr><td class=\"hour\">%02d:</td><td>", h.getKey())).append(minutes).append("</td></tr>\n");
            }
            b.append("</table>\n<!-- 凡例 -->\n<p> 無印:").append(route.destination).append("行<br /></p>\n<!-- 改正日 -->\n<p>全日</p>\n");
        } else {
            b.append("<p>該当する情報はありません。</p>\n");
        }
        return StandIn.Reply.html(b.append("</body></html>\n").toString(), SJIS);
    }

    private static String link(String stop, Data.Route r, String ecd) {
        return "navim?LCD=&VCD=approach&STP=" + stop + "&RTE=" + r.id + "&ECD=" + ecd;
    }

    /** Route names as the site writes them, with full-width digits. */
    private static String zen(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) out.append(c >= '0' && c <= '9' ? (char) (c - '0' + '０') : c);
        return out.toString();
    }
}
