/*
 * Shows one bookmark at a time on a widget styled as a destination sign, with left and right marks
 * that step through the bookmarks and a final not-in-service entry. The service keeps no position
 * of its own. Each PendingIntent it builds carries the shown index in INTENT_CURRENT_POSITION.
 * onStart adds or subtracts one for a side click, and setIntent wraps the index and redraws. A
 * click on the sign restarts the service with the shown item's name, URL and type, and
 * startMyActivity opens the matching screen. The three click PendingIntents share the widget id as
 * request code and differ only by action.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class Widget_RollsignService extends Service {

	private final String FIRST_ACTION = "Widget_RollsignService.FIRST_ACTION";

	private final String BUTTON_CLICK_ACTION01 = "Widget_RollsignService.BUTTON_CLICK_ACTION01";
	private final String BUTTON_CLICK_ACTION02 = "Widget_RollsignService.BUTTON_CLICK_ACTION02";
	private final String BUTTON_CLICK_ACTION03 = "Widget_RollsignService.BUTTON_CLICK_ACTION03";

	/**
	 * Package-qualified actions rebuilt in every onStart. The click handlers compare them with
	 * exact equals.
	 */
	String mActionFirst;
	String mActionClickIkisaki;
	String mActionClickRightSide;
	String mActionClickLeftSide;

	private final String INTENT_CURRENT_POSITION = "INTENT_CURRENT_POSITION";
	
	private int mStartId;
	private int mAppWidgetId;
	
	String mAppName;
	
	/**
	 * Label of the entry appended after the bookmarks. Its newline puts the first line in the
	 * upper text and the second in the main text.
	 */
	private final String SIGN_NOT_SERVICE = "Not in Service\n回　　　送";

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		if (intent == null )return;


		this.mStartId=startId;

		String packageName = getApplicationContext().getPackageName() + ".";

		mActionFirst = packageName + FIRST_ACTION;
		mActionClickIkisaki = packageName + BUTTON_CLICK_ACTION01;
		mActionClickRightSide = packageName + BUTTON_CLICK_ACTION02;
		mActionClickLeftSide = packageName + BUTTON_CLICK_ACTION03;

		mAppName = MyUtil.getAppName(this);
		
		Bundle bundle = intent.getExtras();
		// A first start carries no position extra, so it begins at index 0.
		int current_position = bundle.getInt(INTENT_CURRENT_POSITION, 0); 

		if (intent.getAction().equals(mActionFirst) ) {

		} else if (intent.getAction().equals(mActionClickIkisaki) ) {
			
			String name = intent.getExtras().getString("NAME");
			String nameURL = intent.getExtras().getString("URL");
			String type = intent.getExtras().getString("TYPE");
			int intType;
			if (type != null)
				intType = Integer.parseInt(type);
			else
				intType = ItemLink.TYPE_LISTVIEW;

			startMyActivity(name, nameURL, intType);

		} else if ( intent.getAction().equals(mActionClickRightSide) ) {
			// The index may pass the end or drop below zero here; setIntent wraps it.
			current_position++;
		} else if ( intent.getAction().equals(mActionClickLeftSide) ) {
			current_position--;
			
		}
		this.mStartId=startId;

		// Read with the same key the provider and every PendingIntent below use.
		this.mAppWidgetId = intent.getExtras().getInt (AppWidgetManager.EXTRA_APPWIDGET_ID);

		Context context = this;
		String myPackageName = getPackageName();

		RemoteViews rv = new RemoteViews(myPackageName, R.layout.widget_rollsign);

		setIntent(rv, current_position);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        
		appWidgetManager.updateAppWidget(mAppWidgetId, rv);
	}

	private void setIntent(RemoteViews rv,int current_position) {

		ArrayList<ItemLink> items = BookMark.getBookMarkItems(getApplicationContext());
		// The appended entry has an empty URL, so tapping it opens the main screen through
		// startMyActivity.
		items.add(new ItemLink(SIGN_NOT_SERVICE, ""));
		int size = items.size();

		int f_current_position = size - 1;		// 最後が回送「Not in Service」

		// Wrap rule, shown with three bookmarks (size 4, last index 3). Right from 3 gives 4,
		// which exceeds 3 and wraps to 0. Left from 0 gives -1, which fails the next test and
		// leaves 3. With no bookmarks, only index 0 exists.
		if ( f_current_position < current_position ) current_position = 0;
		if ( current_position >= 0 ) f_current_position = current_position;
		

		setPendingIntentToIkisaki(rv, items.get(f_current_position), f_current_position);

		setPendingIntentToSideMark(rv, f_current_position);

	}


	private void setPendingIntentToIkisaki(RemoteViews rv, ItemLink item, int current_position) {

		String iv_name = item.getName();
		String iv_url = item.getNameURL();
		int iv_type = item.getContentType();

        int newlinePos = -1;

        String ikisaki_sub_upper = "";
        String ikisaki_main = iv_name;

		// The text before the first newline goes to the upper line. Main is the second line only,
		// and anything after a second newline is dropped. "A\nB\nC" gives upper "A" and main "B",
		// while a name without a newline leaves upper empty and main whole.
		newlinePos = ikisaki_main.indexOf("\n");
        if(newlinePos > -1){
        	ikisaki_sub_upper = ikisaki_main.substring(0, newlinePos);
        	ikisaki_main = ikisaki_main.substring(newlinePos + 1, ikisaki_main.length());
        	newlinePos = ikisaki_main.indexOf("\n");
        	if ( newlinePos > -1 )
        		ikisaki_main = ikisaki_main.substring(0, newlinePos);
		}

        Intent i_line = new Intent();
		i_line.setAction(mActionClickIkisaki);
		i_line.putExtra("NAME", iv_name);
		i_line.putExtra("URL", iv_url);
		i_line.putExtra("TYPE", String.valueOf(iv_type));
		i_line.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

		// The shown index rides along, so a click on the sign redraws the same entry.
		i_line.putExtra(INTENT_CURRENT_POSITION, current_position);

        // Shares the widget id request code with both side marks. The different actions keep them
        // distinct, and FLAG_UPDATE_CURRENT refreshes the stored index on every redraw.
        PendingIntent pendingIntent = PendingIntent.getService(this, mAppWidgetId, i_line, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.ikisaki, pendingIntent);

        String keitou = "";

        String ikisaki_sub = ikisaki_main;

        // Full-width brackets become ASCII ones so a single pattern covers both forms.
        ikisaki_sub = ikisaki_sub.replaceAll("【","[").replaceAll("】","]");
        // matches() needs the whole text to fit: optional whitespace or full-width spaces, a
        // bracketed tag, then at least one character. "[12]Station" gives tag "12" and main
        // "Station". Plain "Station" fails and hides the tag view. The lazy group 1 stops at the
        // first ']'.
        Pattern pattern = Pattern.compile("[\\s　]*?\\[(.+?)\\](.+?)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(ikisaki_sub);

        boolean result = matcher.matches();

		if (result) {

			ikisaki_sub    = matcher.group(2);
			keitou = matcher.group(1);

			keitou = MyUtil.ZenkakuToHankaku(keitou);

			rv.setViewVisibility(R.id.keitou, View.VISIBLE);
			rv.setTextViewText(R.id.keitou, keitou);

		} else {
			rv.setViewVisibility(R.id.keitou, View.GONE);
		}

     	// Shows the part after the tag, or the whole main line when no tag matched.
     	rv.setTextViewText(R.id.ikisaki_main, ikisaki_sub);
     	rv.setTextViewText(R.id.ikisaki_sub_upper, ikisaki_sub_upper);


	}

	private void setPendingIntentToSideMark(RemoteViews rv, int current_position) {

		Intent i_right = new Intent();
		i_right.setAction(mActionClickRightSide);
		i_right.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// Both side intents carry the current index unchanged. onStart applies the step, so each
		// tap moves one entry.
		i_right.putExtra(INTENT_CURRENT_POSITION, current_position);

        PendingIntent pendingIntentRight = PendingIntent.getService(this, mAppWidgetId ,i_right, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent i_left = new Intent();
		i_left.setAction(mActionClickLeftSide);
		i_left.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		i_left.putExtra(INTENT_CURRENT_POSITION, current_position);

        PendingIntent pendingIntentLeft = PendingIntent.getService(this, mAppWidgetId ,i_left, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        rv.setOnClickPendingIntent(R.id.imageViewRight, pendingIntentRight);
        rv.setOnClickPendingIntent(R.id.imageViewLeft, pendingIntentLeft);

        int i;
        // Side images are changed only while index 0 is shown, and the loop body runs once.
        if ( current_position == 0 )
	        for (i = 0; i < 1; i++) {
	        	// 最初だけは動かす
	        	setSideMark(rv);
	        }

	}

	private void setSideMark(RemoteViews rv) {

		Random rm = new Random();

		// Gives 0 to 5. Case 0 clears both images with resource 0, and case 1 sets the normal
		// arrows. Cases 2 and 3 show the right arrow with a left image chosen by mAppName. Cases 4
		// and 5 fall to default, which swaps the arrow images.
		int i = rm.nextInt(6);

		switch(i) {	// いずれか動かす
		case 0:
			rv.setImageViewResource(R.id.imageViewRight, 0);
			rv.setImageViewResource(R.id.imageViewLeft, 0);
			break;
		case 1:
			rv.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_right);
			rv.setImageViewResource(R.id.imageViewLeft, R.drawable.ri_mark_left);
			break;
		case 2:
			rv.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_right);
			if ( MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(mAppName) ) {
				rv.setImageViewResource(R.id.imageViewLeft, R.drawable.buslocasb);
			} else {
				rv.setImageViewResource(R.id.imageViewLeft, R.drawable.ic_launcher_android);
			}
			break;
		case 3:
			rv.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_right);
			if ( MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(mAppName) ) {
				rv.setImageViewResource(R.id.imageViewLeft, R.drawable.buslocasb);
			} else {
				rv.setImageViewResource(R.id.imageViewLeft, R.drawable.android);
			}
			break;

		default:
			rv.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_left);
			rv.setImageViewResource(R.id.imageViewLeft, R.drawable.ri_mark_right);
			break;
		}
	}

 	private void startMyActivity(String name, String nameURL, int type) {

		// An empty or null URL opens the main activity. Otherwise TYPE_LISTVIEW opens the list
		// screen and other types open the status screen, in a new task since the start comes from
		// the application context.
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
