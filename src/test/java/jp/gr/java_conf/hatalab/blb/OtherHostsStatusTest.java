package jp.gr.java_conf.hatalab.blb;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.hatalab.blblib.ItemLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Status pages that only a favourite or a deep link opens (StatusListParserTask's other hosts), read
 * from the stand-in. The stops asked for lie far enough along their route that the soonest bus has
 * always left its first stop and the fifth has not, whatever the time of day.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherHostsStatusTest {
    /**
     * Two-digit hour and minute such as "08:05"; a one-digit hour would not match.
     */
    private static final String HM = "\\d\\d:\\d\\d";

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Opens url as the deep link blb:///open?url=… does; returns the status screen once its task has ended. */
    private static StatusListActivity open(String url) throws Exception {
        // Uri.encode escapes ':', '/', '?' and '&' too, so an inner query such as
        // "fNO=203&tNO=205" stays inside the one url parameter.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("blb:///open?url=" + Uri.encode(url)));
        // The cast fails the test if the screen left on top is not the status list.
        return (StatusListActivity) TestSupport.settle(Robolectric.buildActivity(Main.class, view).setup().get());
    }

    private static String text(StatusListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String empty(StatusListActivity screen) {
        return ((TextView) screen.getListView().getEmptyView()).getText().toString();
    }

    /** The text of one field in row position as the list shows it. */
    private static String cell(StatusListActivity screen, int position, int id) {
        ListView list = screen.getListView();
        // getView with no recycled view builds the row afresh, so any position can be read even if
        // it is not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int rows(StatusListActivity screen) {
        return screen.getListView().getAdapter().getCount();
    }

    @Test
    public void aDeepLinkAddsAFavouriteThatOpensOnTheStandInsBuses() throws Exception {
        String url = "http://bus-loca.example/approach?stop=g2";
        // Title and detail are encoded separately; the favourite's name becomes both joined with
        // "\n".
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("blb:///add?url=" + Uri.encode(url) + "&title="
                + Uri.encode("本町") + "&detail=" + Uri.encode("北団地・高校前方面")));
        Main main = Robolectric.buildActivity(Main.class, view).setup().get();
        TestSupport.idle();
        assertEquals("1件登録しました", ShadowToast.getTextOfLatestToast());
        ListView list = main.getListView();
        assertEquals("本町\n北団地・高校前方面", ((ItemLink) list.getAdapter().getItem(0)).getName());
        shadowOf(list).performItemClick(0);
        StatusListActivity screen = (StatusListActivity) TestSupport.settle(main);
        // The header shows only the stop name, not the two-line favourite name passed on tap, so
        // it is set from the fetched page.
        assertEquals("本町", text(screen, R.id.txtBusStopName));
        assertTrue(text(screen, R.id.txtTime).matches(HM + "現在"));
        assertEquals(5, rows(screen));
        for (int i = 0; i < 5; i++) {
            String route = cell(screen, i, R.id.TextKeitou);
            // Route [1] pairs with 北団地 and platform 1, and any other route with 高校前 and platform
            // 2.
            assertEquals(route.equals("[1]") ? "北団地" : "高校前", cell(screen, i, R.id.TextIkisaki));
            assertEquals(route.equals("[1]") ? "1番のりば" : "2番のりば", cell(screen, i, R.id.TextNoriba));
            assertTrue(cell(screen, i, R.id.TextYosoku).matches("到着予測:" + HM));
        }
    }

    @Test
    public void kanachuBlocksGiveRouteViaAndTheJoinedMessageOrTheFixedNoDataText() throws Exception {
        StatusListActivity screen = open("http://real.kanachu.jp/sp/DisplayApproachInfo?fNO=203&tNO=205");
        assertEquals("大島", text(screen, R.id.txtBusStopName));
        assertTrue(text(screen, R.id.txtTime).matches(HM + "現在"));
        assertEquals(5, rows(screen));
        assertEquals("[橋01]", cell(screen, 0, R.id.TextKeitou));
        assertEquals("田名バスターミナル", cell(screen, 0, R.id.TextIkisaki));
        // Vehicle number and via stop end up in one field with no separator.
        assertTrue(cell(screen, 0, R.id.TextSyaryou).matches("車両番号:A-\\d{4}経由:上九沢"));
        // Two messages are joined with "\n": minutes to arrival, then minutes since departure in
        // brackets.
        assertTrue(cell(screen, 0, R.id.TextJoukyou).matches("約\\d+分で大島に到着予定です。\n\\(発車から\\d+分経過\\)"));
        // The fifth bus has not left yet, so it shows a departure time and a fixed warning.
        assertTrue(cell(screen, 4, R.id.TextJoukyou).matches("橋本駅北口を" + HM + "に発車予定です。\nこの便は、正確な到着時刻をお知らせできません。"));

        screen = open("http://real.kanachu.jp/sp/DisplayApproachInfo?fNO=203");
        // Without the second stop number the page still gives five rows.
        assertEquals(5, rows(screen));

        screen = open("http://real.kanachu.jp/sp/DisplayApproachInfo?fNO=999&tNO=205");
        assertEquals(0, rows(screen));
        // trim() is used because the fixed text may come with surrounding whitespace.
        assertEquals("該当する情報は現在ありません。", empty(screen).trim());
    }

    @Test
    public void nishitokyoRowsOfSevenCellsOrItsErrorPage() throws Exception {
        StatusListActivity screen = open("http://www.ntbloc.com/blsys/loca?VID=ldt&EID=nt&DSMK=303&DK=n1");
        // The header keeps this page's own brackets around the time.
        assertTrue(text(screen, R.id.txtTime).matches("【" + HM + "現在】"));
        assertEquals(6, rows(screen));
        assertTrue(cell(screen, 0, R.id.TextJikoku).matches("時刻表:" + HM));
        assertTrue(cell(screen, 0, R.id.TextYosoku).matches("到着予測:" + HM));
        assertEquals("[八01]", cell(screen, 0, R.id.TextKeitou));
        assertEquals("上川口", cell(screen, 0, R.id.TextIkisaki));
        assertEquals("1番", cell(screen, 0, R.id.TextNoriba));
        assertTrue(cell(screen, 0, R.id.TextSyaryou).matches("A-\\d{4}"));
        // Either arriving now or a stop count, with a line break inside the message.
        assertTrue(cell(screen, 0, R.id.TextJoukyou).matches("まもなく到着します|\\dつ前の停留所を\n通過しました"));
        assertEquals("始発停留所を発車前です", cell(screen, 5, R.id.TextJoukyou));

        screen = open("http://www.ntbloc.com/blsys/loca?VID=ldt&EID=nt&DSMK=999");
        assertEquals("検索エラー", text(screen, R.id.txtTime));
        // Compared exactly, without trim.
        assertEquals("指定された停留所の接近情報はありません。", empty(screen));
    }

    @Test
    public void oitaRowsOfEightCellsWithViaOrTheGuideText() throws Exception {
        StatusListActivity screen = open("http://www.busloca-oita.com/blsys/loca?VID=ldt&EID=nt&DSMK=403");
        assertTrue(text(screen, R.id.txtTime).matches("現在時刻:" + HM));
        assertEquals("県庁前", text(screen, R.id.txtBusStopName));
        assertEquals(6, rows(screen));
        assertEquals("[10]", cell(screen, 0, R.id.TextKeitou));
        // The via stop stays in brackets after the destination.
        assertEquals("大分大学(上野の森口経由)", cell(screen, 0, R.id.TextIkisaki));
        assertTrue(cell(screen, 0, R.id.TextSyaryou).matches("車両:A-\\d{4}"));
        assertTrue(cell(screen, 0, R.id.TextJoukyou).matches("まもなく到着|\\d停留所前"));
        assertEquals("始発停留所発車前", cell(screen, 5, R.id.TextJoukyou));

        screen = open("http://www.busloca-oita.com/blsys/loca?VID=ldt&EID=nt&DSMK=999");
        assertEquals("検索エラー", text(screen, R.id.txtTime));
        // startsWith is used because more guide text follows the first sentence.
        assertTrue(empty(screen).startsWith("該当する停留所の接近情報はありません。"));
    }

    @Test
    public void customRowsGetTheirStatusFromTheClockOrTheErrorBox() throws Exception {
        StatusListActivity screen = open("http://custom.example/custom_busloca/approach?stop=c3");
        assertTrue(text(screen, R.id.txtTime).matches("現在時刻:" + HM));
        assertEquals("図書館前", text(screen, R.id.txtBusStopName));
        assertEquals(5, rows(screen));
        assertTrue(cell(screen, 0, R.id.TextYosoku).matches("到着予測:" + HM));
        // Either a minute count or the "soon" text, depending on the clock.
        assertTrue(cell(screen, 0, R.id.TextJoukyou).matches("あと\\d+分です。|まもなくです。"));
        assertEquals("緑町車庫", cell(screen, 0, R.id.TextIkisaki));
        assertEquals("始発停留所を発車前です。", cell(screen, 4, R.id.TextJoukyou));

        screen = open("http://custom.example/custom_busloca/approach?stop=zz");
        assertEquals("検索エラー", text(screen, R.id.txtTime));
        assertTrue(empty(screen).startsWith("指定された停留所は見つかりません。"));
    }

    @Test
    public void renewedSitesShowTheSearchAgainMessage() throws Exception {
        for (String host : Arrays.asList("www.odakyubus-navi.com", "www.kokusaibus.com")) {
            // Both hosts take the same query and must give the same two-line message.
            StatusListActivity screen = open("http://" + host + "/blsys/loca?VID=ldt&EID=nt&DSMK=1");
            assertEquals("検索エラー", text(screen, R.id.txtTime));
            assertEquals("バスナビがリニューアルしました。\n再度バス停検索をお願いいたします。", empty(screen).trim());
        }
    }

    @Test
    public void genericPageWithoutTimeShowsTheScriptMessageOrTheErrorBox() throws Exception {
        StatusListActivity screen = open("http://bus-loca.example/approach?stop=g5");
        assertEquals("検索エラー", text(screen, R.id.txtTime));
        assertEquals("北団地に接近しているバスはありません。", empty(screen));

        screen = open("http://bus-loca.example/approach?stop=g9");
        // The error box text comes out as one line, its two sentences joined by a space.
        assertEquals("指定された停留所は見つかりません。 もう一度検索してください。", empty(screen));
    }

    @Test
    public void busVisionHttpSummariesCountDownBeforeDepartureOrReportNoData() throws Exception {
        StatusListActivity screen = open("http://bus-vision.jp/skbus/view/approach.html?stopCdFrom=5003&stopCdTo=5005");
        assertEquals("運動公園", text(screen, R.id.txtBusStopName));
        assertTrue(text(screen, R.id.txtTime).matches(HM + "現在"));
        assertEquals(5, rows(screen));
        // On this page the route goes in TextIkisaki and the destination in TextSyaryou.
        assertEquals("白01", cell(screen, 0, R.id.TextIkisaki));
        assertEquals("鎌ヶ谷車庫", cell(screen, 0, R.id.TextSyaryou));
        assertTrue(cell(screen, 0, R.id.TextYosoku).matches("到着予測:" + HM));
        assertTrue(cell(screen, 0, R.id.TextJoukyou).matches("まもなく到着します|\\dつ前の停留所を通過しました"));
        // The delay note in brackets is optional.
        assertTrue(cell(screen, 4, R.id.TextJoukyou).matches("あと\\d+分です。(\\(約\\d分遅れ\\))?"));

        screen = open("http://bus-vision.jp/skbus/view/approach.html?stopCdFrom=9999&stopCdTo=-1");
        assertEquals("検索エラー", text(screen, R.id.txtTime));
        // Stop codes that do not exist give the fixed no-data text.
        assertEquals("近接情報を取得できませんでした。", empty(screen));
    }
}
