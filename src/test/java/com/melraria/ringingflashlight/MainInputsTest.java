/*
 * Each test stores a language file name before building MainActivity, drives fields and buttons,
 * and compares the resulting dialog or tip text with values looked up in the same file. save and
 * text let one assertion check both the message and the stored preference. The language test loads
 * the property files from assets and checks every relabelled view against them.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.haarman.supertooltips.ToolTipView;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the settings screen takes in: saved numbers, the language, help tips. Texts in German. */
@RunWith(RobolectricTestRunner.class)
public class MainInputsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity a;

	private void start(String lang) {
		FlashUtils.setPrefString(app, AppKeys.LANG_KEY, lang);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String text(String key) {
		return FlashUtils.loadAssetProperty(app, key, AppKeys.GERMAN_FILE);
	}

	/** Types into a field, taps its Save button and returns the message of the dialog shown, if any. */
	private String save(int field, int button, String typed) {
		((EditText) a.findViewById(field)).setText(typed);
		a.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown at all, which is how the empty blink-times
		// entry is confirmed as saving silently.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void smsBlinkTimesSavesTypedNumber() {
		start(AppKeys.GERMAN_FILE);
		assertNull(save(R.id.txtBlinkTime, R.id.btnSaveBlinkTimeSMS, ""));
		assertEquals(-1, FlashUtils.getPrefInt(app, AppKeys.SMS_BLINK_TIME_KEY, -1));
		assertEquals(text("save_successful"), save(R.id.txtBlinkTime, R.id.btnSaveBlinkTimeSMS, "7"));
		assertEquals(7, FlashUtils.getPrefInt(app, AppKeys.SMS_BLINK_TIME_KEY, -1));
	}

	@Test
	public void batteryLevelSavesOnlyZeroToHundred() {
		start(AppKeys.GERMAN_FILE);
		// Each refused entry is paired with the message key it should show: empty asks for a
		// percent, -1 is below zero, and both 101 and the non-number "ten" get the
		// not-over-hundred message.
		String[][] refused = { { "", "alert_battery_percent" }, { "-1", "battery_greater_zero" },
				{ "101", "battery_smaller_hundred" }, { "ten", "battery_smaller_hundred" } };
		for (String[] c : refused) {
			assertEquals(c[0], text(c[1]), save(R.id.txtBatteryLevel, R.id.btnSaveBatteryLevel, c[0]));
		}
		// None of the refused entries stored anything.
		assertEquals(-1, FlashUtils.getPrefInt(app, AppKeys.BATTERY_LEVEL_KEY, -1));
		assertEquals(text("save_successful"), save(R.id.txtBatteryLevel, R.id.btnSaveBatteryLevel, "100"));
		assertEquals(100, FlashUtils.getPrefInt(app, AppKeys.BATTERY_LEVEL_KEY, -1));
	}

	@Test
	public void languageChoiceStoresItsFileAndRelabelsTheScreen() throws Exception {
		// Marking the policy as acknowledged makes the screen show the rate panel instead of the
		// policy panel, so the collected label set stays the same.
		FlashUtils.setPrefInt(app, "POLICY_UPDATE", 1);
		start(AppKeys.ENGLISH_FILE);
		String[] names = { "English", "Vietnamese", "Portuguese", "Chinese", "Italian", "French", "German",
				"Spanish", "Dutch", "Japanese" };
		Map<TextView, String> labels = new HashMap<>();
		collect(a.getWindow().getDecorView(), properties("english.properties"), labels);
		// On this screen, 42 visible labels match a text in the English file.
		assertEquals(42, labels.size());
		// Goes from the last language back to English, so each choice relabels a screen that is in
		// another language, and English is checked last.
		for (int i = names.length - 1; i >= 0; i--) {
			a.findViewById(R.id.btnChooseLanguage).performClick();
			ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage);
			assertEquals(names.length, list.getCount());
			for (int n = 0; n < names.length; n++) {
				assertEquals(names[n], list.getItemAtPosition(n));
			}
			shadowOf(list).performItemClick(i);
			// File names are the shown name in lower case; for example, German gives
			// german.properties.
			String file = names[i].toLowerCase() + ".properties";
			assertEquals(file, FlashUtils.getPrefString(app, AppKeys.LANG_KEY, null));
			Properties lang = properties(file);
			for (Map.Entry<TextView, String> label : labels.entrySet()) {
				// Every collected label must now show the chosen file's text for its key.
				assertEquals(file, lang.getProperty(label.getValue()), label.getKey().getText().toString());
			}
		}
	}

	private Properties properties(String file) throws Exception {
		Properties p = new Properties();
		p.load(app.getAssets().open(file));
		return p;
	}

	/** Maps each shown label whose English text comes from the language file to its key (the title is the app's name). */
	private static void collect(View view, Properties english, Map<TextView, String> labels) {
		// Edit fields are skipped because they hold typed values, and only views that are shown
		// count.
		if (view instanceof TextView && !(view instanceof EditText) && view.isShown()) {
			for (String key : english.stringPropertyNames()) {
				// When several keys share the same English text, put overwrites and the last key
				// found is kept.
				if (!key.equals("application_name")
						&& english.getProperty(key).equals(((TextView) view).getText().toString())) {
					labels.put((TextView) view, key);
				}
			}
		}
		// Recurses into every child when the view is a group.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), english, labels);
		}
	}

	@Test
	public void helpIconsShowTheirTipUntilATouchElsewhere() {
		start(AppKeys.GERMAN_FILE);
		int[] icons = { R.id.imgHelpSilent, R.id.imgHelpVibrate, R.id.imgHelpNotification,
				R.id.imgHelpShakeToStopFlash, R.id.imgHelpFlashOnNotification };
		String[] keys = { "help_disable_when_silent", "help_disable_when_vibrate", "help_disable_notification",
				"help_shake_to_stop_flash", "help_flash_on_notification" };
		ViewGroup layer = a.findViewById(R.id.activity_main_tooltipframelayout);
		for (int i = 0; i < icons.length; i++) {
			a.findViewById(icons[i]).performClick();
			// Each icon replaces the previous tip, so the layer holds one tip at a time.
			assertEquals(1, layer.getChildCount());
			assertEquals(text(keys[i]), ((ToolTipView) layer.getChildAt(0)).getText().toString());
		}
		// A single touch on the activity must remove the tip.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0, layer.getChildCount());
	}
}
