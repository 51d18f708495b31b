/*
 * Tests the settings screen's flash-on-notification switch, which depends on the app's
 * accessibility service being enabled in secure settings. When the service is not enabled, a tap
 * opens a required-step dialog: closing it stores 0 and shows a message window, while submitting
 * stores 1 and opens the accessibility settings. On resume the value falls back to 0 and an error
 * dialog shows. When the service is enabled, a tap first requests the camera, phone-state and SMS
 * permissions, and once they are granted it toggles the stored value.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FlashOnNotificationSwitchTest {
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS };
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initializers run for each test instance, so every test gets a freshly set-up activity
	 * and its switch view.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final View flashSwitch = controller.get().findViewById(R.id.imgSwitchFlashOnNotification);

	private int stored() {
		// The default of -1 shows that nothing has been stored yet.
		return FlashUtils.getPrefInt(app, AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, -1);
	}

	private Dialog dialog;

	/** Taps the switch and returns the title of the dialog it opens (kept in dialog). */
	private String tapForDialog() {
		flashSwitch.performClick();
		dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString();
	}

	@Test
	public void withoutTheServiceTheSwitchLeadsToAccessibilitySettingsAndFallsBackOff() {
		assertEquals("REQUIRED STEP", tapForDialog());
		dialog.findViewById(R.id.btnX).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getWindowManager())).getViews();
		// The newest window added holds the message shown after the dialog closes.
		TextView message = windows.get(windows.size() - 1).findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
		assertEquals("Auto Off Flash On Notification because you are not set Accessibility Service",
				message.getText().toString());
		assertEquals(0, stored());

		assertEquals("REQUIRED STEP", tapForDialog());
		dialog.findViewById(R.id.btnSubmit).performClick();
		assertEquals(1, stored());
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
				shadowOf(controller.get()).getNextStartedActivity().getAction());

		// Pausing and resuming makes the screen check the service again; it is still not enabled,
		// so the stored 1 goes back to 0.
		controller.pause().resume();
		assertEquals(0, stored());
		assertEquals(R.drawable.btn_off, shadowOf(((ImageView) flashSwitch).getDrawable()).getCreatedFromResId());
		assertEquals("Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void withTheServiceEnabledTheTapTogglesOnceAllowed() {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		// The app's service is listed after another entry, not as the only one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"other/.A:com.melraria.ringingflashlight/com.melraria.ringingflashlight.RFNotificationAccessService");
		shadowOf(app).denyPermissions(PERMISSIONS);
		flashSwitch.performClick();
		assertEquals(9897, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
		// With the permissions denied, the tap only requests them and stores nothing.
		assertEquals(-1, stored());

		shadowOf(app).grantPermissions(PERMISSIONS);
		flashSwitch.performClick();
		assertEquals(1, stored());
		flashSwitch.performClick();
		assertEquals(0, stored());
	}
}
