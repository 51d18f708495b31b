/*
 * Activity opened from the flash notification that stops whichever of MyCamService, SmsCamService
 * and BlinkingService are running, then brings MainActivity forward. Each stop helper first checks
 * the running-service list by class name and swallows failures, so stopping a service that is not
 * running does nothing.
 */
package com.melraria.ringingflashlight;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.melraria.ringingflashlight.widget.BlinkingService;
import com.melraria.ringingflashlight.widget.FlashLightWidgetProvider;

public class StopFlash extends Activity {
    private boolean isBlinkingServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BlinkingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides stopping BlinkingService and cancelling notification 4122, it stops MyCamService too
     * and resets the widget to the off image with its click intent restored.
     */
    private void stopBlinkingService(Context context) {
        if (isBlinkingServiceRunning(context)) {
            try {
                context.stopService(new Intent(context, BlinkingService.class));
                ((NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE)).cancel(4122);
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.flashlight_widget_layout);
                stopCallService(context);
                views.setImageViewResource(R.id.imgFlashlightWidget,
                        R.drawable.widget_flashlight_off);
                views.setOnClickPendingIntent(R.id.llFlashlightWidget,
                        FlashLightWidgetProvider.getClickIntent(context));
                FlashLightWidgetProvider.updateWidget(context.getApplicationContext(), views);
            } catch (Exception e) { }
        }
    }

    private boolean isSmsServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SmsCamService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isCallServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyCamService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels 6789, the id FlashUtils.showFlashNotification posts, so stopping MyCamService also
     * clears the notification shown for the SMS flash.
     */
    private void stopCallService(Context context) {
        if (isCallServiceRunning(context)) {
            try {
                context.stopService(new Intent(context, MyCamService.class));
                ((NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE)).cancel(6789);
            } catch (Exception e) { }
        }
    }

    /**
     * Stopping SmsCamService runs its onDestroy, which releases the shared camera; this helper
     * cancels no notification itself.
     */
    private void stopSmsService(Context context) {
        if (isSmsServiceRunning(context)) {
            try {
                context.stopService(new Intent(context, SmsCamService.class));
            } catch (Exception e) { }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_flash);
        // The three stops run in this order; stopBlinkingService stops MyCamService again, which
        // its running check turns into nothing.
        this.stopCallService(this.getApplicationContext());
        this.stopSmsService(this.getApplicationContext());
        this.stopBlinkingService(this.getApplicationContext());

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with NEW_TASK closes any activities above an existing MainActivity in its task
        // before showing it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }
}
