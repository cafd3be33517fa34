/*
 * Home-screen widget provider that shows the first two entries from BookMark.getBookMarkItems as
 * two-line rows and opens the bookmarked page when a row is tapped. setIntent reads the bookmark
 * list afresh, fills each row's text and gives each row its own broadcast PendingIntent carrying
 * that row's name, URL and content type. A tap returns through onReceive, which hands a matching
 * row action to click_action. click_action launches the activity through startMyActivity and then
 * redraws the widget, so the rows follow the current bookmarks.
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

public class Widget_o2items extends AppWidgetProvider {
    private final static String FIRST_ACTION = "Widget_2itemsService.FIRST_ACTION";
    static String INTENT_WIDGET_ID = "appWidgetId";

    /**
     * Row action suffixes: onReceive and setIntent both prefix them with the package name and a
     * dot, so the two builds must match or taps are ignored.
     */
    private final static String BUTTON_CLICK_ACTION = "Widget_2itemsService.BUTTON_CLICK_ACTION";
    private final static String BUTTON_CLICK_ACTION01 = "Widget_2itemsService.BUTTON_CLICK_ACTION01";
    private final static String BUTTON_CLICK_ACTION02 = "Widget_2itemsService.BUTTON_CLICK_ACTION02";

    /**
     * Number of rows setIntent fills; it indexes the two-entry action and resource arrays there,
     * so it cannot exceed their length.
     */
    static int id_max = 2;

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2items);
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
        // super.onReceive runs first for every broadcast, so system update broadcasts still reach
        // onUpdate; only a case-insensitive match on either row action leads to click_action.
        final String packageName = context.getPackageName();
        String BUTTON_CLICK_ACTION01 = packageName + "." + Widget_o2items.BUTTON_CLICK_ACTION01;
        String BUTTON_CLICK_ACTION02 = packageName + "." + Widget_o2items.BUTTON_CLICK_ACTION02;
        final int id = 0;
        final String action_index[] = {BUTTON_CLICK_ACTION01, BUTTON_CLICK_ACTION02};

        super.onReceive(context, intent);

        String action = intent.getAction();

        if (action_index[id].equalsIgnoreCase(action) ||
            action_index[id+1].equalsIgnoreCase(action)) {
            click_action(context, intent);
        }
    }

	private static void click_action(Context context, Intent intent) {
        // These extras are the ones setIntent wrote for the tapped row; TYPE travels as a decimal
        // string and stays ItemLink.TYPE_LISTVIEW when absent.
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

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_2items);
        setIntent(context, views, id);
        appWidgetManager.updateAppWidget(id, views);
	}
	
	private static void setIntent(Context context, RemoteViews views, int id) {
		final String packageName = context.getPackageName();
        String BUTTON_CLICK_ACTION01 = packageName + "." + Widget_o2items.BUTTON_CLICK_ACTION01;
        String BUTTON_CLICK_ACTION02 = packageName + "." + Widget_o2items.BUTTON_CLICK_ACTION02;
        final String action_index[] = {BUTTON_CLICK_ACTION01, BUTTON_CLICK_ACTION02};
        
        final int res_id_view0[] = {R.id.line01, R.id.line02};
        final int res_id_name[]   = {R.id.text101, R.id.text201};
        final int res_id_name2[] = {R.id.text102, R.id.text202};
        ArrayList<ItemLink> al = BookMark.getBookMarkItems(context);
        int size = al.size();
        int contentType = 0;
        
        for (int i=0; i<id_max; i++) {
        	// A slot past the end of the bookmark list keeps empty text and an empty URL, so
        	// tapping it opens the main screen. contentType is not reset per slot, but an empty
        	// URL makes startMyActivity ignore it.
        	String fullName = "";
        	String name = "";
        	String name2 = "";
        	String nameURL = "";
        	if (i < size) {
        		ItemLink item = al.get(i);
        		name = item.getName();
        		nameURL = item.getNameURL();
        		contentType = item.getContentType();
        		fullName = name;
        		// Only the first newline splits the name: for lines A, B and C the upper text
        		// shows A and the lower shows B and C with their newline, while NAME carries the
        		// whole text.
        		int index = name.indexOf("\n");
        		if (0 <= index) {
        			name2 = name.substring(index+1, name.length());
        			name  = name.substring(0,index);
        		}
        	}
        	Intent intent = new Intent(context, Widget_o2items.class);
            intent.setAction(action_index[i]);
            intent.putExtra(INTENT_WIDGET_ID, id);
            intent.putExtra("NAME", fullName);
            intent.putExtra("URL", nameURL);
            intent.putExtra("TYPE", String.valueOf(contentType));
            // The rows share request code id but have different actions, so Android keeps a
            // separate PendingIntent per row; FLAG_UPDATE_CURRENT refreshes its extras on each
            // redraw.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            
            views.setOnClickPendingIntent(res_id_view0[i], pendingIntent);
            views.setTextViewText(res_id_name[i], name);
            views.setTextViewText(res_id_name2[i], name2);
        }
    }
	
    /**
     * A null or empty URL goes to the main screen. Otherwise TYPE_LISTVIEW opens the list screen
     * and any other type opens the status screen. NEW_TASK is required because the context here is
     * a receiver, not an activity.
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
