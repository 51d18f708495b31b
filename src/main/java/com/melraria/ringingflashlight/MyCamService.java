/*
 * Blinks the camera flash in torch mode on a background thread for as long as the shared running
 * flag stays true. onDestroy, onUnbind or a detected shake clears that flag. onStartCommand sets
 * the flag, starts a CamThread if none is alive and, when the setting asks for it, registers an
 * accelerometer shake listener. The thread, the service callbacks and the shake handler all share
 * the static camera and the volatile flag. When the loop ends, the thread releases the camera and
 * stops the service itself.
 */
package com.melraria.ringingflashlight;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

@SuppressLint("NewApi")
public class MyCamService extends Service {

	 /**
	  * Static and volatile, so the thread sees a false written by a service callback or the shake
	  * handler at its next loop check.
	  */
	 private static volatile boolean running = true;
	 private static Camera camera = null;
	 private Context context=null;
	 private CamThread thread = null;
	 
	    private SensorManager sensorManager;
	    private Sensor accelerometer;
	    private ShakeDetector shakeDetector;

	  /**
	   * Preview is stopped and the camera released whenever one was opened; any exception, such
	   * as one from a camera already released, is swallowed.
	   */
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
	  
	private class CamThread extends Thread {	
		  int previewCount = 0;
		  private Context context=null;
		  
		  public CamThread(Context context){
			  this.context = context;
			  previewCount = 0;
		  }

	        public void run() {
	        	Log.d("SAC 1", "Started My cam serviice");
	        	Camera.Parameters params = null;
				// Phase length in ms is (11 - speed setting) * 50, so the default 10 gives 50 ms
				// and a setting of 1 gives 500 ms; one on-off blink takes two phases.
				int flashSpeed = 11 - FlashUtils.getPrefInt(context, AppKeys.BLINK_SPEED_KEY, 10);
				flashSpeed *= 50;
	            while(running){
	            	// Without braces this if guards only the try below: the camera is opened on
	            	// passes before the preview has started, or whenever the static camera is
	            	// null.
	            	if (previewCount == 0 || camera == null)
	            	try {
	                	camera = Camera.open();
	                    params = camera.getParameters();
	                } catch (Exception ex) {
	            		Log.d("SAC 2", ex.getMessage());
	            		// The camera is held elsewhere: wait a phase before trying again.
	            		try{
	            			Thread.sleep(flashSpeed);
	            		}catch(InterruptedException ie){
	            		}
	                }
	            	try{
	            		if (params == null){
	            			try{
	                			camera = Camera.open();
	            			}catch(Exception ex){
	            				Log.d("SAC 3", ex.getMessage());
	            			}
	                		params = camera.getParameters();
	            		}
	            		
	            		// Torch phase: the flash stays lit for one phase before the finally block
	            		// turns it off.
	            		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	                    camera.setParameters(params);
	                    Thread.sleep(flashSpeed);
	            	}catch(Exception ex){
	            		
	            	}finally{
	            		// Always switch the flash off after the "on" phase
	            		try{
	            			if (params == null){
	            				try{
	                    			camera = Camera.open();
	            				}catch(Exception ex){
	            					Log.d("SAC 4", ex.getMessage());
	            				}
	                    		params = camera.getParameters();
	            			}
	                		
	            			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		                    camera.setParameters(params);
		                    Thread.sleep(flashSpeed);
	                    }catch(Exception ex){
	                    	Log.d("SAC 5", ex.getMessage());
	                    }
	            	}
	            	// previewCount rises only when startPreview succeeds, so a failed start is
	            	// tried again on the next pass.
	            	if (previewCount == 0)
					try{
						camera.startPreview();
						previewCount++;
					}catch(Exception ex){	
						Log.d("SAC 6", ex.getMessage());
					}
	            }
	            // Reached once running turns false; the thread then releases the camera and ends
	            // the service from its own side.
	            releaseCamera(context);
	      	        	
	            MyCamService.this.stopSelf();
	        }
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reset so a start after a stop runs the loop again; a start command launches a new
		// thread only when none is blinking.
		running = true;
		if (thread == null || !thread.isAlive()) {
			thread = new CamThread(this);
			thread.start();
		}
	    try{
	    	context=this;
	        int shakeToStopFlash = FlashUtils.getPrefInt(context, AppKeys.SHAKE_TO_STOP_FLASH_KEY ,0);
	        // The shake listener is registered only when this setting is exactly 1, and only once.
	        if (shakeToStopFlash == 1 && shakeDetector == null)
	        {
	            // ShakeDetector initialization
	            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	            accelerometer = sensorManager
	                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	            ShakeHandler shakeListener = new ShakeHandler();
	            shakeDetector = new ShakeDetector(shakeListener, this);

	            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
	        }
	      }catch (Exception ex){

	      }
		// START_STICKY asks the system to restart the service after it is killed, which calls
		// onStartCommand again, and that restarts blinking.
		return START_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Clearing the flag ends the blink loop after its current pass. The shake listener is
		// unregistered too, and any exception from that step is ignored, for example when no
		// listener was ever registered.
		running = false;
		releaseCamera(this);
		try{
	        sensorManager.unregisterListener(shakeDetector);
	    }catch (Exception ex){}
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		running = false;
		releaseCamera(this);
		try{
	        sensorManager.unregisterListener(shakeDetector);
	    }catch (Exception ex){}
		super.onDestroy();
	}
	
	   class ShakeHandler implements ShakeDetector.ShakeListener
	    {

	        @Override
	        public void onShake() {
	        	Log.d("SAC", "SHAKEN");
	        	// A shake ends the loop and releases the camera at once; the thread then stops the
	        	// service.
	        	running = false;
	            releaseCamera(context);
	        }
	    }
	}
