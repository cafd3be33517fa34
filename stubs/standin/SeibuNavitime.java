package standin;

import java.time.LocalTime;
import java.util.List;

/**
 * Stand-in for 西武バス's bus location page (https://transfer.navitime.biz/seibubus-dia/smart/location/
 * BusLocationResult?startId=…&goalId=…), not the real site: the next buses from one stop to another,
 * rendered from stubs/data/seibubus.txt and the clock, in UTF-8. Other paths of the host are not its own.
 */
public class SeibuNavitime implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"transfer.navitime.biz"};
    }

    public StandIn.Reply answer(StandIn.Request r) throws Exception {
        if (!r.path.equals("/seibubus-dia/smart/location/BusLocationResult")) return null;
        Data data = Data.of("seibubus");
        String from = r.param("startId", "UTF-8"), to = r.param("goalId", "UTF-8");
        List<Data.Route> routes = data.routesBetween(from, to);
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>バスロケーション</title></head><body>\n"
                + "<div id=\"header\">西武バス</div>\n<div id=\"main\">\n");
        if (routes.isEmpty()) {
            b.append("<p>指定されたバス停が見つかりません。</p>\n");
        } else {
            LocalTime now = LocalTime.now();
            b.append("<ul id=\"summary\" class=\"simplicity\">\n<li><span class=\"big-font\">").append(data.stops.get(from).name)
                    .append("</span> → ").append(data.stops.get(to).name).append("</li>\n<li><div id=\"nowTime\">")
                    .append("<span class=\"speech-only\">現在時刻</span>").append(now.format(BusVisionView.HM)).append("現在</div></li>\n</ul>\n");
            List<Data.Bus> buses = Data.approaching(routes, from, now, BusVisionView.BUSES);
            if (buses.isEmpty()) b.append("<p>バスロケ情報はありません。</p>\n");
            else b.append("<ul id=\"resultList\">\n");
            for (Data.Bus bus : buses) {
                int wait = bus.minutesAway - bus.route.stops.indexOf(from) * Data.MINUTES_PER_STOP;
                b.append("<li>\n<div class=\"courseName\">＜").append(bus.route.name).append("＞</div><div class=\"destination\">")
                        .append(bus.route.destination).append("行</div>\n<div class=\"orvPane\">\n<div class=\"predictionTime\">到着予定:")
                        .append(bus.predicted.format(BusVisionView.HM)).append("</div>\n<div class=\"planTime\">計画時刻:")
                        .append(bus.scheduled.format(BusVisionView.HM)).append("</div>\n<div class=\"situation\">")
                        .append(wait < 0 ? (bus.stopsAway + 1) + "つ前のバス停を通過" : "").append("</div>\n</div>\n<div class=\"dnvPane\">");
                if (wait >= 0) b.append("<span class=\"smallText\">始発 発車まで:").append(wait > 0 ? " 約" + wait + "分" : " まもなく").append("</span>");
                if (bus.number % 2 == 0) b.append("<img src=\"/seibubus-dia/img/location/bus_nonstep.png\" alt=\"ノンステップ\">");
                b.append("</div>\n</li>\n");
            }
            if (!buses.isEmpty()) b.append("</ul>\n");
        }
        return StandIn.Reply.html(b.append("</div>\n<div id=\"transfer-sub-page\">時刻表・運行情報</div>\n</body></html>\n").toString(), "UTF-8");
    }
}
