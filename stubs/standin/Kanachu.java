package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for 神奈川中央交通's bus-location PC pages (http://real.kanachu.jp/pc/…), not the real
 * site; other paths of that host are left to other sites. From stubs/data/kanachu.txt:
 * selectinitial (kana links, Shift_JIS), selectinitial2 (stops of a kana as options, UTF-8: from
 * which a route leaves, or with fNO, to which one runs from there) and displayapproachinfo (the next
 * 3 buses from fNO towards tNO, Shift_JIS). A record "M stopId" marks a stop whose system is under
 * maintenance: every page about it (the destination initials with fNO, the status) is the
 * "システム停止中" notice.
 */
public class Kanachu implements StandIn.Site {
    static final String KANA = Tokyu.KANA + "をん";
    static final String SJIS = "Shift_JIS";

    public String[] hosts() {
        return new String[] {"real.kanachu.jp"};
    }

    public StandIn.Reply answer(StandIn.Request q) throws Exception {
        if (!q.path.startsWith("/pc/")) return null;
        Data data = Data.of("kanachu");
        String from = q.param("fNO", SJIS), to = q.param("tNO", SJIS);
        boolean arrival = q.param("fromToType", SJIS).equals("2");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"");
        if (q.path.equals("/pc/selectinitial2")) {
            String id = q.param("kanaId", SJIS);
            String kana = id.matches("\\d{1,2}") && Integer.parseInt(id) < KANA.length() ? KANA.substring(Integer.parseInt(id), Integer.parseInt(id) + 1) : "";
            b.append("UTF-8\"><title>バス停選択 | 接近情報検索 | 神奈中バスロケ</title></head><body>\n<div id=\"contents\">\n<select name=\"busstop\">\n");
            for (Data.Stop s : kana.isEmpty() ? new ArrayList<Data.Stop>() : data.stopsByInitial(kana))
                if (arrival ? !data.routesBetween(from, s.id).isEmpty() : !data.routesFrom(s.id).isEmpty())
                    b.append("<option value=\"").append(s.id).append("\">").append(s.name).append("</option>\n");
            return StandIn.Reply.html(b.append("</select>\n<!-- /contents --></div>\n</body></html>\n").toString(), "UTF-8");
        }
        b.append("Shift_JIS\">");
        List<String> stopped = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data/kanachu.txt"), StandardCharsets.UTF_8))
            if (line.startsWith("M\t")) stopped.add(line.substring(2).trim());
        String down = stopped.contains(from) ? from : stopped.contains(to) ? to : null;
        if (down != null && (q.path.equals("/pc/displayapproachinfo") || q.path.equals("/pc/selectinitial") && arrival)) {
            b.append("<title>システム停止中 | 神奈中バスロケ</title></head><body>\n<div id=\"contents\">\n<h2>お知らせ</h2>\n<div class=\"box\">システム停止中</div>\n<div class=\"text\">")
                    .append(data.stops.get(down).name).append("の接近情報システムは保守作業のため停止しています。</div>\n<div class=\"text\">ご迷惑をおかけいたしますが、しばらくお待ちください。</div>\n");
        } else if (q.path.equals("/pc/selectinitial")) {
            b.append("<title>").append(arrival ? "目的地" : "出発地").append("選択 | 接近情報検索 | 神奈中バスロケ</title></head><body>\n<div id=\"contents\">\n<ul class=\"initial\">\n");
            if (!arrival || data.stops.containsKey(from))
                for (int i = 0; i < KANA.length(); i++) b.append("<li><a href=\"#\" class=\"dialog-").append(i).append("\">").append(KANA.charAt(i)).append("</a></li>\n");
            b.append("</ul>\n");
        } else if (q.path.equals("/pc/displayapproachinfo")) {
            List<Data.Route> routes = data.routesBetween(from, to);
            if (routes.isEmpty()) {
                b.append("<title>接近情報検索結果 | 接近情報検索 | 神奈中バスロケ</title></head><body>\n<div id=\"contents\">\n<p>該当する接近情報はありません。</p>\n");
            } else {
                LocalTime now = LocalTime.now();
                String name = data.stops.get(from).name;
                b.append("<title>").append(name).append("〜").append(data.stops.get(to).name).append(" 接近情報検索結果 | 接近情報検索 | 神奈中バスロケ</title></head><body>\n<div id=\"contents\">\n");
                for (Data.Bus bus : Data.approaching(routes, from, now, 3)) {
                    int i = bus.route.stops.indexOf(from), j = bus.route.stops.indexOf(to);
                    StringBuilder via = new StringBuilder();
                    for (String id : bus.route.stops.subList(i + 1, j)) via.append(via.length() > 0 ? "・" : "").append(data.stops.get(id).name);
                    b.append("<div class=\"hgroup01\">\n<h3>").append(bus.route.name).append(" ").append(bus.route.destination).append("行</h3>\n</div>\n<div class=\"col01\">\n<table>\n")
                            .append("<thead><tr><th>系統</th><th>行先</th><th>経由</th><th>車両</th></tr></thead>\n<tbody>\n<tr>\n<td>").append(bus.route.name).append("</td>\n<td>")
                            .append(bus.route.destination).append("</td>\n<td>").append(via.length() > 0 ? via : "&nbsp;").append("</td>\n<td>").append(bus.vehicle)
                            .append("</td>\n</tr>\n</tbody>\n</table>\n</div>\n<div class=\"col02\">\n<p class=\"text01\"><span class=\"time\">").append(Yokohama.hm(now))
                            .append("</span>現在の運行状況</p>\n<div class=\"frameBox03\">\n<p>").append(name).append("を").append(Yokohama.hm(bus.predicted)).append("発予定")
                            .append(bus.delay == 0 ? "予定通り" : "（約" + bus.delay + "分遅れ）").append("運行中</p>\n</div>\n<div class=\"wrap\"></div>\n<!--/col02--></div>\n")
                            .append("<div class=\"placeArea01 departure\">\n<div class=\"inner\">\n<span class=\"place\">").append(Yokohama.hm(bus.scheduled))
                            .append("</span>\n</div>\n<!-- /placeArea01 --></div>\n");
                }
            }
        } else {
            return null;
        }
        return StandIn.Reply.html(b.append("<!-- /contents --></div>\n</body></html>\n").toString(), SJIS);
    }
}
