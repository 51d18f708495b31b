/*
 * Robolectric tests of the call and SMS flash services and of the screens that start and stop
 * them. A camera shadow enforces the device's one-open-at-a-time rule and records each flash mode
 * with its time in ms, which lets assertBlinks check the torch/off alternation and phase length. A
 * context shadow drops stopped services from the running list. runNext acts as the system by
 * building the service the app last asked to start and marking it running. tearDown destroys every
 * service built and joins the app's worker threads so that none leak into the next test.
 */
package com.melraria.ringingflashlight;

import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.Button;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSensor;

/**
 * Both shadows apply to every test here, so each camera open goes through FlashCam.open and each
 * stopService call goes through StopUnlists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CallFlashTest.FlashCam.class, CallFlashTest.StopUnlists.class })
public class CallFlashTest {

	/**
	 * Robolectric's camera, as on a device one open at a time and unusable once released; also
	 * notes each flash mode set and when, the camera last set and the opens tried.
	 */
	@Implements(Camera.class)
	public static class FlashCam extends ShadowCamera {
		/**
		 * These are concurrent collections and volatile fields because the flash services drive
		 * the camera from their own threads while the test thread polls these records.
		 */
		static final List<String> modes = new CopyOnWriteArrayList<>();
		static final List<Long> times = new CopyOnWriteArrayList<>();
		static final AtomicInteger opens = new AtomicInteger();
		/**
		 * last is the camera whose parameters were set most recently and is used to check release;
		 * held is the camera opened most recently, which blocks further opens until it is
		 * released.
		 */
		static volatile Camera last, held;
		@RealObject Camera real;

		@Implementation
		protected static synchronized Camera open() {
			opens.incrementAndGet();
			// A second open while the held camera is unreleased fails as it would on a device;
			// assertWaitsForHeldCamera depends on this.
			if (held != null && !shadowOf(held).isReleased()) throw new RuntimeException("Fail to connect to camera service");
			// Assigns and returns in one step, so held always names the newest open camera.
			return held = ShadowCamera.open();
		}

		@Implementation
		protected void setParameters(Camera.Parameters p) {
			// Setting a mode after release throws here, so a service that touches a released
			// camera cannot pass unnoticed.
			if (isReleased()) throw new RuntimeException("Camera is being used after Camera.release() was called");
			super.setParameters(p);
			last = real;
			// Converts the monotonic nanoTime to ms, so the phase gaps are unaffected by changes
			// to the wall clock.
			times.add(System.nanoTime() / 1000000);
			modes.add(p.getFlashMode());
		}
	}

	/** As in the system, a stopped service leaves the running list at once. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class StopUnlists extends ShadowContextImpl {
		@Implementation
		protected boolean stopService(Intent intent) {
			// Removes the entry that running() added; without this, a stopped service would still
			// look active to code that checks the running list.
			app().getSystemService(ActivityManager.class).getRunningServices(0)
					.removeIf(s -> s.service.getClassName().equals(intent.getComponent().getClassName()));
			return super.stopService(intent);
		}
	}

	// Holds the controllers of every service runNext built, so stopAll can destroy them after each
	// test.
	static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void setUpDevice() {
		FlashCam.modes.clear();
		FlashCam.times.clear();
		FlashCam.opens.set(0);
		FlashCam.held = null;
		// Every test runs on a device that reports the camera flash feature.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
	}

	static void pref(String key, int value) {
		FlashUtils.setPrefInt(app(), key, value);
	}

	static void send(Intent intent) {
		app().sendBroadcast(intent);
		// Idling the main looper lets the receivers act on the broadcast before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertService(Class<?> service, Intent intent) {
		assertEquals(service.getName(), intent.getComponent().getClassName());
	}

	/** Runs the service the app last asked for, as the system would, and lists it as running. */
	static Service runNext(Class<? extends Service> service) {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertService(service, intent);
		// startCommand(0, 1) passes no flags and start id 1, as for a first start.
		ServiceController<? extends Service> c = Robolectric.buildService(service, intent).create().startCommand(0, 1);
		services.add(c);
		running(service);
		return c.get();
	}

	// Sets the list that ActivityManager.getRunningServices returns to exactly these classes and
	// replaces any earlier list, so a call with no arguments empties it.
	static void running(Class<?>... services) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (Class<?> s : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), s);
			list.add(info);
		}
		shadowOf(app().getSystemService(ActivityManager.class)).setServices(list);
	}

	static void waitForFlashModes(int count) throws InterruptedException {
		// Polls every 10 ms up to 500 times, about 5 s, and returns quietly on timeout, leaving
		// the next assertion to report the shortfall.
		for (int i = 0; i < 500 && FlashCam.modes.size() < count; i++) Thread.sleep(10);
	}

	/** Stops the services run, as the system would, and waits for their threads to end. */
	static void stopAll() throws InterruptedException {
		services.forEach(ServiceController::destroy);
		services.clear();
		joinWorkers();
	}

	static void joinWorkers() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class lies under the app's package are joined, and one still
			// alive after 5 s fails the test.
			if (t.getClass().getName().startsWith("com.melraria")) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	/** Torch and off in turns from the first setting on, each phase lasting phaseMs. */
	static void assertBlinks(int phaseMs, int settings) {
		for (int i = 0; i < settings; i++) {
			// Even-numbered settings must be torch and odd-numbered ones off, starting with torch.
			assertEquals(i % 2 == 0 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF, FlashCam.modes.get(i));
		}
		for (int i = 1; i < settings; i++) {
			long phase = FlashCam.times.get(i) - FlashCam.times.get(i - 1);
			// Each gap must be at least phaseMs and under phaseMs + 150; for 150 ms that allows
			// 150 to 299 ms of scheduling delay.
			assertTrue("phase " + phase, phase >= phaseMs && phase < phaseMs + 150);
		}
	}

	/** With the camera held by another app, the service tries to open it about once a 500 ms phase. */
	static void assertWaitsForHeldCamera(Class<? extends Service> service, String speedKey) throws Exception {
		pref(speedKey, 1);
		Camera other = Camera.open();
		app().startService(new Intent(app(), service));
		runNext(service);
		// The test's own open counts as 1, so opens reaching 2 means the service has tried once;
		// this waits up to about 5 s for that.
		for (int i = 0; i < 500 && FlashCam.opens.get() < 2; i++) Thread.sleep(10);
		Thread.sleep(1000);
		// In the following second, one try per 500 ms phase adds about two opens, so a total under
		// 10 rules out a tight retry loop.
		assertTrue("opens " + FlashCam.opens, FlashCam.opens.get() < 10);
		other.release();
	}

	static void call(int state, String extraState) {
		// Sets the telephony state before broadcasting, so a receiver that reads TelephonyManager
		// sees the same state as the broadcast's extra.
		shadowOf(app().getSystemService(android.telephony.TelephonyManager.class)).setCallState(state);
		send(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, extraState));
	}

	@Before
	public void setUp() {
		setUpDevice();
	}

	@After
	public void tearDown() throws InterruptedException {
		stopAll();
	}

	@Test
	public void ringingBlinksAtCallSpeedUntilIdle() throws Exception {
		call(CALL_STATE_RINGING, EXTRA_STATE_RINGING);
		// With ON_OFF_KEY not stored, ringing starts nothing.
		assertNull(shadowOf(app()).getNextStartedService());
		pref(AppKeys.ON_OFF_KEY, 1);
		pref(AppKeys.BLINK_SPEED_KEY, 8);
		call(CALL_STATE_RINGING, EXTRA_STATE_RINGING);
		runNext(MyCamService.class);
		waitForFlashModes(5);
		// Speed 8 is expected to give 150 ms phases across the first five settings.
		assertBlinks(150, 5);
		call(CALL_STATE_IDLE, EXTRA_STATE_IDLE);
		assertService(MyCamService.class, shadowOf(app()).getNextStoppedService());
		stopAll();
		// Destroying the stopped service must release the camera it last configured.
		assertTrue(shadowOf(FlashCam.last).isReleased());
	}

	@Test
	public void callEndingWhileSilentStillStopsTheFlash() {
		pref(AppKeys.ON_OFF_KEY, 1);
		pref(AppKeys.DISABLE_WHEN_SILENT_KEY, 1);
		call(CALL_STATE_RINGING, EXTRA_STATE_RINGING);
		running(MyCamService.class);
		// The ringer is silenced only after ringing began, so the idle broadcast must still stop
		// the service.
		app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		call(CALL_STATE_IDLE, EXTRA_STATE_IDLE);
		assertService(MyCamService.class, shadowOf(app()).getNextStoppedService());
	}

	@Test
	public void callFlashWaitsForACameraHeldElsewhere() throws Exception {
		assertWaitsForHeldCamera(MyCamService.class, AppKeys.BLINK_SPEED_KEY);
	}

	@Test
	public void answeringAndDialingOutFollowCallingSetting() {
		Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		pref(AppKeys.CALLING_ON_OFF_KEY, 1);
		call(CALL_STATE_OFFHOOK, EXTRA_STATE_OFFHOOK);
		send(dial);
		// With calling flash on, both the off-hook broadcast and the outgoing-call intent start a
		// service.
		assertEquals(2, shadowOf(app()).getAllStartedServices().size());
		running(MyCamService.class);
		pref(AppKeys.CALLING_ON_OFF_KEY, 0);
		call(CALL_STATE_OFFHOOK, EXTRA_STATE_OFFHOOK);
		assertService(MyCamService.class, shadowOf(app()).getNextStoppedService());
		// The list is reset before each event because StopUnlists removed the service when it was
		// stopped.
		running(MyCamService.class);
		send(dial);
		assertService(MyCamService.class, shadowOf(app()).getNextStoppedService());
	}

	@Test
	public void threeStrongShakesWithinHalfASecondReleaseTheCamera() throws Exception {
		pref(AppKeys.SHAKE_TO_STOP_FLASH_KEY, 1);
		SensorManager sensors = app().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		app().startService(new Intent(app(), MyCamService.class));
		Service service = runNext(MyCamService.class);
		waitForFlashModes(1);
		float[] weak = { 3, 0, 0 }, strong = { 30, 0, 0 };
		// A weak reading is 3 and a strong one 30; null stands for a 600 ms pause that separates
		// the first strong reading from the rest.
		float[][] readings = { weak, weak, weak, strong, null, strong, strong, strong, strong };
		for (float[] values : readings) {
			// The camera must be unreleased before every reading, so only the final strong reading
			// may stop the flash.
			assertFalse(shadowOf(FlashCam.last).isReleased());
			if (values == null) Thread.sleep(600);
			else shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
		}
		assertTrue(shadowOf(FlashCam.last).isReleased());
		joinWorkers();
		// Besides releasing the camera, the service must stop itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void testButtonsStartAndStopTheServices() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears the services started during setup, so the next one recorded is the button's.
		shadowOf(app()).clearStartedServices();
		Button phone = activity.findViewById(R.id.btnTestPhone);
		phone.performClick();
		assertService(MyCamService.class, shadowOf(app()).getNextStartedService());
		// While its service runs, the button reads STOP on a red background, and TEST on blue once
		// stopped.
		assertEquals("STOP", phone.getText().toString());
		assertEquals(R.drawable.red_button, shadowOf(phone.getBackground()).getCreatedFromResId());
		running(MyCamService.class);
		phone.performClick();
		assertService(MyCamService.class, shadowOf(app()).getNextStoppedService());
		assertEquals("TEST", phone.getText().toString());
		assertEquals(R.drawable.blue_button, shadowOf(phone.getBackground()).getCreatedFromResId());
		Button sms = activity.findViewById(R.id.btnTestSMS);
		sms.performClick();
		assertService(SmsCamService.class, shadowOf(app()).getNextStartedService());
		running(SmsCamService.class);
		sms.performClick();
		assertService(SmsCamService.class, shadowOf(app()).getNextStoppedService());
		// The second SMS tap is expected to stop the SMS service and then start it again.
		assertService(SmsCamService.class, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void stopScreenStopsRunningFlashServicesAndShowsMain() {
		running(MyCamService.class, SmsCamService.class);
		StopFlash stop = Robolectric.buildActivity(StopFlash.class).setup().get();
		assertService(MyCamService.class, shadowOf(app()).getNextStoppedService());
		assertService(SmsCamService.class, shadowOf(app()).getNextStoppedService());
		// Both services listed as running are stopped in this order, then the main screen opens.
		assertService(MainActivity.class, shadowOf(stop).getNextStartedActivity());
	}
}
