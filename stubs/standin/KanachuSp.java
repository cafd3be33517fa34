package standin;

import java.time.LocalTime;
import java.util.List;

/**
 * Stand-in for the smartphone approach page of real.kanachu.jp (not the real site), read as Shift_JIS by
 * parseHTML_KANACHU: /sp/DisplayApproachInfo?fNO=from&amp;tNO=to, one frameArea10 block per bus from
 * stubs/data/kanachusp.txt and the clock. Without tNO, the buses of every route on from, under a title
 * that names their destinations. Other paths of the host are left to the host's other sites.
 */
public class KanachuSp implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"real.kanachu.jp"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/sp/DisplayApproachInfo")) return null;
        Data data = Data.of("kanachusp");
        String fromId = request.param("fNO", "Shift_JIS"), toId = request.param("tNO", "Shift_JIS");
        Data.Stop from = data.stops.get(fromId), to = data.stops.get(toId);
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        boolean all = toId.isEmpty();
        List<Data.Route> routes = all ? data.routesFrom(fromId) : data.routesBetween(fromId, toId);
        List<Data.Bus> buses = Data.approaching(routes, fromId, now, 5);
        StringBuilder destinations = new StringBuilder();
        for (Data.Route route : routes) destinations.append(destinations.length() > 0 ? "・" : "").append(route.destination);
        StringBuilder page = new StringBuilder("<html><head>\n<title>");
        page.append(from == null || to == null && !all ? "神奈中バスロケ" : all ? from.name + "　→　" + destinations + "行 | 接近情報検索 | 神奈中バスロケ"
                : from.name + "→" + to.name + " | 接近情報検索結果 | 接近情報検索 | 神奈中バスロケ");
        page.append("</title>\n</head><body>\n");
        for (Data.Bus bus : buses) {
            List<String> stops = bus.route.stops;
            StringBuilder via = new StringBuilder();
            for (String id : stops.subList(stops.indexOf(fromId) + 1, stops.size() - 1)) {
                via.append(via.length() > 0 ? "・" : "").append(data.stops.get(id).name);
            }
            LocalTime left = bus.predicted.minusMinutes(stops.indexOf(fromId) * Data.MINUTES_PER_STOP);
            String message = bus.running
                    ? "約" + bus.minutesAway + "分で" + from.name + "に\n到着予定です。(発車から" + (now.toSecondOfDay() - left.toSecondOfDay() + 86400) % 86400 / 60 + "分経過)"
                    : data.stops.get(stops.get(0)).name + "を" + left + "に発車予定です。この便は、正確な到着時刻をお知らせできません。";
            page.append("<div class=\"frameArea10\">\n<table class=\"table01\">\n<tbody>\n<tr><th>系統</th><th>行先</th><th>経由</th><th>車両番号</th></tr>\n")
                .append("<tr>\n<td>").append(bus.route.name).append("<span class=\"imgType01\"></span></td>\n<td>")
                .append(bus.route.destination).append("</td>\n<td>").append(via).append("</td>\n<td>").append(bus.vehicle)
                .append("<span class=\"fineText01\"></span></td>\n</tr>\n</tbody>\n</table>\n<div class=\"frameArea11\">\n")
                .append(bus.minutesAway).append("分\n<p class=\"time01\">").append(now).append("現在</p>\n</div>\n<div class=\"frameArea12\">\n")
                .append(message).append("<a href=\"http://dia.kanachu.jp/bus/sp/rsl.html?bid=").append(bus.number).append("&amp;stid=")
                .append(fromId).append("\">現在位置詳細</a>\n</div>\n<!-- /frameArea10 --></div>\n");
        }
        if (buses.isEmpty()) page.append("<p class=\"text01\">該当する接近情報はありません。</p>\n");
        return StandIn.Reply.html(page.append("</body></html>\n").toString(), "Shift_JIS");
    }
}
