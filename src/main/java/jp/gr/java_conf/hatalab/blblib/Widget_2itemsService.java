/*
 * Runs a two-row home-screen widget that shows the first two bookmarks and turns a tap on a row
 * into opening the matching screen. Each start request redraws the whole widget. First onStart
 * handles any click action. Then setIntent reads the bookmarks, and setPendingIntent fills each
 * row's two text lines and attaches a PendingIntent that restarts this same service with that
 * row's name, URL, type and widget id. A tapped row therefore comes back through onStart, where
 * startMyActivity picks the activity. The fields mStartId and mAppWidgetId carry values from
 * onStart into setPendingIntent.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class Widget_2itemsService extends Service{

	private final String FIRST_ACTION = "Widget_2itemsService.FIRST_ACTION";
	private final String BUTTON_CLICK_ACTION = "Widget_2itemsService.BUTTON_CLICK_ACTION";

	/**
	 * There is one action per row so each row's PendingIntent is distinct. Both begin with
	 * BUTTON_CLICK_ACTION, which is what the startsWith test in onStart relies on.
	 */
	private final String BUTTON_CLICK_ACTION01 = "Widget_2itemsService.BUTTON_CLICK_ACTION01";
	private final String BUTTON_CLICK_ACTION02 = "Widget_2itemsService.BUTTON_CLICK_ACTION02";

	public static String INTENT_WIDGET_ID  = "appWidgetId";


	/**
	 * Package-qualified row actions, indexed by row. They are rebuilt on every onStart and must
	 * hold id_max entries.
	 */
	String []mActions;

	int mStartId;
	int mAppWidgetId;


	@SuppressWarnings("deprecation")
	@Override
    public void onStart(Intent intent, int startId) {

		String packageName = getApplicationContext().getPackageName() + ".";

		mActions = new String[]{
				packageName + BUTTON_CLICK_ACTION01,
				packageName + BUTTON_CLICK_ACTION02};


        super.onStart(intent, startId);

        // A null intent draws nothing.
        if (intent == null ) return ;

        String FirstAction = packageName + FIRST_ACTION;
        String ButtonClickAction = packageName + BUTTON_CLICK_ACTION;



		String action = intent.getAction();
		if (action == null ) action = "";
        // The first action needs no handling of its own; it only falls through to the redraw
        // below.
        if ( action.equalsIgnoreCase(FirstAction) ) {

        } else if ( action.startsWith(ButtonClickAction)) {
        	String name = intent.getExtras().getString("NAME");
        	String nameURL = intent.getExtras().getString("URL");
        	String type = intent.getExtras().getString("TYPE");
        	int intType;
        	// TYPE travels as a string built by setPendingIntent and is parsed back here. A
        	// missing TYPE falls back to the list view.
        	if (type != null)
        		intType = Integer.parseInt(type);
        	else
        		intType = ItemLink.TYPE_LISTVIEW;

        	startMyActivity(name, nameURL, intType);
        }


        // Both fields must be set before setIntent, because setPendingIntent copies them into
        // every row's intent.
        this.mStartId = startId;
        this.mAppWidgetId = intent.getExtras().getInt (INTENT_WIDGET_ID);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Widget_2itemsService.this);
        RemoteViews rv = new RemoteViews(Widget_2itemsService.this.getPackageName(), R.layout.widget_2items);

        setIntent(rv);

        appWidgetManager.updateAppWidget(mAppWidgetId, rv);


        return ;
	}

	/**
	 * Parallel arrays indexed by row: the clickable container, the upper text view and the lower
	 * text view. id_max must match their length.
	 */
	int[] ll_id = {R.id.line01, R.id.line02};
	int[] tv1_id = {R.id.text101, R.id.text201};
	int[] tv2_id = {R.id.text102, R.id.text202};
	int id_max = 2;

	private void setIntent(RemoteViews rv) {

		ArrayList<ItemLink> items = BookMark.getBookMarkItems(getApplicationContext());
		int size = items.size();

		// Rows past the bookmark count get an empty name and URL. They show blank text, and a tap
		// opens the main screen through startMyActivity. With one bookmark, row 0 is filled and
		// row 1 is blank.
		for(int i = 0; i < id_max; i++) {
			if ( i < size ) {
				ItemLink item = items.get(i);
				setPendingIntent(rv, i, item.getName(), item.getNameURL(), item.getContentType());
			} else {
				setPendingIntent(rv, i, "","", 0);
			}
		}

	}

	private void setPendingIntent(RemoteViews rv, int i, String name, String nameURL, int contentType) {

		if ( i < 0 || id_max <= i ) return;

		String name1, name2;
		int newlinePos = -1;
		// Only the first newline splits the name: "A\nB\nC" gives upper "A" and lower "B\nC". With
		// no newline the lower line is empty.
		newlinePos = name.indexOf("\n");
		if(newlinePos > -1) {
			name1 = name.substring(0,newlinePos);
			name2 = name.substring(newlinePos + 1, name.length());
		} else {
			name1= name;
			name2 ="";
		}

		Intent i_new = new Intent();

		i_new.setAction(mActions[i]);
		// The full, unsplit name is sent so the click handler passes the same text to the
		// activity.
		i_new.putExtra("NAME", name);
		i_new.putExtra("URL", nameURL);
		i_new.putExtra("TYPE", String.valueOf(contentType));
		i_new.putExtra(INTENT_WIDGET_ID, mAppWidgetId);
        // The request code is the start id and the action differs per row. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching existing PendingIntent, and FLAG_IMMUTABLE keeps the
        // sender from changing them.
        PendingIntent pendingIntent = PendingIntent.getService(Widget_2itemsService.this, this.mStartId, i_new, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        rv.setOnClickPendingIntent(ll_id[i], pendingIntent);
        rv.setTextViewText(tv1_id[i], name1);
        rv.setTextViewText(tv2_id[i], name2);

	}

	private void startMyActivity(String name, String nameURL, int type) {

		// A null or empty URL, as sent by blank rows, opens the main activity. Otherwise
		// TYPE_LISTVIEW goes to the list screen and every other type goes to the status screen.
		// NEW_TASK is set because the start comes from an application context rather than an
		// activity.
		if (nameURL == null || nameURL.equals("") ) {
        	StatusListActivity.startMainActivity(getApplicationContext());
		} else {
            if (type == ItemLink.TYPE_LISTVIEW){
                Intent i = new Intent(getApplicationContext(), StatusListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                		Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("NAME", name);
                i.putExtra("URL", nameURL);
                i.putExtra("CALLING_ACTIVITY", getClass().getName());
                getApplicationContext().startActivity(i);
            } else {
                Intent i = new Intent(getApplicationContext(), ShowStatusActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                		Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("NAME", name);
                i.putExtra("URL", nameURL);
                i.putExtra("CALLING_ACTIVITY", getClass().getName());
                getApplicationContext().startActivity(i);
            }

        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}
}
