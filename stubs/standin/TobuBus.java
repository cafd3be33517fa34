package standin;

import java.time.LocalTime;
import java.util.List;

/**
 * Stand-in for 東武バス's approach page (https://www.tobu-bus.com/cmn/approach.php?from=…&to=…), not the
 * real site: the next buses from one stop to another with their times at both stops, rendered from
 * stubs/data/tobubus.txt and the clock, in UTF-8.
 */
public class TobuBus implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"www.tobu-bus.com"};
    }

    public StandIn.Reply answer(StandIn.Request r) throws Exception {
        if (!r.path.equals("/cmn/approach.php")) return null;
        Data data = Data.of("tobubus");
        String from = r.param("from", "UTF-8"), to = r.param("to", "UTF-8");
        List<Data.Route> routes = data.routesBetween(from, to);
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>バス接近情報</title></head><body>\n"
                + "<header><h1>東武バス 接近情報</h1></header>\n");
        if (routes.isEmpty()) {
            b.append("<p class=\"error\">該当する停留所が見つかりません。</p>\n");
        } else {
            LocalTime now = LocalTime.now();
            String fromName = data.stops.get(from).name, toName = data.stops.get(to).name;
            b.append("<section><dl class=\"dest\"><dt>乗車停留所</dt><dd>").append(fromName).append("</dd></dl>\n<dl class=\"arr\"><dt>")
                    .append("降車停留所</dt><dd>").append(toName).append("</dd></dl>\n<p class=\"preTime\">")
                    .append(now.format(BusVisionView.HM)).append("現在</p></section>\n<article id=\"result01\">\n<ul>\n");
            for (Data.Bus bus : Data.approaching(routes, from, now, BusVisionView.BUSES)) {
                int ride = (bus.route.stops.indexOf(to) - bus.route.stops.indexOf(from)) * Data.MINUTES_PER_STOP;
                b.append("<li>\n<p class=\"remainMin\">あと<span>").append(bus.minutesAway).append("</span>分</p>\n<p>[")
                        .append(bus.route.name).append("] ").append(bus.route.destination).append("行</p>\n<p class=\"arrival\">")
                        .append(fromName).append(" 到着予定 : <span>").append(bus.predicted.format(BusVisionView.HM))
                        .append("</span></p>\n<p class=\"arrival\">").append(toName).append(" 到着予定 : <span>")
                        .append(bus.predicted.plusMinutes(ride).format(BusVisionView.HM)).append("</span></p>\n</li>\n");
            }
            b.append("</ul>\n</article>\n");
        }
        return StandIn.Reply.html(b.append("<footer>東武バス</footer>\n</body></html>\n").toString(), "UTF-8");
    }
}
