/*
 * Drives the SMS receiver and SmsCamService through helpers statically imported from
 * CallFlashTest, with the FlashCam camera shadow installed. Each message is a hand-built PDU whose
 * service-centre time stamp the test sets. This lets the receiver's freshness check be tried with
 * current, hours-old and hour-boundary messages. setUp turns the SMS switch on, and tearDown stops
 * whatever the test left running.
 */
package com.melraria.ringingflashlight;

import static com.melraria.ringingflashlight.CallFlashTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallFlashTest.FlashCam.class)
public class SmsFlashTest {

	/**
	 * An SMS-DELIVER PDU (3GPP TS 23.040) from +15551234 holding "hi" in GSM 7-bit, its service
	 * centre time stamp in semi-octets (UTC, zone 0) set to the given time.
	 */
	static byte[] pdu(long millis) {
		// The stamp is taken in UTC so that its fields agree with the zero zone field.
		ZonedDateTime t = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC);
		// The year is kept as two digits, and the final 0 fills the zone field.
		int[] stamp = { t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond(), 0 };
		// no SMSC; TP-MTI deliver + TP-MMS; 8-digit international address, swapped BCD; TP-PID; TP-DCS 7-bit
		byte[] pdu = { 0, 0x04, 8, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, (byte) 0xE8, 0x34 };
		// Each field becomes one semi-octet byte with the low digit in the high nibble, written at
		// offsets 10 to 16. For example, minute 47 becomes 7 << 4 | 4, which is 0x74.
		for (int i = 0; i < 7; i++) pdu[10 + i] = (byte) (stamp[i] % 10 << 4 | stamp[i] / 10);
		return pdu;
	}

	private static void sms(long millis) {
		send(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu(millis) }));
	}

	@Before
	public void setUp() {
		setUpDevice();
		pref(AppKeys.SMS_ON_OFF_KEY, 1);
	}

	@After
	public void tearDown() throws InterruptedException {
		stopAll();
	}

	@Test
	public void freshSmsBlinksCountPlusOneTimesThenCancelsNoticeAndStops() throws Exception {
		pref(AppKeys.SHOW_NOTIFICATION_KEY, 0);
		pref(AppKeys.SMS_BLINK_TIME_KEY, 2);
		// A count of 2 gives three blinks. Each blink is an on and an off mode, so six modes are
		// expected below.
		pref(AppKeys.SMS_BLINK_SPEED_KEY, 8);
		sms(System.currentTimeMillis());
		NotificationManager notices = app().getSystemService(NotificationManager.class);
		Notification notice = shadowOf(notices).getNotification(6789);
		assertEquals("Touch here to stop the flash", notice.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the notice is expected to open StopFlash.
		assertService(StopFlash.class, shadowOf(notice.contentIntent).getSavedIntent());
		Service service = runNext(SmsCamService.class);
		joinWorkers();
		assertEquals(6, FlashCam.modes.size());
		assertBlinks(150, 6);
		assertNull(shadowOf(notices).getNotification(6789));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(FlashCam.last).isReleased());
	}

	@Test
	public void withoutAFlashFeatureTheCameraIsStillReleased() throws Exception {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		// With no flash feature and a count of 0, the camera must still be released once the
		// service ends.
		pref(AppKeys.SMS_BLINK_TIME_KEY, 0);
		sms(System.currentTimeMillis());
		runNext(SmsCamService.class);
		joinWorkers();
		assertTrue(shadowOf(FlashCam.last).isReleased());
	}

	@Test
	public void smsStampedHoursAgoOrWithoutPdusStartsNothing() {
		// None of these three messages may start a service: one stamped three hours ago, one with
		// no extras, and one with only a format extra.
		sms(System.currentTimeMillis() - 3 * 3600 * 1000);
		send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		send(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp"));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void smsStampedJustBeforeTheHourTurnsStartsTheService() {
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// Local time now is five seconds past a full hour.
		TimeZone.setDefault(new SimpleTimeZone(5000 - (int) (now % 3600000), "turn"));
		try {
			sms(now - 10000);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertService(SmsCamService.class, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void silentVibrateAndLowBatteryHoldBothReceiversBack() {
		pref(AppKeys.ON_OFF_KEY, 1);
		pref(AppKeys.DISABLE_WHEN_SILENT_KEY, 1);
		pref(AppKeys.DISABLE_WHEN_VIBRATE_KEY, 1);
		pref(AppKeys.BATTERY_LEVEL_KEY, 20);
		AudioManager audio = app().getSystemService(AudioManager.class);
		int[][] cases = { { AudioManager.RINGER_MODE_SILENT, 50 }, { AudioManager.RINGER_MODE_VIBRATE, 50 },
				{ AudioManager.RINGER_MODE_NORMAL, 19 }, { AudioManager.RINGER_MODE_NORMAL, 20 } };
		for (int[] c : cases) {
			audio.setRingerMode(c[0]);
			app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, c[1]));
			// Each case sends both a call and an SMS, so a start leaking from any earlier case
			// would show up in the queue below.
			call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
			sms(System.currentTimeMillis());
		}
		// Only the last case, at the threshold, lets both through.
		assertService(MyCamService.class, shadowOf(app()).getNextStartedService());
		assertService(SmsCamService.class, shadowOf(app()).getNextStartedService());
		// Exactly two services start: one from the call and one from the SMS.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
