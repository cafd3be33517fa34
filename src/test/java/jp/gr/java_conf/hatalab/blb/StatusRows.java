package jp.gr.java_conf.hatalab.blb;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import standin.Data;

/** The rows a status screen shows, and the rows the stand-in's data gives for the time that screen shows. */
public class StatusRows {
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each row as "[route] time forecast destination / status", sorted. */
    public static List<String> shown(ListActivity status) {
        ListView list = status.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.TextKeitou) + " " + text(row, R.id.TextJikoku) + " " + text(row, R.id.TextYosoku) + " "
                    + text(row, R.id.TextIkisaki) + " / " + text(row, R.id.TextJoukyou));
        }
        Collections.sort(rows);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The rows for the next buses of the routes at the stop, at the time on the status screen, in a site's layout:
     * "seibu" names the destination before the via stop; "sendai" gives no position, so the status is the minutes
     * left to the timetable time.
     */
    public static List<String> expected(Activity status, String company, String layout, String stopId, String... routeIds) throws Exception {
        Data data = Data.of(company);
        LocalTime now = LocalTime.parse(text(status, R.id.txtTime).replace("現在時刻:", ""));
        List<Data.Route> routes = new ArrayList<>();
        for (String id : routeIds) routes.add(data.routes.get(id));
        List<String> rows = new ArrayList<>();
        for (Data.Bus b : Data.approaching(routes, stopId, now, 5)) {
            String via = data.stops.get(b.route.stops.get(b.route.stops.size() / 2)).name + "経由", dest = b.route.destination + "行き";
            int left = minutes(b.scheduled) - minutes(now);
            String state = layout.equals("sendai") ? (left < 0 ? "" : left <= 3 ? "まもなくです。" : "あと" + (left - 1) + "分です。")
                    : b.delay > 0 ? "約" + b.delay + "分遅れ" : b.running ? (b.stopsAway + 1) + "個前の停留所を通過" : "始発停留所を以下の時刻に発車予定";
            rows.add("[" + b.route.name + "] 時刻表:" + b.scheduled + " 到着予測:" + b.predicted + " "
                    + (layout.equals("seibu") ? dest + " " + via : via + " " + dest) + " / " + state);
        }
        Collections.sort(rows);
        return rows;
    }

    /** Minutes of the day; before 3:00 counts as the day before's night, as the app counts. */
    private static int minutes(LocalTime t) {
        int m = t.getHour() * 60 + t.getMinute();
        return m < 180 ? m + 1440 : m;
    }
}
