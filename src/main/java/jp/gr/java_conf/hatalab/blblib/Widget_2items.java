/*
 * Handles widget updates by starting Widget_2itemsService once per updated widget id, each time
 * with the package-prefixed FIRST_ACTION action and the id under INTENT_WIDGET_ID, and leaves the
 * rest of the work to that service.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class Widget_2items extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int i = 0; i < appWidgetIds.length; i++) {
            // The action string is built from the running package name, so it follows the package
            // the app is installed under.
            String pkg = context.getPackageName() + ".";
            Intent intent = new Intent(context, Widget_2itemsService.class);
            intent.setAction(pkg + "Widget_2itemsService.FIRST_ACTION");
            intent.putExtra(Widget_2itemsService.INTENT_WIDGET_ID,
                    appWidgetIds[i]);
            context.startService(intent);
        }
    }

}
