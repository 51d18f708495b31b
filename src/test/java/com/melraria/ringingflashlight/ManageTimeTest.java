/*
 * Exercises the quiet-time schedule screen: an add dialog with arrow labels that step hours and
 * minutes, a weekday list, and set and reset buttons. Entries are stored as JSON under
 * "KEY_DATE_JSON", in an object whose "I" array holds one object per entry with D, FH, FM, TH, TM
 * and ID string fields. Each test seeds that preference before building the screen, drives the
 * dialog or a row's delete control, and then compares both the stored JSON and the rows the list
 * shows. The main looper is idled after building and clicking, so that list rows and dialogs are
 * in place before they are read.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ManageTimeTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ManageTime screen;

	private void start(String stored) {
		FlashUtils.setPrefString(app, "KEY_DATE_JSON", stored);
		screen = Robolectric.buildActivity(ManageTime.class).setup().get();
	}

	private Dialog open() {
		// An empty stored string means the screen starts with no entries.
		start("");
		screen.findViewById(R.id.rlAdd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Dialog d, int... ids) {
		for (int id : ids) d.findViewById(id).performClick();
	}

	private static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	private String word(String key) {
		return FlashUtils.loadAssetProperty(app, key, AppKeys.ENGLISH_FILE);
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void sunday(Dialog d) {
		ListView days = (ListView) d.findViewById(R.id.llDate);
		// Sunday is the seventh row, at index 6, and it is expected in the red holo colour.
		TextView sun = (TextView) days.getChildAt(6);
		assertEquals(word("sunday"), text(sun));
		assertEquals(app.getColor(R.color.holo_red), sun.getCurrentTextColor());
		days.performItemClick(sun, 6, 6);
	}

	private View row(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) screen.findViewById(R.id.llTimes)).getChildAt(0).findViewById(id);
	}

	private JSONArray stored() throws Exception {
		return new JSONObject(FlashUtils.getPrefString(app, "KEY_DATE_JSON", "")).getJSONArray("I");
	}

	@Test
	public void addStoresSundayEntryAndListShowsIt() throws Exception {
		Dialog d = open();
		sunday(d);
		// Starting from the unset "--", Up shows 00, Down shows the top value, and steps wrap
		// around. From-hour Up, Down, Up gives 00, 23, 00. From-minute Down, Up, Up gives 59, 00,
		// 01. To-hour Down gives 23. To-minute Up, Down gives 00, 59.
		tap(d, R.id.lblUpFromHour, R.id.lblDownFromHour, R.id.lblUpFromHour);
		tap(d, R.id.lblDownFromMinutes, R.id.lblUpFromMinutes, R.id.lblUpFromMinutes);
		tap(d, R.id.lblDownToHour);
		tap(d, R.id.lblUpToMinutes, R.id.lblDownToMinutes);
		tap(d, R.id.btnSetTime);
		JSONObject e = stored().getJSONObject(0);
		// Every field is stored as a zero-padded string, and D holds the weekday row index, which
		// is 6 for Sunday.
		assertEquals("6 00 01 23 59", e.getString("D") + " " + e.getString("FH") + " "
				+ e.getString("FM") + " " + e.getString("TH") + " " + e.getString("TM"));
		// The row shows the entry as "FH : FM - TH : TM".
		assertEquals("00 : 01 - 23 : 59", text(row(R.id.lblTime)));
		assertEquals(word("sunday"), text(row(R.id.lblDateTime)));
		assertEquals(app.getColor(R.color.holo_red), ((TextView) row(R.id.lblDateTime)).getCurrentTextColor());
	}

	@Test
	public void setTimeRefusesUnsetBackwardsOrDaylessTimesAndResetClears() {
		Dialog d = open();
		// Pressing Set with no time chosen gives the not-configured alert.
		tap(d, R.id.btnSetTime);
		assertEquals(word("alert_not_config_time"), alert());
		sunday(d);
		// One Up on each field gives 00:00 to 00:00, which is refused because the end is not later
		// than the start.
		tap(d, R.id.lblUpFromHour, R.id.lblUpFromMinutes, R.id.lblUpToHour, R.id.lblUpToMinutes, R.id.btnSetTime);
		assertEquals(word("alert_time_greater"), alert());
		tap(d, R.id.btnReset);
		for (int id : new int[] { R.id.lblFromHour, R.id.lblFromMinute, R.id.lblToHour, R.id.lblToMinute })
			assertEquals("--", text(d.findViewById(id)));
		// Reset also clears the chosen day. So 00:00 to 00:01, a valid range, is now refused for
		// having no day, and nothing is written.
		tap(d, R.id.lblUpFromHour, R.id.lblUpFromMinutes, R.id.lblUpToHour, R.id.lblUpToMinutes,
				R.id.lblUpToMinutes, R.id.btnSetTime);
		assertEquals(word("select_date_name"), alert());
		assertEquals("", FlashUtils.getPrefString(app, "KEY_DATE_JSON", ""));
	}

	@Test
	public void deleteAsksFirstAndOkRemovesJustThatEntry() throws Exception {
		// The two entries differ only in ID, so only the ID shows which one was removed.
		String e = "{\"D\":\"0\",\"FH\":\"10\",\"FM\":\"00\",\"TH\":\"11\",\"TM\":\"00\",\"ID\":";
		start("{\"I\":[" + e + "\"1\"}," + e + "\"2\"}]}");
		// Each pass opens the confirm from the first row's close control. Cancel and X must leave
		// both entries in place, and only Submit deletes.
		for (int b : new int[] { R.id.btnCancel, R.id.btnX, R.id.btnSubmit }) {
			row(R.id.rlClose).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(word("delete_confirm"), text(d.findViewById(R.id.txtContent)));
			tap(d, b);
			int left = b == R.id.btnSubmit ? 1 : 2;
			assertEquals(left, stored().length());
			assertEquals(left, ((ListView) screen.findViewById(R.id.llTimes)).getAdapter().getCount());
		}
		// The entry with ID "1", the first row, is the one that was deleted.
		assertEquals("2", stored().getJSONObject(0).getString("ID"));
	}
}
