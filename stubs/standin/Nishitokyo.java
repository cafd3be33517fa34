package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the approach page of www.ntbloc.com (not the real site), read as Shift_JIS by
 * parseHTML_NISHITOKYO: /blsys/loca?VID=ldt&amp;EID=nt&amp;DSMK=stop[&amp;DK=route…], one row of 7 cells per
 * bus from stubs/data/nishitokyo.txt and the clock; a stop without such routes gets the site's error page.
 */
public class Nishitokyo implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"www.ntbloc.com"};
    }

    /** The routes from the DSMK stop that the DK values name (all of them when there is no DK). */
    static List<Data.Route> routes(Data data, StandIn.Request request) throws Exception {
        List<String> dk = new ArrayList<>();
        for (String part : request.query.split("&")) if (part.startsWith("DK=")) dk.add(part.substring(3));
        List<Data.Route> out = new ArrayList<>();
        for (Data.Route r : data.routesFrom(request.param("DSMK", "Shift_JIS"))) if (dk.isEmpty() || dk.contains(r.id)) out.add(r);
        return out;
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/blsys/loca") || !"ldt".equals(request.raw("VID"))) return null;
        Data data = Data.of("nishitokyo");
        String stop = request.param("DSMK", "Shift_JIS");
        List<Data.Route> routes = routes(data, request);
        StringBuilder page = new StringBuilder("<html><head><title>西東京バス バスロケーションシステム</title></head><body>\n");
        if (routes.isEmpty()) {
            page.append("<h1><img src=\"buslocation/pc/images/search/h1_error.gif\" alt=\"エラー\"></h1>\n")
                .append("<p class=\"leadText\">指定された停留所の接近情報はありません。</p>\n");
            return StandIn.Reply.html(page.append("</body></html>\n").toString(), "Shift_JIS");
        }
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        page.append("<dl><dt class=\"time\">【").append(now).append("現在】</dt><dd>").append(data.stops.get(stop).name).append("</dd></dl>\n")
            .append("<p><a href=\"http://www.ntbloc.com/cvsys/loca?VID=lsp&amp;EID=nt&amp;DSMK=").append(stop).append("\">時刻表</a></p>\n")
            .append("<table>\n<tr><th>時刻</th><th>予測</th><th>系統</th><th>行先</th><th>車両</th><th>のりば</th><th>状況</th></tr>\n");
        for (Data.Bus bus : Data.approaching(routes, stop, now, 6)) {
            String status = !bus.running ? "始発停留所を発車前です"
                    : bus.stopsAway == 0 ? "まもなく到着します" : bus.stopsAway + "つ前の停留所を\n    通過しました";
            page.append("<tr>\n<td>").append(bus.scheduled).append("</td>\n<td>").append(bus.predicted).append("</td>\n<td>")
                .append(bus.route.name).append("</td>\n<td>").append(bus.route.destination).append("</td>\n<td>").append(bus.vehicle)
                .append("</td>\n<td>").append(data.routesFrom(stop).indexOf(bus.route) + 1).append("番</td>\n<td class=\"status\">\n    ")
                .append(status).append("&nbsp;\n</td>\n</tr>\n");
        }
        return StandIn.Reply.html(page.append("</table>\n</body></html>\n").toString(), "Shift_JIS");
    }
}
