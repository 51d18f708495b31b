/*
 * Drives the main settings screen under Robolectric. It checks that each switch image, speed bar
 * and the permission panel change what is drawn and also write the matching integer preference.
 * The helpers share the activity field a: start builds a fresh screen, tap clicks a view and
 * returns the drawable resource it then shows, pref reads a stored int, and answer replays the
 * screen's last permission request with chosen results. Permission-gated switches are tested first
 * with all three permissions granted and then with them denied, so that in the second case the
 * request and its answer decide the stored value.
 */
package com.melraria.ringingflashlight;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECEIVE_SMS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The settings screen's switches, speed bars and permission panel. */
@RunWith(RobolectricTestRunner.class)
public class MainSwitchesTest {
	/**
	 * G and D are the grant results passed to onRequestPermissionsResult: 0 means granted and -1
	 * means denied. ON and OFF are the drawable ids that switch images are compared against.
	 */
	private static final int G = 0, D = -1, ON = R.drawable.btn_on, OFF = R.drawable.btn_off;
	/**
	 * The order matters, because the array the screen requests is compared element by element with
	 * this one.
	 */
	private static final String[] ALL = { CAMERA, READ_PHONE_STATE, RECEIVE_SMS };
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reassigned on every start call, so the helpers always act on the most recently built screen.
	 */
	private MainActivity a;

	private void start() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private int pref(String key) {
		// The -1 default lets an assertion tell an unset key apart from a stored 0.
		return FlashUtils.getPrefInt(app, key, -1);
	}

	private int img(int id) {
		// Compares drawables by the resource they were created from, because drawable objects are
		// not compared by image.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int tap(int id) {
		a.findViewById(id).performClick();
		// Reads the image after the click, so the return value is the state that the click
		// produced.
		return img(id);
	}

	/** Answers the screen's last permission request as the system would. */
	private PermissionsRequest answer(int... results) {
		// Reusing the recorded request code and permission list keeps the reply matched to what
		// the screen asked for.
		PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
		return r;
	}

	/** Two taps with the permissions flip the switch on and off; without them a tap asks, and the answer sets it. */
	private void permissionSwitch(int id, String key) {
		// Granting before start means the first two taps toggle directly and raise no request.
		shadowOf(app).grantPermissions(ALL);
		start();
		assertEquals(ON, tap(id));
		assertEquals(1, pref(key));
		assertEquals(OFF, tap(id));
		assertEquals(0, pref(key));
		shadowOf(app).denyPermissions(ALL);
		// With the permissions denied, this tap does not toggle the switch; it raises a request,
		// which is answered below.
		tap(id);
		// When all three are granted, the switch ends on and the key holds 1.
		assertArrayEquals(ALL, answer(G, G, G).requestedPermissions);
		assertEquals(1, pref(key));
		assertEquals(ON, img(id));
		// The same request is answered again with only READ_PHONE_STATE denied, and that single
		// denial is enough to store 0 and show the switch off.
		answer(G, D, G);
		assertEquals(0, pref(key));
		assertEquals(OFF, img(id));
	}

	@Test
	public void callSwitchNeedsThePermissions() {
		permissionSwitch(R.id.imgSwitch, AppKeys.ON_OFF_KEY);
	}

	@Test
	public void smsSwitchNeedsThePermissions() {
		permissionSwitch(R.id.imgSwitchSMS, AppKeys.SMS_ON_OFF_KEY);
	}

	@Test
	public void otherSwitchesFlipTheirSetting() {
		start();
		int[] ids = { R.id.imgSwitchCalling, R.id.imgSwitchDisableWhenSilent, R.id.imgSwitchDisableWhenVibrate,
				R.id.imgSwitchShakeToStopFlash, R.id.imgSwitchTurnOffNotification };
		String[] keys = { AppKeys.CALLING_ON_OFF_KEY, AppKeys.DISABLE_WHEN_SILENT_KEY, AppKeys.DISABLE_WHEN_VIBRATE_KEY,
				AppKeys.SHAKE_TO_STOP_FLASH_KEY, AppKeys.SHOW_NOTIFICATION_KEY };
		for (int i = 0; i < ids.length; i++) {
			boolean on = i == 4; // turn off notification shows on while unset
			// Each switch is checked across two taps, with the expected state flipping each time.
			// For the notification key, which starts on, the first tap shows OFF and stores 0, and
			// the second shows ON and stores 1.
			for (int n = 0; n < 2; n++, on = !on) {
				assertEquals(keys[i], on ? ON : OFF, img(ids[i]));
				assertEquals(keys[i], on ? OFF : ON, tap(ids[i]));
				assertEquals(keys[i], on ? 0 : 1, pref(keys[i]));
			}
		}
	}

	@Test
	public void speedBarsStoreAndShowTheirValue() {
		int[] ids = { R.id.sbBlinkSpeed, R.id.sbBlinkSpeedSMS, R.id.sbBlinkSpeedWidget };
		String[] keys = { AppKeys.BLINK_SPEED_KEY, AppKeys.SMS_BLINK_SPEED_KEY, "KEY_BLINK_SPEED_WIDGET" };
		// The progress each bar shows before anything is stored: 10 for the call and SMS bars, and
		// 0 for the widget bar.
		int[] unset = { 10, 10, 0 };
		start();
		for (int i = 0; i < 3; i++) {
			SeekBar bar = a.findViewById(ids[i]);
			assertEquals(unset[i], bar.getProgress());
			// Progress set in code must reach the bar's listener for the value to be stored. The
			// values 3, 4 and 5 differ per bar, so a key mixed up between bars would fail.
			bar.setProgress(i + 3);
			assertEquals(i + 3, pref(keys[i]));
		}
		// A second start builds a new screen, which proves the bars read the stored values back.
		start();
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 3, ((SeekBar) a.findViewById(ids[i])).getProgress());
		}
	}

	@Test
	public void permissionButtonAsksOrOpensAppSettings() {
		start();
		// No permissions are granted in this test, so the tap raises a request, and denying all
		// three reveals the panel.
		tap(R.id.imgSwitch);
		answer(D, D, D);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlNotGrantedPermission).getVisibility());
		a.findViewById(R.id.btnPermission).performClick();
		// With every permission denied and no rationale to show, the button is expected to open
		// the app's system details page instead of asking.
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		shadowOf(app).grantPermissions(CAMERA);
		// With CAMERA now granted and a rationale available for RECEIVE_SMS, the button asks
		// again, but only for the two permissions still missing, kept in the same order as in ALL.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECEIVE_SMS, true);
		a.findViewById(R.id.btnPermission).performClick();
		assertArrayEquals(new String[] { READ_PHONE_STATE, RECEIVE_SMS },
				shadowOf(a).getLastRequestedPermission().requestedPermissions);
	}
}
