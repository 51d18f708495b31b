/*
 * Reacts to call broadcasts by starting or stopping MyCamService, the flash blinker. onReceive
 * applies three blockers in order: a silent or vibrate ringer whose disable setting is on, then
 * the day and time schedule, then the minimum battery level. Any blocker stops a running flash.
 * Otherwise an outgoing-call action, or the phone's current call state, decides the outcome.
 * Ringing starts the flash when incoming flashing is on, off-hook and outgoing calls follow the
 * outgoing setting, and idle stops it. Start and stop both check the running-service list first,
 * so each does nothing when the service is already in that state.
 */
package com.melraria.ringingflashlight;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Static, so the values outlive the receiver object that handled one broadcast and are seen by
     * the one that handles the next.
     */
    private static  boolean ringing = false;
    private static String incomingNumber = null;
    
    private boolean isCamServiceRunning(Context context) {
		// get instance of the system service ACTIVITY_SERVICE
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// get a list of running services in our Android phone
		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		// iterate the list of services
		for (ActivityManager.RunningServiceInfo runServiceInfo : services) {
			// Check if MyCamService is in our services list
			if (MyCamService.class.getName().equals(
					runServiceInfo.service.getClassName())) {
				// it is running, return true;
				return true;
			}
		}
		return false;
	}
    private void stopCamService(Context context){
    	if (isCamServiceRunning(context)){
			try{
				Intent serviceIntent = new Intent(context, MyCamService.class);
				context.stopService(serviceIntent);
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(6789); //Must cancel Notification
			}catch(Exception ex){
			}
		}
    }
    /**
     * Starts the flash only when it is not already running. When the notification setting is
     * exactly 0, a tap-to-stop notification in the saved language is shown first; the default 1
     * skips it.
     */
    private void startCamService(Context context) {
    	Log.d("SAC", "VAO NEeee1234");
		if (!isCamServiceRunning(context)) {
			try {
				int showNotificationNumber = FlashUtils.getPrefInt(context, AppKeys.SHOW_NOTIFICATION_KEY, 1);
				if (showNotificationNumber == 0){
					
					String language = FlashUtils.getPrefString(context, AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);
					
					String touchToStopFlash = FlashUtils.loadAssetProperty(context, "click_to_stop_flash", language);
					FlashUtils.showFlashNotification(context, touchToStopFlash, "Ringing Flashlight", touchToStopFlash);
				}
				Log.d("SAC", "VAO NE");
				Intent serviceIntent = new Intent(context, MyCamService.class);
				context.startService(serviceIntent);

			} catch (Exception ex) {
			}
		}
    }
    private boolean isScheduleAllowed(Context context){
    	
    	String dateJSON = FlashUtils.getPrefString(context, "KEY_DATE_JSON", "");
    	if (dateJSON.trim().length() > 0){
    		
    		String currentDayString = FlashUtils.getCurrentDayName();
    		// Days map from Monday 0 through Sunday 6, so THURSDAY gives 3; an unmatched name
    		// leaves 0, the same as Monday.
    		int currentDay = 0;
    		if (currentDayString.toUpperCase().equals("MONDAY"))
    			currentDay = 0;
    		else if (currentDayString.toUpperCase().equals("TUESDAY"))
    			currentDay = 1;
    		else if (currentDayString.toUpperCase().equals("WEDNESDAY"))
    			currentDay = 2;
    		else if (currentDayString.toUpperCase().equals("THURSDAY"))
    			currentDay = 3;
    		else if (currentDayString.toUpperCase().equals("FRIDAY"))
    			currentDay = 4;
    		else if (currentDayString.toUpperCase().equals("SATURDAY"))
    			currentDay = 5;
    		else if (currentDayString.toUpperCase().equals("SUNDAY"))
    			currentDay = 6;

    		try {
				JSONObject jObject = new JSONObject(dateJSON);
				JSONArray datesArray = jObject.getJSONArray("I");               
                JSONObject tempJSON =null;
                
                for (int i=0; i < datesArray.length(); i++){
                	 tempJSON = datesArray.getJSONObject(i);
                	 String date = tempJSON.getString("D");
                	 int day = Integer.parseInt(date);
                	 if (day == currentDay){
                		 String fromHour = tempJSON.getString("FH");
                		 String fromMinute = tempJSON.getString("FM");
                		 String toHour = tempJSON.getString("TH");
                		 String toMinute = tempJSON.getString("TM");
                		 
                		 try {
							if (FlashUtils.isTimeInRange(fromHour, fromMinute, toHour, toMinute)){
								return false;
							}
						} catch (ParseException e) {
							// A bad time in one entry is logged, and the loop moves on to the next
							// entry.
							e.printStackTrace();
						}
                		 
                	 }
                }
                return true;
                
			} catch (JSONException e) {
				// Unreadable JSON falls through to the final return, so the flash is allowed.
				e.printStackTrace();
			}
    	}
    	return true;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
		
		Log.i("SAC", "EM DA TROI DAT VAO DAY");
		int disableWhenSilent = FlashUtils.getPrefInt(context, AppKeys.DISABLE_WHEN_SILENT_KEY, 0);
		int disableWhenVibrate = FlashUtils.getPrefInt(context, AppKeys.DISABLE_WHEN_VIBRATE_KEY, 0);
		
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Silent or vibrate mode suppresses flashing only when its own setting is 1. Whenever
		// flashing is not allowed, a flash already running is stopped.
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT && disableWhenSilent == 1)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE && disableWhenVibrate == 1)){
			stopCamService(context);
		}else if (isScheduleAllowed(context)){
			// Battery gate: with the default setting 0 any level passes, and a level of exactly
			// -100 from getBatteryLevel also passes.
			int batteryLevelSetting = FlashUtils.getPrefInt(context, AppKeys.BATTERY_LEVEL_KEY, 0);
			int batteryLevel = FlashUtils.getBatteryLevel(context.getApplicationContext());
			if (batteryLevel >= batteryLevelSetting || batteryLevel == -100){
		    //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
		    if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
		    	// ringing is cleared so that an off-hook after this outgoing call is not logged as
		    	// an accepted incoming call.
		    	ringing = false;
		           Log.i("SAC", "call OUT:"+intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		           // The outgoing setting at 0, its default, stops any flash; any other value
		           // starts it.
		           if (FlashUtils.getPrefInt(context, AppKeys.CALLING_ON_OFF_KEY, 0) == 0) //OUTGOING ON/OFF
		        	   stopCamService(context);
		           else
		        	   startCamService(context);
		          
		    }else{
		      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		      String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		      Log.d("SAC", "2-State: "+state+ " Code = "+tm.getCallState());

		        // The decision uses the telephony service's current state; the intent's state
		        // string is read only for the log and for the idle check below.
		        switch (tm.getCallState()) {
		        case TelephonyManager.CALL_STATE_RINGING:
		          ringing = true;
		          incomingNumber = intent.getStringExtra("incoming_number");

		           Log.i("SAC", "RINGING :"+incomingNumber);

		           // Incoming flashing needs the setting to be exactly 1, so its default 0 leaves
		           // the flash off.
		           if (FlashUtils.getPrefInt(context, AppKeys.ON_OFF_KEY, 0) == 1) //INCOMING ON/OFF
		        	   startCamService(context);

		          break;
		        case TelephonyManager.CALL_STATE_OFFHOOK:
					if(ringing)
					  {
				      Log.i("SAC", "incoming ACCEPT :"+incomingNumber);
					  }

					// Off-hook, whether from answering or from calling, follows the outgoing
					// setting, so answering a ringing call stops the flash unless that setting is
					// on.
					if (FlashUtils.getPrefInt(context, AppKeys.CALLING_ON_OFF_KEY, 0) == 0) //OUTGOING ON/OFF
						stopCamService(context);
					else
						startCamService(context);
				  break;
		        case TelephonyManager.CALL_STATE_IDLE:
		  		  if(ringing)
		  		  {
		  		   Log.i("SAC", "incoming IDLE");
		  		  }
		  		  // Idle stops the flash only when the broadcast's own state string is also idle.
		  		  if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
		  			  stopCamService(context);
		  		  }
		          break;
		        }
		      }
			} else {
				stopCamService(context);
			}
		} else {
			stopCamService(context);
		}
    }
}
