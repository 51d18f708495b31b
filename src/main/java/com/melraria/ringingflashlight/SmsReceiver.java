/*
 * Reacts to an incoming SMS broadcast by restarting SmsCamService when every gate passes: the
 * ringer-mode preferences, the stored weekly schedule, the battery threshold, a message in the
 * batch at most a minute old, and the SMS flash switch. Services are detected by scanning running
 * services for SmsCamService's class name, and a restart stops any running instance, cancelling
 * notification 6789, before starting a new one.
 */
package com.melraria.ringingflashlight;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsReceiver extends BroadcastReceiver {
    final SmsManager smsManager = SmsManager.getDefault();

    /**
     * Matches by fully qualified class name; Integer.MAX_VALUE removes the limit on how many
     * running services are returned.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SmsCamService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void stopFlashService(Context context) {
        if (isServiceRunning(context)) {
            try {
                ((NotificationManager)context.getSystemService(
                        Context.NOTIFICATION_SERVICE)).cancel(6789);
                context.stopService(new Intent(context, SmsCamService.class));
            } catch (Exception e) { }
        }
    }

    /**
     * Posts the notification only when SHOW_NOTIFICATION_KEY reads 0; with its default of 1 the
     * service starts without one. The title comes from the click_to_stop_flash key of the chosen
     * language file, English by default.
     */
    private void startFlashService(Context context) {
        // Start flash only if flash service is no running
        if (! isServiceRunning(context)) {
            try {
                int showNotification = FlashUtils.getPrefInt(
                        context, AppKeys.SHOW_NOTIFICATION_KEY, 1);
                if (showNotification == 0) {
                    String languageFile = FlashUtils.getPrefString(
                            context, AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);
                    String strClickToStopFlash = FlashUtils.loadAssetProperty(
                            context, "click_to_stop_flash", languageFile);
                    FlashUtils.showFlashNotification(context, strClickToStopFlash,
                            "Ringing Flashlight", strClickToStopFlash);
                }
                context.startService(new Intent(context, SmsCamService.class));
            } catch (Exception e) { }
        }
    }

    @SuppressLint("DefaultLocale")
    private boolean isAllowedBySchedule(Context context) {
        String json = FlashUtils.getPrefString(context, "KEY_DATE_JSON", "");
        if (json.trim().length() > 0) {
            String strCurrentDay = FlashUtils.getCurrentDayName();
            // An unrecognized day name falls back to 0, Monday.
            int iCurrentDay =
                    strCurrentDay.toUpperCase().equals("MONDAY") ? 0 :
                    strCurrentDay.toUpperCase().equals("TUESDAY") ? 1 :
                    strCurrentDay.toUpperCase().equals("WEDNESDAY") ? 2 :
                    strCurrentDay.toUpperCase().equals("THURSDAY") ? 3 :
                    strCurrentDay.toUpperCase().equals("FRIDAY") ? 4 :
                    strCurrentDay.toUpperCase().equals("SATURDAY") ? 5 :
                    strCurrentDay.toUpperCase().equals("SUNDAY") ? 6 : 0;
            try {
                JSONObject rootObject = new JSONObject(json);
                JSONArray items = rootObject.getJSONArray("I");
                for (int i=0; i<items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    int day = Integer.parseInt(item.getString("D"));
                    // Only today's entries are checked: a Friday 22:00 to 07:00 entry blocks
                    // Friday at 23:30 and also Friday at 01:00, since isTimeInRange places early
                    // hours after midnight, but not Saturday at 01:00.
                    if (day == iCurrentDay) {
                        String fromHour = item.getString("FH");
                        String fromMinute = item.getString("FM");
                        String toHour = item.getString("TH");
                        String toMinute = item.getString("TM");
                        try {
                            if (FlashUtils.isTimeInRange(fromHour, fromMinute, toHour, toMinute)) {
                                return false;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Not show the flash if the desired option is set
        int disableWhenSilent = FlashUtils.getPrefInt(
                context, AppKeys.DISABLE_WHEN_SILENT_KEY, 0);
        int disableWhenVibrate = FlashUtils.getPrefInt(
                context, AppKeys.DISABLE_WHEN_VIBRATE_KEY, 0);
        // Normal ringer mode always passes; silent and vibrate block only when their preference is
        // exactly 1.
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Check the mode of the phone
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (disableWhenSilent == 1) {
                    return;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (disableWhenVibrate == 1) {
                    return;
                }
        }

        // Check if the flash can be fired in this schedule
        if (! isAllowedBySchedule(context)) {
            return;
        }

        // The threshold defaults to 0, so a level of -1 from a missing extra blocks the flash,
        // while -100 from a failed read lets it fire.
        int batThreshold = FlashUtils.getPrefInt(context, AppKeys.BATTERY_LEVEL_KEY, 0);
        int batLevel = FlashUtils.getBatteryLevel(context.getApplicationContext());

        // Do not fire the flash if the device battery is lower than the desired battery level
        if ((batLevel == -100) || (batLevel >= batThreshold)) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            // Get the array of PDU objects and loop to deal with each
            boolean hasRecentSms = false;
            try {
                // A missing pdus extra leaves pdus null, so reading its length throws, is logged
                // and ends the broadcast with no flash.
                Object[] pdus = (Object[])extras.get("pdus");

                for (int i=0; i<pdus.length; i++) {
                    try {
                        // A PDU that fails to parse is skipped and the next one is tried.
                        SmsMessage message = SmsMessage.createFromPdu((byte[])pdus[i]);
                        // A message at most a minute old is new, also across a turn of the hour.
                        long age = System.currentTimeMillis() - message.getTimestampMillis();
                        // A timestamp ahead of the device clock gives a negative age and also
                        // counts as recent.
                        if (age <= 60000) {
                            hasRecentSms = true;
                            break;
                        }
                    } catch (Exception e) { }
                }
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" + e);
                return;
            }

            try {
                // Fire the flash if desired
                if (hasRecentSms) {
                    // The SMS flash switch defaults to 0, so nothing fires until it is set to 1.
                    if (FlashUtils.getPrefInt(context, AppKeys.SMS_ON_OFF_KEY, 0) == 1) {
                        // Stop the current service
                        if (isServiceRunning(context)) {
                            // Stopping first cancels notification 6789 and asks the running
                            // service to stop; startFlashService then skips starting if it still
                            // sees the service running.
                            this.stopFlashService(context);
                        }

                        // Start new service
                        this.startFlashService(context);
                    }
                }
            } catch (Exception e) { }
        }
    }
}
