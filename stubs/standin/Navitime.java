package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bus-location pages on transfer.navitime.biz of 京王バス・西東京バス (/bus-navi), 京成バス
 * (/keiseibus) and 国際興業バス (/5931bus), not the real site. UTF-8; data from stubs/data/keio, keisei, kokusai.txt.
 * /pc/map/Top lists the initials (cNo = place in KANA, from 1); /pc/diagram/BusStopSearch/searchByInitial gives the stops
 * of an initial as JSON pages of PAGE ("list", nextPageFlg); /pc/location/BusLocationResult?startId&goalId shows the buses
 * at startId of the routes that go on to goalId. For /5931bus also /pc/location/BusLocationCourseSearch?startId (platforms
 * JSON: the routes from a stop that run to the same next stop share a platform, numbered from 1, poleId "stop-n") and
 * /pc/location/BusLocationSearchTargetCourse?startId&poleId (the buses of one platform). Other paths of the host are not
 * this site's (null).
 */
public class Navitime implements StandIn.Site {
    private static final String[][] SITES = {{"/bus-navi", "keio"}, {"/keiseibus", "keisei"}, {"/5931bus", "kokusai"}};
    private static final String KANA = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわ";
    private static final int PAGE = 3;
    /** Buses shown on a status page at most. */
    public static final int BUSES = 5;

    public String[] hosts() {
        return new String[] {"transfer.navitime.biz"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        for (String[] site : SITES) {
            if (request.path.startsWith(site[0] + "/pc/")) {
                return answer(request, request.path.substring(site[0].length()), Data.of(site[1]), site[0]);
            }
        }
        return null;
    }

    private static StandIn.Reply answer(StandIn.Request r, String path, Data data, String prefix) throws Exception {
        boolean kokusai = prefix.equals("/5931bus");
        String start = r.param("startId", "UTF-8");
        Data.Stop from = data.stops.get(start);
        LocalTime now = LocalTime.now();
        if (path.equals("/pc/map/Top")) {
            StringBuilder p = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>バス停検索</title></head><body>\n<ul class=\"initial-list\">\n");
            for (int i = 0; i < KANA.length(); i++) {
                p.append("<li><a href=\"javascript:void(0);\" onclick=\"modalCtl.searchInitial('").append(i + 1).append("','")
                        .append(KANA.charAt(i)).append("');\">\n<div class=\"initial-box\"><div class=\"initial\">\n")
                        .append(KANA.charAt(i)).append("</div></div></a></li>\n");
            }
            return StandIn.Reply.html(p.append("</ul>\n</body></html>\n").toString(), "UTF-8");
        } else if (path.equals("/pc/diagram/BusStopSearch/searchByInitial")) {
            String cNo = r.param("cNo", "UTF-8"), page = r.param("page", "UTF-8");
            int c = cNo.matches("\\d{1,2}") ? Integer.parseInt(cNo) : 0, first = page.matches("\\d{1,3}") ? Integer.parseInt(page) * PAGE : 0;
            List<Data.Stop> all = c >= 1 && c <= KANA.length() ? data.stopsByInitial(KANA.substring(c - 1, c)) : new ArrayList<>();
            StringBuilder j = new StringBuilder("{\"count\":" + all.size() + ",\"list\":[");
            for (int i = first; i < Math.min(all.size(), first + PAGE); i++) {
                Data.Stop s = all.get(i);
                j.append(i > first ? "," : "").append("{\"code\":").append(q(s.id)).append(",\"name\":").append(q(s.name))
                        .append(",\"ruby\":").append(q(s.reading)).append("}");
            }
            return StandIn.Reply.json(j.append("],\"nextPageFlg\":").append(first + PAGE < all.size()).append("}").toString());
        } else if (path.equals("/pc/location/BusLocationResult")) {
            String goal = r.param("goalId", "UTF-8");
            Data.Stop to = data.stops.get(goal);
            if (from == null || to == null) return page("<p class=\"error\">指定されたバス停が見つかりません。</p>\n");
            return page("<ul id=\"summary\" class=\"simplicity\">\n<li><span class=\"big-font\">" + from.name
                    + "</span>から<span class=\"big-font\">" + to.name + "</span></li>\n<li><div id=\"nowTime\">" + hm(now)
                    + "現在</div></li>\n</ul>\n" + buses(Data.approaching(data.routesBetween(start, goal), start, now, BUSES), kokusai));
        } else if (kokusai && path.equals("/pc/location/BusLocationCourseSearch")) {
            if (from == null) return page("<p class=\"error\">指定されたバス停が見つかりません。</p>\n");
            StringBuilder j = new StringBuilder("{\"nodeId\":" + q(start) + ",\"nodeName\":" + q(from.name) + ",\"platforms\":[");
            List<List<Data.Route>> platforms = platforms(data, start);
            for (int n = 1; n <= platforms.size(); n++) {
                String pole = start + "-" + n;
                StringBuilder ids = new StringBuilder(), courses = new StringBuilder();
                for (Data.Route route : platforms.get(n - 1)) {
                    ids.append(ids.length() > 0 ? "," : "").append(q(route.id));
                    courses.append(courses.length() > 0 ? "," : "").append("{\"name\":").append(q(route.name))
                            .append(",\"destination\":").append(q(route.destination)).append("}");
                }
                j.append(n > 1 ? "," : "").append("{\"number\":\"").append(n).append("\",\"poleId\":").append(q(pole))
                        .append(",\"url\":").append(q(prefix + "/pc/location/BusLocationSearchTargetCourse?startId=" + start + "&poleId=" + pole))
                        .append(",\"idList\":[").append(ids).append("],\"courses\":[").append(courses).append("]}");
            }
            return StandIn.Reply.json(j.append("]}").toString());
        } else if (kokusai && path.equals("/pc/location/BusLocationSearchTargetCourse")) {
            String pole = r.param("poleId", "UTF-8");
            List<List<Data.Route>> platforms = from == null ? new ArrayList<>() : platforms(data, start);
            int n = pole.startsWith(start + "-") && pole.substring(start.length() + 1).matches("\\d{1,2}")
                    ? Integer.parseInt(pole.substring(start.length() + 1)) : 0;
            if (n < 1 || n > platforms.size()) return page("<p class=\"error\">指定されたのりばが見つかりません。</p>\n");
            return page("<div class=\"courseInfo\">\n<div class=\"departure-stop\">" + from.name + " " + n + "番のりば</div>\n<div id=\"nowTime\">"
                    + hm(now) + "現在</div>\n</div>\n<div class=\"attention\">到着時刻は目安です。</div>\n"
                    + buses(Data.approaching(platforms.get(n - 1), start, now, BUSES), true));
        }
        return null;
    }

    /** The routes from stopId grouped by the stop they run to next, in order of first appearance. */
    private static List<List<Data.Route>> platforms(Data data, String stopId) {
        Map<String, List<Data.Route>> byNext = new LinkedHashMap<>();
        for (Data.Route route : data.routesFrom(stopId)) {
            byNext.computeIfAbsent(route.stops.get(route.stops.indexOf(stopId) + 1), k -> new ArrayList<>()).add(route);
        }
        return new ArrayList<>(byNext.values());
    }

    /** The list of buses: orvPane rows (bus-navi, keiseibus) or info rows (5931bus); none: the site's note. */
    private static String buses(List<Data.Bus> buses, boolean kokusai) {
        if (buses.isEmpty()) return "<p class=\"no-data\">バスロケ情報はありません。</p>\n";
        StringBuilder li = new StringBuilder("<ul id=\"resultList\">\n");
        for (Data.Bus b : buses) {
            li.append("<li class=\"result\">\n<div class=\"courseName\">＜").append(b.route.name).append("＞</div><div class=\"destination\">")
                    .append(b.route.destination).append("</div>\n");
            if (kokusai) {
                li.append("<div class=\"info\"><div class=\"time\"><span class=\"on-time\">").append(hm(b.scheduled))
                        .append("</span>発</div>\n<div class=\"minutes-to-arrival\">")
                        .append(b.minutesAway == 0 ? "まもなく到着" : "約" + b.minutesAway + "分で到着").append("</div>\n")
                        .append(b.delay > 0 ? "<div class=\"delay-minutes-area\">（" + b.delay + "分遅れ）</div>\n" : "")
                        .append("<div class=\"locationDataArea\">").append(b.vehicle).append("</div></div>\n");
            } else {
                li.append("<div class=\"orvPane\"><div class=\"plannedTime\">計画時刻: ").append(hm(b.scheduled))
                        .append("</div>\n<div class=\"predictionTime\">到着予定: ").append(hm(b.predicted))
                        .append("</div>\n<div class=\"label\">状況</div><div class=\"state\">")
                        .append(b.minutesAway == 0 ? "まもなく発車" : "発車まで: 約" + b.minutesAway + "分")
                        .append("</div></div>\n<div class=\"dnvPane\">").append(b.vehicle).append("</div>\n");
            }
            li.append("</li>\n");
        }
        return li.append("</ul>\n").toString();
    }

    private static StandIn.Reply page(String body) throws Exception {
        return StandIn.Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>バス接近情報</title></head><body>\n"
                + "<div id=\"header\">バスロケーション</div>\n<div id=\"main\">\n<div id=\"divSearch\" class=\"search\">\n" + body
                + "</div>\n<div id=\"map\"></div>\n</div>\n<div id=\"transfer-sub-page\"><a href=\"#\">ページの先頭へ</a></div>\n</body></html>\n", "UTF-8");
    }

    private static String hm(LocalTime t) {
        return String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
