/*
 * Exercises the flashlight home-screen widget and its blinking service under Robolectric, with a
 * camera shadow and helpers statically imported from CallFlashTest. Widgets are created through
 * the AppWidgetManager shadow and tapped by clicking their root view and idling the main looper.
 * The tests then check the broadcast sent, the service started or stopped, the camera's flash
 * modes, the foreground notification and the widget image's drawable resource id. setUp must
 * prepare the device before the manager shadow is fetched, and tearDown stops everything each test
 * started.
 */
package com.melraria.ringingflashlight;

import static com.melraria.ringingflashlight.CallFlashTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import com.melraria.ringingflashlight.widget.BlinkingService;
import com.melraria.ringingflashlight.widget.FlashLightWidgetProvider;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CallFlashTest.FlashCam.class, WidgetTest.ProviderUpdates.class })
public class WidgetTest {

	/** As in the system, an update for a provider goes to each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		/**
		 * Fans an update sent for a whole provider out to each widget id it owns, so
		 * getViewFor(id) shows images the provider sets by ComponentName.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private ShadowAppWidgetManager widgets;

	private int[] addWidgets(int count) {
		// Creates count widgets of the provider with the given layout and returns their new ids.
		return widgets.createWidgets(FlashLightWidgetProvider.class, R.layout.flashlight_widget_layout, count);
	}

	private View widget(int id) {
		return widgets.getViewFor(id).findViewById(R.id.llFlashlightWidget);
	}

	private int image(int id) {
		ImageView image = widget(id).findViewById(R.id.imgFlashlightWidget);
		// Reads back the resource id the image's drawable was built from, so it can be compared
		// with R.drawable values.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private void tap(int id) {
		widget(id).performClick();
		// The click only queues work, and idling runs the resulting broadcast and widget update
		// before assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() {
		setUpDevice();
		widgets = shadowOf(AppWidgetManager.getInstance(app()));
	}

	@After
	public void tearDown() throws InterruptedException {
		stopAll();
	}

	@Test
	public void addedWidgetsShowOffImageAndSendClickOnTap() {
		int[] ids = addWidgets(2);
		for (int id : ids) {
			assertEquals(R.drawable.widget_flashlight_off, image(id));
			assertTrue(widget(id).hasOnClickListeners());
		}
		tap(ids[1]);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The first broadcast sent is the click broadcast, even though the second widget was
		// tapped.
		assertEquals("com.melraria.ringingflashlight.FLASHLIGHT_CLICK", sent.get(0).getAction());
	}

	@Test
	public void tapStartsOrStopsBlinkingServiceAndSwapsImage() {
		int id = addWidgets(1)[0];
		tap(id);
		assertService(BlinkingService.class, shadowOf(app()).getNextStartedService());
		assertEquals(R.drawable.widget_flashlight_on, image(id));
		running(BlinkingService.class);
		tap(id);
		// A second tap on the same widget stops the service and restores the off image.
		assertService(BlinkingService.class, shadowOf(app()).getNextStoppedService());
		assertEquals(R.drawable.widget_flashlight_off, image(id));
	}

	@Test
	public void blinkingServiceBlinksInForegroundUntilStopped() throws Exception {
		pref("KEY_BLINK_SPEED_WIDGET", 8);
		app().startService(new Intent(app(), BlinkingService.class));
		Service service = runNext(BlinkingService.class);
		// 4122 is the foreground notification id the service posts; the stop-screen test checks
		// the same id.
		assertEquals(4122, shadowOf(service).getLastForegroundNotificationId());
		// Tapping the notification opens the StopFlash activity.
		assertService(StopFlash.class, shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
		waitForFlashModes(5);
		assertBlinks(150, 5);
		stopAll();
		assertTrue(shadowOf(FlashCam.last).isReleased());
	}

	@Test
	public void blinkingServiceWaitsForACameraHeldElsewhere() throws Exception {
		assertWaitsForHeldCamera(BlinkingService.class, "KEY_BLINK_SPEED_WIDGET");
	}

	@Test
	public void blinkingServiceAtSpeedZeroHoldsTheTorch() throws Exception {
		// No blink speed preference is set here, so the camera should get one torch mode and keep
		// previewing rather than blink.
		app().startService(new Intent(app(), BlinkingService.class));
		runNext(BlinkingService.class);
		joinWorkers();
		assertEquals(List.of(Camera.Parameters.FLASH_MODE_TORCH), FlashCam.modes);
		assertTrue(shadowOf(FlashCam.last).isPreviewing());
		stopAll();
		assertTrue(shadowOf(FlashCam.last).isReleased());
	}

	@Test
	public void stopScreenStopsBlinkingServiceAndResetsWidget() throws Exception {
		int id = addWidgets(1)[0];
		tap(id);
		runNext(BlinkingService.class);
		joinWorkers();
		NotificationManager notices = app().getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(notices).getNotification(4122));
		// Only creating the StopFlash screen is needed to stop the service, cancel notification
		// 4122 and reset the widget image.
		Robolectric.buildActivity(StopFlash.class).setup();
		assertService(BlinkingService.class, shadowOf(app()).getNextStoppedService());
		assertNull(shadowOf(notices).getNotification(4122));
		assertEquals(R.drawable.widget_flashlight_off, image(id));
	}
}
