/*
 * Checks the per-app settings popup on the app list screen. A package installed into the shadow
 * package manager appears as a row labelled "Chat", and tapping that row opens a dialog with a
 * switch, a blink speed bar and a blink count field. Submitting the dialog stores the three values
 * under keys formed from a tag plus the package name. A second visit to the screen proves the
 * dialog reads those keys back.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageApplicationsTest {
	private static final String CHAT = "com.example.chat";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the screen and taps the row labelled "Chat"; returns the app's settings popup. */
	private Dialog openChat() {
		// The language file is passed in the "CURRENT_LANG" extra. English is used so that the
		// saved message can be compared as plain text.
		ManageApplications activity = Robolectric.buildActivity(ManageApplications.class,
				new Intent(app, ManageApplications.class).putExtra("CURRENT_LANG", AppKeys.ENGLISH_FILE))
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvApps);
		ListAdapter adapter = list.getAdapter();
		// The row is found by comparing each adapter item with the label "Chat". If no row
		// matches, nothing is clicked and the method returns whatever dialog was shown last.
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("Chat".equals(adapter.getItem(i))) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
			}
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void savedSettingsOfAnAppAreStoredAndShownAgain() {
		PackageInfo chat = new PackageInfo();
		chat.packageName = CHAT;
		chat.versionName = "1.0";
		chat.applicationInfo = new ApplicationInfo();
		chat.applicationInfo.packageName = CHAT;
		chat.applicationInfo.nonLocalizedLabel = "Chat";
		shadowOf(app.getPackageManager()).installPackage(chat);

		Dialog dialog = openChat();
		SeekBar speed = (SeekBar) dialog.findViewById(R.id.sbBlinkSpeed);
		EditText times = (EditText) dialog.findViewById(R.id.txtBlinkTime);
		// A package with nothing stored shows speed 10 and count "3", the same values the
		// getPrefInt fallbacks below use.
		assertEquals(10, speed.getProgress());
		assertEquals("3", times.getText().toString());
		// One click turns the switch on, which is stored as 1 under ED_TAG.
		dialog.findViewById(R.id.imgSwitch).performClick();
		speed.setProgress(4);
		times.setText("7");
		dialog.findViewById(R.id.btnSubmit).performClick();

		// Each fallback equals the unsaved value, so these checks pass only if the submit actually
		// wrote 1, 4 and 7.
		assertEquals(1, FlashUtils.getPrefInt(app, AppKeys.ED_TAG + CHAT, 0));
		assertEquals(4, FlashUtils.getPrefInt(app, AppKeys.BS_TAG + CHAT, 10));
		assertEquals(7, FlashUtils.getPrefInt(app, AppKeys.BT_TAG + CHAT, 3));
		assertEquals("Saved successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		dialog = openChat();
		// The switch keeps its state as the view's tag, so a reopened dialog must carry Integer 1.
		assertEquals(1, dialog.findViewById(R.id.imgSwitch).getTag());
		assertEquals(4, ((SeekBar) dialog.findViewById(R.id.sbBlinkSpeed)).getProgress());
		assertEquals("7", ((EditText) dialog.findViewById(R.id.txtBlinkTime)).getText().toString());
	}
}
