/*
 * For each widget id being updated, starts Widget_4itemsService with its package-prefixed first
 * action and that id, so the service draws the four-row widget.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class Widget_4items extends AppWidgetProvider{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int widgetId : appWidgetIds) {
			String packageName = context.getPackageName() + ".";

			Intent i = new Intent(context, Widget_4itemsService.class);
			// Must equal the service's own package-prefixed FIRST_ACTION, which it compares with
			// exact equals.
			i.setAction(packageName + "Widget_4itemsService.FIRST_ACTION");
			i.putExtra(Widget_4itemsService.INTENT_WIDGET_ID, widgetId);

			context.startService(i);
		}
	}
}
