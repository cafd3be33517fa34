/*
 * Works ShowStatusActivity, built on BaseWebViewActivity, as a user would. The tests load and
 * reload a page, route a PDF link through a viewer URL, leave the page alone for links no app
 * handles, and save web favourites. They also cover back and home, opening in a browser, toggling
 * the bottom bar, and reaching the screen from the company list. Each screen is built by open with
 * NAME, URL and CALLING_ACTIVITY extras. Menu actions are chosen by title from the Robolectric
 * options menu.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.Main;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen (ShowStatusActivity over BaseWebViewActivity) as a user works it. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {
    private static final String URL = "https://web.example/bus/stop.html";

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    private static ShowStatusActivity open(String url) {
        // CALLING_ACTIVITY is set to Main's class name; the home test expects Main to be the
        // screen started.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowStatusActivity.class)
                .putExtra("NAME", "停留所\n行先").putExtra("URL", url).putExtra("CALLING_ACTIVITY", Main.class.getName());
        // No settle is needed here: setup has already passed the first URL to the WebView, whose
        // shadow records it.
        return Robolectric.buildActivity(ShowStatusActivity.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.main_webview);
    }

    /**
     * Selects every item whose title matches, with feature id 0. A title that is not in the menu
     * does nothing, so each test checks an effect afterwards.
     */
    private static void menu(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) activity.onMenuItemSelected(0, menu.getItem(i));
        }
    }

    @Test
    public void loadsThePageAPdfThroughTheViewerAndReloads() {
        ShowStatusActivity page = open(URL);
        assertEquals(URL, shadowOf(web(page)).getLastLoadedUrl());
        // Update reloads the WebView rather than loading the URL again, which the shadow counts as
        // one reload invocation.
        page.findViewById(R.id.btnUpdate).performClick();
        assertEquals(1, shadowOf(web(page)).getReloadInvocations());
        ShowStatusActivity pdf = open("https://web.example/map.pdf");
        assertEquals("https://docs.google.com/viewer?embedded=true&url=https%3A%2F%2Fweb.example%2Fmap.pdf",
                shadowOf(web(pdf)).getLastLoadedUrl());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePageAsItIs() {
        ShowStatusActivity page = open(URL);
        // checkActivities(true) makes startActivity throw when no activity matches the intent, so
        // the nobody: scheme finds no handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = web(page);
        // Returning true means the WebView does not load the link itself, so the last loaded URL
        // is still the original page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nobody:stop"));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plusStoresAWebFavouriteAndRefusesAnEmptyName() throws Exception {
        ShowStatusActivity page = open(URL);
        page.findViewById(R.id.addBookMark).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edittext);
        // The name field is prefilled with the NAME extra, newline included.
        assertEquals("停留所\n行先", edit.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        page.findViewById(R.id.addBookMark).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext)).setText("");
        // The second save, with an empty name, is refused with a toast. It stores nothing, which
        // is why exactly one favourite is found below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("入力値が空です", ShadowToast.getTextOfLatestToast());
        List<ItemLink> items = BookMark.getBookMarkItems(page);
        assertEquals(1, items.size());
        assertEquals("停留所\n行先", items.get(0).getName());
        assertEquals(URL, items.get(0).getNameURL());
        // Favourites added from this screen are stored as TYPE_WEBVIEW, with the page URL as the
        // link.
        assertEquals(ItemLink.TYPE_WEBVIEW, items.get(0).getContentType());
    }

    @Test
    public void backClosesTheScreenAndHomeReturnsToTheFavourites() {
        ShowStatusActivity page = open(URL);
        menu(page, "戻る");
        // The 戻る item only finishes the screen. The home button below also finishes it, and in
        // addition starts Main.
        assertTrue(page.isFinishing());
        page = open(URL);
        page.findViewById(R.id.backHome).performClick();
        assertTrue(page.isFinishing());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void browserMenuSendsTheUrlToABrowser() {
        ShowStatusActivity page = open(URL);
        menu(page, "ブラウザで確認");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
    }

    @Test
    public void bottomBarToggleHidesTheBarAndTheChoicePersists() {
        ShowStatusActivity page = open(URL);
        menu(page, "下部ボタン表示");
        // The choice persists: a freshly opened screen also hides the bar. A second toggle shows
        // the bar again on the next open.
        assertEquals(View.GONE, page.findViewById(R.id.showStatusBtnBar).getVisibility());
        page = open(URL);
        assertEquals(View.GONE, page.findViewById(R.id.showStatusBtnBar).getVisibility());
        menu(page, "下部ボタン表示");
        assertEquals(View.VISIBLE, open(URL).findViewById(R.id.showStatusBtnBar).getVisibility());
    }

    @Test
    public void otherBusRowOfTheCompanyListOpensTheWebScreen() throws Exception {
        BusCompanyActivity companies = Robolectric.buildActivity(BusCompanyActivity.class).setup().get();
        ListView list = companies.getListView();
        // The last row of the company list is the other-bus entry; settle follows the screen it
        // opens.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        Activity top = TestSupport.settle(companies);
        assertTrue(top instanceof ShowStatusActivity);
        assertEquals(BusCompanyActivity.OTHERBUS_URL, shadowOf(web(top)).getLastLoadedUrl());
    }
}
