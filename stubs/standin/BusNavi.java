package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the bus-navigation.jp bus sites (and Sendai's, which runs the same system), not the real sites.
 * Each host plays one company from stubs/data/NAME.txt. Pages under /wgsys/wgp/, all UTF-8:
 * search.htm?tabName=50SoundsTab (a heading1 div per kana that starts a stop's reading), fiftySound.htm (POST;
 * the stops of selectfiftySoundCharacter as JSON), search.htm?tabName=signpoleTab&amp;from=NAME (the stop's poles,
 * each an itemDiv tbody with its routes) and bus.htm?fromSignpoleKey=KEY (the next buses at a pole).
 * Poles come from the routes: routes through a stop that go on to the same next stop share a pole, routes ending
 * there share one more (no buses leave it); a pole's key is stopId * 100 + its number.
 * Each host has the layout its pages are read in: "2020" (most hosts), "sendai" (2020 with no position or status
 * text: the app computes it), "seibu" (older 2020 layout: destination before via), "2018" (five-row route table,
 * boarding place with the times, vehicle first in the status row) and "kanto" (2018, and each pole's heading
 * shares the row of its first route).
 */
public class BusNavi implements StandIn.Site {
    /** host, data name, layout */
    private static final String[][] HOSTS = {
        {"kanto-bus.bus-navigation.jp", "kanto-bus", "kanto"},
        {"odakyu.bus-navigation.jp", "odakyu", "2018"},
        {"kcbn.bus-navigation.jp", "kcbn", "kanto"},
        {"rinkobus.bus-navigation.jp", "rinkobus", "2020"},
        {"sotetsu-bus.bus-navigation.jp", "sotetsu-bus", "2020"},
        {"kantobus.bus-navigation.jp", "kantobus", "2020"},
        {"toyo-bus.bus-navigation.jp", "toyo-bus", "2020"},
        {"kominato-bus.bus-navigation.jp", "kominato-bus", "2020"},
        {"enoden-bus.bus-navigation.jp", "enoden-bus", "2020"},
        {"izuhakone.bus-navigation.jp", "izuhakone", "2020"},
        {"www.dokobasu.kotsu.city.sendai.jp", "sendai", "sendai"},
        {"yamakobus.bus-navigation.jp", "yamakobus", "2020"},
        {"city-hachinohe.bus-navigation.jp", "city-hachinohe", "2020"},
        {"aizubus.bus-navigation.jp", "aizubus", "2020"},
        {"hakobus.bus-navigation.jp", "hakobus", "2020"},
        {"seibu.bus-navigation.jp", "seibu", "seibu"},
    };

    public String[] hosts() {
        String[] hosts = new String[HOSTS.length];
        for (int i = 0; i < hosts.length; i++) hosts[i] = HOSTS[i][0];
        return hosts;
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.startsWith("/wgsys/wgp/")) return null;
        String[] site = null;
        for (String[] h : HOSTS) if (h[0].equals(request.host)) site = h;
        Data data = Data.of(site[1]);
        String page = request.path.substring(11), tab = request.param("tabName", "UTF-8");
        if (page.equals("fiftySound.htm")) return StandIn.Reply.json(stops(data, request.param("selectfiftySoundCharacter", "UTF-8")));
        String body = page.equals("bus.htm") ? buses(data, request.param("fromSignpoleKey", "UTF-8"), site[2])
                : !page.equals("search.htm") ? null
                : tab.equals("50SoundsTab") ? kana(data)
                : tab.equals("signpoleTab") ? poles(data, request.param("from", "UTF-8"), site[2]) : null;
        return body == null ? null : StandIn.Reply.html("<!DOCTYPE html>\n<html lang=\"ja\">\n<head><meta charset=\"UTF-8\">"
                + "<title>バスナビ</title></head>\n<body>\n" + body + "</body>\n</html>\n", "UTF-8");
    }

    private static String kana(Data data) {
        TreeSet<String> initials = new TreeSet<>();
        for (Data.Stop s : data.stops.values()) initials.add(s.reading.substring(0, 1));
        StringBuilder b = new StringBuilder("<div class=\"tabBody\" id=\"fiftySoundsTab\">\n");
        for (String k : initials) b.append("<div class=\"heading1 fiftySound\">").append(k).append("</div>\n");
        return b.append("</div>\n").toString();
    }

    private static String stops(Data data, String kana) {
        StringBuilder b = new StringBuilder();
        for (Data.Stop s : kana.isEmpty() ? new ArrayList<Data.Stop>() : data.stopsByInitial(kana)) {
            b.append(b.length() == 0 ? "" : ",").append("{\"stopName\":\"").append(s.name).append("\",\"stopType\":\"1\",\"stopCd\":\"")
                    .append(s.id).append("\",\"kana\":\"").append(s.reading).append("\"}");
        }
        return "{\"fiftySoundList\":[" + b + "]}";
    }

    /** The poles of a stop in order, each the routes through it that go on to the same next stop. */
    private static List<List<Data.Route>> polesOf(Data data, String stopId) {
        Map<String, List<Data.Route>> poles = new LinkedHashMap<>();
        for (Data.Route r : data.routes.values()) {
            int i = r.stops.indexOf(stopId);
            if (i >= 0) poles.computeIfAbsent(i + 1 < r.stops.size() ? r.stops.get(i + 1) : "", k -> new ArrayList<>()).add(r);
        }
        return new ArrayList<>(poles.values());
    }

    private static String info(String text) {
        return "<div class=\"info_message\" style=\"display:block;\">" + text + "</div>\n";
    }

    private static String poles(Data data, String name, String layout) {
        Data.Stop stop = null;
        for (Data.Stop s : data.stops.values()) if (s.name.equals(name)) stop = s;
        if (stop == null) return info("該当する停留所がありません。");
        StringBuilder b = new StringBuilder("<h2 class=\"stopName\">" + stop.name + "</h2>\n<table class=\"signpoleList\">\n");
        List<List<Data.Route>> poles = polesOf(data, stop.id);
        for (int p = 1; p <= poles.size(); p++) {
            List<Data.Route> routes = poles.get(p - 1);
            String link = "<a onclick=\"singpoleClick(" + (Integer.parseInt(stop.id) * 100 + p) + ")\" href=\"javascript:void(0);\">"
                    + stop.name + "｜" + p + "番のりば</a>";
            b.append("<tbody class=\"itemDiv\">\n");
            if (!layout.equals("kanto")) b.append("<tr><th colspan=\"3\">").append(link).append("</th></tr>\n");
            for (Data.Route r : routes) {
                b.append("<tr>");
                if (layout.equals("kanto") && r == routes.get(0)) b.append("<td class=\"pole\" rowspan=\"").append(routes.size()).append("\">").append(link).append("</td>\n");
                b.append("<td class=\"col1 route_class_\">").append(r.name).append("</td>\n<td class=\"col2\">").append(r.destination)
                        .append("</td>\n<td class=\"col3\"><a href=\"javascript:void(0);\">時刻表</a></td></tr>\n");
            }
            b.append("</tbody>\n");
        }
        return b.append("</table>\n").toString();
    }

    /** A cell holding a table with one row per text. */
    private static String table(String... rows) {
        StringBuilder b = new StringBuilder("<td><table>\n");
        for (String row : rows) b.append("<tr><td>").append(row).append("</td></tr>\n");
        return b.append("</table>\n</td>\n").toString();
    }

    private static String buses(Data data, String key, String layout) {
        int k = key.matches("\\d{3,9}") ? Integer.parseInt(key) : 0, pole = k % 100;
        Data.Stop stop = data.stops.get(String.valueOf(k / 100));
        List<List<Data.Route>> poles = stop == null ? new ArrayList<>() : polesOf(data, stop.id);
        if (pole < 1 || pole > poles.size()) return info("指定された停留所の情報はありません。<br>停留所を選び直してください。");
        List<Data.Route> routes = new ArrayList<>(poles.get(pole - 1));
        routes.retainAll(data.routesFrom(stop.id));
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        StringBuilder b = new StringBuilder("<ul class=\"status\"><li><i class=\"fa fa-clock-o\"></i>" + now + "</li></ul>\n"
                + "<h3><i class=\"fa fa-bus\"></i> 出発: <span class=\"from\">" + stop.name + "</span> <span class=\"pole\">" + pole + "番のりば</span></h3>\n");
        List<Data.Bus> buses = Data.approaching(routes, stop.id, now, 5);
        if (buses.isEmpty()) b.append(info("現在、こののりばに接近中のバスはありません。"));
        b.append("<!-- bus List area -->\n");
        boolean y2018 = layout.equals("2018") || layout.equals("kanto"), sendai = layout.equals("sendai");
        for (Data.Bus bus : buses) {
            Data.Route r = bus.route;
            String via = data.stops.get(r.stops.get(r.stops.size() / 2)).name + "&nbsp;経由", dest = r.destination + "&nbsp;行き";
            String position = sendai ? "" : bus.running ? "<span>" + (bus.stopsAway + 1) + "個前の停留所を通過</span>" : "<span>始発停留所を以下の時刻に発車予定</span>";
            b.append("<div class=\"busItem\">\n<!-- ---------------- pictogram start -->\n<div class=\"pictogram\">").append(position)
                    .append("</div>\n<!-- ---------------- pictogram end -->\n<table class=\"busData\">\n<tr>\n");
            if (y2018) {
                b.append(table(r.name, via, dest, pole + "番のりば", "ノンステップ")).append(table("地図"))
                        .append(table("時刻", pole + "番のりば", "時刻表　" + bus.scheduled, "発車予測 " + bus.predicted)).append(table("-"));
            } else {
                boolean seibu = layout.equals("seibu");
                b.append(table(r.name, seibu ? dest : via, seibu ? via : dest, "ノンステップ")).append(table("地図"))
                        .append(table("のりば " + pole + "番", "予定時刻 " + bus.scheduled, "発車予測 " + bus.predicted))
                        .append(table("-", "-", "-")).append(table("-", "-", "-", "車種：" + bus.vehicle))
                        .append("<td class=\"detail\"><a href=\"javascript:void(0);\">詳細</a></td>\n");
            }
            b.append("</tr>\n<tr><td>").append(bus.vehicle).append("</td>\n<td>-</td>\n<td class=\"status\">")
                    .append(sendai || bus.delay == 0 ? "&nbsp;" : "約" + bus.delay + "分遅れ").append("</td></tr>\n</table>\n</div>\n");
        }
        return b.append("<!-- busData detail START -->\n<div id=\"busDetail\"></div>\n").toString();
    }
}
