package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;
import jp.gr.java_conf.hatalab.blb.StatusRows;
import jp.gr.java_conf.hatalab.blb.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stop search for the bus-navigation.jp companies (BusCompanyActivity, GetNameActivity) and their status pages, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusNaviTest {
    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** Taps the row named name on the list screen, lets the tasks end and returns the screen then on top. */
    static Activity tap(Activity screen, String name) throws Exception {
        ListAdapter adapter = ((ListActivity) screen).getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((ItemLink) adapter.getItem(i)).getName());
        assertTrue(name + " not in " + names, names.contains(name));
        shadowOf(((ListActivity) screen).getListView()).performItemClick(names.indexOf(name));
        return TestSupport.settle(screen);
    }

    /** A new user's search: company, kana, stop, then the pole row (its whole text), ending on the status screen. */
    static Activity search(String company, String kana, String stop, String pole) throws Exception {
        Activity screen = tap(Robolectric.buildActivity(BusCompanyActivity.class).setup().get(), company);
        Activity status = tap(tap(tap(screen, kana), stop), pole);
        assertTrue(status instanceof StatusListActivity);
        assertEquals(stop, StatusRows.text(status, R.id.txtBusStopName));
        return status;
    }

    @Test
    public void searchEndsOnTheBusesOfAPoleIn2020Layout() throws Exception {
        Activity status = search("相鉄バス", "つ", "鶴ヶ峰駅", "鶴ヶ峰駅\n1番のりば\n[浜10]二俣川駅\n[旭1]希望ヶ丘駅");
        List<String> rows = StatusRows.shown((ListActivity) status);
        assertEquals(5, rows.size());
        assertEquals(StatusRows.expected(status, "sotetsu-bus", "2020", "12", "1", "3"), rows);
    }

    @Test
    public void searchEndsOnTheBusesOfAPoleInKanto2018Layout() throws Exception {
        // The pole list of this layout names only the first route of a pole; the status page has both routes' buses.
        Activity status = search("関東バス(東京都)", "し", "新宿駅西口", "新宿駅西口\n1番のりば\n[宿01]阿佐ヶ谷駅");
        assertEquals(StatusRows.expected(status, "kanto-bus", "2018", "14", "1", "3"), StatusRows.shown((ListActivity) status));
    }

    @Test
    public void searchEndsOnTheBusesOfAPoleInKawasaki2019Layout() throws Exception {
        Activity status = search("小田急バス", "ち", "千歳船橋駅", "千歳船橋駅\n1番のりば\n[渋24]渋谷駅");
        assertEquals(StatusRows.expected(status, "odakyu", "2018", "13", "1"), StatusRows.shown((ListActivity) status));
    }

    static Activity open(String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("jp.gr.java_conf.hatalab.blb", StatusListActivity.class.getName())
                .putExtra("NAME", "").putExtra("URL", url);
        return TestSupport.settle(Robolectric.buildActivity(StatusListActivity.class, intent).setup().get());
    }

    @Test
    public void sendaiStatusIsTheMinutesLeftToTheTimetableTime() throws Exception {
        Activity status = open("https://www.dokobasu.kotsu.city.sendai.jp/wgsys/wgp/bus.htm?tabName=signpoleTab&from=%E5%8B%BE%E5%BD%93%E5%8F%B0%E5%85%AC%E5%9C%92&fromType=1&fromSignpoleKey=1201&bsid=2");
        assertEquals(StatusRows.expected(status, "sendai", "sendai", "12", "1"), StatusRows.shown((ListActivity) status));
    }

    @Test
    public void aPageWithoutTheClockIsASearchErrorWithTheSitesMessage() throws Exception {
        Activity status = open("https://kantobus.bus-navigation.jp/wgsys/wgp/bus.htm?tabName=signpoleTab&from=&fromType=1&fromSignpoleKey=9901&bsid=2");
        assertEquals("検索エラー", StatusRows.text(status, R.id.txtTime));
        // The page's <br> becomes a newline, which the empty view, showing HTML, shows as a space.
        assertEquals("指定された停留所の情報はありません。 停留所を選び直してください。", StatusRows.text(status, android.R.id.empty).trim());
    }
}
