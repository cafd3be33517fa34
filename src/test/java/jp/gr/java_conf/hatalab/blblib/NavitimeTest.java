/*
 * Taps through the app under Robolectric from the bus company list to the status screen for three
 * companies, with standin.StandIn.start() run before each test. pick taps a row by its first line
 * and continues from whatever screen TestSupport.settle returns, so a chain of picks mirrors a
 * user's taps. Expected rows come from standin.Data at the clock the screen shows, and both lists
 * are sorted before they are compared. Other tests cover paged stop lists, a failing platform step
 * and a stop pair with no shared route.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;
import jp.gr.java_conf.hatalab.blb.TestSupport;
import standin.Data;
import standin.Navitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stop search on the transfer.navitime.biz sites (京王バス・西東京バス, 京成バス, 国際興業バス) down to the status screen. */
@RunWith(RobolectricTestRunner.class)
public class NavitimeTest {
    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    @Test
    public void keioAndKeiseiSearchesEndOnTheBusesFromTheStartStopToTheGoal() throws Exception {
        // Each row holds the company label, the data key, the start initial, the start stop and
        // its id, then the goal initial, the goal stop and its id; the indexes below follow this
        // order.
        String[][] searches = {{"京王バス・西東京バス", "keio", "し", "渋谷駅", "K01", "し", "新宿駅西口", "K03"},
                {"京成バス", "keisei", "し", "新小岩駅", "S01", "か", "亀有駅", "S04"}};
        for (String[] s : searches) {
            Activity screen = pick(Robolectric.buildActivity(BusCompanyActivity.class).setup().get(), s[0]);
            assertTrue(screen instanceof NavitimeGetNameActivity);
            // Four taps follow: start initial, start stop, goal initial and goal stop, and the
            // last one must land directly on the status screen.
            screen = pick(pick(pick(pick(screen, s[2]), s[3]), s[5]), s[6]);
            assertTrue(screen instanceof StatusListActivity);
            assertEquals(s[3], text(screen, R.id.txtBusStopName));
            // The expected buses are those on routes joining s[4] to s[7], counted at the start
            // stop and worded as departures.
            assertEquals(expected(screen, Data.of(s[1]).routesBetween(s[4], s[7]), s[4], false), rows(screen));
        }
    }

    @Test
    public void kokusaiPlatformSearchEndsOnTheBusesOfThatPlatform() throws Exception {
        Activity screen = pick(pick(Robolectric.buildActivity(BusCompanyActivity.class).setup().get(), "国際興業バス"), "お");
        screen = pick(screen, "王子駅");
        ListAdapter platforms = ((ListActivity) screen).getListView().getAdapter();
        // A platform row shows the platform on its first line and one line per route below it, and
        // a third row offers the destination search instead of a platform.
        assertEquals("王子駅 のりば:1\n[王54]池袋駅東口\n[王55]板橋区役所", ((ItemLink) platforms.getItem(0)).getName());
        assertEquals("王子駅 のりば:2\n[王57]赤羽駅東口", ((ItemLink) platforms.getItem(1)).getName());
        assertEquals(NavitimeKokusaiActivity.SEARCH_DEST_POLE_TEXT, ((ItemLink) platforms.getItem(2)).getName());
        screen = pick(screen, "王子駅 のりば:1");
        assertTrue(screen instanceof StatusListActivity);
        assertEquals("王子駅 1番のりば", text(screen, R.id.txtBusStopName));
        Data data = Data.of("kokusai");
        List<Data.Route> routes = new ArrayList<>();
        // Platform 1 lists the lines of routes r1 and r2, so both feed the expectation, counted at
        // stop O01.
        routes.add(data.routes.get("r1"));
        routes.add(data.routes.get("r2"));
        assertEquals(expected(screen, routes, "O01", true), rows(screen));
    }

    @Test
    public void kokusaiDestinationSearchEndsOnTheBusesFromTheStartStopToTheGoal() throws Exception {
        Activity screen = pick(pick(Robolectric.buildActivity(BusCompanyActivity.class).setup().get(), "国際興業バス"), "お");
        // After the start stop come the destination-search row, the goal initial and the goal
        // stop; the title shows the stop name without a platform.
        screen = pick(pick(pick(pick(screen, "王子駅"), "目的地のバス停を指定する"), "い"), "池袋駅東口");
        assertTrue(screen instanceof StatusListActivity);
        assertEquals("王子駅", text(screen, R.id.txtBusStopName));
        assertEquals(expected(screen, Data.of("kokusai").routesBetween("O01", "O02"), "O01", true), rows(screen));
    }

    @Test
    public void stopListFollowsTheJsonPagesWhileNextPageFlgIsTrue() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavitimeGetNameActivity.class)
                .putExtra(NavitimeGetNameActivity.INTENT_NAME, "京王バス・西東京バス");
        Activity screen = Robolectric.buildActivity(NavitimeGetNameActivity.class, intent).setup().get();
        TestSupport.idle();
        ListAdapter list = ((ListActivity) pick(screen, "し")).getListView().getAdapter();
        List<String> shown = new ArrayList<>(), stops = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(((ItemLink) list.getItem(i)).getName());
        for (Data.Stop stop : Data.of("keio").stopsByInitial("し")) stops.add(stop.name + "\n" + stop.reading);
        // Four stops span more than one JSON page, so equality with Data's list shows that the
        // later pages were fetched.
        assertEquals(4, stops.size()); // more than one page
        assertEquals(stops, shown);
    }

    @Test
    public void aFailedPlatformStepShowsTheErrorMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavitimeKokusaiActivity.class)
                .putExtra(NavitimeKokusaiActivity.INTENT_NAME, "国際興業バス");
        NavitimeKokusaiActivity screen = Robolectric.buildActivity(NavitimeKokusaiActivity.class, intent).setup().get();
        TestSupport.idle();
        // startId NONE names no stop, so the task fails and the activity shows the combined error
        // message checked below.
        new NavitimeKokusaiParserTask(screen, new LinkListAdapter(screen, new ArrayList<ItemLink>())).execute(
                NavitimeKokusaiActivity.KOKUSAI_KOGYO_URL, "/pc/location/BusLocationCourseSearch?startId=NONE", "4");
        TestSupport.idle();
        assertEquals("情報を取得できませんでした。\nデータ解析エラー\nデータを取得できませんでした。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aStopPairNoRouteJoinsShowsTheNoServiceText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusListActivity.class).putExtra("URL",
                NavitimeGetNameActivity.KEISEIBUS_URL + "/pc/location/BusLocationResult?startId=S04&goalId=S05");
        // The intent carries only the result URL and skips the search screens; S04 and S05 share
        // no route, so the list must stay empty and the empty view shows the text.
        Activity screen = TestSupport.settle(Robolectric.buildActivity(StatusListActivity.class, intent).setup().get());
        assertEquals(0, ((ListActivity) screen).getListView().getAdapter().getCount());
        assertEquals("運行情報はありません。", ((TextView) ((ListActivity) screen).getListView().getEmptyView()).getText().toString());
    }

    /** Taps the row whose first line is name and follows what that starts. */
    private static Activity pick(Activity screen, String name) throws Exception {
        ListView list = ((ListActivity) screen).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The name is trimmed and cut at the first newline, so a row holding a stop plus its
            // reading, or a platform plus its routes, matches by its first line only.
            if (((ItemLink) list.getAdapter().getItem(i)).getName().trim().split("\n")[0].equals(name)) {
                shadowOf(list).performItemClick(i);
                return TestSupport.settle(screen);
            }
        }
        // A missing row fails the test at once with the name, instead of passing a stale screen
        // on.
        throw new AssertionError(name + " not in the list");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The status rows; sorted, as the page lists Data's order, which the parser's order by time differs from only across midnight. */
    private static List<String> rows(Activity screen) {
        ListAdapter adapter = ((ListActivity) screen).getListView().getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemStatus s = (ItemStatus) adapter.getItem(i);
            // The five fields, joined with "|", give one comparable string per bus: status,
            // scheduled time, predicted time, route and destination.
            out.add(s.getJoukyou() + "|" + s.getJikoku() + "|" + s.getYosoku() + "|" + s.getKeitou() + "|" + s.getIkisaki());
        }
        Collections.sort(out);
        return out;
    }

    /** The rows Data gives for the time the screen shows. */
    private static List<String> expected(Activity screen, List<Data.Route> routes, String stop, boolean kokusai) {
        // LocalTime.parse needs a two-digit hour, so this relies on the label reading like 09:05
        // once 現在 is removed.
        LocalTime now = LocalTime.parse(text(screen, R.id.txtTime).replace("現在", ""));
        List<String> out = new ArrayList<>();
        for (Data.Bus b : Data.approaching(routes, stop, now, Navitime.BUSES)) {
            // Zero minutes gives the departing text either way; when kokusai is true, the arrival
            // wording adds any delay, so 5 minutes away and 3 late gives 約5分で到着（3分遅れ）.
            String status = b.minutesAway == 0 ? "まもなく発車します" : kokusai
                    ? "約" + b.minutesAway + "分で到着" + (b.delay > 0 ? "（" + b.delay + "分遅れ）" : "") : "あと" + b.minutesAway + "分で発車します";
            out.add(status + "|" + hm(b.scheduled) + "|" + (kokusai ? "" : hm(b.predicted)) + "|" + b.route.name + "|" + b.route.destination);
        }
        // An empty expectation would let the comparison pass trivially, so at least one bus is
        // required.
        assertTrue(out.size() > 0);
        Collections.sort(out);
        return out;
    }

    private static String hm(LocalTime t) {
        // Hours are left unpadded and minutes padded, e.g. 9:05.
        return t.getHour() + String.format(":%02d", t.getMinute());
    }
}
