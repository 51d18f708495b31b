/*
 * Draws the flashlight widget and routes its taps. onUpdate builds the layout with the off image
 * and a click intent, then pushes it to every placed instance. getClickIntent and updateWidget are
 * static so the click receiver can reuse them after toggling the service.
 */
package com.melraria.ringingflashlight.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melraria.ringingflashlight.R;

public class FlashLightWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.flashlight_widget_layout);
		
		views.setOnClickPendingIntent(R.id.llFlashlightWidget, getClickIntent(context));
        // The off image is set on each update without checking whether the blink service is
        // running.
        views.setImageViewResource(R.id.imgFlashlightWidget, R.drawable.widget_flashlight_off);
        
        updateWidget(context, views);
	}

	/**
     * Creates a PendingIntent to notify the widget of a button click.
     */
    public static PendingIntent getClickIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.melraria.ringingflashlight.FLASHLIGHT_CLICK");
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one broadcast
        // PendingIntent instead of piling up new ones.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }
    
    /**
     * Updates the widget when something changes, or when a button is pushed.
     */
    public static void updateWidget(Context context, RemoteViews views) {
        ComponentName flashlightWidget = new ComponentName(context, FlashLightWidgetProvider.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies these views to every instance of this widget.
        manager.updateAppWidget(flashlightWidget, views);
    }
}
