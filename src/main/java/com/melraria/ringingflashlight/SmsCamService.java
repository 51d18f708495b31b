/*
 * Blinks the camera torch for an incoming SMS on a background thread, then clears notification
 * 6789, releases the camera and stops the service. The Camera is a static field shared by every
 * thread this service starts and by turnOffFlash, which onUnbind and onDestroy also call.
 */
package com.melraria.ringingflashlight;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

public class SmsCamService extends Service {
    private static Camera camera = null;

    public void stopSelfSafely() {
        try {
            this.stopSelf();
        } catch (Exception e) { }
    }

    /**
     * Stops and releases the shared camera whenever one was opened, also on a device that
     * reports no flash. When no camera was opened, this is a no-op.
     */
    public void turnOffFlash(Context context) {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) { }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command spawns a new thread, so overlapping starts would toggle the same
        // static camera; SmsReceiver stops a running instance before starting again.
        Thread thread = new CameraFlashThread(this);
        thread.start();
        // START_STICKY lets the system recreate the service after killing it and call
        // onStartCommand again, which starts a fresh blink run.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.turnOffFlash(this);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        this.turnOffFlash(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private class CameraFlashThread extends Thread {
        private Context context = null;
        int flashCount = 0;

        public CameraFlashThread(Context context) {
            this.context = context;
            this.flashCount = 0;
        }

        public void run() {
            Parameters params = null;
            // Speed 10, the default, gives (11 - 10) * 50 = 50 ms for each on and each off step;
            // speed 1 gives 500 ms.
            int delay = (11 - FlashUtils.getPrefInt(context, AppKeys.SMS_BLINK_SPEED_KEY, 10)) * 50;
            int blinkingTime = FlashUtils.getPrefInt(context, AppKeys.SMS_BLINK_TIME_KEY, 3);
            // flashCount starts at 0 and the test is <=, so the default blinkingTime of 3 gives
            // four on-off cycles.
            while (flashCount <= blinkingTime) {
                // Open the camera
                if (this.flashCount == 0 || SmsCamService.camera == null) {
                    try {
                        SmsCamService.camera = Camera.open();
                        params = SmsCamService.camera.getParameters();
                    } catch (Exception e) { }
                }

                // Turn ON the flash
                try {
                    // Retries when the first open failed; if it fails again, getParameters throws
                    // and the whole cycle does nothing.
                    if (params == null) {
                        try {
                            SmsCamService.camera = Camera.open();
                        } catch (Exception e) { }
                        params = SmsCamService.camera.getParameters();
                    }
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    SmsCamService.camera.setParameters(params);
                    Thread.sleep(delay);
                } catch (Exception e) { } finally {
                    // Turn OFF the flash
                    try {
                        // Sits in finally so the torch is switched off even when turning it on or
                        // sleeping threw.
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                        SmsCamService.camera.setParameters(params);
                        Thread.sleep(delay);
                    } catch (Exception e) { }
                }

                // Start the preview
                if (this.flashCount == 0) {
                    try {
                        // Preview starts only after the first cycle, and later cycles leave it
                        // running.
                        SmsCamService.camera.startPreview();
                    } catch (Exception e) { }
                }

                this.flashCount++;
            }

            ((NotificationManager)this.context.getSystemService(
                    NOTIFICATION_SERVICE)).cancel(6789);
            SmsCamService.this.turnOffFlash(this.context);
            SmsCamService.this.stopSelfSafely();
        }
    }
}
