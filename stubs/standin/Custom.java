package standin;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Stand-in for a custom bus-location site (not a real site), on the stand-in's own host
 * custom.example: /custom_busloca/approach?stop=id, read as UTF-8 by parseHTML_CUSTOM. One row of 7
 * TD cells per bus from stubs/data/custom.txt and the clock; the status cell of a running bus is
 * left empty, so the app works it out from the predicted date and time. An unknown stop gets the
 * error-box.
 */
public class Custom implements StandIn.Site {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    public String[] hosts() {
        return new String[] {"custom.example"};
    }

    /** The date and time of t, on the day nearest to now. */
    private static String at(LocalTime t, LocalDateTime now) {
        LocalDateTime d = now.toLocalDate().atTime(t);
        return DATE_TIME.format(d.isBefore(now.minusHours(12)) ? d.plusDays(1) : d.isAfter(now.plusHours(12)) ? d.minusDays(1) : d);
    }

    public StandIn.Reply answer(StandIn.Request request) throws Exception {
        if (!request.path.equals("/custom_busloca/approach")) return null;
        Data data = Data.of("custom");
        String id = request.param("stop", "UTF-8");
        Data.Stop stop = data.stops.get(id);
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>バス接近情報</title></head><body>\n");
        if (stop == null) {
            page.append("<div id=\"error-box\"><p>指定された停留所は見つかりません。</p>停留所番号を確かめてください。<br>(").append(id).append(")</div>\n");
            return StandIn.Reply.html(page.append("</body></html>\n").toString(), "UTF-8");
        }
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        List<Data.Route> routes = data.routesFrom(id);
        page.append("<p>停留所名：").append(stop.name).append("</p>\n<p><a href=\"http://custom.example/custom_busloca/timetable?stop=")
            .append(id).append("\">時刻表</a></p>\n<table>\n<tr><th>時刻</th><th>予測</th><th>状況</th><th>乗場</th><th>系統</th><th>行先</th><th>車両</th></tr>\n");
        for (Data.Bus bus : Data.approaching(routes, id, now.toLocalTime(), 5)) {
            page.append("<tr><td>").append(at(bus.scheduled, now)).append("</td><td>").append(bus.running ? at(bus.predicted, now) : "&nbsp;")
                .append("</td><td>").append(bus.running ? "" : "始発停留所を発車前です。").append("</td><td>")
                .append(routes.indexOf(bus.route) + 1).append("番</td><td>").append(bus.route.name).append("</td><td>")
                .append(bus.route.destination).append("</td><td><a href=\"http://custom.example/custom_busloca/bus?no=")
                .append(bus.number).append("\">").append(bus.vehicle).append("</a></td></tr>\n");
        }
        return StandIn.Reply.html(page.append("</table>\n</body></html>\n").toString(), "UTF-8");
    }
}
