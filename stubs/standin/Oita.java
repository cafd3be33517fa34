package standin;

import java.time.LocalTime;
import java.util.List;

/**
 * Stand-in for the approach page of www.busloca-oita.com (not the real site), read as Shift_JIS by
 * parseHTML_OITA: /blsys/loca?VID=ldt&amp;EID=nt&amp;DSMK=stop[&amp;DK=route…], one row of 8 cells per bus from
 * stubs/data/oita.txt and the clock; a stop without such routes gets a page with only the guide box.
 */
public class Oita implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"www.busloca-oita.com"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/blsys/loca") || !"ldt".equals(request.raw("VID"))) return null;
        Data data = Data.of("oita");
        String stop = request.param("DSMK", "Shift_JIS");
        List<Data.Route> routes = Nishitokyo.routes(data, request);
        StringBuilder page = new StringBuilder("<html><head><title>大分バス バスロケーション</title></head><body>\n");
        if (routes.isEmpty()) {
            page.append("<div id=\"guidWrap\">\n    該当する停留所の接近情報はありません。\n    停留所を選び直してください。\n</div>\n");
            return StandIn.Reply.html(page.append("</body></html>\n").toString(), "Shift_JIS");
        }
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        page.append("<p class=\"font_red spacerTop_10\">").append(now).append("現在</p>\n<div id=\"resultStops\">")
            .append(data.stops.get(stop).name).append("</div>\n<div id=\"guidWrap\">\n    到着予測時刻は道路状況により前後します。\n</div>\n")
            .append("<p><a href=\"javascript:showTimetable('http://oita.qbus.jp/cgi-bin/time/stop.cgi?id=").append(stop).append("')\">時刻表</a></p>\n")
            .append("<table>\n<tr><th>時刻</th><th>予測</th><th>のりば</th><th>系統</th><th>行先</th><th>経由</th><th>車両</th><th>状況</th></tr>\n");
        for (Data.Bus bus : Data.approaching(routes, stop, now, 6)) {
            List<String> stops = bus.route.stops;
            StringBuilder via = new StringBuilder();
            for (String id : stops.subList(stops.indexOf(stop) + 1, stops.size() - 1)) {
                via.append(via.length() > 0 ? "　" : "").append(data.stops.get(id).name);
            }
            String status = !bus.running ? "始発停留所発車前" : bus.stopsAway == 0 ? "まもなく到着" : bus.stopsAway + "停留所前";
            page.append("<tr>\n<td class=\"time\">").append(bus.scheduled).append("</td>\n<td class=\"time\">").append(bus.predicted)
                .append("</td>\n<td>").append(data.routesFrom(stop).indexOf(bus.route) + 1).append("番</td>\n<td class=\"keitou\"> ")
                .append(bus.route.name).append(" </td>\n<td>").append(bus.route.destination).append("</td>\n<td>")
                .append(via.length() > 0 ? via : "&nbsp;").append("</td>\n<td>").append(bus.vehicle).append("</td>\n<td>")
                .append(status).append("</td>\n</tr>\n");
        }
        return StandIn.Reply.html(page.append("</table>\n</body></html>\n").toString(), "Shift_JIS");
    }
}
