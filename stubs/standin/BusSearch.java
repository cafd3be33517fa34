package standin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stop search pages of 西武バス and 東武バス (https://bus-search.example/bus/search/seibu/ and
 * /tobu/index.php), not the real site. Four levels of bs_list items (h2 name, p detail): initials,
 * departure stops, initials of the stops reached from there, those stops; the last link leads to
 * the company's location page (SeibuNavitime, TobuBus). Rendered from stubs/data/seibubus.txt or
 * tobubus.txt, in UTF-8.
 */
public class BusSearch implements StandIn.Site {
    public String[] hosts() {
        return new String[] {"bus-search.example"};
    }

    public StandIn.Reply answer(StandIn.Request r) throws Exception {
        if (!r.path.matches("/bus/search/(seibu|tobu)/index\\.php")) return null;
        boolean seibu = r.path.contains("/seibu/");
        Data data = Data.of(seibu ? "seibubus" : "tobubus");
        String kana = r.param("kana", "UTF-8"), from = r.param("from", "UTF-8");
        List<Data.Stop> stops = from.isEmpty() ? new ArrayList<>(data.stops.values()) : BusVisionView.reachable(data, from);
        String base = from.isEmpty() ? "index.php?" : "index.php?from=" + from + "&";
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + (seibu ? "西武バス" : "東武バス")
                + " バス停検索</title></head><body>\n<h1>" + (from.isEmpty() ? "乗車" : "降車") + "停留所</h1>\n<ul id=\"bs_list\">\n");
        if (kana.isEmpty()) {
            for (String k : BusVisionView.initials(stops)) {
                int n = 0;
                for (Data.Stop s : stops) if (s.reading.startsWith(k)) n++;
                b.append(item(base + "kana=" + URLEncoder.encode(k, "UTF-8"), k, n + "件"));
            }
        } else {
            for (Data.Stop s : stops) {
                if (!s.reading.startsWith(kana)) continue;
                if (from.isEmpty()) {
                    b.append(item("index.php?from=" + s.id, s.name, s.reading));
                } else {
                    StringBuilder via = new StringBuilder();
                    for (Data.Route route : data.routesBetween(from, s.id)) via.append(route.name).append(' ').append(route.destination).append("行 ");
                    b.append(item(seibu ? "https://transfer.navitime.biz/seibubus-dia/smart/location/BusLocationResult?startId=" + from
                            + "&goalId=" + s.id : "https://www.tobu-bus.com/cmn/approach.php?from=" + from + "&to=" + s.id,
                            s.name, via.toString().trim()));
                }
            }
        }
        return StandIn.Reply.html(b.append("</ul>\n</body></html>\n").toString(), "UTF-8");
    }

    private static String item(String href, String name, String detail) {
        return "<li><a href=\"" + href + "\"><h2>" + name + "</h2><p>" + detail + "</p></a></li>\n";
    }
}
