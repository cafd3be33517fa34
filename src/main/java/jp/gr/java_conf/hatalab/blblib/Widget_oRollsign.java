/*
 * Home-screen widget provider that shows one bookmark at a time as a destination sign and lets the
 * user step through the bookmarks with left and right arrows. setIntent loads the bookmark list,
 * appends a fixed entry with an empty URL, picks the shown index with wrap-around and hands off to
 * setIkisakiView and setSideMarkView. Those two attach PendingIntents that carry the widget id and
 * the current index. onReceive reads the index back from a tap, adds +1, -1 or 0, and redraws; a
 * tap on the sign itself also opens the page through startMyActivity. The starting index comes
 * from Config.getRollsignCurrentPosition when a broadcast holds no stored index.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.gr.java_conf.hatalab.blb.BookMark;
import jp.gr.java_conf.hatalab.blb.ShowStatusActivity;
import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class Widget_oRollsign extends AppWidgetProvider{
    private final static String BUTTON_CLICK_ACTION01 = "Widget_RollsignService.BUTTON_CLICK_ACTION01";
    private final static String BUTTON_CLICK_ACTION02 = "Widget_RollsignService.BUTTON_CLICK_ACTION02";
    private final static String BUTTON_CLICK_ACTION03 = "Widget_RollsignService.BUTTON_CLICK_ACTION03";

	/**
	 * Extra key carrying the index shown when the PendingIntent was built; onReceive steps from
	 * this value, not from Config.
	 */
	private final static String INTENT_CURRENT_POSITION = "INTENT_CURRENT_POSITION";
    static String INTENT_WIDGET_ID = "appWidgetId";
    
    /**
     * Text of the entry setIntent appends after the bookmarks; its empty URL makes a tap on it
     * open the main screen.
     */
    private final static String SIGN_NOT_SERVICE = "Not in Service\n\u56de\u3000\u3000\u3000\u9001";

    /**
     * The starting index comes from Config, and setIntent wraps it into the list range.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int currentPosition = Config.getRollsignCurrentPosition(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rollsign);
        setIntent(context, views, appWidgetId, currentPosition);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget_oRollsgin", "onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for(int id:appWidgetIds) {
            updateAppWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String packageName = context.getPackageName();
        String BUTTON_CLICK_ACTION01 = packageName + "." + Widget_oRollsign.BUTTON_CLICK_ACTION01;
        String BUTTON_CLICK_ACTION02 = packageName + "." + Widget_oRollsign.BUTTON_CLICK_ACTION02;
        String BUTTON_CLICK_ACTION03 = packageName + "." + Widget_oRollsign.BUTTON_CLICK_ACTION03;

        String appName = MyUtil.getAppName(context);

        super.onReceive(context, intent);

        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        int dirRollsign = 0;

        // ACTION01 is a tap on the sign: it opens the page and redraws at the same index. ACTION02
        // (right arrow) moves forward one step, ACTION03 (left arrow) moves back one. Any other
        // action ends here after the base class has handled it.
        if (BUTTON_CLICK_ACTION01.equalsIgnoreCase(action)) {
            click_ikisaki_action(context, intent);
            dirRollsign = 0;
        } else if (BUTTON_CLICK_ACTION02.equalsIgnoreCase(action)) {
            dirRollsign = 1;
        } else if (BUTTON_CLICK_ACTION03.equalsIgnoreCase(action)) {
            dirRollsign = -1;
        } else {
            return;
        }

        // repaint rollsign
        int currentPosition = Config.getRollsignCurrentPosition(context);
        // The index stored in the tapped PendingIntent wins over Config. For example, stored 2
        // with a right tap gives 3, which setIntent wraps if it is past the end.
        if (bundle != null) {
        	currentPosition = intent.getExtras().getInt(INTENT_CURRENT_POSITION, currentPosition);
        }
        currentPosition += dirRollsign;

        int id = 0;
		// Without extras the widget id falls back to 0.
		if (bundle != null) {
			id = intent.getExtras().getInt(INTENT_WIDGET_ID);
        }

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_rollsign);
        setIntent(context, views, id , currentPosition);
        appWidgetManager.updateAppWidget(id, views);
    }

    private static void click_ikisaki_action(Context context, Intent intent) {
        final String name = intent.getExtras().getString("NAME");
        final String url  = intent.getExtras().getString("URL");
        final String type_s = intent.getExtras().getString("TYPE");
        int type = ItemLink.TYPE_LISTVIEW;
        if (type_s != null) {
        	type = Integer.parseInt(type_s);
        }
        
        startMyActivity(context, name, url, type);
    }
    
	private static void setIntent(Context context, RemoteViews views, int id, int currentPosition) {
		ArrayList<ItemLink> al = BookMark.getBookMarkItems(context);
		ItemLink item = new ItemLink(SIGN_NOT_SERVICE, "");
		al.add(item);
        // With three bookmarks the appended entry makes four items, so the last index is 3.
        int position = al.size() - 1;
        // Target
        if (position < currentPosition) {
            currentPosition = 0;
        }
        // Index 4 (right from 3) wraps to 0. Index -1 (left from 0) fails this test, so the last
        // entry is shown. The ring is therefore closed in both directions.
        if (0 <= currentPosition) {
            position = currentPosition;
        }
        item = al.get(position);
        setIkisakiView(context, views, item, position, id);
        setSideMarkView(context, views, position, id);
    }
	
    /**
     * item is the entry to show and position is its index, which is stored in the click intent so the
     * next tap steps from it.
     */
    private static void setIkisakiView(Context context, RemoteViews views,
      ItemLink item, int position, int id) {
    	String name = "";
    	String name2 = "";
    	String nameURL = "";
    	int contentType = 0;

        final String packageName = context.getPackageName();
        String action = packageName + "." + Widget_oRollsign.BUTTON_CLICK_ACTION01;

        name = item.getName();
        nameURL = item.getNameURL();
        contentType = item.getContentType();
        final String fullName = name;
        
        // The first line of the name goes to the upper sub text, the second line to the main sign,
        // and any further lines are dropped. A name with no newline goes entirely to the main
        // sign, leaving the upper text blank.
        int index = name.indexOf("\n");
        if (0 <= index) {
        	name2 = name.substring(index+1, name.length());
        	name  = name.substring(0,index);
        	index = name2.indexOf("\n");
    		if (0 <= index) {
    			name2 = name2.substring(0,index);
    		}
        } else {
        	name2 = name;
        	name = "";
        }

        // Besides the page data, the sign's intent stores the widget id and this position, so
        // after the page opens onReceive redraws the same entry.
        Intent intent = new Intent(context, Widget_oRollsign.class);
        intent.setAction(action);
        intent.putExtra("NAME", fullName);
        intent.putExtra("URL", nameURL);
        intent.putExtra("TYPE", String.valueOf(contentType));
        intent.putExtra(INTENT_WIDGET_ID, id);
        intent.putExtra(INTENT_CURRENT_POSITION, position);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ikisaki, pendingIntent);
        
        // 系統マーク
        String str = name2;
        // Two specific characters are rewritten to square brackets first, so both bracket styles
        // reach the single pattern below.
        str = str.replaceAll("\u3010", "[");
        str = str.replaceAll("\u3011", "]");
        // matches() needs the whole string: optional leading blanks, a bracketed badge, then at
        // least one character. For "[12]Central" the badge is 12 and the main text is Central.
        // With no match the badge view is hidden and the whole string is shown.
        Pattern pattern = Pattern.compile("[\\s\u3000]*?\\[(.+?)\\](.+?)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(str);
        boolean b = matcher.matches();
        if (b) {
        	str = matcher.group(2);
        	String keitou = matcher.group(1);
        	// 全角→半角
        	keitou = MyUtil.ZenkakuToHankaku(keitou);
        	views.setViewVisibility(R.id.keitou, View.VISIBLE);
        	views.setTextViewText(R.id.keitou, keitou);
        } else {
        	views.setViewVisibility(R.id.keitou, View.GONE);
        }
        views.setTextViewText(R.id.ikisaki_main, str);
        
        views.setTextViewText(R.id.ikisaki_sub_upper, name);
    }
	
    private static void setSideMarkView(Context context, RemoteViews views,
      int position, int id) {
        final String packageName = context.getPackageName();
        String action02 = packageName + "." + Widget_oRollsign.BUTTON_CLICK_ACTION02;
        String action03 = packageName + "." + Widget_oRollsign.BUTTON_CLICK_ACTION03;
        // Right arrow sends ACTION02 (+1) and left sends ACTION03 (-1). Both share request code
        // id, but their different actions keep them separate PendingIntents.
        Intent intent_02 = new Intent(context, Widget_oRollsign.class);
        intent_02.setAction(action02);
        intent_02.putExtra(INTENT_WIDGET_ID, id);
        intent_02.putExtra(INTENT_CURRENT_POSITION, position);
 
        PendingIntent pendingIntent02 = PendingIntent.getBroadcast(context, id, intent_02, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent_03 = new Intent(context, Widget_oRollsign.class);
        intent_03.setAction(action03);
        intent_03.putExtra(INTENT_WIDGET_ID, id);
        intent_03.putExtra(INTENT_CURRENT_POSITION, position);

        PendingIntent pendingIntent03 = PendingIntent.getBroadcast(context, id, intent_03, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imageViewRight, pendingIntent02);
        views.setOnClickPendingIntent(R.id.imageViewLeft, pendingIntent03);

        // Random marks are set only at index 0. Elsewhere the freshly inflated layout's own images
        // stay, because every caller builds a new RemoteViews.
        if (position == 0) {
            setSideMark(context, views);
        }
    }

    static void setSideMark(Context context, RemoteViews views) {
        String appName = MyUtil.getAppName(context);
        Random r = new Random();
        // nextInt(6) gives 0 to 5. Case 0 sets resource 0 on both sides, cases 1 to 3 choose the
        // images listed, and 4 and 5 both fall to default, so the swapped arrows appear with
        // probability 2/6.
        int val = r.nextInt(6);
        switch (val) {
        case 0:
            views.setImageViewResource(R.id.imageViewRight, 0);
            views.setImageViewResource(R.id.imageViewLeft, 0);
        	break;
        case 1:
            views.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_right);
            views.setImageViewResource(R.id.imageViewLeft, R.drawable.ri_mark_left);
        	break;
        case 2:
            views.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_right);
            if (MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(appName)) {
                views.setImageViewResource(R.id.imageViewLeft, R.drawable.buslocasb);
            } else {
                views.setImageViewResource(R.id.imageViewLeft, R.drawable.ic_launcher_android);
            }
            break;
        case 3:
            views.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_right);
            if (MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(appName)) {
                views.setImageViewResource(R.id.imageViewLeft, R.drawable.buslocasb);
            } else {
                views.setImageViewResource(R.id.imageViewLeft, R.drawable.android);
            }
            break;
        default:
            views.setImageViewResource(R.id.imageViewRight, R.drawable.ri_mark_left);
            views.setImageViewResource(R.id.imageViewLeft, R.drawable.ri_mark_right);
            break;
        }
    }
	
    /**
     * A null or empty URL, as on the appended sign entry, opens the main screen. Otherwise the
     * type chooses between the list activity and the status activity, launched as a new task from
     * this receiver context.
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
