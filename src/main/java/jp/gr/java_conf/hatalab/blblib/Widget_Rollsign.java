/*
 * On each update, starts Widget_RollsignService once per widget id with its first action, so the
 * service draws that widget's sign.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class Widget_Rollsign extends AppWidgetProvider {
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
		// このonUpdate()が呼ばれるのは、updatePeriodMillisに指定した間隔と、ユーザが追加した時

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int widgetId : appWidgetIds) {
            String packageName = context.getPackageName() + ".";

            Intent i = new Intent(context, Widget_RollsignService.class);

            i.setAction(packageName + "Widget_RollsignService.FIRST_ACTION");

            // Stored under EXTRA_APPWIDGET_ID, the same key the service reads back in onStart.
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            context.startService(i);
       }
    }
}
