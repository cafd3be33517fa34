/*
 * Home-screen widget provider that lists the first four entries from BookMark.getBookMarkItems,
 * each as a two-line row, and opens the matching page on a tap. onUpdate and click_action both
 * rebuild the whole layout through setIntent, which re-reads the bookmarks and attaches a per-row
 * broadcast PendingIntent holding the name, URL and type. A tap returns through onReceive, which
 * accepts any of the four package-prefixed row actions and passes the intent to click_action.
 * click_action starts the activity through startMyActivity and redraws the widget.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class Widget_o4items extends AppWidgetProvider {
    private final static String FIRST_ACTION = "Widget_4itemsService.FIRST_ACTION";
    static String INTENT_WIDGET_ID = "appWidgetId";

    private final static String BUTTON_CLICK_ACTION   = "Widget_4itemsService.BUTTON_CLICK_ACTION";
    /**
     * Suffixes for rows one to four; each use site prefixes them with the package name and a dot,
     * so onReceive and setIntent must build identical strings.
     */
    private final static String BUTTON_CLICK_ACTION01 = "Widget_4itemsService.BUTTON_CLICK_ACTION01";
    private final static String BUTTON_CLICK_ACTION02 = "Widget_4itemsService.BUTTON_CLICK_ACTION02";
    private final static String BUTTON_CLICK_ACTION03 = "Widget_4itemsService.BUTTON_CLICK_ACTION03";
    private final static String BUTTON_CLICK_ACTION04 = "Widget_4itemsService.BUTTON_CLICK_ACTION04";

    /**
     * Row count for setIntent's loop; it must stay within the four-element action and view-id
     * arrays.
     */
    static int id_max = 4;

    /**
     * A fresh widget_4items tree is filled completely, so no row keeps text or a click target from
     * an earlier update.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4items);
        setIntent(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for(int id:appWidgetIds) {
            updateAppWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast goes to the base class first; only a case-insensitive match with one of
        // the four row actions is treated as a tap.
        final String packageName = context.getPackageName();
        String BUTTON_CLICK_ACTION01 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION01;
        String BUTTON_CLICK_ACTION02 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION02;
        String BUTTON_CLICK_ACTION03 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION03;
        String BUTTON_CLICK_ACTION04 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION04;
        final String action_index[] = {
          BUTTON_CLICK_ACTION01, BUTTON_CLICK_ACTION02, BUTTON_CLICK_ACTION03, BUTTON_CLICK_ACTION04
        };

        super.onReceive(context, intent);

        String action = intent.getAction();

        if (action_index[0].equalsIgnoreCase(action) ||
        	action_index[1].equalsIgnoreCase(action) ||
        	action_index[2].equalsIgnoreCase(action) ||
        	action_index[3].equalsIgnoreCase(action)) {
            click_action(context, intent);
        }
    }

	private static void click_action(Context context, Intent intent) {
        // Reads back what setIntent stored for the tapped row; if TYPE is missing the list view is
        // assumed.
        final int id = intent.getExtras().getInt(INTENT_WIDGET_ID);
        String action = intent.getAction();
        final String name = intent.getExtras().getString("NAME");
        final String url  = intent.getExtras().getString("URL");
        final String type_s = intent.getExtras().getString("TYPE");
        int type = ItemLink.TYPE_LISTVIEW;
        if (type_s != null) {
        	type = Integer.parseInt(type_s);
        }

        startMyActivity(context, name, url, type);

        // The redraw uses the widget id carried in the tap intent, so only that widget instance is
        // rebuilt.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4items);
        setIntent(context, views, id);
        appWidgetManager.updateAppWidget(id, views);
	}
	
	private static void setIntent(Context context, RemoteViews views, int id) {
		final String packageName = context.getPackageName();
        String BUTTON_CLICK_ACTION01 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION01;
        String BUTTON_CLICK_ACTION02 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION02;
        String BUTTON_CLICK_ACTION03 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION03;
        String BUTTON_CLICK_ACTION04 = packageName + "." + Widget_o4items.BUTTON_CLICK_ACTION04;
        final String action_index[] = {
          BUTTON_CLICK_ACTION01, BUTTON_CLICK_ACTION02, BUTTON_CLICK_ACTION03, BUTTON_CLICK_ACTION04
        };
        
        // Row i uses element i of each array: line0i is the tap target, the i01 text the first
        // name line and the i02 text the remainder.
        final int res_id_view0[] = {R.id.line01, R.id.line02, R.id.line03, R.id.line04};
        final int res_id_name[]    = {R.id.text101, R.id.text201, R.id.text301, R.id.text401};
        final int res_id_name2[]   = {R.id.text102, R.id.text202, R.id.text302, R.id.text402};
        ArrayList<ItemLink> al = BookMark.getBookMarkItems(context);
        int size = al.size();
        int contentType = 0;
        
        for (int i=0; i<id_max; i++) {
        	String fullName = "";
        	String name  = "";
        	String name2 = "";
        	String nameURL = "";
        	// When there are fewer than four bookmarks, the rest of the rows show blank text and
        	// carry an empty URL, so tapping one opens the main screen. contentType keeps the last
        	// real item's value, which is harmless with an empty URL.
        	if (i < size) {
        		ItemLink item = al.get(i);
        		name = item.getName();
        		nameURL = item.getNameURL();
        		contentType = item.getContentType();
        		fullName = name;
        		// The split happens at the first newline only: with lines A, B, C the top text is
        		// A and the bottom text is B and C together.
        		int index = name.indexOf("\n");
        		if (0 <= index) {
        			name2 = name.substring(index+1, name.length());
        			name  = name.substring(0,index);
        		}
        	}
        	Intent intent = new Intent(context, Widget_o4items.class);
            intent.setAction(action_index[i]);
            intent.putExtra(INTENT_WIDGET_ID, id);
            intent.putExtra("NAME", fullName);
            intent.putExtra("URL", nameURL);
            intent.putExtra("TYPE", String.valueOf(contentType));
            // One request code is shared by all rows, but the distinct actions keep four separate
            // PendingIntents; FLAG_UPDATE_CURRENT swaps in the current bookmark's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            
            views.setOnClickPendingIntent(res_id_view0[i], pendingIntent);
            views.setTextViewText(res_id_name[i], name);
            views.setTextViewText(res_id_name2[i], name2);
        }
    }
	
    /**
     * An empty or null URL opens the main screen. TYPE_LISTVIEW opens the list activity and any
     * other type opens the status activity, both started as a new task because the caller is a
     * receiver context.
     */
    private static void startMyActivity(Context context, String name, String url, int type) {
        if ((url == null) || (url.equals(""))) {
        	StatusListActivity.startMainActivity(context);
        	return;
        }
        if (type == ItemLink.TYPE_LISTVIEW) {
            Intent mintent = new Intent(context, StatusListActivity.class);
            mintent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mintent.putExtra("NAME", name);
            mintent.putExtra("URL", url);
            mintent.putExtra("CALLING_ACTIVITY", context.getClass().getName());
            context.startActivity(mintent);
        } else {
            Intent mintent = new Intent(context, ShowStatusActivity.class);
            mintent.setFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mintent.putExtra("NAME", name);
            mintent.putExtra("URL", url);
            mintent.putExtra("CALLING_ACTIVITY", context.getClass().getName());
            context.startActivity(mintent);
        }
    }
    
}
