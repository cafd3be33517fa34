/*
 * Opens StatusListActivity with NAME and URL extras, the way the stop search does, and uses
 * TestSupport.settle so the page fetch has finished before anything is read. Shown rows are
 * compared with StatusRows.expected, which rebuilds them from standin.Data for the clock the
 * screen displays. That keeps the checks valid at any run time. The tests cover the rows, the
 * empty-pole message, reload, saving a favourite and reopening it from Main, and the font-size
 * dialog. The font test restores the shared Config value afterwards.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.List;

import jp.gr.java_conf.hatalab.blblib.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The approaching-bus screen on the stand-in's pages (西武バス: stop 11 池袋駅東口, 12 練馬駅). */
@RunWith(RobolectricTestRunner.class)
public class StatusListActivityTest {
    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    /**
     * The stop name is UTF-8 percent-encoded into from, and pole goes into fromSignpoleKey. For
     * example, url("練馬駅", 1201) carries fromSignpoleKey=1201.
     */
    private static String url(String stop, int pole) throws Exception {
        return "https://seibu.bus-navigation.jp/wgsys/wgp/bus.htm?tabName=signpoleTab&selectedLandmarkCatCd=&selectfiftySoundCharacter=&from="
                + URLEncoder.encode(stop, "UTF-8") + "&fromType=1&fromSignpoleKey=" + pole + "&routeLayoutCd=&bsid=2&mapFlag=false&existYn=N";
    }

    /** Opens the screen as the stop search does. */
    private static StatusListActivity open(String url, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusListActivity.class).putExtra("NAME", name).putExtra("URL", url);
        // setup runs the activity through create, start and resume. settle then lets the fetch end
        // and follows any screen it starts, so the returned screen already shows its rows.
        return (StatusListActivity) TestSupport.settle(Robolectric.buildActivity(StatusListActivity.class, intent).setup().get());
    }

    @Test
    public void showsTheRowsTimeAndStopNameOfThePage() throws Exception {
        StatusListActivity status = open(url("練馬駅", 1201), "練馬駅\n1番のりば\n[池袋線]大泉学園駅");
        assertEquals("練馬駅", StatusRows.text(status, R.id.txtBusStopName));
        // The time differs between runs, so only its form is checked. expected parses this same
        // text to pick the buses.
        assertTrue(StatusRows.text(status, R.id.txtTime).matches("現在時刻:\\d\\d:\\d\\d"));
        List<String> rows = StatusRows.shown(status);
        // expected asks Data.approaching for at most 5 buses, and this pole's data fills all five.
        assertEquals(5, rows.size());
        assertEquals(StatusRows.expected(status, "seibu", "seibu", "12", "1"), rows);
    }

    @Test
    public void aPoleWithNoBusesShowsTheSitesMessage() throws Exception {
        // Buses only end their runs at this pole.
        StatusListActivity status = open(url("池袋駅東口", 1102), "池袋駅東口\n2番のりば");
        // With no rows, the ListView shows its empty view, which carries the page's own message.
        assertEquals(0, status.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, status.getListView().getEmptyView().getVisibility());
        assertEquals("現在、こののりばに接近中のバスはありません。\n\n\n\n運行情報はありません。", StatusRows.text(status, android.R.id.empty).trim());
    }

    @Test
    public void reloadFetchesThePageAgain() throws Exception {
        StatusListActivity status = open(url("練馬駅", 1201), "練馬駅");
        ListAdapter before = status.getListView().getAdapter();
        View reload = status.findViewById(R.id.btnUpdate);
        reload.performClick();
        // The button is disabled while the fetch runs and is enabled again once settle has let it
        // finish.
        assertFalse(reload.isEnabled());
        TestSupport.settle(status);
        assertTrue(reload.isEnabled());
        // A reload installs a new adapter instead of refreshing the old one, so the identity check
        // tells a real refetch apart.
        assertNotSame(before, status.getListView().getAdapter());
        assertEquals(StatusRows.expected(status, "seibu", "seibu", "12", "1"), StatusRows.shown(status));
    }

    @Test
    public void plusStoresAFavouriteThatOpensTheScreenFromMain() throws Exception {
        String url = url("練馬駅", 1201);
        open(url, "練馬駅\n1番のりば").findViewById(R.id.addBookMark).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("練馬駅\n1番のりば", ((EditText) dialog.findViewById(R.id.dialog_edittext)).getText().toString());
        // Accepting the dialog saves the prefilled name. idle then runs the looper and any tasks
        // the save started before Main is built.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View row = main.getListView().getAdapter().getView(0, null, main.getListView());
        // The row shows "練馬駅", not the full two-line name that was stored.
        assertEquals("練馬駅", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        shadowOf(main.getListView()).performItemClick(0);
        // The item click starts the status screen. settle builds it from that intent, so top
        // carries the favourite's URL.
        Activity top = TestSupport.settle(main);
        assertEquals(url, top.getIntent().getStringExtra("URL"));
        assertEquals(StatusRows.expected(top, "seibu", "seibu", "12", "1"), StatusRows.shown((StatusListActivity) top));
    }

    @Test
    public void fontSizeDialogChangesTheRowsTextSize() throws Exception {
        StatusListActivity status = open(url("練馬駅", 1201), "練馬駅");
        // The font size is a stored setting that outlives this test. It is saved here so the
        // finally block can put it back.
        float size = Config.getFontSizeStatusMain();
        try {
            MenuItem item = shadowOf(status).getOptionsMenu().getItem(0);
            assertEquals("文字サイズ", item.getTitle().toString());
            shadowOf(status).clickMenuItem(item.getItemId());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(20);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.settle(status);
            View row = status.getListView().getAdapter().getView(0, null, status.getListView());
            float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, status.getResources().getDisplayMetrics());
            // Sizes are compared in pixels, and sp is the pixel size of one sp on this display.
            // After progress 20, the status text is expected at 30 sp and the time text at 21 sp.
            assertEquals(30 * sp, ((TextView) row.findViewById(R.id.TextJoukyou)).getTextSize(), 0.01);
            assertEquals(21 * sp, ((TextView) row.findViewById(R.id.TextJikoku)).getTextSize(), 0.01);
        } finally {
            // This runs even when an assertion fails, so later tests start from the saved size.
            Config.setFontSizeStatusMain(size, status);
        }
    }
}
