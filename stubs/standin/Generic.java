package standin;

import java.time.LocalTime;
import java.util.List;

/**
 * Stand-in for a bus site that the app reads with its generic parser (not a real site), on the
 * stand-in's own host bus-loca.example: /approach?stop=id, read as Shift_JIS by parseHTML. Rows of
 * &lt;TR&gt;/&lt;TD&gt; cells from stubs/data/generic.txt and the clock; a stop with no buses leaves the
 * time out and says so in its script's msg, an unknown stop gets the error-box.
 */
public class Generic implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"bus-loca.example"};
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/approach")) return null;
        Data data = Data.of("generic");
        String id = request.param("stop", "Shift_JIS");
        Data.Stop stop = data.stops.get(id);
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        List<Data.Route> routes = data.routesFrom(id);
        List<Data.Bus> buses = Data.approaching(routes, id, now, 5);
        StringBuilder page = new StringBuilder("<html><head><title>バス接近情報</title></head><body>\n<!-- 接近情報 -->\n");
        if (stop == null) {
            page.append("<div id=\"error-box\"><p>指定された停留所は見つかりません。</p>もう一度検索してください。</div>\n");
        } else if (buses.isEmpty()) {
            page.append("<h4>").append(stop.name).append("</h4>\n<script type=\"text/javascript\">\nvar msg = \"<p>")
                .append(stop.name).append("に接近しているバスはありません。</p>\";\ndocument.write(msg);\n</script>\n");
        } else {
            page.append("<p class=\"src-time\">").append(now).append("現在</p>\n<h4 class=\"src-route\"><span>").append(stop.name)
                .append("</span></h4>\n<table>\n");
            for (Data.Bus bus : buses) {
                String status = !bus.running ? "始発発車前" : bus.stopsAway == 0 ? "まもなく到着" : bus.stopsAway + "つ前を通過";
                page.append("<TR><TD>").append(bus.scheduled).append("</TD><TD>").append(bus.predicted).append("</TD><TD>").append(status)
                    .append("</TD><TD>").append(routes.indexOf(bus.route) + 1).append("番のりば</TD><TD>").append(bus.route.name)
                    .append("</TD><TD>").append(bus.route.destination).append("</TD><TD>").append(bus.vehicle).append("</TD></TR>\n");
            }
            page.append("</table>\n");
        }
        return StandIn.Reply.html(page.append("</body></html>\n").toString(), "Shift_JIS");
    }
}
