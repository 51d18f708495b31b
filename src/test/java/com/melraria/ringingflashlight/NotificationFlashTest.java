package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationFlashTest.FlashModes.class)
public class NotificationFlashTest {
	private static final String CHAT = "com.example.chat";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Records every flash mode the app sets on the camera. */
	@Implements(Camera.class)
	public static class FlashModes extends ShadowCamera {
		static final List<String> set = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected void setParameters(Camera.Parameters params) {
			set.add(params.getFlashMode());
			super.setParameters(params);
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
	}

	@Test
	public void notificationOfAnEnabledAppStartsTheFlashForIt() {
		FlashUtils.setPrefInt(app, AppKeys.ED_TAG + CHAT, 1);
		FlashUtils.setPrefInt(app, AppKeys.SHOW_NOTIFICATION_KEY, 0);
		RFNotificationAccessService service = Robolectric.setupService(RFNotificationAccessService.class);
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(CHAT);
		service.onAccessibilityEvent(event);
		FlashUtils.setPrefInt(app, AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, 1);
		event.setPackageName("com.example.other");
		service.onAccessibilityEvent(event);
		assertNull(shadowOf(app).getNextStartedService());

		event.setPackageName(CHAT);
		service.onAccessibilityEvent(event);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationFlashService.class.getName(), started.getComponent().getClassName());
		assertEquals(CHAT, started.getStringExtra("EXTRA_PACKAGE_NAME"));
		assertEquals(CHAT, FlashUtils.getPrefString(app, "TEMP_PACKAGE_NAME", ""));
		assertNotNull(shadowOf(notifications()).getNotification(6789));
	}

	/** Starts the service as the system does (intent null for a restart), waits for its blinks. */
	private NotificationFlashService flash(Intent intent) throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		FlashModes.set.clear();
		ServiceController<NotificationFlashService> controller =
				Robolectric.buildService(NotificationFlashService.class, intent).create();
		controller.get().onStartCommand(intent, 0, 1);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$FlashThread")) {
				thread.join(10000);
				assertFalse(thread.isAlive());
			}
		}
		controller.destroy();
		return controller.get();
	}

	@Test
	public void flashBlinksTheAppsTimesPlusOneAtItsSpeedThenStops() throws Exception {
		FlashUtils.setPrefInt(app, AppKeys.BS_TAG + CHAT, 9);
		FlashUtils.setPrefInt(app, AppKeys.BT_TAG + CHAT, 2);
		FlashUtils.showFlashNotification(app, "stop", "Ringing Flashlight", "stop");
		long start = System.currentTimeMillis();
		NotificationFlashService service = flash(
				new Intent(app, NotificationFlashService.class).putExtra("EXTRA_PACKAGE_NAME", CHAT));
		assertTrue(System.currentTimeMillis() - start >= 3 * 2 * 100);
		assertEquals(3, Collections.frequency(FlashModes.set, Camera.Parameters.FLASH_MODE_TORCH));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, FlashModes.set.get(FlashModes.set.size() - 1));
		assertNull(shadowOf(notifications()).getNotification(6789));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void restartWithoutIntentFlashesForTheLastApp() throws Exception {
		FlashUtils.setPrefString(app, "TEMP_PACKAGE_NAME", CHAT);
		FlashUtils.setPrefInt(app, AppKeys.BT_TAG + CHAT, 0);
		flash(null);
		assertEquals(1, Collections.frequency(FlashModes.set, Camera.Parameters.FLASH_MODE_TORCH));
	}
}
