/*
 * Exercises the three home-screen widget providers through Robolectric's ShadowAppWidgetManager,
 * with three favourites added in setUp, the second of them a web-view one. Each test creates a
 * widget, reads its TextViews by id and taps views to see which screen the started intent opens:
 * the status list, ShowStatusActivity for the web-view favourite, or Main for a row with no
 * favourite. The service test runs Widget_4itemsService twice around a removal to check that its
 * tap intents follow the rows.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.Main;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;
import jp.gr.java_conf.hatalab.blb.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets as drawn and tapped on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
        manager = shadowOf(AppWidgetManager.getInstance(context));
        // The widgets show the favourites in this order; each name's first line is the stop and
        // its second the direction.
        BookMark.addBookMark(context, "https://a.example/1", "一番目\n北行");
        // TYPE_WEBVIEW makes this one open ShowStatusActivity, and on the roll sign 【12】駅前 splits
        // into route 12 and destination 駅前.
        BookMark.addBookMark(context, "https://web.example/2.html", "二番目\n【12】駅前", ItemLink.TYPE_WEBVIEW);
        BookMark.addBookMark(context, "https://a.example/3", "三番目\n南行");
    }

    private String text(int id, int view) {
        return ((TextView) manager.getViewFor(id).findViewById(view)).getText().toString();
    }

    /** Taps view on the widget and returns the screen that the tap starts. */
    private Intent tap(int id, int view) throws Exception {
        manager.getViewFor(id).findViewById(view).performClick();
        TestSupport.idle();
        // getNextStartedActivity consumes the intent, so each tap returns its own.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void twoItemsShowsTheFirstTwoFavouritesAndOpensEachOnItsScreen() throws Exception {
        int id = manager.createWidget(Widget_o2items.class, R.layout.widget_2items);
        assertEquals("一番目", text(id, R.id.text101));
        assertEquals("北行", text(id, R.id.text102));
        assertEquals("二番目", text(id, R.id.text201));
        Intent open = tap(id, R.id.line01);
        assertEquals(StatusListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://a.example/1", open.getStringExtra("URL"));
        open = tap(id, R.id.line02);
        assertEquals(ShowStatusActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("二番目\n【12】駅前", open.getStringExtra("NAME"));
    }

    @Test
    public void fourItemsShowsTheFavouritesAndAnEmptyRowOpensTheList() throws Exception {
        int id = manager.createWidget(Widget_o4items.class, R.layout.widget_4items);
        assertEquals("三番目", text(id, R.id.text301));
        assertEquals("南行", text(id, R.id.text302));
        // With three favourites the fourth row stays blank, and tapping it opens Main.
        assertEquals("", text(id, R.id.text401));
        assertEquals(Main.class.getName(), tap(id, R.id.line04).getComponent().getClassName());
    }

    /** Widget_4itemsService draws the rows itself; started anew, it starts its ids anew, and a row opens the favourite it shows then. */
    @Test
    public void fourItemsServiceRowsOpenTheFavouritesTheyShowAfterARestart() throws Exception {
        int id = manager.createWidget(Widget_o4items.class, R.layout.widget_4items);
        Intent first = new Intent(context, Widget_4itemsService.class).setAction(context.getPackageName() + ".Widget_4itemsService.FIRST_ACTION")
                .putExtra(Widget_4itemsService.INTENT_WIDGET_ID, id);
        // The same intent is started twice with a removal in between, so the second run redraws
        // from the two remaining favourites.
        Robolectric.buildService(Widget_4itemsService.class, first).create().startCommand(0, 1);
        BookMark.removeItem(context, BookMark.getBookMarkItems(context).get(0).getOrder());
        Robolectric.buildService(Widget_4itemsService.class, first).create().startCommand(0, 1);
        assertEquals("二番目", text(id, R.id.text101));
        // FLAG_NO_CREATE fetches the existing PendingIntent for request code 1 and the row-one
        // action, so its saved intent is what tapping row one sends now.
        PendingIntent tap = PendingIntent.getService(context, 1, new Intent(context.getPackageName() + ".Widget_4itemsService.BUTTON_CLICK_ACTION01"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // Row one now carries the web-view favourite's URL, so the intents were rebuilt after the
        // restart.
        assertEquals("https://web.example/2.html", shadowOf(tap).getSavedIntent().getStringExtra("URL"));
    }

    @Test
    public void rollSignShowsOneFavouriteAtATimeThenTheNotInServiceSign() throws Exception {
        int id = manager.createWidget(Widget_oRollsign.class, R.layout.widget_rollsign);
        // The main text is the favourite's second line and the upper sub text its first.
        assertEquals("北行", text(id, R.id.ikisaki_main));
        assertEquals("一番目", text(id, R.id.ikisaki_sub_upper));
        tap(id, R.id.imageViewRight);
        assertEquals("駅前", text(id, R.id.ikisaki_main));
        assertEquals("12", text(id, R.id.keitou));
        assertEquals(ShowStatusActivity.class.getName(), tap(id, R.id.ikisaki).getComponent().getClassName());
        // Two more right taps pass the third favourite and reach the Not in Service sign, whose
        // tap opens Main.
        tap(id, R.id.imageViewRight);
        tap(id, R.id.imageViewRight);
        assertEquals("Not in Service", text(id, R.id.ikisaki_sub_upper));
        assertEquals(Main.class.getName(), tap(id, R.id.ikisaki).getComponent().getClassName());
        // Left from the sign goes back to the third favourite, which has no route prefix, so
        // keitou is hidden.
        tap(id, R.id.imageViewLeft);
        assertEquals("南行", text(id, R.id.ikisaki_main));
        assertEquals(View.GONE, manager.getViewFor(id).findViewById(R.id.keitou).getVisibility());
    }
}
