package com.melraria.ringingflashlight;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Told of every notification posted on the device. When flash on notification is on and the
 * posting app is switched on in ManageApplications (ED_TAG + package), it starts
 * NotificationFlashService for that app.
 */
public class RFNotificationAccessService extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				|| event.getPackageName() == null) {
			return;
		}
		String packageName = event.getPackageName().toString();
		if (FlashUtils.getPrefInt(this, AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, 0) == 1
				&& FlashUtils.getPrefInt(this, AppKeys.ED_TAG + packageName, 0) == 1) {
			try {
				// Kept for NotificationFlashService when the system restarts it without an intent.
				FlashUtils.setPrefString(this, "TEMP_PACKAGE_NAME", packageName);

				// As in the receivers, the stop notification shows only when
				// SHOW_NOTIFICATION_KEY reads 0; the default 1 shows none.
				if (FlashUtils.getPrefInt(this, AppKeys.SHOW_NOTIFICATION_KEY, 1) == 0) {
					String languageFile = FlashUtils.getPrefString(this, AppKeys.LANG_KEY,
							AppKeys.ENGLISH_FILE);
					String clickToStopFlash = FlashUtils.loadAssetProperty(this,
							"click_to_stop_flash", languageFile);
					FlashUtils.showFlashNotification(this, clickToStopFlash,
							"Ringing Flashlight", clickToStopFlash);
				}

				Intent intent = new Intent(this, NotificationFlashService.class);
				intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
				startService(intent);
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onInterrupt() {

	}
}
