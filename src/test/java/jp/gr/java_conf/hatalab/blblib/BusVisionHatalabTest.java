/*
 * Walks stop searches through list screens down to StatusListActivity and checks each status row
 * against rows built from standin.Data for the clock the screen shows. pick taps a row by the
 * first line of its name and follows the screen that opens. names reads those first lines, and
 * rows joins each row's visible, non-empty TextViews with " / ". buses asks Data.approaching for
 * up to three buses on the routes between two stop codes. Each test formats those buses in its
 * site's own wording. The last two tests cover a level with no stops and status pages that return
 * no buses.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;
import jp.gr.java_conf.hatalab.blb.TestSupport;
import standin.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stop search on the bus-vision sites (新京成バス, 立川バス) and the bs_list levels (西武バス, 東武バス), to the status screens. */
@RunWith(RobolectricTestRunner.class)
public class BusVisionHatalabTest {
    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    @Test
    public void busVisionSearchEndsOnTheBusesFromTheDepartureStop() throws Exception {
        // The first level lists kana; after a stop is picked, kana and stops are listed again for
        // the destination.
        Activity a = pick(Robolectric.buildActivity(BusCompanyActivity.class).setup().get(), "新京成バス");
        assertEquals(Arrays.asList("か", "き", "し", "た", "ま"), names(a));
        assertEquals("出発地を50音から検索", title(a));
        a = pick(a, "た");
        assertEquals(Arrays.asList("高根公団駅"), names(a));
        a = pick(a, "高根公団駅");
        assertEquals("目的地を50音から検索", title(a));
        assertEquals(Arrays.asList("か"), names(a));
        a = pick(a, "か");
        assertEquals(Arrays.asList("鎌ケ谷大仏", "金杉台"), names(a));
        // Picking the destination opens the status screen, whose stop name is the departure stop.
        StatusListActivity s = (StatusListActivity) pick(a, "鎌ケ谷大仏");
        assertEquals("高根公団駅", text(s, R.id.txtBusStopName));
        // 津01 runs every 5 minutes and reaches 高根公団駅 6 minutes after leaving: the first bus is on its way, the third is not.
        List<String> want = new ArrayList<>();
        // 1004 is the from code and 1005 the to code. The from code is also the stop whose
        // approaching buses are listed.
        for (Data.Bus b : buses(s, "skbus", "1004", "1005")) {
            String tail = " / " + b.route.name + " / " + b.route.destination;
            // A running bus shows its stops away plus one and both times. A bus not yet running
            // shows minutes left: when delayed, it gives the delay and no forecast; otherwise the
            // forecast is "--:--".
            want.add(b.running ? (b.stopsAway + 1) + "つ前の停留所を通過しました / 時刻表:" + b.scheduled + " / 到着予測:" + b.predicted + tail
                    : "あと" + b.minutesAway + "分です。" + (b.delay > 0 ? "(約" + b.delay + "分遅れ) / 時刻表:" + b.scheduled
                    : " / 時刻表:" + b.scheduled + " / 到着予測:--:--") + tail);
        }
        assertEquals(want, rows(s));
        // This makes sure the data produces both kinds of row, and it needs at least three rows.
        assertTrue(want.get(0).contains("通過") && want.get(2).startsWith("あと"));
    }

    @Test
    public void busVisionStopListFollowsTheNextPagesByPost() throws Exception {
        // Starts at the bus-vision stop search directly, with TACHIKAWABUS as the company extra.
        // The one "た" pick must return all four names in this order.
        Activity a = TestSupport.settle(Robolectric.buildActivity(BusVisionGetNameActivity.class, new Intent()
                .putExtra(BusVisionGetNameActivity.INTENT_NAME, BusCompanyActivity.TACHIKAWABUS)).setup().get());
        a = pick(a, "た");
        assertEquals(Arrays.asList("立川駅北口", "高松町", "立川市役所", "玉川上水駅"), names(a));
    }

    @Test
    public void hatalabSearchGoesDownFourLevelsToTheSeibuLocationPage() throws Exception {
        Activity a = pick(Robolectric.buildActivity(BusCompanyActivity.class).setup().get(), "西武バス");
        assertEquals(Arrays.asList("こ", "さ", "し", "と"), names(a));
        assertEquals("出発停留所 選択", title(a));
        a = pick(a, "こ");
        assertEquals(Arrays.asList("航空公園駅", "小手指駅南口"), names(a));
        a = pick(a, "航空公園駅");
        assertEquals("到着停留所 選択", title(a));
        a = pick(a, "し");
        assertEquals(Arrays.asList("新所沢駅東口"), names(a));
        StatusListActivity s = (StatusListActivity) pick(a, "新所沢駅東口");
        assertEquals("航空公園駅", text(s, R.id.txtBusStopName));
        List<String> want = new ArrayList<>();
        for (Data.Bus b : buses(s, "seibubus", "3003", "3004")) {
            // wait counts from two stops' travel time before arrival. For example, minutesAway 10
            // with 3 minutes per stop gives wait 4, "あと4分で発車します". A negative wait shows the stop
            // passed, and zero gives "まもなく発車します". Even-numbered buses add the ノンステップバス text.
            int wait = b.minutesAway - 2 * Data.MINUTES_PER_STOP;
            want.add((wait < 0 ? (b.stopsAway + 1) + "つ前のバス停を通過" : wait > 0 ? "あと" + wait + "分で発車します" : "まもなく発車します")
                    + " / 時刻表:" + b.scheduled + " / 到着予測:" + b.predicted + " / [所沢01] / 新所沢駅東口行"
                    + (b.number % 2 == 0 ? " / ノンステップバス" : ""));
        }
        assertEquals(want, rows(s));
    }

    @Test
    public void tobuStatusPageShowsTheBusesWithTheirTimeAtTheStop() throws Exception {
        // The status page takes the from and to stop codes directly, and buses is called with the
        // same codes.
        StatusListActivity s = status("https://www.tobu-bus.com/cmn/approach.php?from=4002&to=4004");
        assertEquals("大宮区役所", text(s, R.id.txtBusStopName));
        List<String> want = new ArrayList<>();
        for (Data.Bus b : buses(s, "tobubus", "4002", "4004")) want.add("あと" + b.minutesAway + "分 / 到着予測:" + b.predicted + " / [大01] 東岩槻駅行");
        assertEquals(want, rows(s));
    }

    @Test
    public void aLevelWithoutStopsShowsTheZeroCountText() throws Exception {
        Activity a = TestSupport.settle(Robolectric.buildActivity(HatalabGetNameActivity.class, new Intent()
                .putExtra(HatalabGetNameActivity.INTENT_NAME, BusCompanyActivity.TOBUBUS)).setup().get());
        a = pick(pick(a, "ひ"), "東岩槻駅");
        assertEquals("到着停留所 選択", title(a));
        // names tolerates a null adapter, so this passes whether the level sets an empty adapter
        // or none.
        assertEquals(0, names(a).size());
        assertEquals("0件\nデータを取得できませんでした。", ((TextView) ((ListActivity) a).getListView().getEmptyView()).getText().toString());
    }

    @Test
    public void statusPagesForAnUnknownStopShowThatNoInformationCameBack() throws Exception {
        // Each URL names a from stop these sites do not return buses for. Every site must end in
        // the same search-error time and the same empty-view message.
        for (String url : new String[] {"https://bus-vision.jp/skbus/view/approach.html?stopCdFrom=1005&stopCdTo=1001",
                "https://transfer.navitime.biz/seibubus-dia/smart/location/BusLocationResult?startId=3004&goalId=3001",
                "https://www.tobu-bus.com/cmn/approach.php?from=4009&to=4004"}) {
            StatusListActivity s = status(url);
            assertEquals(url, "検索エラー", text(s, R.id.txtTime));
            assertEquals(url, "近接情報を取得できませんでした。", ((TextView) s.getListView().getEmptyView()).getText().toString());
        }
    }

    private static StatusListActivity status(String url) throws Exception {
        return (StatusListActivity) TestSupport.settle(Robolectric.buildActivity(StatusListActivity.class,
                new Intent().putExtra("NAME", "停留所").putExtra("URL", url)).setup().get());
    }

    /** Taps the row whose first line is label and follows what it opens. */
    private static Activity pick(Activity a, String label) throws Exception {
        List<String> names = names(a);
        assertTrue(label + " in " + names, names.contains(label));
        shadowOf(((ListActivity) a).getListView()).performItemClick(names.indexOf(label));
        return TestSupport.settle(a);
    }

    private static List<String> names(Activity a) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = ((ListActivity) a).getListAdapter();
        // Only the first line of each name is kept, so multi-line rows match by label; a null
        // adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(((ItemLink) adapter.getItem(i)).getName().split("\n")[0]);
        return out;
    }

    private static String title(Activity a) {
        return text(a, R.id.txtTitle);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The buses the stand-in's data gives for the time the screen shows. */
    private static List<Data.Bus> buses(StatusListActivity s, String company, String from, String to) throws Exception {
        Data data = Data.of(company);
        // substring(0, 5) keeps the leading HH:MM of the time text, which LocalTime.parse needs.
        // At most three buses are taken.
        return Data.approaching(data.routesBetween(from, to), from, LocalTime.parse(text(s, R.id.txtTime).substring(0, 5)), 3);
    }

    /** The visible texts of each row of the status screen. */
    private static List<String> rows(StatusListActivity s) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = s.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (TextView t : TestSupport.texts(adapter.getView(i, null, s.getListView()))) {
                // Hidden and empty TextViews are skipped. A row's text therefore depends only on
                // what is visible, in the drawing order that TestSupport.texts returns.
                if (t.getVisibility() == View.VISIBLE && t.length() > 0) row.append(row.length() > 0 ? " / " : "").append(t.getText());
            }
            out.add(row.toString());
        }
        return out;
    }
}
