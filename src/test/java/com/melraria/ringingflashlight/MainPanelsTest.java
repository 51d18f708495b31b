/*
 * Each test sets stored values such as POLICY_UPDATE, builds a fresh MainActivity with start(),
 * taps a view and checks preferences, visibility, dialogs or the next started activity. open()
 * turns the next started intent into either a component class name or the action followed by the
 * data string, so internal screens and outside pages compare as plain text. Running services are
 * faked with CallFlashTest.running, so the stop requests can be checked without any service being
 * built.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's panels, header, emergency stop and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainPanelsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity a;

	private void start() {
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private int shown(int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Taps a view and returns what the screen opened: an activity's class or a link. */
	private String open(int id) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		// An explicit intent gives its class name; otherwise the result is the action, a space and
		// the data string.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void emergencyStopStopsRunningFlashServices() {
		start();
		Class<?>[] flashes = { MyCamService.class, SmsCamService.class, NotificationFlashService.class };
		// All three flash services are listed as running, and the stop button must request a stop
		// for each, in this order.
		CallFlashTest.running(flashes);
		a.findViewById(R.id.btnStop).performClick();
		for (Class<?> flash : flashes) {
			CallFlashTest.assertService(flash, shadowOf(app).getNextStoppedService());
		}
		assertEquals(FlashUtils.loadAssetProperty(app, "flash_stopped", AppKeys.ENGLISH_FILE),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void notNowHidesRatePanelForGood() {
		FlashUtils.setPrefInt(app, "POLICY_UPDATE", 1);
		start();
		assertEquals(View.VISIBLE, shown(R.id.rlRate));
		a.findViewById(R.id.btnNotNow).performClick();
		assertEquals(1, FlashUtils.getPrefInt(app, AppKeys.RATED_KEY, 0));
		// Advancing the main looper 3 s lets the panel's delayed hiding run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, shown(R.id.rlRate));
		// A new activity reads the stored RATED_KEY and keeps the panel hidden.
		start();
		assertEquals(View.GONE, shown(R.id.rlRate));
	}

	@Test
	public void shareAndRateUsOpenTheirPages() {
		FlashUtils.setPrefInt(app, "POLICY_UPDATE", 1);
		start();
		a.findViewById(R.id.rlRateShare).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://bit.ly/ringingflashlight", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				open(R.id.btnRateUs));
		// Rating hides the panel and records the app as rated, just as not-now does.
		assertEquals(View.GONE, shown(R.id.rlRate));
		assertEquals(1, FlashUtils.getPrefInt(app, AppKeys.RATED_KEY, 0));
	}

	@Test
	public void policyPanelShowsUntilAcknowledged() {
		// Runs once per button with the flag reset to 0 each time, so either button acknowledges
		// the policy.
		for (int button : new int[] { R.id.btnPolicyOK, R.id.btnPolicyReadMore }) {
			FlashUtils.setPrefInt(app, "POLICY_UPDATE", 0);
			start();
			assertEquals(View.VISIBLE, shown(R.id.rlPolicy));
			assertEquals(View.GONE, shown(R.id.rlRate));
			a.findViewById(button).performClick();
			assertEquals(1, FlashUtils.getPrefInt(app, "POLICY_UPDATE", 0));
			assertEquals(View.GONE, shown(R.id.rlPolicy));
			assertEquals(View.VISIBLE, shown(R.id.rlRate));
		}
		// Only the read-more tap opened an activity, the policy screen; the OK tap opened none.
		Intent policy = shadowOf(app).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		start();
		assertEquals(View.GONE, shown(R.id.rlPolicy));
	}

	@Test
	public void headerOpensMenuAboutAndLinks() {
		start();
		assertEquals(MenuActivity.class.getName(), open(R.id.imgBack));
		assertEquals(AboutActivity.class.getName(), open(R.id.imgInfor));
		assertEquals(Intent.ACTION_VIEW + " http://www.youtube.com/watch?v=OtDArG8eusc", open(R.id.txtIntroVideo));
		assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.melraria.pro.ringingflashlight",
				open(R.id.txtFullVersion));
	}

	@Test
	public void secondBackQuits() {
		start();
		// The first back press only shows the toast and keeps the activity; the second finishes
		// it.
		back();
		assertEquals("Press Back again to quit", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back();
		assertTrue(a.isFinishing());
	}

	private void back() {
		// Sends both a down and an up event, as a real key press would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
