/*
 * Runs the camera flash from a background thread while this service is in the foreground. Each
 * start command sets the shared flag, starts a new FlashBlinkThread and posts a notification that
 * opens StopFlash. The thread reads a stored blink speed. Above zero, it switches the torch on and
 * off in a loop until the flag turns false. At zero, it lights the torch once and returns. The
 * static camera is shared by the thread and the service, and both onUnbind and onDestroy clear the
 * flag and release it.
 */
package com.melraria.ringingflashlight.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.melraria.ringingflashlight.R;
import com.melraria.ringingflashlight.StopFlash;
import com.melraria.ringingflashlight.FlashUtils;

public class BlinkingService extends Service{
	/**
	 * Static, so the blink thread and the service work on one handle: the thread opens it and
	 * releaseCamera closes it.
	 */
	private static Camera camera = null;
	/**
	 * Volatile, so the false written by onUnbind or onDestroy on the main thread is seen by the
	 * blink loop, which then stops at its next check.
	 */
	private static volatile boolean blinking = true;
	private Context serviceContext = null;
	
	/**
	 * Releases the camera whenever one was opened; every exception is swallowed, including one
	 * from a camera already released.
	 */
	public void releaseCamera(Context context){
		try{
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
		}catch(Exception e){
			
		}
	}

	// Blinks the flash at the widget speed, or keeps it on when no speed is set
	private class FlashBlinkThread extends Thread {
		private Context context = null;
		/**
		 * While this is zero, every loop pass reopens the camera; after the first successful
		 * startPreview it stays at 1 and the handle is reused.
		 */
		int previewCount = 0;
		public FlashBlinkThread(Context context) {
			this.context = context;
			this.previewCount = 0;
		}

		@Override
		public void run() {
			Log.d("SAC","Vao day 1");
			Camera.Parameters par = null;
			// The default 0 selects steady torch mode when no speed has been stored.
			int blinkSpeed = FlashUtils.getPrefInt(context, "KEY_BLINK_SPEED_WIDGET", 0);
			
			Log.d("SAC","Vao day 2");
			if(blinkSpeed > 0){
				Log.d("SAC","Vao day 3");
				// Each on and off phase sleeps this long, so speed 1 gives (11-1)*50 = 500 ms per
				// phase and speed 10 gives 50 ms.
				int msec = (11-blinkSpeed)*50;
				while(blinking){		// continue to blink
					if(previewCount==0 || camera == null){
						try{
							camera = Camera.open();
							par = camera.getParameters();
						}catch(Exception e){
							// The camera is held elsewhere: wait a phase before trying again.
							try{
								Thread.sleep(msec);
							}catch(InterruptedException ie){
							}
						}
					}
					/* ON flash */
					try{
						// par is still null when the open above failed, so one more open is tried
						// before switching the torch on.
						if(par == null){
							try{
								camera = Camera.open();
							}catch(Exception e){
								
							}
							par = camera.getParameters();
						}
						par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(par);
						Thread.sleep(msec);
					}catch(Exception e){
						
					}finally{
						/* OFF flash */
						try{
							if(par == null){
								try{
									camera = Camera.open();
								}catch(Exception e){
									
								}
								par = camera.getParameters();
							}
							par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							camera.setParameters(par);
							Thread.sleep(msec);
						}catch(Exception er){
							
						}
					}
					// The preview is started once, after the first on/off cycle, and counting it
					// stops the reopen at the top of the loop.
					if(previewCount== 0){
						try{
							camera.startPreview();
							previewCount++;
						}catch(Exception e){
							
						}
						
					}
				}
				// Reached only after the flag is cleared, so this thread also releases the camera
				// it opened.
				if(!blinking){
					releaseCamera(context);
				}
			}else{
				Log.d("SAC","Vao day 4");
				// Steady mode reuses a camera still held from an earlier start, and otherwise
				// opens one.
				if(camera == null){
					try{
						Log.d("SAC","Vao day 5");
						camera = Camera.open();
						par = camera.getParameters();
						Log.d("SAC","Vao day 6");
					}catch(Exception e){
						
					}

				}
				try{
					if(par == null){
						try{
							camera = Camera.open();
						}catch(Exception e){
							
						}
						par = camera.getParameters();
					}
					par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(par);
					// The thread ends here with the torch lit, and it stays lit until
					// releaseCamera runs on unbind or destroy.
					camera.startPreview();
				}catch(Exception e){

				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reset on every start, so a service restarted after a stop blinks again. Each start also
		// launches another thread on the same static camera.
		blinking = true;             
	    // Let it continue running until it is stopped.
	    new FlashBlinkThread(this).start();
	    try{
	    	serviceContext = this;
	    }catch(Exception e){
	    	
	    }
	    showForegroundNotification();
	    return START_STICKY;
	}
	
	@SuppressWarnings("deprecation")
	private void showForegroundNotification() {
		Notification mNotification = null;
		
	    // API 16 and above uses Notification.Builder; older versions fall back to the deprecated
	    // constructor and contentIntent field.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	
	    	Intent notificationIntent = new Intent(getApplicationContext(), StopFlash.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification = new Notification.Builder(getApplicationContext())
			.setContentTitle("Ringing Flashlight")
			.setContentText("Flashlight is Running, click to stop flash.")
			.setSmallIcon(R.drawable.ic_launcher)
			.setWhen(System.currentTimeMillis())
			.setContentIntent(pintent)
			.build();
	    	
	    }else{
	    	Intent notificationIntent = new Intent(this, StopFlash.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mNotification = new Notification(R.drawable.ic_launcher, "Flashlight is Running",
					System.currentTimeMillis());
			mNotification.contentIntent = pintent;

			// keep the notification from being cleared
			mNotification.flags |= Notification.FLAG_NO_CLEAR;
	    }
	    // Tapping the notification opens StopFlash.
	    startForeground(4122, mNotification);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		blinking = false;
		releaseCamera(this);
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		blinking = false;
		releaseCamera(this);
		super.onDestroy();
	}
}
