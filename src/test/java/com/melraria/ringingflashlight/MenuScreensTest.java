/*
 * Checks the menu, privacy policy and about screens with French stored as the chosen language.
 * Expected texts are read from the French asset file through the same loader the app uses. The
 * menu test taps each row and inspects the intent the activity asked to start, while the
 * emergency-stop test reads the services that the shadow application recorded as stopped. Each
 * screen's back or exit control must leave it finishing.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Menu, privacy policy and about screens, with French chosen as the language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MenuScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, so every screen built afterwards reads French.
	 */
	@Before
	public void french() {
		FlashUtils.setPrefString(app, AppKeys.LANG_KEY, AppKeys.FRENCH_FILE);
	}

	private String fr(String key) {
		return FlashUtils.loadAssetProperty(app, key, AppKeys.FRENCH_FILE);
	}

	private static String text(Object v) {
		return ((TextView) v).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		T a = Robolectric.buildActivity(screen).setup().get();
		// Idling the main looper runs posted work, so views are filled in before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void tapRow(Activity menu, int i) {
		ListView list = (ListView) menu.findViewById(R.id.lvMenu);
		// getChildAt returns only laid-out rows, which the 800dp height in the config leaves room
		// for.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private static void backCloses(Activity a, int id) {
		a.findViewById(id).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuRowsShowTheLanguageAndOpenTheirTargets() {
		MenuActivity m = open(MenuActivity.class);
		assertTrue(m.findViewById(R.id.adView) instanceof AdView);
		ListView list = (ListView) m.findViewById(R.id.lvMenu);
		String[] keys = { "share", "txt_get_pro_version", "txt_intro_video", "other_app", "btn_emergency_stop" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(fr(keys[i]).replace('-', ' '), text(list.getChildAt(i).findViewById(R.id.txt)));
		assertEquals(fr("close"), text(m.findViewById(R.id.txtClose)));
		// Indexed by row. Index 4 is null because the emergency-stop row starts no activity and is
		// skipped below, and index 6 holds a class name rather than a URI.
		String[] targets = { "http://bit.ly/ringingflashlight", "http://bit.ly/ringingflashlightpro",
				"http://www.youtube.com/watch?v=OtDArG8eusc",
				"https://play.google.com/store/apps/developer?id=ExampleDeveloper", null,
				"https://play.google.com/store/apps/details?id=com.melraria.ringingflashlight",
				PrivacyPolicyActivity.class.getName() };
		for (int i : new int[] { 0, 1, 2, 3, 5, 6 }) {
			tapRow(m, i);
			Intent next = shadowOf(m).getNextStartedActivity();
			// Row 0's intent wraps the share intent inside EXTRA_INTENT, so its text is read from
			// there. Row 6 is compared by target class, and every other row by its data URI.
			assertEquals(targets[i], i == 0 ? ((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT))
					.getStringExtra(Intent.EXTRA_TEXT) : i == 6 ? next.getComponent().getClassName()
					: next.getDataString());
		}
		backCloses(m, R.id.rlExit);
	}

	@Test
	public void emergencyStopStopsRunningServicesAndItsDialogClosesInTheLanguage() {
		// The stop row is expected to stop exactly these three services, in this order.
		CallFlashTest.running(MyCamService.class, SmsCamService.class, NotificationFlashService.class);
		tapRow(open(MenuActivity.class), 4);
		String stopped = "";
		// Drains the stopped-service queue. Each short class name begins with a dot, which gives
		// the concatenated string checked below.
		for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null;)
			stopped += s.getComponent().getShortClassName();
		assertEquals(".MyCamService.SmsCamService.NotificationFlashService", stopped);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(fr("flash_stopped"), text(d.findViewById(R.id.txtContent)));
		assertEquals(fr("close"), text(d.findViewById(R.id.btnSubmit)));
	}

	@Test
	public void privacyPolicyShowsTitleAndLoadsThePolicyPage() {
		PrivacyPolicyActivity p = open(PrivacyPolicyActivity.class);
		// The title stays in English even though French is the chosen language.
		assertEquals("Privacy Policy", text(p.findViewById(R.id.lblTitle)));
		assertEquals("http://developer.example/ringingflashlight-policy.html",
				shadowOf((WebView) p.findViewById(R.id.webPolicy)).getLastLoadedUrl());
		backCloses(p, R.id.imgBack);
	}

	@Test
	public void aboutShowsVersionAndLocalizedIntroduction() {
		AboutActivity a = open(AboutActivity.class);
		// The about text is a version line, a blank line, and then the localized introduction.
		assertEquals("Version 1.0\n\n" + fr("txt_introduce"), text(a.findViewById(R.id.txtContent)));
		backCloses(a, R.id.imgBack);
	}
}
