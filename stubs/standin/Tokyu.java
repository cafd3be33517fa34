package standin;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for 東急バス's bus-location site (https://tokyu.bus-location.jp/blsys/), not the real one.
 * UTF-8 pages from stubs/data/tokyu.txt: navi?VID=ssp&EID=sl (syllables), VID=sss (stops of a
 * syllable), VID=ssp&EID=nt (the stop's key DSMK), VID=lsp (its poles: one per next stop, with the
 * routes that leave from it), VID=ldt (buses under "Nつ前の停留所" headings: running buses of the
 * pole's routes, N = stops still to pass + 1, at most 6).
 */
public class Tokyu implements StandIn.Site {
    static final String KANA = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわ";
    static final String NUM = "１２３４５６";

    public String[] hosts() {
        return new String[] {"tokyu.bus-location.jp"};
    }

    public StandIn.Reply answer(StandIn.Request q) throws Exception {
        if (!q.path.equals("/blsys/navi")) return null;
        Data data = Data.of("tokyu");
        String vid = q.param("VID", "UTF-8"), eid = q.param("EID", "UTF-8");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>東急バス 接近情報</title></head><body>\n");
        if (vid.equals("ssp") && eid.equals("sl")) {
            for (char c : KANA.toCharArray())
                b.append("<a href=\"javascript:void(0);\" onclick=\"return syllableLinkProc(this.value,0,'1');\">").append(c).append("</a>\n");
        } else if (vid.equals("sss")) {
            String kwd = q.param("KWD", "UTF-8");
            b.append("<select name=\"DSN\">\n");
            if (!kwd.isEmpty()) for (Data.Stop s : data.stopsByInitial(kwd))
                b.append("<option value=\"").append(s.name).append("\">").append(s.name).append("</option>\n");
            b.append("</select>\n");
        } else if (vid.equals("ssp") && eid.equals("nt")) {
            b.append("<form name=\"SubmitForm\" action=\"navi\"><input type=\"hidden\" name=\"DSMK\"></form>\n");
            for (Data.Stop s : data.stops.values())
                if (s.name.equals(q.param("DSN", "UTF-8"))) b.append("<script>document.SubmitForm.DSMK.value = \"").append(s.id).append("\";</script>\n");
        } else if (vid.equals("lsp")) {
            String stop = q.param("DSMK", "UTF-8");
            b.append("<table class=\"poleList\">\n<tr><th>のりば</th><th>系統・行先</th></tr>\n");
            int n = 0;
            for (List<Data.Route> pole : poles(data, stop).values()) {
                b.append("<tr><td rowspan=\"").append(pole.size()).append("\"><a href=\"javascript:void(0)\" onclick=\"return poleLinkProc('nt','")
                        .append(stop).append('_').append(++n).append("');\">").append(n).append("番のりば</a></td>");
                for (int i = 0; i < pole.size(); i++)
                    b.append(i > 0 ? "<tr>" : "").append("<td>【").append(pole.get(i).name).append("】").append(pole.get(i).destination).append("行</td></tr>\n");
            }
            b.append("</table>\n");
        } else if (vid.equals("ldt")) {
            String stop = q.param("DSMK", "UTF-8"), pole = q.param("DPMK", "UTF-8");
            List<List<Data.Route>> poles = new ArrayList<>(poles(data, stop).values());
            int n = pole.startsWith(stop + "_") ? Integer.parseInt(pole.substring(stop.length() + 1)) : 0;
            if (n < 1 || n > poles.size()) {
                b.append("<p>該当するのりばはありません。</p>\n");
            } else {
                LocalTime now = LocalTime.now();
                List<Data.Route> routes = poles.get(n - 1);
                b.append("<dl class=\"busstop\"><dt>乗車停留所</dt><dd class=\"labelJosha\"><div class=\"name\">").append(data.stops.get(stop).name)
                        .append("（").append(n).append("番のりば）</div></dd></dl>\n<div class=\"boxGreen autoUpdate clearfix\">\n<div class=\"leftBox\">最終更新</div>\n<div class=\"rightBox\">")
                        .append(String.format("%02d:%02d", now.getHour(), now.getMinute())).append("<span class=\"note\">現在</span></div>\n</div>\n<table class=\"approach\">\n");
                List<Data.Bus> buses = Data.approaching(routes, stop, now, 12);
                int far = 0;
                for (Data.Route r : routes) far = Math.max(far, r.stops.indexOf(stop));
                for (int k = 1; k <= Math.min(6, far); k++) {
                    b.append("<tr><th>").append(NUM.charAt(k - 1)).append("つ前の停留所</th></tr>\n");
                    int cells = 0;
                    for (Data.Bus bus : buses) {
                        if (!bus.running || bus.stopsAway + 1 != k) continue;
                        b.append("<tr><td class=\"businfo\">").append(bus.route.name).append("&nbsp;").append(bus.route.destination)
                                .append("行【").append(bus.minutesAway).append("分待ち】</td></tr>\n");
                        cells++;
                    }
                    if (cells == 0) b.append("<tr><td class=\"businfo\">&nbsp;</td></tr>\n");
                }
                b.append("</table>\n");
            }
        } else {
            return null;
        }
        return StandIn.Reply.html(b.append("</body></html>\n").toString(), "UTF-8");
    }

    /** The routes that leave stop, grouped by the stop they go to next (one pole each), in route order. */
    static Map<String, List<Data.Route>> poles(Data data, String stop) {
        Map<String, List<Data.Route>> poles = new LinkedHashMap<>();
        for (Data.Route r : data.routesFrom(stop))
            poles.computeIfAbsent(r.stops.get(r.stops.indexOf(stop) + 1), k -> new ArrayList<>()).add(r);
        return poles;
    }
}
