/*
 * Covers flashing for notifications from chosen apps. The accessibility service should start
 * NotificationFlashService only for a notification event from a package whose per-app enable key
 * is 1, and only while the global notification flash switch is 1. It passes the package in
 * "EXTRA_PACKAGE_NAME" and remembers it in "TEMP_PACKAGE_NAME". The flash tests start the service
 * directly, wait for its worker thread to end, and count the torch and off modes recorded by the
 * FlashCam shadow. The per-app blink count and speed come from keys formed from BT_TAG and BS_TAG
 * plus the package name.
 */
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
import android.hardware.Camera;
import android.view.accessibility.AccessibilityEvent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallFlashTest.FlashCam.class)
public class NotificationFlashTest {
	private static final String CHAT = "com.example.chat";
	private final Application app = RuntimeEnvironment.getApplication();

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
	}

	@Test
	public void notificationOfAnEnabledAppStartsTheFlashForIt() {
		FlashUtils.setPrefInt(app, AppKeys.ED_TAG + CHAT, 1);
		// With this key at 0, starting the flash is expected to post the notice that is checked at
		// the end.
		FlashUtils.setPrefInt(app, AppKeys.SHOW_NOTIFICATION_KEY, 0);
		RFNotificationAccessService service = Robolectric.setupService(RFNotificationAccessService.class);
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(CHAT);
		// The first event arrives before the global switch is on, and the second comes from a
		// package that is not enabled, so neither may start a service.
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
	private NotificationFlashService flash(Intent... intents) throws Exception {
		CallFlashTest.setUpDevice();
		ServiceController<NotificationFlashService> controller =
				Robolectric.buildService(NotificationFlashService.class, intents[0]).create();
		for (Intent intent : intents) controller.get().onStartCommand(intent, 0, 1);
		// Worker threads are found by their class-name suffix among all live threads. Each join
		// waits at most 10 seconds, and the isAlive check turns a hang into a failure.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$FlashThread")) {
				thread.join(10000);
				assertFalse(thread.isAlive());
			}
		}
		// Destroying the service only after the workers end keeps teardown from cutting the blinks
		// short.
		controller.destroy();
		return controller.get();
	}

	@Test
	public void flashBlinksTheAppsTimesPlusOneAtItsSpeedThenStops() throws Exception {
		FlashUtils.setPrefInt(app, AppKeys.BS_TAG + CHAT, 9);
		FlashUtils.setPrefInt(app, AppKeys.BT_TAG + CHAT, 2);
		// The notice is posted beforehand, so the final null check proves the service cancels it.
		FlashUtils.showFlashNotification(app, "stop", "Ringing Flashlight", "stop");
		long start = System.currentTimeMillis();
		NotificationFlashService service = flash(
				new Intent(app, NotificationFlashService.class).putExtra("EXTRA_PACKAGE_NAME", CHAT));
		// A count of 2 means three blinks, each with an on and an off phase of at least 100 ms, so
		// the run takes at least 3 × 2 × 100 = 600 ms.
		assertTrue(System.currentTimeMillis() - start >= 3 * 2 * 100);
		assertEquals(3, Collections.frequency(CallFlashTest.FlashCam.modes, Camera.Parameters.FLASH_MODE_TORCH));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, CallFlashTest.FlashCam.modes.get(CallFlashTest.FlashCam.modes.size() - 1));
		assertNull(shadowOf(notifications()).getNotification(6789));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void secondNotificationWhileFlashingLetsTheFirstFlashFinish() throws Exception {
		FlashUtils.setPrefInt(app, AppKeys.BT_TAG + CHAT, 2);
		Intent intent = new Intent(app, NotificationFlashService.class).putExtra("EXTRA_PACKAGE_NAME", CHAT);
		// The same intent arrives twice while the first flash is running. Exactly three torch
		// modes still appear, so the second start neither restarts the flash nor adds blinks.
		flash(intent, intent);
		assertEquals(3, Collections.frequency(CallFlashTest.FlashCam.modes, Camera.Parameters.FLASH_MODE_TORCH));
	}

	@Test
	public void restartWithoutIntentFlashesForTheLastApp() throws Exception {
		FlashUtils.setPrefString(app, "TEMP_PACKAGE_NAME", CHAT);
		FlashUtils.setPrefInt(app, AppKeys.BT_TAG + CHAT, 0);
		// A null intent, as on a restart, makes the service read the package from
		// "TEMP_PACKAGE_NAME". A count of 0 then gives one blink.
		flash((Intent) null);
		assertEquals(1, Collections.frequency(CallFlashTest.FlashCam.modes, Camera.Parameters.FLASH_MODE_TORCH));
	}
}
