package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Stand-in for the old http pages of bus-vision.jp (not the real site), read as Shift_JIS by
 * parseHTML_BusVision: /COMPANY/view/approach.html?stopCdFrom=from&amp;stopCdTo=to (to -1: every route),
 * one approachSummary per bus from stubs/data/busvisionhttp.txt and the clock. An unknown stop gets a
 * page without the update time. Requests that came as https are left to the host's other sites.
 */
public class BusVisionHttp implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"bus-vision.jp"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (request.https || !request.path.matches("/\\w+/view/approach\\.html")) return null;
        Data data = Data.of("busvisionhttp");
        String fromId = request.param("stopCdFrom", "Shift_JIS"), toId = request.param("stopCdTo", "Shift_JIS");
        Data.Stop from = data.stops.get(fromId);
        StringBuilder page = new StringBuilder("<html><head><title>バス接近情報</title></head><body>\n");
        if (from == null) {
            page.append("<p class=\"errorMessage\">該当する停留所がありません。</p>\n");
            return StandIn.Reply.html(page.append("</body></html>\n").toString(), "Shift_JIS");
        }
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        List<Data.Route> routes = toId.equals("-1") || toId.isEmpty() ? data.routesFrom(fromId) : data.routesBetween(fromId, toId);
        page.append("<p>更新時刻 <span id=\"updateTime\">").append(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")))
            .append(' ').append(now).append("</span></p>\n<h2><span id=\"stopNmFromTitle\">").append(from.name).append("</span></h2>\n<!-- start バス接近情報 -->\n");
        for (Data.Bus bus : Data.approaching(routes, fromId, now, 5)) {
            page.append("<div class=\"approachSummary\">\n<div id=\"approachInfo\" class=\"approachCaption\">")
                .append(!bus.running ? data.stops.get(bus.route.stops.get(0)).name + "を発車予定"
                        : bus.stopsAway == 0 ? "まもなく到着します" : bus.stopsAway + "つ前の停留所を通過しました")
                .append("</div>\n<p><span id=\"routeNm\">").append(bus.route.name).append("</span> <span id=\"destNm\">")
                .append(bus.route.destination).append("</span></p>\n");
            if (bus.running) {
                page.append("<p><span class=\"setStop\">乗</span><span id=\"passTimeFromText\" class=\"detailPassTime\">")
                    .append(bus.scheduled).append("（予測").append(bus.predicted).append("）</span></p>\n");
            } else {
                page.append("<p><span id=\"passTimeInfo\" class=\"passTimeInfo\">").append(bus.scheduled).append("発 ")
                    .append(bus.route.destination).append("行（予定）</span></p>\n");
            }
            if (bus.delay > 0) {
                page.append("<div id=\"nextTimespanInfo\" class=\"approachNextTimespan\">※約").append(bus.delay).append("分遅れです。</div>\n");
            }
            page.append("</div>\n<div class=\"approachData\"><p>車両 ").append(bus.vehicle).append("</p></div>\n");
        }
        page.append("<!-- end バス接近情報 -->\n");
        return StandIn.Reply.html(page.append("</body></html>\n").toString(), "Shift_JIS");
    }
}
