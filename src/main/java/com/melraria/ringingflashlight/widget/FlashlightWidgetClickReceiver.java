/*
 * Toggles the blink service on each widget tap. A running service is found by scanning
 * ActivityManager's running services for BlinkingService's class name. The receiver stops the
 * service if it is running and starts it if not, then swaps the widget image to match. It then
 * pushes a freshly built layout to all widget instances through FlashLightWidgetProvider.
 */
package com.melraria.ringingflashlight.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melraria.ringingflashlight.R;

public class FlashlightWidgetClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (intent.getAction().equals("com.melraria.ringingflashlight.FLASHLIGHT_CLICK")) {

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.flashlight_widget_layout);
			if (!isServiceRunning(context)) {
                // not running then launch the service:
                startFlashService(context);
                // The on image is set even when startService threw, because that failure is
                // swallowed in startFlashService.
                views.setImageViewResource(R.id.imgFlashlightWidget, R.drawable.widget_flashlight_on);
            } else
            {
                stopFlashService(context);
                views.setImageViewResource(R.id.imgFlashlightWidget, R.drawable.widget_flashlight_off);
            }
			// The click intent is set again because updateAppWidget replaces the whole view set
			// with this one.
			views.setOnClickPendingIntent(R.id.llFlashlightWidget, FlashLightWidgetProvider.getClickIntent(context));
			
			FlashLightWidgetProvider.updateWidget(context.getApplicationContext(), views);
		}
	}

	/**
     * Returns whether the service is running.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the first class-name match returns
        // true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BlinkingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

	private void stopFlashService(Context context){
		Intent i;
		// The running check repeats here, so a call when the service is already stopped does
		// nothing.
		if(isServiceRunning(context)){
			try{
				i = new Intent(context, BlinkingService.class);
                context.stopService(i);
			}catch(Exception e){
				
			}
		}
	}
	private void startFlashService(Context context){
		Intent i;
		if(!isServiceRunning(context)){
			try{
				i = new Intent(context, BlinkingService.class);
                context.startService(i);
			}catch(Exception e){
				
			}
		}
	}
}
