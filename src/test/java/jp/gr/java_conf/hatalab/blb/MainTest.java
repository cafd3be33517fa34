package jp.gr.java_conf.hatalab.blb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gr.java_conf.hatalab.blblib.ItemLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** The rows before the notice row, which Main adds when the notice page was read before it built the list. */
    private int rowsBeforeNotice(ListView list) {
        int n = list.getAdapter().getCount();
        String notice = context.getSharedPreferences(Main.PREF_CONFIG, Context.MODE_PRIVATE).getString(Main.PREF_INFORMATION_KEY, "");
        return n > 0 && ((ItemLink) list.getAdapter().getItem(n - 1)).getName().equals(notice) ? n - 1 : n;
    }

    @Test
    public void showsTheHintRowWhenThereAreNoFavourites() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idle();
        ListView list = main.getListView();
        assertEquals(1, rowsBeforeNotice(list));
        ItemLink hint = (ItemLink) list.getAdapter().getItem(0);
        assertTrue(hint.getName().contains("下のボタンでバス停検索してください"));
    }

    @Test
    public void showsStoredFavouritesInKeyOrder() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idle();
        ListView list = main.getListView();
        assertEquals(2, rowsBeforeNotice(list));
        assertEquals("一番目", ((ItemLink) list.getAdapter().getItem(0)).getName());
        assertEquals("二番目", ((ItemLink) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void tappingAFavouriteOpensTheStatusScreenWhichReportsAFailedFetch() throws Exception {
        BookMark.addBookMark(context, "https://unreachable.invalid/bus.htm", "停留所");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idle();
        ListView list = main.getListView();
        shadowOf(list).performItemClick(0);
        Activity top = TestSupport.settle(main);
        assertTrue(top instanceof StatusListActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("情報を取得できませんでした。", shadowOf(dialog).getTitle().toString());
    }
}
