/*
 * Checks that the call and SMS receivers hold back their flash services while a stored quiet-time
 * entry covers the current weekday and time. setUp shifts the default time zone so the local clock
 * reads near 12:30, turns both flash switches on and sets the call state to ringing. Each check
 * stores a single entry, sends a ringing broadcast and an SMS broadcast, and lists the services
 * that were started. tearDown restores the zone, because it is shared JVM-wide state.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both receivers, sent real broadcasts, with an entry for some day and time in the schedule. */
@RunWith(RobolectricTestRunner.class)
public class QuietTimeReceiversTest {
	private static final String BOTH = "MyCamService SmsCamService ";
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		// The code reads the real clock: a zone that puts it near 12:30 keeps every entry below
		// clear of midnight and of the hour's turn.
		int o = (int) (750 - System.currentTimeMillis() / 60000 % 1440);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
				o < 0 ? "-" : "+", Math.abs(o) / 60, Math.abs(o) % 60)));
		FlashUtils.setPrefInt(app, AppKeys.ON_OFF_KEY, 1);
		FlashUtils.setPrefInt(app, AppKeys.SMS_ON_OFF_KEY, 1);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Stores one entry days after today, rings and sends an SMS; names the services started. */
	private String flashes(int days, String fh, String fm, String th, String tm) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and adding 5 modulo 7 maps it to 0 for
		// Monday through 6 for Sunday, matching the schedule's Sunday row index of 6. The days
		// argument moves to a later weekday, wrapping past Sunday.
		int d = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + days) % 7;
		FlashUtils.setPrefString(app, "KEY_DATE_JSON", "{\"I\":[{\"ID\":\"1\",\"D\":\"" + d + "\",\"FH\":\""
				+ fh + "\",\"FM\":\"" + fm + "\",\"TH\":\"" + th + "\",\"TM\":\"" + tm + "\"}]}");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { SmsFlashTest.pdu(System.currentTimeMillis()) }));
		shadowOf(Looper.getMainLooper()).idle();
		String started = "";
		// Collects the started services in order, dropping the leading dot of each short name.
		for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;)
			started += s.getComponent().getShortClassName().substring(1) + " ";
		return started;
	}

	@Test
	public void onlyAnEntryForTodayCoveringNowHoldsTheFlashBack() {
		// Today 11:00–13:00 covers 12:30, so nothing starts. The same entry for tomorrow does not
		// cover now, and neither does today 14:00–15:00.
		assertEquals("", flashes(0, "11", "00", "13", "00"));
		assertEquals(BOTH, flashes(1, "11", "00", "13", "00"));
		assertEquals(BOTH, flashes(0, "14", "00", "15", "00"));
	}

	@Test
	public void entryAcrossMidnightCoversBothSidesOfItOnly() {
		// An entry whose end is earlier than its start wraps past midnight. 12:00→06:00 covers
		// 12:30 on its evening side, and 20:00→13:00 covers it on its morning side. 13:00→12:00
		// leaves only the hour from 12:00 to 13:00 uncovered, so 12:30 flashes.
		assertEquals("", flashes(0, "12", "00", "06", "00"));
		assertEquals("", flashes(0, "20", "00", "13", "00"));
		assertEquals(BOTH, flashes(0, "13", "00", "12", "00"));
	}

	@Test
	public void entryWithinOneHourCoversItsOwnMinutesOnly() {
		// Matching within the same hour looks at minutes. 12:00–12:59 contains 12:30, but
		// 12:40–12:59 starts after it.
		assertEquals("", flashes(0, "12", "00", "12", "59"));
		assertEquals(BOTH, flashes(0, "12", "40", "12", "59"));
	}
}
