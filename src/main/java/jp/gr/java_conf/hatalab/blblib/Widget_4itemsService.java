/*
 * Runs a four-row home-screen widget listing the first four bookmarks, where tapping a row opens
 * that bookmark. onStart reacts to the incoming action, then rebuilds the whole widget. setIntent
 * walks the four slots, and setPendingIntent writes each slot's text and a click PendingIntent
 * that restarts this service with the row's name, URL, type and widget id. That click arrives back
 * in onStart, and startMyActivity launches the list or status screen. mStartId and mAppWidgetId
 * are set in onStart and read by setPendingIntent, so they must be assigned before setIntent runs.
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

public class Widget_4itemsService extends Service{

	private final String FIRST_ACTION = "Widget_4itemsService.FIRST_ACTION";
	private final String BUTTON_CLICK_ACTION = "Widget_4itemsService.BUTTON_CLICK_ACTION";

	/**
	 * Four row actions sharing the BUTTON_CLICK_ACTION prefix, so one startsWith test in onStart
	 * catches a tap on any row.
	 */
	private final String BUTTON_CLICK_ACTION01 = "Widget_4itemsService.BUTTON_CLICK_ACTION01";
	private final String BUTTON_CLICK_ACTION02 = "Widget_4itemsService.BUTTON_CLICK_ACTION02";
	private final String BUTTON_CLICK_ACTION03 = "Widget_4itemsService.BUTTON_CLICK_ACTION03";
	private final String BUTTON_CLICK_ACTION04 = "Widget_4itemsService.BUTTON_CLICK_ACTION04";

	public static String INTENT_WIDGET_ID  = "appWidgetId";


	/**
	 * Indexed by row. Must have id_max entries, or setPendingIntent would index past its end.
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
				packageName + BUTTON_CLICK_ACTION02,
				packageName + BUTTON_CLICK_ACTION03,
				packageName + BUTTON_CLICK_ACTION04};


        super.onStart(intent, startId);

        if (intent == null ) return ;

        String FirstAction = packageName + FIRST_ACTION;
        String ButtonClickAction = packageName + BUTTON_CLICK_ACTION;



        // Unlike the two-row service, the action is compared case-sensitively and is not defaulted
        // when absent.
        if ( intent.getAction().equals(FirstAction) ) {

        } else if ( intent.getAction().startsWith(ButtonClickAction)) {
        	String name = intent.getExtras().getString("NAME");
        	String nameURL = intent.getExtras().getString("URL");
        	// The type comes back as a string and is parsed. With no TYPE extra it defaults to the
        	// list view.
        	String type = intent.getExtras().getString("TYPE");
        	int intType;
        	if (type != null)
        		intType = Integer.parseInt(type);
        	else
        		intType = ItemLink.TYPE_LISTVIEW;

        	startMyActivity(name, nameURL, intType);
        }


        // Assigned before setIntent because each row's PendingIntent takes its request code and
        // widget id from these fields.
        this.mStartId = startId;
        this.mAppWidgetId = intent.getExtras().getInt (INTENT_WIDGET_ID);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Widget_4itemsService.this);
        RemoteViews rv = new RemoteViews(Widget_4itemsService.this.getPackageName(), R.layout.widget_4items);

        setIntent(rv);

        appWidgetManager.updateAppWidget(mAppWidgetId, rv);


        return ;
	}

	/**
	 * Row-indexed view ids: the container that takes the click, plus upper and lower text lines.
	 * All three arrays and id_max stay at length 4.
	 */
	int[] ll_id = {R.id.line01, R.id.line02, R.id.line03, R.id.line04};
	int[] tv1_id = {R.id.text101, R.id.text201, R.id.text301, R.id.text401};
	int[] tv2_id = {R.id.text102, R.id.text202, R.id.text302, R.id.text402};
	int id_max = 4;

	private void setIntent(RemoteViews rv) {

		ArrayList<ItemLink> items = BookMark.getBookMarkItems(getApplicationContext());
		int size = items.size();

		// Slots beyond the bookmarks get empty values. For example, with two bookmarks, slots 2
		// and 3 are blank, and tapping them opens the main screen.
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

		// An out-of-range slot is ignored, which guards every array lookup below.
		if ( i < 0 || id_max <= i ) return;

		String name1, name2;
		int newlinePos = -1;
		// Splits at the first newline only. "X\nY" shows X above and Y below, and a name without a
		// newline leaves the lower line empty.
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
		i_new.putExtra("NAME", name);
		i_new.putExtra("URL", nameURL);
		i_new.putExtra("TYPE", String.valueOf(contentType));
		i_new.putExtra(INTENT_WIDGET_ID, mAppWidgetId);
        // Rows differ by action, so each row keeps its own PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing match, and FLAG_IMMUTABLE blocks changes by the
        // sender.
        PendingIntent pendingIntent = PendingIntent.getService(Widget_4itemsService.this, this.mStartId, i_new, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        rv.setOnClickPendingIntent(ll_id[i], pendingIntent);
        rv.setTextViewText(tv1_id[i], name1);
        rv.setTextViewText(tv2_id[i], name2);

	}

	private void startMyActivity(String name, String nameURL, int type) {

		// An empty or null URL opens the main activity. A TYPE_LISTVIEW item opens the list
		// screen, and anything else opens the status screen, both with the name and URL as extras.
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
