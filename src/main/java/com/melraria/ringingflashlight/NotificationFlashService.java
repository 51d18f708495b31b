/*
 * Flashes the camera a set number of times for a notification from a given app, then cancels
 * notification 6789, releases the camera and stops itself. onStartCommand takes the app's package
 * name from an intent extra. It falls back to a saved preference when the intent, its extras or
 * the extra is missing or blank. A FlashThread starts only when the name is not blank and no
 * thread is alive. The thread reads the speed and the blink count stored under keys that end in
 * that package name.
 */
package com.melraria.ringingflashlight;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.IBinder;

public class NotificationFlashService extends Service {
	private String packageName = "";
	private static Camera camera = null;
	private FlashThread thread = null;
	
	public void stopFlashing(){
		try{
			stopSelf();
		}catch(Exception ex){
			
		}
	}
	
	public void releaseCamera(Context context){
		try{
			if (camera != null)
		     {
				camera.stopPreview();
				camera.release();
		     }
		}catch(Exception ex){
			
		}
	  }
	 
	private class FlashThread extends Thread {	
		  int previewCount = 0;
		  private Context context=null;
		  
		  public FlashThread(Context context){
			  this.context = context;
			  previewCount = 0;
		  }

	        public void run() {
	        	Camera.Parameters params = null;
	        	// Per-app speed is stored under BS_TAG plus the package name and gives a phase of
	        	// (11 - speed) * 50 ms, which is 50 ms at the default 10. The count is stored
	        	// under BT_TAG plus the name and defaults to 3.
	        	int flashSpeed = 11 - FlashUtils.getPrefInt(context, AppKeys.BS_TAG + packageName, 10);
				flashSpeed *= 50;
				int blinkTime = FlashUtils.getPrefInt(context, AppKeys.BT_TAG + packageName, 3);
	            // previewCount goes up on every pass, so the loop runs blinkTime + 1 times: the
	            // default 3 gives four on-off blinks, 400 ms in all at the default speed.
	            while(previewCount <= blinkTime){
	            	if (previewCount == 0 || camera == null){
		            	try {
		                	camera = Camera.open();
		                    params = camera.getParameters();
		                } catch (Exception ex) {
		                }
	            	}
	            	try{
	            		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	                    camera.setParameters(params);
	                    Thread.sleep(flashSpeed);
	            	}catch(Exception ex){
	            		
	            	}finally{
	            		try{
	            			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		                    camera.setParameters(params);
		                    Thread.sleep(flashSpeed);
	                    }catch(Exception ex){
	                    	
	                    }
	            	}
	            	if (previewCount == 0)
					try{
						camera.startPreview();
					}catch(Exception ex){
			    		
					}
					previewCount++;
	            }
	            // Cancelled here so the notification goes away when flashing ends on its own.
	            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(6789); //Must cancel Notification
				
	            releaseCamera(context);
	      	        	
	            stopFlashing();
	        }
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null){
			// A null intent comes from the system restarting this sticky service, so the last
			// saved package name is used.
			packageName =FlashUtils.getPrefString(getApplicationContext(), "TEMP_PACKAGE_NAME", ""); // Last app here
			// A new flash thread starts only when none is flashing.
			if (packageName.trim().length() > 0 && (thread == null || !thread.isAlive())){
				thread = new FlashThread(this);
				thread.start();
			}
			return START_STICKY;
		}
		else{
			Bundle b = intent.getExtras();
			if (b != null){
				try{
					// A missing extra gives null, whose trim throws; the catch then falls back to
					// the saved name as well.
					packageName = b.getString("EXTRA_PACKAGE_NAME");
					if (packageName.trim().length() ==0 ){
						packageName =FlashUtils.getPrefString(getApplicationContext(), "TEMP_PACKAGE_NAME", "");
					}
				}catch(Exception ex){
					packageName =FlashUtils.getPrefString(getApplicationContext(), "TEMP_PACKAGE_NAME", "");
				}
			}else{
				packageName =FlashUtils.getPrefString(getApplicationContext(), "TEMP_PACKAGE_NAME", "");
			}
			
			if (packageName.trim().length() > 0 && (thread == null || !thread.isAlive())){
				thread = new FlashThread(this);
				thread.start();
			}
			return START_STICKY;
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		releaseCamera(this);
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		releaseCamera(this);
		super.onDestroy();
	}
}
