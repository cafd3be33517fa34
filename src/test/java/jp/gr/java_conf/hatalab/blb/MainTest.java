package jp.gr.java_conf.hatalab.blb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void showsTheHintRowWhenThereAreNoFavourites() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idle();
        ListView list = main.getListView();
        assertEquals(1, rowsBesidesNotice(list));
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
        assertEquals(2, rowsBesidesNotice(list));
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

    /** The rows less the notice row, which is there when the notice fetch (MyInfo2) ended before the list was read: a race once the stand-in is up. */
    private int rowsBesidesNotice(ListView list) {
        String notice = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("information_key", "");
        int n = list.getAdapter().getCount();
        return n > 0 && ((ItemLink) list.getAdapter().getItem(n - 1)).getName().equals(notice) ? n - 1 : n;
    }
}
