/*
 * Drives Main under Robolectric the way a user would: the favourites list with its hint and notice
 * rows, tapping rows, moving the old bookmark store, the long-press actions, the delete and
 * reorder modes from the options menu, and blb: deep links. Favourites are written through
 * BookMark before Main is built, and results are read back both from the list rows and from
 * BookMark. The helpers pick dialog entries and menu items by their visible text, so a changed
 * label makes a test fail.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.hatalab.blblib.ItemLink;
import jp.gr.java_conf.hatalab.blblib.ListDeleteMode;
import jp.gr.java_conf.hatalab.blblib.ListEditOrderMode;
import jp.gr.java_conf.hatalab.blblib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Favourites stored through this context before Main is created are the ones Main lists.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /** The names of the rows on the favourites list. */
    private static List<String> rows(Main main) {
        List<String> out = new ArrayList<>();
        ListView list = main.getListView();
        // Every row, the hint and notice rows included, is read as an ItemLink.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((ItemLink) list.getAdapter().getItem(i)).getName());
        return out;
    }

    /** Starts Main, lets the notice page load and comes back to it: the notice row is then always last. */
    private static Main start() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        TestSupport.idle();
        // idle() lets the tasks started during setup finish before the pause and resume cycle.
        return controller.pause().resume().get();
    }

    /** Long-presses row position and picks choice from the action list. */
    private static void longPress(Main main, int position, String choice) throws Exception {
        ListView list = main.getListView();
        // The listener is called directly with a null view and id 0, so it must work from the
        // position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            // A label that matches no entry clicks nothing, and the test then fails on its own
            // assertions.
            if (choice.equals(dialog.getListView().getItemAtPosition(i).toString())) shadowOf(dialog).clickOnItem(i);
        }
        TestSupport.idle();
    }

    private static void menu(Main main, String title) {
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // featureId 0 is passed, and each item whose title matches is selected.
            if (menu.getItem(i).getTitle().toString().equals(title)) main.onMenuItemSelected(0, menu.getItem(i));
        }
    }

    /** Starts Main from a VIEW intent on uri, as a deep link does. */
    private static Main view(String uri) throws Exception {
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        TestSupport.idle();
        return main;
    }

    @Test
    public void showsTheHintRowWhenThereAreNoFavourites() throws Exception {
        Main main = start();
        ListView list = main.getListView();
        // Two rows: the hint and the notice.
        assertEquals(2, list.getAdapter().getCount());
        ItemLink hint = (ItemLink) list.getAdapter().getItem(0);
        assertTrue(hint.getName().contains("下のボタンでバス停検索してください"));
    }

    @Test
    public void showsStoredFavouritesInKeyOrder() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        Main main = start();
        ListView list = main.getListView();
        // Two favourites plus the notice row.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("一番目", ((ItemLink) list.getAdapter().getItem(0)).getName());
        assertEquals("二番目", ((ItemLink) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void tappingAFavouriteOpensTheStatusScreenWhichReportsAFailedFetch() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so the fetch is sure to
        // fail.
        BookMark.addBookMark(context, "https://unreachable.invalid/bus.htm", "停留所");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestSupport.idle();
        ListView list = main.getListView();
        shadowOf(list).performItemClick(0);
        Activity top = TestSupport.settle(main);
        assertTrue(top instanceof StatusListActivity);
        // The failed fetch ends with a dialog, and only its title is checked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("情報を取得できませんでした。", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void migratesTheOldStoreAndShowsTheNoticeRowLast() throws Exception {
        // Keys are URLs and values names, put in reverse order; commit() writes at once so Main
        // sees them when it starts.
        context.getSharedPreferences(Main.PREF_BOOKMARK, Context.MODE_PRIVATE).edit()
                .putString("https://b.example/2", "B停留所").putString("https://a.example/1", "A停留所").commit();
        Main main = start();
        List<String> rows = rows(main);
        assertEquals("A停留所", rows.get(0));
        assertEquals("B停留所", rows.get(1));
        assertTrue(rows.get(2).contains("お知らせ"));
        // After the move the first stored favourite is the a.example/1 entry, as in the rows.
        assertEquals("https://a.example/1", BookMark.getBookMarkItems(context).get(0).getNameURL());
        // The old store is emptied once its entries are moved.
        assertTrue(context.getSharedPreferences(Main.PREF_BOOKMARK, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void tappingAWebFavouriteOpensTheWebScreenWithItsExtras() throws Exception {
        // A TYPE_WEBVIEW favourite goes to ShowStatusActivity, and its two-line name is passed
        // unchanged.
        BookMark.addBookMark(context, "https://web.example/a.html", "ウェブ\n行先", ItemLink.TYPE_WEBVIEW);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main.getListView()).performItemClick(0);
        // getNextStartedActivity returns the intent without running the activity, so no fetch
        // starts.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ウェブ\n行先", next.getStringExtra("NAME"));
        assertEquals("https://web.example/a.html", next.getStringExtra("URL"));
        assertEquals(Main.class.getName(), next.getStringExtra("CALLING_ACTIVITY"));
    }

    @Test
    public void tappingAnOldKantoBusFavouriteAsksToRegisterAgainAndRemovesIt() throws Exception {
        // An old URL on this host is not opened: the message asks to register again and the
        // favourite is deleted, which brings back the hint row.
        BookMark.addBookMark(context, "http://www2.kanto-bus.co.jp/loca/depArr/1", "旧停留所");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main.getListView()).performItemClick(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("再登録"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(BookMark.getBookMarkItems(context).isEmpty());
        assertTrue(rows(main).get(0).contains("下のボタンでバス停検索してください"));
    }

    @Test
    public void longPressRenamesAFavouriteButRefusesAnEmptyName() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "旧名");
        Main main = start();
        // The first pass renames; the second submits an empty name, which must show the toast and
        // keep the first rename.
        for (String name : new String[] {"新名\n行先", ""}) {
            longPress(main, 0, "表示名変更");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
        }
        assertEquals("入力値が空です", ShadowToast.getTextOfLatestToast());
        assertEquals("新名\n行先", rows(main).get(0));
    }

    @Test
    public void longPressRemovesAFavourite() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        Main main = start();
        longPress(main, 0, "リストから削除");
        // Removing the first row moves the second up, and the notice row stays last.
        assertEquals("二番目", rows(main).get(0));
        assertTrue(rows(main).get(1).contains("お知らせ"));
    }

    @Test
    public void longPressMovesRowsButNotAboveTheFirstNorBelowTheNoticeRow() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        Main main = start();
        longPress(main, 0, "上に移動");
        // Moving the first row up changes nothing.
        assertEquals("一番目", rows(main).get(0));
        longPress(main, 0, "下に移動");
        assertEquals("二番目", rows(main).get(0));
        assertEquals("一番目", rows(main).get(1));
        longPress(main, 1, "下に移動");
        // The last favourite cannot move below the notice row.
        assertEquals("一番目", rows(main).get(1));
        assertTrue(rows(main).get(2).contains("お知らせ"));
    }

    @Test
    public void deleteModeFromTheMenuRemovesARowAndCloses() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        menu(main, "項目を削除");
        ListDeleteMode delete = (ListDeleteMode) TestSupport.settle(main);
        // The delete icon of the first row removes it from the list and from storage at once.
        delete.getListView().getChildAt(0).findViewById(R.id.deleteImage).performClick();
        assertEquals(1, delete.getListView().getAdapter().getCount());
        assertEquals("二番目", BookMark.getBookMarkItems(context).get(0).getName());
        delete.findViewById(R.id.finishDeleteMode).performClick();
        assertTrue(delete.isFinishing());
    }

    @Test
    public void orderModeFromTheMenuSwapsRowsAndCloses() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        menu(main, "並べ替え");
        ListEditOrderMode order = (ListEditOrderMode) TestSupport.settle(main);
        order.getListView().getChildAt(0).findViewById(R.id.arrow_down).performClick();
        // The down arrow on the first row swaps the stored order straight away.
        assertEquals("二番目", BookMark.getBookMarkItems(context).get(0).getName());
        assertEquals("一番目", BookMark.getBookMarkItems(context).get(1).getName());
        order.findViewById(R.id.finishEditMode).performClick();
        assertTrue(order.isFinishing());
    }

    @Test
    public void deepLinkWithAHostOpensTheStatusScreenOnItsHttpForm() throws Exception {
        // With a host, the blb scheme is swapped for http and the path and query are kept.
        Intent next = shadowOf(view("blb://stop.example/bus/s?id=1")).getNextStartedActivity();
        assertEquals(StatusListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://stop.example/bus/s?id=1", next.getStringExtra("URL"));
    }

    @Test
    public void deepLinkOpensAFavouriteByNumber() throws Exception {
        BookMark.addBookMark(context, "https://a.example/1", "一番目");
        BookMark.addBookMark(context, "https://a.example/2", "二番目");
        // Numbers count from 1, given by path or by the no parameter; number 3 with only two
        // favourites starts nothing.
        assertEquals("https://a.example/2", shadowOf(view("blb:///open/2")).getNextStartedActivity().getStringExtra("URL"));
        assertEquals("一番目", shadowOf(view("blb:///open?no=1")).getNextStartedActivity().getStringExtra("NAME"));
        assertNull(shadowOf(view("blb:///open/3")).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensAUrlOnTheWebScreenWhenWebviewIsYes() throws Exception {
        // The url parameter is percent-decoded, title and detail are joined with "\n" as NAME, and
        // webview=yes picks the web screen.
        Intent next = shadowOf(view("blb:///open?url=https%3A%2F%2Fweb.example%2Fa.html&title=T&detail=D&webview=yes"))
                .getNextStartedActivity();
        assertEquals(ShowStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://web.example/a.html", next.getStringExtra("URL"));
        assertEquals("T\nD", next.getStringExtra("NAME"));
        next = shadowOf(view("blb:///open?url=https%3A%2F%2Fweb.example%2Fa.html")).getNextStartedActivity();
        // Without webview=yes the same link opens StatusListActivity.
        assertEquals(StatusListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deepLinkAddStoresTheFavouritesAndSaysHowMany() throws Exception {
        // The first entry uses url/title/detail and later ones add a numeric suffix (url1,
        // title1…); the toast reports how many were stored.
        Main main = view("blb:///add?url=https%3A%2F%2Fa.example%2F1&title=A&detail=a"
                + "&url1=https%3A%2F%2Fweb.example%2Fb.html&title1=B&detail1=b&webview1=yes");
        assertEquals("2件登録しました", ShadowToast.getTextOfLatestToast());
        assertEquals("A\na", rows(main).get(0));
        assertEquals("B\nb", rows(main).get(1));
        // webview1=yes marks the second favourite as TYPE_WEBVIEW.
        assertEquals(ItemLink.TYPE_WEBVIEW, BookMark.getBookMarkItems(context).get(1).getContentType());
    }
}
