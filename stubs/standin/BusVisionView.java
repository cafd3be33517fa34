package standin;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the bus-vision pages of 新京成バス and 立川バス (https://bus-vision.jp/skbus/view/ and
 * /tachikawabus/view/), not the real sites. selectStopon.html lists the initials of the stops, then
 * the stops of one initial, PAGE at a time: the next page comes by POSTing its doNextBottom form
 * with the hidden inputs. approach.html shows the next buses from one stop to another. Rendered from
 * stubs/data/skbus.txt or tachikawabus.txt and the clock, in UTF-8.
 */
public class BusVisionView implements StandIn.Site {
    static final int PAGE = 3, BUSES = 3;
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    public String[] hosts() {
        return new String[] {"bus-vision.jp"};
    }

    public StandIn.Reply answer(StandIn.Request r) throws Exception {
        String[] p = r.path.split("/");
        if (p.length != 4 || !p[2].equals("view") || !p[1].matches("skbus|tachikawabus")) return null;
        Data data = Data.of(p[1]);
        String from = r.param("stopCdFrom", "UTF-8"), to = r.param("stopCdTo", "UTF-8");
        if (p[3].equals("selectStopon.html")) {
            boolean fromStop = r.param("isFromStop", "UTF-8").equals("true");
            return page(selectStopon(fromStop ? new ArrayList<>(data.stops.values()) : reachable(data, from), fromStop,
                    from, r.param("kana", "UTF-8"), r.param("page", "UTF-8")));
        }
        if (p[3].equals("approach.html")) return page(approach(data, from, to));
        return null;
    }

    static StandIn.Reply page(String body) throws Exception {
        return StandIn.Reply.html("<html><head><meta charset=\"UTF-8\"><title>バス接近情報</title></head><body>\n"
                + body + "</body></html>\n", "UTF-8");
    }

    /** The first kana of the stops' readings, in 50-on order. */
    static TreeSet<String> initials(List<Data.Stop> stops) {
        TreeSet<String> out = new TreeSet<>();
        for (Data.Stop s : stops) out.add(s.reading.substring(0, 1));
        return out;
    }

    /** The stops some route runs to from the given one, in file order (none for an unknown stop). */
    static List<Data.Stop> reachable(Data data, String from) {
        List<Data.Stop> out = new ArrayList<>();
        for (Data.Stop s : data.stops.values()) if (!data.routesBetween(from, s.id).isEmpty()) out.add(s);
        return out;
    }

    private static String selectStopon(List<Data.Stop> stops, boolean fromStop, String from, String kana, String pageNo)
            throws Exception {
        StringBuilder b = new StringBuilder("<h1>" + (fromStop ? "乗車" : "降車") + "停留所の選択</h1>\n<ul class=\"selectList\">\n");
        String query = "siteConf=2&isFromStop=" + fromStop + "&stopCdFrom=" + from + "&stopCdTo=-1";
        if (kana.isEmpty()) {
            for (String k : initials(stops)) b.append(item("selectStopon.html?" + query + "&kana=" + URLEncoder.encode(k, "UTF-8")
                    + "&lang=0", "option", k));
            return b.append("</ul>\n").toString();
        }
        List<Data.Stop> found = new ArrayList<>();
        for (Data.Stop s : stops) if (s.reading.startsWith(kana)) found.add(s);
        int n = pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo);
        for (Data.Stop s : found.subList(Math.min(found.size(), (n - 1) * PAGE), Math.min(found.size(), n * PAGE))) {
            b.append(item("searchStop.html?siteConf=2&stopCdFrom=" + (fromStop ? s.id : from) + "&stopCdTo="
                    + (fromStop ? "-1" : s.id) + "&lang=0", "searchData", s.name));
        }
        b.append("</ul>\n");
        if (found.isEmpty()) b.append("<p class=\"message\">該当する停留所はありません。</p>\n");
        if (found.size() > n * PAGE) {
            b.append("<form method=\"post\" action=\"selectStopon.html\">\n");
            for (String[] h : new String[][] {{"siteConf", "2"}, {"isFromStop", "" + fromStop}, {"stopCdFrom", from},
                    {"stopCdTo", "-1"}, {"kana", kana}, {"page", "" + (n + 1)}, {"lang", "0"}}) {
                b.append("<input type=\"hidden\" name=\"").append(h[0]).append("\" value=\"").append(h[1]).append("\" />\n");
            }
            b.append("<input type=\"submit\" id=\"doNextBottom\" name=\"doNext\" value=\"次へ\" class=\"pageButton\" />\n</form>\n");
        }
        return b.toString();
    }

    private static String item(String href, String cls, String label) {
        return "<li><a id=\"value\" href=\"" + href + "\"><div id=\"label\" class=\"" + cls + "\">" + label + "</div></a></li>\n";
    }

    private static String approach(Data data, String from, String to) {
        List<Data.Route> routes = data.routesBetween(from, to);
        if (routes.isEmpty()) return "<p class=\"error\">指定された停留所の接近情報はありません。</p>\n";
        LocalTime now = LocalTime.now();
        StringBuilder b = new StringBuilder("<div id=\"title\"><span id=\"stopNmFromTitle\">" + data.stops.get(from).name
                + "</span> → <span id=\"stopNmToTitle\">" + data.stops.get(to).name + "</span></div>\n<div>更新 <span id=\"updateTime\">"
                + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " " + now.format(HM) + "</span></div>\n"
                + "<!-- start バス接近情報 -->\n");
        for (Data.Bus bus : Data.approaching(routes, from, now, BUSES)) {
            int index = bus.route.stops.indexOf(from);
            b.append("<div class=\"approachSummary\">\n<div id=\"approachInfo\" class=\"approachCaption\">");
            if (!bus.running || index == 0) {
                b.append(data.stops.get(bus.route.stops.get(0)).name).append("を発車予定</div>\n");
                b.append("<span id=\"passTimeInfo\" class=\"passTimeInfo\">").append(bus.scheduled.format(HM)).append("発 時刻表（予定）</span>\n");
            } else {
                b.append(bus.stopsAway + 1).append("つ前の停留所を通過しました</div>\n");
                b.append("<span class=\"setStop\">乗</span><span id=\"passTimeFromText\" class=\"detailPassTime\">")
                        .append(bus.scheduled.format(HM)).append("（予測").append(bus.predicted.format(HM)).append("）</span>\n");
            }
            b.append("<div><span id=\"routeNm\">").append(bus.route.name).append("</span> <span id=\"destNm\">")
                    .append(bus.route.destination).append("</span></div>\n");
            if (bus.delay > 0) {
                b.append("<div id=\"nextTimespanInfo\" class=\"approachNextTimespan\">※約").append(bus.delay).append("分遅れです。</div>\n");
            }
            int ride = (bus.route.stops.indexOf(to) - index) * Data.MINUTES_PER_STOP;
            b.append("</div>\n<div class=\"approachData\"><span class=\"setStop\">降</span>").append(data.stops.get(to).name)
                    .append(" ").append(bus.predicted.plusMinutes(ride).format(HM)).append("着予定</div>\n");
        }
        return b.append("<!-- end バス接近情報 -->\n").toString();
    }
}
