/*
 * Runs stop searches for four companies by tapping rows from blb.Main's search bar, then compares
 * the status rows with rows computed from standin.Data at the time the screen shows.
 * assertBusesAndReopen checks a screen, saves it as a favourite, reopens it from Main's list and
 * checks it again, so each search test also covers the bookmark path. rows reduces each status row
 * to route, destination and countdown so the expectations can reuse the parsers' countdown and
 * service-day arithmetic. Further tests cover deep syllable menus, paged stop lists and a
 * stopped-system error.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blb.Main;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;
import jp.gr.java_conf.hatalab.blb.TestSupport;
import standin.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stop searches of 東急バス, 横浜市営バス, 都営バス and 神奈川中央交通バス on the stand-in, and the parser rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TokyuYokohamaTobusKanachuTest {
    @Before
    public void startStandIn() throws Exception {
        standin.StandIn.start();
    }

    @Test
    public void tokyuSearchEndsOnTheBusesBeforeThePole() throws Exception {
        // The last tap picks the pole by its route line, which search matches on any line of the
        // row.
        Activity status = search("東急バス", "さ", "三軒茶屋", "[渋11]田園調布駅行");
        assertEquals("三軒茶屋(1番のりば)", text(status, R.id.txtBusStopName));
        assertBusesAndReopen(status, t -> {
            List<String> rows = new ArrayList<>();
            // Only running buses fewer than six stops away are shown, with their minutes written
            // as "N分待ち".
            for (Data.Bus bus : Data.approaching(route("tokyu", "r1"), "t04", t, 12))
                if (bus.running && bus.stopsAway < 6) rows.add("|[渋11]田園調布駅行|" + bus.minutesAway + "分待ち");
            return rows;
        });
    }

    @Test
    public void yokohamaSearchEndsOnTheBusesOfThePlatformsCourses() throws Exception {
        Activity status = search("横浜市営バス", "さ行", "桜木町駅前", "[8]元町");
        assertEquals("桜木町駅前", text(status, R.id.txtBusStopName));
        assertBusesAndReopen(status, t -> {
            List<String> rows = new ArrayList<>();
            // The platforms serve both yr8 and yr58, so buses of both appear, each counted from
            // its predicted time.
            for (Data.Bus bus : Data.approaching(Arrays.asList(route("yokohama", "yr8"), route("yokohama", "yr58")), "y02", t, 3))
                rows.add(bus.route.name + "|" + bus.route.destination + "行|" + countdown(t, bus.predicted, "あと%d分です。", "あと%d分です。"));
            return rows;
        });
    }

    @Test
    public void tobusSearchEndsOnTheRunningBusesOfTheRoute() throws Exception {
        Activity status = search("都営バス", "た行", "と", "都庁第一本庁舎", "[都01]新橋駅前行");
        assertEquals("都庁第一本庁舎", text(status, R.id.txtBusStopName));
        assertBusesAndReopen(status, t -> {
            List<String> rows = new ArrayList<>();
            for (Data.Bus bus : Data.approaching(route("tobus", "br1"), "b02", t, 3))
                if (bus.running) rows.add("都01|新橋駅前行|" + (bus.minutesAway <= 1 ? "まもなくです。" : "あと" + bus.minutesAway + "分です。"));
            return rows;
        });
    }

    @Test
    public void kanachuSearchEndsOnTheBusesFromTheDepartureToTheArrival() throws Exception {
        Activity arrivals = search("神奈川中央交通バス", "さ", "相模大野駅", "さ");
        // After the arrival initial the list holds only 相模原駅.
        assertEquals(Arrays.asList("相模原駅"), names(arrivals));
        Activity status = search(arrivals, "相模原駅");
        assertEquals("相模大野駅", text(status, R.id.txtBusStopName));
        assertBusesAndReopen(status, t -> {
            List<String> rows = new ArrayList<>();
            for (Data.Bus bus : Data.approaching(data("kanachu").routesBetween("k1", "k8"), "k1", t, 3))
                rows.add(bus.route.name + "|" + bus.route.destination + "|" + countdown(t, bus.predicted, "まもなくです。", "あと%d分です。"));
            return rows;
        });
    }

    /** Tobus: seven syllable levels of ECD=NEXT links, pole rows named after the heading row above them, and a first stop's status taken from the timetable. */
    @Test
    public void tobusDeepSyllablesLeadToHeadedPolesAndTheTimetableGivesTheOnTimeBus() throws Exception {
        // Each syllable tap opens the next menu level, and the stop row appears only after seven
        // levels.
        Activity poles = search("都営バス", "さ行", "し", "しん", "しんじ", "しんじゅ", "しんじゅく", "しんじゅくえ", "新宿駅西口");
        assertEquals(Arrays.asList("[宿75]東京駅丸の内北口行", "[宿91]池袋駅東口行"), names(poles));
        Activity status = search(poles, "[宿75]東京駅丸の内北口行");
        LocalTime t = shownTime(status);
        // Times are moved onto the service day, so 0:30 counts as 24:30 and comes after 23:59;
        // next starting at MAX_VALUE means no later departure.
        int now = serviceMinutes(t.getHour() * 60 + t.getMinute()), next = Integer.MAX_VALUE, headway = route("tobus", "br2").headway;
        // Departures fall every headway minutes from 0:00; the earliest one later than now on the
        // service-day scale is the next bus, e.g. headway 20 and 8:07 give 8:20.
        for (int k = 0; k * headway < 1440; k++) if (serviceMinutes(k * headway) > now) next = Math.min(next, serviceMinutes(k * headway));
        List<String> expected = new ArrayList<>();
        // Within three minutes the row reads まもなくです。, otherwise the wait is one less than the gap,
        // e.g. a gap of 13 gives あと12分です。; no later departure means no row.
        if (next != Integer.MAX_VALUE) expected.add("宿75|東京駅丸の内北口|" + (next - now <= 3 ? "まもなくです。" : "あと" + (next - now - 1) + "分です。"));
        assertEquals(expected, rows(status));
    }

    /** Yokohama: the stops of a kana row come in pages of 100, and the parser reads them all. */
    @Test
    public void yokohamaStopListFollowsTheOffsetPages() throws Exception {
        Activity stops = search("横浜市営バス", "か行");
        List<String> expected = new ArrayList<>();
        for (char c : "かきくけこ".toCharArray()) for (Data.Stop s : data("yokohama").stopsByInitial(String.valueOf(c))) expected.add(s.name);
        List<String> shown = names(stops);
        // More than 100 stops forces a second offset page, so the equal size and the containment
        // show every page was read; order is not compared.
        assertTrue(expected.size() > 100);
        assertEquals(expected.size(), shown.size());
        assertTrue(shown.containsAll(expected));
    }

    /** Kanachu: a departure stop whose system is stopped gives the "システム停止中" notice as the search's error. */
    @Test
    public void kanachuStoppedSystemGivesTheSearchError() throws Exception {
        Activity departures = search("神奈川中央交通バス", "つ");
        search(departures, "辻堂駅北口");
        String message = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // Only the prefix is fixed: the heading, the notice, then the stop name; the rest of the
        // message is not checked.
        assertTrue(message, message.startsWith("情報を取得できませんでした。\nシステム停止中\n辻堂駅北口の"));
        assertEquals("出発地のバス停を検索", text(departures, R.id.txtTitle));
    }

    /** From blb.Main's search bar: the company, then each row named (any line of the row's name), as a user taps them. */
    private static Activity search(String company, String... rows) throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.searchBusstopBar).performClick();
        return search(search(TestSupport.settle(main), company), rows);
    }

    private static Activity search(Activity top, String... rows) throws Exception {
        for (String row : rows) {
            ListView list = ((ListActivity) top).getListView();
            int i = 0;
            while (i < list.getCount() && !Arrays.asList(((ItemLink) list.getItemAtPosition(i)).getName().split("\n")).contains(row)) i++;
            assertTrue(row + " not in " + names(top), i < list.getCount());
            shadowOf(list).performItemClick(i);
            top = TestSupport.settle(top);
        }
        return top;
    }

    /** The rows' first lines. */
    private static List<String> names(Activity activity) {
        ListAdapter adapter = ((ListActivity) activity).getListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(((ItemLink) adapter.getItem(i)).getName().split("\n")[0]);
        return out;
    }

    /** The status rows as "系統|行先|状況's first line" ("-" for a line without a countdown). */
    private static List<String> rows(Activity status) {
        assertTrue(status instanceof StatusListActivity);
        ListAdapter adapter = ((ListActivity) status).getListAdapter();
        List<String> out = new ArrayList<>();
        // The null check turns a screen without an adapter into no rows instead of a failure.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ItemStatus s = (ItemStatus) adapter.getItem(i);
            String first = s.getJoukyou().split("\n")[0];
            // Only TYPE_STATUS rows count, and a first line that is neither a countdown nor a wait
            // becomes "-".
            if (s.getType() == ItemStatus.TYPE_STATUS) out.add(s.getKeitou() + "|" + s.getIkisaki() + "|" + (first.matches("あと.*|まもなく.*|\\d+分待ち") ? first : "-"));
        }
        return out;
    }

    /** Checks the rows against the data at the time the screen shows, then stores the screen as a favourite (+, OK) and opens it again from blb.Main. */
    private static void assertBusesAndReopen(Activity status, Function<LocalTime, List<String>> expected) throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            List<String> rows = expected.apply(shownTime(status));
            assertTrue(!rows.isEmpty());
            assertEquals(rows, rows(status));
            // The second pass checks the reopened screen and stops before saving it again.
            if (pass == 1) break;
            status.findViewById(R.id.addBookMark).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            TestSupport.idle();
            shadowOf(main.getListView()).performItemClick(0);
            status = TestSupport.settle(main);
        }
    }

    private static LocalTime shownTime(Activity status) {
        Matcher m = Pattern.compile("(\\d+):(\\d\\d)").matcher(text(status, R.id.txtTime));
        assertTrue(m.find());
        return LocalTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    /** The parsers' countdown: minutes from the page's time to the bus's, hours before 3:00 counted as the day before; a negative one is not shown. */
    private static String countdown(LocalTime now, LocalTime at, String soon, String later) {
        // Both times go through late, so before 3:00 counts as after midnight: 23:58 and 0:02 give
        // 1442 - 1438 = 4.
        int d = late(at.getHour() * 60 + at.getMinute()) - late(now.getHour() * 60 + now.getMinute());
        // The soon format also receives d, which a template without %d ignores.
        return d < 0 ? "-" : d <= 1 ? String.format(soon, d) : String.format(later, d);
    }

    private static int late(int minutes) {
        return minutes < 180 ? minutes + 1440 : minutes;
    }

    /** The Tobus timetable's day: 4:00 to 27:59. */
    private static int serviceMinutes(int minutes) {
        // Reduces modulo a day, then lifts 0:00 to 3:59 by 1440, e.g. 2:30 (150) becomes 1590.
        return minutes % 1440 < 240 ? minutes % 1440 + 1440 : minutes % 1440;
    }

    private static Data data(String company) {
        try {
            return Data.of(company);
        } catch (Exception e) {
            // Rethrows failures unchecked so the lambdas, which cannot throw checked exceptions,
            // can load data.
            throw new IllegalStateException(e);
        }
    }

    private static Data.Route route(String company, String id) {
        return data(company).routes.get(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
