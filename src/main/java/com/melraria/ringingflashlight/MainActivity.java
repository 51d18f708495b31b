/*
 * Runs the main settings screen for flash alerts on calls, SMS and notifications, keeping each
 * setting as an integer or string preference read and written through FlashUtils. onCreate
 * inflates the layout, finds the controls, draws each switch and seek bar from its stored value,
 * then fills translated text, loads the banner and may show the policy panel, in that order. Most
 * taps reach the single onClick, which branches on view id. Plain switches flip a 0/1 flag through
 * toggleSwitch. On API 23 and above, the call, SMS and notification flash switches first pass a
 * runtime permission check, whose answer returns to onRequestPermissionsResult keyed by request
 * code. The stop and test buttons start and stop the call, SMS and notification services after
 * checking the running service list, and onResume turns notification flash back off whenever
 * accessibility is not enabled.
 */
package com.melraria.ringingflashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.haarman.supertooltips.ToolTip;
import com.haarman.supertooltips.ToolTipRelativeLayout;
import com.haarman.supertooltips.ToolTipView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the click listener and the seek bar listener for most of its controls.
 * onClick and onProgressChanged tell the source apart by comparing view ids against the fields
 * found in onCreate. Each of those fields is dereferenced in the comparison chain, so all of them
 * must be assigned before any click or progress event can arrive.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener {

	private Button stopButton;
	private AdView adView;

	/**
	 * The tooltip currently on screen, or null. showTooltip replaces it, and dispatchTouchEvent
	 * removes it on the next touch that is not inside a focused text field.
	 */
	private ToolTipView tooltip;
	private ToolTipRelativeLayout tooltipLayout;
	private ImageView flashSwitch, smsSwitch, callingSwitch,
			helpSilentIcon, helpVibrateIcon, helpNotificationIcon,
			helpShakeIcon, helpFlashOnNotificationIcon;
	private ImageView disableWhenSilentSwitch, disableWhenVibrateSwitch,
			turnOffNotificationSwitch, shakeToStopSwitch,
			flashOnNotificationSwitch;

	private EditText blinkTimeInput;
	private SeekBar blinkSpeedBar, smsBlinkSpeedBar;
	private Button saveBlinkTimeSmsButton;
	private Button notNowButton;
	private Button rateUsButton;
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Counts back presses toward the two-press exit in onBackPressed. It goes back to 0 only when
	 * the activity finishes, so the second press may come at any later time.
	 */
	int backPressCount = 0;
	private RelativeLayout rateLayout = null;
	private RelativeLayout disableTimeLayout = null;
	private TextView manageTimeLabel = null;

	// declare label
	private TextView disableTimeLabel = null;
	private TextView disableTimeIntroLabel = null;
	private EditText batteryLevelInput = null;
	private Button saveBatteryLevelButton = null;
	private Button testPhoneButton = null;
	private Button testSmsButton = null;
	private Button chooseLanguageButton = null;
	private Button manageAppButton = null;

	private TextView switchLabel = null;
	private TextView titleLabel = null;
	private TextView introLabel = null;
	private TextView introVideoLabel = null;
	private TextView fullVersionLabel = null;

	private TextView blinkSpeedLabel = null;
	private TextView switchCallingLabel = null;
	private TextView switchSmsLabel = null;
	private TextView blinkTimeLabel = null;
	private TextView smsNoteLabel = null;
	private TextView smsBlinkSpeedLabel = null;
	private TextView otherSettingLabel = null;
	private TextView disableWhenSilentLabel = null;
	private TextView disableWhenVibrateLabel = null;
	private TextView turnOffNotificationLabel = null;
	private TextView stopLabel = null;
	private TextView slowLabel = null;
	private TextView fastLabel = null;
	private TextView slowSmsLabel = null;
	private TextView fastSmsLabel = null;
	private TextView chooseLanguageLabel = null;
	private TextView emailUsLanguageLabel = null;
	private TextView batteryOffLabel = null;
	private TextView batteryBelowLabel = null;
	private TextView shakeTitleLabel = null;
	private TextView shakeSwitchLabel = null;
	private TextView flashOnNotificationTitleLabel = null;
	private TextView flashOnNotificationSwitchLabel = null;
	private TextView widgetConfigLabel = null;
	private TextView widgetSpeedLabel = null;
	private TextView slowWidgetLabel = null;
	private TextView fastWidgetLabel = null;
	private TextView widgetDetailLabel = null;
	private SeekBar widgetBlinkSpeedBar = null;
	
	private RelativeLayout placeholderLayout = null;
	private RelativeLayout rateShareLayout = null;
	private RelativeLayout notGrantedLayout = null;
	
	private TextView permissionLabel = null;
	private Button permissionButton = null;

	private String pendingText = "";

	/**
	 * Request codes passed to ActivityCompat.requestPermissions. They only need to differ from
	 * each other so onRequestPermissionsResult can tell which switch asked. requestCodeAll matches
	 * no branch there, so its answer only updates the warning panel and leaves every switch as it
	 * was.
	 */
	private final int requestCodeAll = 8883;
	private final int requestCodeFlash = 9898;
	private final int requestCodeSms = 9899;
	private final int requestCodeNotification = 9897;

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	/**
	 * Finds the banner view and starts loading an ad. The adView field assigned here is used
	 * without a null check by onResume, onPause and onDestroy, so this call must stay in onCreate,
	 * which the platform always runs before those callbacks.
	 */
	protected void loadBannerAd() {
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID_1")
				.addTestDevice("YOUR_TEST_DEVICE_ID_2")
				.addTestDevice("YOUR_TEST_DEVICE_ID_3")
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Starts the ad SDK and swallows any exception it throws, so a failure there does not stop the
	 * screen from opening. It then inflates the layout. onCreate calls it first because every
	 * findViewById that follows depends on this setContentView.
	 */
	private void initStartApp(Bundle savedInstanceState) {

		try {
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		} catch (Exception exx) {

		}
		setContentView(R.layout.activity_main);
	}

	// including onResume, onPause, onDestroy for Google AdMob

	@Override
	public void onResume() {
		// The ad view is resumed before super.onResume(). Likewise, onPause pauses it before
		// super.onPause() and onDestroy destroys it before super.onDestroy().
		adView.resume();
		super.onResume();

		// A stored flag of 1 with accessibility off happens, for example, when the OK button of
		// the required-step dialog in onClick stores 1 and opens accessibility settings, and the
		// user comes back without enabling the service. This check runs on every resume. It puts
		// both the preference and the switch image back to off and shows a dialog explaining why.
		boolean accessEnabled = FlashUtils.isAccessibilityEnabled(getApplicationContext());
		int flashOnNotificationFlag = FlashUtils.getPrefInt(
				getApplicationContext(), AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, 0);

		/*
		 * Ensure flash on notification off if user not enable accessibility
		 * service
		 */
		if (!accessEnabled && flashOnNotificationFlag == 1) {
			// disable flash on notification
			FlashUtils.setPrefInt(getApplicationContext(),
					AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, 0);

			// The dialog title comes from the stored language's asset file, read with
			// AppKeys.ENGLISH_FILE as the default when no language has been chosen. The body is a
			// fixed English HTML string.
			String lang = FlashUtils.getPrefString(getApplicationContext(),
					AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

			FlashUtils
					.showAlertDialog(this,
							FlashUtils.loadAssetProperty(
									getApplicationContext(), "error", lang),
							"Because you are not Enabled <b>Ringing Flashlight</b> in <b>Accessibility Service</b><br />So the feature <b>Flash On Notification</b> automatically goes <b>OFF</b> <br />You can Enable <b>Ringing FlashLight</b> in <b>Accessibility service</b> by go to your <b>Phone Setting -> Accessibility -> Find Ringing Flashlight<b/> and tick on it.<br /><br /> <b>Otherwise you can Re-Enabled Flash On Notification and it will bring you direct to Accessibility Service</b>",
							lang);

			flashOnNotificationSwitch
					.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_off));
		}

		// Each ad SDK lifecycle call is wrapped on its own, so an exception from the SDK cannot
		// interrupt the activity's own lifecycle handling.
		try {
			startAppAd.onResume();
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		// Only a press made while the count is 1 quits; the first press shows a toast and raises
		// the count to 1. Example: press once, read the toast, press again minutes later, and the
		// activity still finishes, since nothing lowers the count before that point.
		if (backPressCount == 1) {
			try {
				startAppAd.onBackPressed();
			} catch (Exception e) {

			}
			backPressCount = 0;
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Press Back again to quit", Toast.LENGTH_SHORT).show();
			backPressCount++;
		}
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
		try {
			startAppAd.onPause();
		} catch (Exception e) {

		}

		// Passing 0 for both the enter and exit animations removes the transition animation when
		// this activity is paused.
		overridePendingTransition(0, 0);
	}

	/**
	 * Show tooltip
	 */
	private void showTooltip(String content, int anchorViewId) {
		// Only one tooltip is kept at a time: any earlier one is removed before a new one is built
		// for the given anchor view.
		if (tooltip != null) {
			tooltip.remove();
			tooltip = null;
		}

		tooltipLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipframelayout);
		// The content string is rendered as HTML. This is how the callers in onClick wrap the
		// translated help text in a white font tag before passing it in.
		tooltip = tooltipLayout.showToolTipForView(
				new ToolTip()
						.withText(Html.fromHtml(content))
						.withColor(getResources().getColor(R.color.holo_blue))
						.withAnimationType(ToolTip.ANIMATIONTYPE_FROMMASTERVIEW), findViewById(anchorViewId));

		tooltip.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

			@Override
			public void onToolTipViewClicked(ToolTipView view) {
				// If you don't want to do anything. Leave empty

			}
		});
	}

	/**
	 * A POLICY_UPDATE of 0, which is also the value when the key is unset, means the policy has
	 * not been acknowledged. While the policy panel shows, the rate panel is hidden. Either button
	 * stores 1 and shows the rate panel again unless it was dismissed (RATED_KEY 1), so the policy
	 * does not appear on later launches.
	 * Uses rateLayout, so it must run after rateLayout is found in onCreate.
	 */
	private void showPolicyIfNeeded() {
		// The listeners below are attached only when the policy panel is shown. On later launches
		// this method changes nothing.
		int policyUpdateFlag = FlashUtils.getPrefInt(getApplicationContext(),
				"POLICY_UPDATE", 0);

		if (policyUpdateFlag == 0) {

			// new user, show policy
			final RelativeLayout policyLayout = (RelativeLayout) findViewById(R.id.rlPolicy);
			policyLayout.setVisibility(View.VISIBLE);

			// ok click
			Button policyOKButton = (Button) policyLayout
					.findViewById(R.id.btnPolicyOK);

			policyOKButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// save flag
					FlashUtils
							.setPrefInt(getApplicationContext(),
									"POLICY_UPDATE", 1);
					policyLayout.setVisibility(View.GONE);
					rateLayout.setVisibility(FlashUtils.getPrefInt(getApplicationContext(),
							AppKeys.RATED_KEY, 0) == 1 ? View.GONE : View.VISIBLE);

				}
			});

			// read more click
			Button readMoreButton = (Button) findViewById(R.id.btnPolicyReadMore);
			readMoreButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// save flag
					FlashUtils
							.setPrefInt(getApplicationContext(),
									"POLICY_UPDATE", 1);

					policyLayout.setVisibility(View.GONE);
					rateLayout.setVisibility(FlashUtils.getPrefInt(getApplicationContext(),
							AppKeys.RATED_KEY, 0) == 1 ? View.GONE : View.VISIBLE);

					// The flag is stored and the panels are swapped before the policy screen
					// opens, so coming back from that screen finds the policy panel already gone.
					Intent policyIntent = new Intent(MainActivity.this,
							PrivacyPolicyActivity.class);

					startActivity(policyIntent);
				}
			});

			// This runs after onCreate has set the rate panel's visibility from RATED_KEY, so for
			// this launch it overrides that result.
			rateLayout.setVisibility(View.GONE);

		}

	}

	/**
	 * Open App Setting Privacy for our app
	 */
	private void openAppSettings() {
		// Opens the system details page for this package, where permissions can be granted by
		// hand. onClick reaches it through the permission button when no rationale is flagged.
		// FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
		Intent appSettingsIntent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + this.getPackageName()));

		appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(appSettingsIntent);
	}

	/**
	 * Check whether required permissions are granted
	 * 
	 * @return has required permissions or not
	 */
	private boolean hasPermissions() {
		// Returns true only when camera, phone state and SMS receipt are all granted, and in that
		// case hides the warning panel. When any of them is missing it returns false. It shows the
		// panel only if the platform wants a rationale for at least one permission; otherwise the
		// panel keeps whatever visibility it already had.
		boolean hasPermission = false;

		int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);

		int readPhoneStatePermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);

		int receiveSmsPermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECEIVE_SMS);

		if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED
				|| readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED
				|| receiveSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {

			// shouldShowRequestPermissionRationale is true after a plain denial. It is false both
			// before the first request and after the user has asked not to be asked again, so this
			// branch catches the denied-once case.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.READ_PHONE_STATE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.RECEIVE_SMS)) {

				notGrantedLayout.setVisibility(View.VISIBLE);

			} else {
				hasPermission = false;
			}
		} else {
			hasPermission = true;

			// hidden permission label
			notGrantedLayout.setVisibility(View.GONE);
		}

		return hasPermission;
	}

	/**
	 * 
	 * @param gotoSystem
	 *            go to Android Setting
	 * @param requestCode
	 *            request code for callback when permission result
	 */
	private void requestPermissions(boolean gotoSystem, int requestCode) {
		// Builds a list of only the permissions still missing, so the system dialog never asks
		// again for ones already granted. Example: with camera granted and phone state and SMS
		// denied, the array holds two entries.
		int cameraPermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);

		int readPhoneStatePermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE);

		int receiveSmsPermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECEIVE_SMS);

		List<String> listPermissionsNeeded = new ArrayList<String>();

		if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}

		if (readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (receiveSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
		}

		String[] permissionsNeeded = listPermissionsNeeded
				.toArray(new String[0]);

		// With a rationale flagged, the panel is shown and the dialog requested. With none
		// flagged, gotoSystem true opens app settings, where permissions can still be granted when
		// the system dialog would no longer appear. With gotoSystem false, the dialog is requested
		// anyway.
		if (permissionsNeeded.length > 0) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.READ_PHONE_STATE)
					|| ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.RECEIVE_SMS)) {

				notGrantedLayout.setVisibility(View.VISIBLE);

				// show permission dialog
				ActivityCompat.requestPermissions(this, permissionsNeeded, requestCode);
			} else if (gotoSystem) {
				openAppSettings();
			} else {
				ActivityCompat.requestPermissions(this, permissionsNeeded, requestCode);
			}
		} else {
			// Nothing is missing, so only the warning panel is hidden and no request is made.
			notGrantedLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		boolean hasPermission = grantResults.length > 0;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
				break;
			}
		}

		if (hasPermission) {
			Log.d("SAC", "ALL PERMISSION GRANTED");

			// hidden permission label
			notGrantedLayout.setVisibility(View.GONE);

		} else {
			Log.d("SAC", "SONE PERMISSION NOT GRANTED");

			notGrantedLayout.setVisibility(View.VISIBLE);
		}

		// Each switch is set outright from the answer rather than toggled. A grant stores 1 and
		// draws it on; a refusal stores 0 and draws it off, whatever the switch held before.
		if (requestCode == requestCodeFlash) {
			// permission flash
			if (hasPermission) {
				enableSwitch(flashSwitch, AppKeys.ON_OFF_KEY);
			} else {
				disableSwitch(flashSwitch, AppKeys.ON_OFF_KEY);
			}

		}

		if (requestCode == requestCodeSms) {
			// permission sms
			if (hasPermission) {
				enableSwitch(smsSwitch, AppKeys.SMS_ON_OFF_KEY);
			} else {
				disableSwitch(smsSwitch, AppKeys.SMS_ON_OFF_KEY);
			}
		}

		if (requestCode == requestCodeNotification) {
			// permission flash on notification
			if (hasPermission) {
				enableSwitch(flashOnNotificationSwitch,
						AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
			} else {
				disableSwitch(flashOnNotificationSwitch,
						AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call must come first, because it inflates the layout that every later lookup reads
		// from.
		initStartApp(savedInstanceState);

		// The title, menu and info views are looked up inside the header layout rather than in the
		// whole window.
		final RelativeLayout headerLayout = (RelativeLayout) this
				.findViewById(R.id.llHeader);

		this.titleLabel = (TextView) headerLayout
				.findViewById(R.id.lblTitle);

		// Each label found in onCreate gets a font from the assets here. Its text is set later by
		// refreshTexts, so any new label added here must also be filled there.
		FlashUtils.setTextViewFont(getAssets(), this.titleLabel,
				AppKeys.REGULAR_FONT);

		this.switchLabel = (TextView) this
				.findViewById(R.id.txtSwitch);

		FlashUtils.setTextViewFont(getAssets(), this.switchLabel,
				AppKeys.MEDIUM_FONT);

		this.introLabel = (TextView) this
				.findViewById(R.id.txtIntro);

		FlashUtils.setTextViewFont(getAssets(), this.introLabel,
				AppKeys.REGULAR_FONT);

		this.introVideoLabel = (TextView) this
				.findViewById(R.id.txtIntroVideo);

		FlashUtils.setTextViewFont(getAssets(), this.introVideoLabel,
				AppKeys.REGULAR_FONT);

		this.fullVersionLabel = (TextView) this
				.findViewById(R.id.txtFullVersion);

		FlashUtils.setTextViewFont(getAssets(), this.fullVersionLabel,
				AppKeys.REGULAR_FONT);

		this.blinkSpeedLabel = (TextView) this
				.findViewById(R.id.txtBlinkSpeed);

		FlashUtils.setTextViewFont(getAssets(), this.blinkSpeedLabel,
				AppKeys.REGULAR_FONT);

		this.stopLabel = (TextView) this
				.findViewById(R.id.txtStop);

		FlashUtils.setTextViewFont(getAssets(), this.stopLabel,
				AppKeys.REGULAR_FONT);

		this.slowLabel = (TextView) this
				.findViewById(R.id.txtSlow);

		FlashUtils.setTextViewFont(getAssets(), this.slowLabel,
				AppKeys.REGULAR_FONT);

		this.fastLabel = (TextView) this
				.findViewById(R.id.txtFast);

		FlashUtils.setTextViewFont(getAssets(), this.fastLabel,
				AppKeys.REGULAR_FONT);

		this.slowSmsLabel = (TextView) this
				.findViewById(R.id.txtSlowSMS);

		FlashUtils.setTextViewFont(getAssets(), this.slowSmsLabel,
				AppKeys.REGULAR_FONT);

		this.fastSmsLabel = (TextView) this
				.findViewById(R.id.txtFastSMS);

		FlashUtils.setTextViewFont(getAssets(), this.fastSmsLabel,
				AppKeys.REGULAR_FONT);

		this.chooseLanguageLabel = (TextView) this
				.findViewById(R.id.txtChooseLanguage);

		FlashUtils.setTextViewFont(getAssets(),
				this.chooseLanguageLabel, AppKeys.REGULAR_FONT);

		this.switchCallingLabel = (TextView) this
				.findViewById(R.id.txtSwitchCalling);

		FlashUtils.setTextViewFont(getAssets(),
				this.switchCallingLabel, AppKeys.REGULAR_FONT);

		this.emailUsLanguageLabel = (TextView) this
				.findViewById(R.id.txtEmailUsSupportLanguage);

		FlashUtils.setTextViewFont(getAssets(),
				this.emailUsLanguageLabel, AppKeys.REGULAR_FONT);

		this.batteryOffLabel = (TextView) this
				.findViewById(R.id.txtTurnOffFlashWhenBatteryBelow);

		FlashUtils.setTextViewFont(getAssets(),
				this.batteryOffLabel, AppKeys.MEDIUM_FONT);

		this.batteryBelowLabel = (TextView) this
				.findViewById(R.id.lblTurnOffWhenBatteryBelow);

		FlashUtils.setTextViewFont(getAssets(),
				this.batteryBelowLabel, AppKeys.REGULAR_FONT);

		this.disableTimeLabel = (TextView) this
				.findViewById(R.id.lblDisableTime);

		FlashUtils.setTextViewFont(getAssets(), this.disableTimeLabel,
				AppKeys.MEDIUM_FONT);

		this.disableTimeIntroLabel = (TextView) this
				.findViewById(R.id.lblDisableTimeIntro);

		FlashUtils.setTextViewFont(getAssets(),
				this.disableTimeIntroLabel, AppKeys.REGULAR_FONT);

		this.manageTimeLabel = (TextView) findViewById(R.id.lblManageTime);
		FlashUtils.setTextViewFont(getAssets(), this.manageTimeLabel,
				AppKeys.REGULAR_FONT);

		// The whole disable-time row is clickable. onClick matches its id and opens the time
		// manager screen.
		disableTimeLayout = (RelativeLayout) this
				.findViewById(R.id.rlDisableTime);
		disableTimeLayout.setOnClickListener(this);

		this.introVideoLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed web video address in whatever app handles ACTION_VIEW for it.
				Uri youtubeUri = Uri
						.parse("http://www.youtube.com/watch?v=OtDArG8eusc");
				Intent youtubeIntent = new Intent(Intent.ACTION_VIEW,
						youtubeUri);
				startActivity(youtubeIntent);
			}
		});

		this.fullVersionLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page of a separate package with ACTION_VIEW.
				Uri fullVersionUri = Uri
						.parse("https://play.google.com/store/apps/details?id=com.melraria.pro.ringingflashlight");
				Intent fullVersionIntent = new Intent(Intent.ACTION_VIEW,
						fullVersionUri);
				startActivity(fullVersionIntent);
			}

		});

		// Switch flash
		flashSwitch = (ImageView) this.findViewById(R.id.imgSwitch);
		flashSwitch.setOnClickListener(this);

		// Switch images mirror stored 0/1 flags, and any value other than 0 draws as on. The
		// flash, SMS and calling switches are read with default 0, so a fresh install shows them
		// off.
		if (FlashUtils.getPrefInt(
				getApplicationContext(), AppKeys.ON_OFF_KEY, 0) == 0) {
			flashSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_off));
		} else {
			flashSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_on));
		}

		// blink speed
		blinkSpeedBar = (SeekBar) this
				.findViewById(R.id.sbBlinkSpeed);
		blinkSpeedBar.setOnSeekBarChangeListener(this);

		// The speed defaults to 10 when nothing is stored. The listener is attached before
		// setProgress, so this call can also reach onProgressChanged, which stores the value the
		// bar accepted.
		int blinkSpeed = FlashUtils.getPrefInt(getApplicationContext(),
				AppKeys.BLINK_SPEED_KEY, 10);

		blinkSpeedBar.setProgress(blinkSpeed);

		ImageView backImageView = (ImageView) headerLayout
				.findViewById(R.id.imgBack);
		backImageView.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_action_menu));

		// menu event
		backImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu icon opens MenuActivity. The icon image is swapped to the menu drawable
				// and made visible just below.
				Intent menuIntent = new Intent(getApplicationContext(),
						MenuActivity.class);
				startActivity(menuIntent);
			}
		});

		backImageView.setVisibility(View.VISIBLE);

		// info event
		ImageView inforImageView = (ImageView) headerLayout
				.findViewById(R.id.imgInfor);
		inforImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The info icon opens AboutActivity. showAd runs before loadAd, so an already
				// loaded ad is shown and the next one is fetched for a later tap; any SDK failure
				// is swallowed.
				Intent aboutIntent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(aboutIntent);

				try {
					startAppAd.showAd();
					startAppAd.loadAd();
				} catch (Exception ex2) {

				}

			}
		});

		this.switchSmsLabel = (TextView) this
				.findViewById(R.id.txtSwitchSMS);

		FlashUtils.setTextViewFont(getAssets(), this.switchSmsLabel,
				AppKeys.MEDIUM_FONT);

		this.blinkTimeLabel = (TextView) this
				.findViewById(R.id.lblBlinkTime);

		FlashUtils.setTextViewFont(getAssets(), this.blinkTimeLabel,
				AppKeys.REGULAR_FONT);

		this.smsNoteLabel = (TextView) this
				.findViewById(R.id.lblSMSNote);

		FlashUtils.setTextViewFont(getAssets(), this.smsNoteLabel,
				AppKeys.ITALIC_FONT);

		this.blinkTimeInput = (EditText) this
				.findViewById(R.id.txtBlinkTime);

		FlashUtils.setEditTextFont(getAssets(), this.blinkTimeInput,
				AppKeys.REGULAR_FONT);

		// The SMS blink count defaults to 3 when unset. It is shown as text and stored only when
		// the save button is pressed, not on each keystroke.
		int blinktimes = FlashUtils.getPrefInt(getApplicationContext(),
				AppKeys.SMS_BLINK_TIME_KEY, 3);
		blinkTimeInput.setText(String.valueOf(blinktimes));

		this.saveBlinkTimeSmsButton = (Button) findViewById(R.id.btnSaveBlinkTimeSMS);

		FlashUtils.setButtonFont(getAssets(),
				this.saveBlinkTimeSmsButton, AppKeys.REGULAR_FONT);
		this.saveBlinkTimeSmsButton.setOnClickListener(this);

		// SMS switch
		smsSwitch = (ImageView) this.findViewById(R.id.imgSwitchSMS);
		smsSwitch.setOnClickListener(this);

		// blink speed sms
		this.smsBlinkSpeedLabel = (TextView) findViewById(R.id.txtBlinkSpeedSMS);
		FlashUtils.setTextViewFont(getAssets(), this.smsBlinkSpeedLabel,
				AppKeys.REGULAR_FONT);

		if (FlashUtils.getPrefInt(
				getApplicationContext(), AppKeys.SMS_ON_OFF_KEY, 0) == 0) {
			smsSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_off));
		} else {
			smsSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_on));
		}

		smsBlinkSpeedBar = (SeekBar) this
				.findViewById(R.id.sbBlinkSpeedSMS);
		smsBlinkSpeedBar.setOnSeekBarChangeListener(this);

		// The SMS speed defaults to 10, and as with the call speed bar, setProgress here can write
		// the value back through onProgressChanged.
		int smsBlinkSpeed = FlashUtils.getPrefInt(getApplicationContext(),
				AppKeys.SMS_BLINK_SPEED_KEY, 10);
		smsBlinkSpeedBar.setProgress(smsBlinkSpeed);

		// setup calling zone
		callingSwitch = (ImageView) this
				.findViewById(R.id.imgSwitchCalling);
		callingSwitch.setOnClickListener(this);

		if (FlashUtils.getPrefInt(getApplicationContext(),
				AppKeys.CALLING_ON_OFF_KEY, 0) == 0) {
			callingSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_off));
		} else {
			callingSwitch.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_on));
		}

		/* SETUP FOR OTHER SETTINGS */
		// tooltip for disable when silent mode, help vibrate icon
		helpSilentIcon = (ImageView) findViewById(R.id.imgHelpSilent);
		// The help icons only open tooltips. Their text is loaded from the language file when
		// tapped, so a language change applies to the next tooltip shown.
		helpVibrateIcon = (ImageView) findViewById(R.id.imgHelpVibrate);
		helpNotificationIcon = (ImageView) findViewById(R.id.imgHelpNotification);
		helpShakeIcon = (ImageView) findViewById(R.id.imgHelpShakeToStopFlash);

		helpSilentIcon.setOnClickListener(this);
		helpVibrateIcon.setOnClickListener(this);
		helpNotificationIcon.setOnClickListener(this);
		helpShakeIcon.setOnClickListener(this);

		this.otherSettingLabel = (TextView) this
				.findViewById(R.id.lblOtherSetting);

		FlashUtils.setTextViewFont(getAssets(),
				this.otherSettingLabel, AppKeys.MEDIUM_FONT);

		this.disableWhenSilentLabel = (TextView) this
				.findViewById(R.id.txtSwitchDisableWhenSilent);

		FlashUtils.setTextViewFont(getAssets(),
				this.disableWhenSilentLabel, AppKeys.REGULAR_FONT);

		this.disableWhenVibrateLabel = (TextView) this
				.findViewById(R.id.txtSwitchDisableWhenVibrate);

		FlashUtils.setTextViewFont(getAssets(),
				this.disableWhenVibrateLabel, AppKeys.REGULAR_FONT);

		this.turnOffNotificationLabel = (TextView) this
				.findViewById(R.id.txtSwitchTurnOffNotification);

		FlashUtils.setTextViewFont(getAssets(),
				this.turnOffNotificationLabel, AppKeys.REGULAR_FONT);

		disableWhenSilentSwitch = (ImageView) findViewById(R.id.imgSwitchDisableWhenSilent);
		disableWhenVibrateSwitch = (ImageView) findViewById(R.id.imgSwitchDisableWhenVibrate);
		turnOffNotificationSwitch = (ImageView) findViewById(R.id.imgSwitchTurnOffNotification);

		shakeToStopSwitch = (ImageView) findViewById(R.id.imgSwitchShakeToStopFlash);

		disableWhenSilentSwitch.setOnClickListener(this);
		disableWhenVibrateSwitch.setOnClickListener(this);
		turnOffNotificationSwitch.setOnClickListener(this);
		shakeToStopSwitch.setOnClickListener(this);

		// The show-notification switch defaults to on and the others to off. These calls only draw
		// the images; nothing is stored until the user taps.
		setSwitchDefaultOff(disableWhenSilentSwitch, AppKeys.DISABLE_WHEN_SILENT_KEY);
		setSwitchDefaultOff(disableWhenVibrateSwitch, AppKeys.DISABLE_WHEN_VIBRATE_KEY);
		setSwitchDefaultOn(turnOffNotificationSwitch, AppKeys.SHOW_NOTIFICATION_KEY);
		setSwitchDefaultOff(shakeToStopSwitch, AppKeys.SHAKE_TO_STOP_FLASH_KEY);

		// Remove focus from keyboard when start screen
		try {
			// Keeps the soft keyboard hidden when the screen opens, even though the screen has
			// text fields; any failure is ignored.
			getWindow().setSoftInputMode(
					LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} catch (Exception ex) {

		}

		// Stop current service
		stopButton = (Button) findViewById(R.id.btnStop);
		stopButton.setOnClickListener(this);

		// add battery percent in
		int batteryLevel = FlashUtils.getPrefInt(getApplicationContext(),
				AppKeys.BATTERY_LEVEL_KEY, 0);

		batteryLevelInput = (EditText) findViewById(R.id.txtBatteryLevel);
		batteryLevelInput.setText(String.valueOf(batteryLevel));
		saveBatteryLevelButton = (Button) findViewById(R.id.btnSaveBatteryLevel);
		saveBatteryLevelButton.setOnClickListener(this);

		// test phone
		testPhoneButton = (Button) findViewById(R.id.btnTestPhone);
		testPhoneButton.setOnClickListener(this);
		// The tag holds the test button's state: true means idle and false means a test is
		// running. It must be set here because onClick unboxes it as a Boolean, and a missing tag
		// would throw.
		testPhoneButton.setTag(true);

		// test sms
		testSmsButton = (Button) findViewById(R.id.btnTestSMS);
		testSmsButton.setOnClickListener(this);

		// choose language
		chooseLanguageButton = (Button) findViewById(R.id.btnChooseLanguage);
		chooseLanguageButton.setOnClickListener(this);

		// shake to stop flash
		this.shakeTitleLabel = (TextView) this
				.findViewById(R.id.txtShakeToStopFlashTitle);

		FlashUtils.setTextViewFont(getAssets(), this.shakeTitleLabel,
				AppKeys.MEDIUM_FONT);

		this.shakeSwitchLabel = (TextView) this
				.findViewById(R.id.txtSwitchShakeToStopFlash);

		FlashUtils.setTextViewFont(getAssets(), this.shakeSwitchLabel,
				AppKeys.REGULAR_FONT);

		// flash on notification setting
		this.flashOnNotificationTitleLabel = (TextView) this
				.findViewById(R.id.lblFlashOnNotification);

		FlashUtils.setTextViewFont(getAssets(),
				this.flashOnNotificationTitleLabel, AppKeys.MEDIUM_FONT);

		this.flashOnNotificationSwitchLabel = (TextView) this
				.findViewById(R.id.txtEnableDisableFlashOnNotification);

		FlashUtils.setTextViewFont(getAssets(),
				this.flashOnNotificationSwitchLabel, AppKeys.REGULAR_FONT);

		flashOnNotificationSwitch = (ImageView) this
				.findViewById(R.id.imgSwitchFlashOnNotification);
		flashOnNotificationSwitch.setOnClickListener(this);

		// The notification flash switch defaults to off. onResume can force it back to off after
		// this, depending on accessibility.
		setSwitchDefaultOff(flashOnNotificationSwitch, AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);

		// help flash on notification
		helpFlashOnNotificationIcon = (ImageView) findViewById(R.id.imgHelpFlashOnNotification);
		helpFlashOnNotificationIcon.setOnClickListener(this);

		manageAppButton = (Button) findViewById(R.id.btnManageApp);
		manageAppButton.setOnClickListener(this);

		// widget config
		widgetConfigLabel = (TextView) findViewById(R.id.lblWidgetConfig);
		FlashUtils.setTextViewFont(getAssets(),
				this.widgetConfigLabel, AppKeys.MEDIUM_FONT);

		this.widgetSpeedLabel = (TextView) findViewById(R.id.lblWidgetSpeed);
		FlashUtils.setTextViewFont(getAssets(),
				this.widgetSpeedLabel, AppKeys.REGULAR_FONT);

		this.slowWidgetLabel = (TextView) findViewById(R.id.txtSlowWidget);
		FlashUtils.setTextViewFont(getAssets(),
				this.slowWidgetLabel, AppKeys.REGULAR_FONT);

		this.fastWidgetLabel = (TextView) findViewById(R.id.txtFastWidget);
		FlashUtils.setTextViewFont(getAssets(),
				this.fastWidgetLabel, AppKeys.REGULAR_FONT);

		this.widgetBlinkSpeedBar = (SeekBar) findViewById(R.id.sbBlinkSpeedWidget);
		widgetBlinkSpeedBar.setOnSeekBarChangeListener(this);
		// The widget speed uses a literal key with default 0. onProgressChanged writes the same
		// literal, so the two must change together.
		int widgetBlinkSpeed = FlashUtils.getPrefInt(getApplicationContext(),
				"KEY_BLINK_SPEED_WIDGET", 0);
		widgetBlinkSpeedBar.setProgress(widgetBlinkSpeed);

		widgetDetailLabel = (TextView) findViewById(R.id.txtWidgetDetail);
		FlashUtils.setTextViewFont(getAssets(),
				this.widgetDetailLabel, AppKeys.ITALIC_FONT);

		// These are the rate panel's buttons. Both store RATED_KEY as 1, and the check
		// below keeps the panel hidden on later launches once that flag is 1.
		notNowButton = (Button) findViewById(R.id.btnNotNow);
		notNowButton.setOnClickListener(this);
		rateUsButton = (Button) findViewById(R.id.btnRateUs);
		rateUsButton.setOnClickListener(this);

		rateLayout = (RelativeLayout) findViewById(R.id.rlRate);
		if (FlashUtils.getPrefInt(getApplicationContext(),
				AppKeys.RATED_KEY, 0) == 1) {
			rateLayout.setVisibility(View.GONE);
		}

		rateShareLayout = (RelativeLayout) findViewById(R.id.rlRateShare);
		rateShareLayout.setOnClickListener(this);

		// permission layout
		notGrantedLayout = (RelativeLayout) findViewById(R.id.rlNotGrantedPermission);
		permissionLabel = (TextView) findViewById(R.id.txtPermission);
		permissionButton = (Button) findViewById(R.id.btnPermission);
		permissionButton.setOnClickListener(this);

		// always run at last

		// refresh title label to current language
		refreshTexts();

		// load ad banner
		loadBannerAd();

		// show policy update
		showPolicyIfNeeded();

	}

	/**
	 * Set default on switcher
	 */
	private void setSwitchDefaultOn(ImageView switcher, String key) {
		// Draws the switch from the stored flag, reading 1 when the key is unset, and never writes
		// anything. Example: an unset key draws on, and a stored 0 draws off.
		if (FlashUtils.getPrefInt(getApplicationContext(), key,
				1) == 0) {
			switcher.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_off));
		} else {
			switcher.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_on));
		}
	}

	/**
	 * Set default off switcher
	 */
	private void setSwitchDefaultOff(ImageView switcher, String key) {
		// Same as setSwitchDefaultOn but with 0 as the unset value. That matches toggleSwitch's
		// default, so an unset key draws off and the first tap turns it on.
		if (FlashUtils.getPrefInt(getApplicationContext(), key,
				0) == 0) {
			switcher.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_off));
		} else {
			switcher.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_on));
		}
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy(). It relies on loadBannerAd having
		// assigned it in onCreate.
		adView.destroy();
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private boolean isNotificationServiceRunning(Context context) {

		// Scans every running service the ActivityManager reports and matches
		// NotificationFlashService by class name. isSmsServiceRunning and isCallServiceRunning do
		// the same for their own service classes.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			if (NotificationFlashService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stop current service when press stop
	 */
	private void stopNotificationService(Context context) {

		// Does nothing when the service is not reported running. Otherwise it cancels notification
		// id 6789 and then stops the service, swallowing any failure. stopCallService cancels the
		// same id, while stopSmsService cancels none.
		if (isNotificationServiceRunning(context)) {

			try {
				NotificationManager mNotificationManager;

				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				mNotificationManager.cancel(6789);

				context.stopService(new Intent(context,
						NotificationFlashService.class));
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		// The language and the shared close, error and OK texts are loaded from asset properties
		// on every click, before branching, whichever view was tapped.
		String lang = FlashUtils.getPrefString(
				getApplicationContext(), AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

		String closeText = FlashUtils.loadAssetProperty(getApplicationContext(), "close",
				lang);

		String errorTxt = FlashUtils.loadAssetProperty(getApplicationContext(), "error",
				lang);

		String okMessageTxt = FlashUtils.loadAssetProperty(getApplicationContext(), "ok",
				lang);

		// flash on incoming call
		if (v.getId() == flashSwitch.getId()) {
			// check ver > 23
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From API 23 the flash switch changes only when all three permissions are held.
				// Otherwise a request is made, and onRequestPermissionsResult sets the switch from
				// the answer. Below API 23 permissions are granted at install, so the switch
				// toggles directly.
				if (!hasPermissions()) {
					// request permission
					requestPermissions(false, requestCodeFlash);
				} else {

					// has all permission granted
					toggleSwitch(flashSwitch, AppKeys.ON_OFF_KEY);
				}

			} else {
				toggleSwitch(flashSwitch, AppKeys.ON_OFF_KEY);
			}

		} else if (v.getId() == saveBlinkTimeSmsButton.getId()) {
			// get blinktime value
			String blinkTimeString = blinkTimeInput.getText().toString();
			// Whitespace-only input is ignored without any message, just like a parse failure.
			if (blinkTimeString.trim().length() > 0) {

				// A parse failure is swallowed: nothing is stored, no message is shown and the
				// previous value stays. No range is applied, so any int that parses, after
				// trimming, is stored as given.
				try {
					int blinkTime = Integer.parseInt(blinkTimeString.trim());

					FlashUtils.setPrefInt(getApplicationContext(),
							AppKeys.SMS_BLINK_TIME_KEY, blinkTime);

					// The success dialog is shown only after the value has been stored.
					FlashUtils.showMessageDialog(
							this,
							FlashUtils.loadAssetProperty(
									getApplicationContext(), "notification",
									lang),
							FlashUtils.loadAssetProperty(getApplicationContext(),
									"save_successful", lang), closeText);
				} catch (Exception e) {

				}
			}

		} else if (v.getId() == smsSwitch.getId()) {
			// check ver > 23
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Same permission gate as the flash switch, but the answer comes back under
				// requestCodeSms and sets the SMS switch.
				if (!hasPermissions()) {
					// request permission
					requestPermissions(false, requestCodeSms);
				} else {
					// has all permission granted
					toggleSwitch(smsSwitch, AppKeys.SMS_ON_OFF_KEY);
				}

			} else {
				toggleSwitch(smsSwitch, AppKeys.SMS_ON_OFF_KEY);
			}

		} else if (v.getId() == callingSwitch.getId()) {
			// The calling switch needs no permission check and just flips its flag.
			toggleSwitch(callingSwitch, AppKeys.CALLING_ON_OFF_KEY);
		} else if (v.getId() == helpSilentIcon.getId()) {
			// show tips
			showTooltip(
					"<font color='#FFFFFF'>"
							+ FlashUtils.loadAssetProperty(getApplicationContext(),
									"help_disable_when_silent", lang)
							+ "</font>", helpSilentIcon.getId());
		} else if (v.getId() == helpVibrateIcon.getId()) {
			// show tips
			showTooltip(
					"<font color='#FFFFFF'>"
							+ FlashUtils.loadAssetProperty(getApplicationContext(),
									"help_disable_when_vibrate", lang)
							+ "</font>", helpVibrateIcon.getId());

		}

		else if (v.getId() == helpNotificationIcon.getId()) {
			// show tips in other language
			showTooltip(
					"<font color='#FFFFFF'>"
							+ FlashUtils.loadAssetProperty(getApplicationContext(),
									"help_disable_notification", lang)
							+ "</font>", helpNotificationIcon.getId());

		} else if (v.getId() == helpShakeIcon.getId()) {
			// show tips in other language
			showTooltip(
					"<font color='#FFFFFF'>"
							+ FlashUtils.loadAssetProperty(getApplicationContext(),
									"help_shake_to_stop_flash", lang)
							+ "</font>", helpShakeIcon.getId());

		} else if (v.getId() == helpFlashOnNotificationIcon.getId()) {

			showTooltip(
					"<font color='#FFFFFF'>"
							+ FlashUtils.loadAssetProperty(getApplicationContext(),
									"help_flash_on_notification", lang)
							+ "</font>", helpFlashOnNotificationIcon.getId());

		} else if (v.getId() == manageAppButton.getId()) {

			// The stored language file key is passed to the app manager screen as CURRENT_LANG. An
			// interstitial is then shown and reloaded, as with the info icon.
			Intent manageAppIntent = new Intent(MainActivity.this,
					ManageApplications.class);

			manageAppIntent.putExtra("CURRENT_LANG", lang);
			startActivity(manageAppIntent);

			try {
				startAppAd.showAd();
				startAppAd.loadAd();
			} catch (Exception ex2) {

			}

		} else if (v.getId() == disableWhenSilentSwitch.getId()) {

			toggleSwitch(disableWhenSilentSwitch, AppKeys.DISABLE_WHEN_SILENT_KEY);

		} else if (v.getId() == disableWhenVibrateSwitch.getId()) {

			toggleSwitch(disableWhenVibrateSwitch, AppKeys.DISABLE_WHEN_VIBRATE_KEY);

		} else if (v.getId() == turnOffNotificationSwitch.getId()) {

			// Unset shows on (setSwitchDefaultOn), so that is stored first for the toggle to turn it off.
			FlashUtils.setPrefInt(getApplicationContext(), AppKeys.SHOW_NOTIFICATION_KEY,
					FlashUtils.getPrefInt(getApplicationContext(), AppKeys.SHOW_NOTIFICATION_KEY, 1));
			toggleSwitch(turnOffNotificationSwitch,
					AppKeys.SHOW_NOTIFICATION_KEY);

		} else if (v.getId() == shakeToStopSwitch.getId()) {
			toggleSwitch(shakeToStopSwitch, AppKeys.SHAKE_TO_STOP_FLASH_KEY);
		} else if (v.getId() == flashOnNotificationSwitch.getId()) {

			// check accessibility is granted or not
			boolean accessEnabled = FlashUtils.isAccessibilityEnabled(getApplicationContext());

			// Turning the feature off skips the accessibility check. On API 23 and above, without
			// all three permissions, a request is made; turning it on is then left to the result
			// callback, while turning it off takes effect at once.
			if (FlashUtils.getPrefInt(getApplicationContext(),
					AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, 0) == 0) {
				// OFF => ON

				if (accessEnabled) {
					// user already enable accessibility

					// check ver > 23
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Same permission gate as the other switches, entered only once
						// accessibility is already enabled. The answer comes back under
						// requestCodeNotification.
						if (!hasPermissions()) {
							// request permission
							requestPermissions(false,
									requestCodeNotification);
						} else {

							// has all permission granted
							toggleSwitch(flashOnNotificationSwitch,
									AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
						}

					} else {
						toggleSwitch(flashOnNotificationSwitch,
								AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
					}

				} else {
					// user not enable accessibility, show dialog
					// ask permission

					final Dialog dialog = new Dialog(MainActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar);
					// The dialog fills the window with a translucent theme and the custom popup
					// layout. Its cancel button is hidden, leaving only X and OK.
					dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

					dialog.setContentView(R.layout.popup_alert);

					Button cancelButton = (Button) dialog
							.findViewById(R.id.btnCancel);
					cancelButton.setVisibility(View.GONE);

					TextView titleTextView = (TextView) dialog
							.findViewById(R.id.txtTitle);
					titleTextView.setText("REQUIRED STEP");

					Button btnX = (Button) dialog.findViewById(R.id.btnX);
					btnX.setText("X");
					btnX.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closing with X re-checks accessibility. If it is still off, a toast
							// explains, and the flag and switch image are forced to off.
							if (!FlashUtils
									.isAccessibilityEnabled(getApplicationContext())) {

								SuperToast.create(MainActivity.this, "Auto Off Flash On Notification because you are not set Accessibility Service",
										2750, Style.getStyle(Style.RED, SuperToast.Animations.POPUP)).show();

								// turn off flash on notification
								FlashUtils.setPrefInt(getApplicationContext(),
										AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY, 0);

								flashOnNotificationSwitch.setImageDrawable(getResources().getDrawable(R.drawable.btn_off));
							}
							dialog.dismiss();
						}
					});

					TextView contentTextView = (TextView) dialog
							.findViewById(R.id.txtContent);
					contentTextView
							.setText(Html
									.fromHtml("You must Enable <b>Ringing Flashlight</b> in <b>Accessibility Service</b>, Click OK to go to Accessibility Service, please Find <b>Ringing Flashlight</b> and Enable it."));

					Button okButton = (Button) dialog
							.findViewById(R.id.btnSubmit);
					okButton
							.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
									"ok", lang));
					okButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// OK flips the flag from 0 to 1 before opening accessibility settings,
							// so the switch shows on while the user is away. onResume reverts it
							// if the service is still not enabled on return.
							toggleSwitch(flashOnNotificationSwitch,
									AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);

							// open accessibility screen
							Intent intent = new Intent(
									Settings.ACTION_ACCESSIBILITY_SETTINGS);
							// The settings screen is opened with request code 0. Whether the user
							// enabled the service is checked in onResume on return.
							startActivityForResult(intent, 0);
							dialog.dismiss();
						}
					});

					dialog.show();

				}

			} else {
				// just ON => OFF, don't care accessibility first time

				// check ver > 23
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!hasPermissions()) {
						// request permission; the tap turns the switch off, so the answer, under
						// requestCodeAll, sets no switch
						requestPermissions(false, requestCodeAll);
						disableSwitch(flashOnNotificationSwitch,
								AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
					} else {

						// has all permission granted
						toggleSwitch(flashOnNotificationSwitch,
								AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
					}

				} else {
					toggleSwitch(flashOnNotificationSwitch,
							AppKeys.NOTIFICATION_FLASH_ON_OFF_KEY);
				}
			}

		} else if (v.getId() == stopButton.getId()) {
			// everything stop immediately

			try {
				// Each stop runs in its own try, so one failure does not skip the others. A stop
				// for a service that is not running does nothing.
				stopCallService(getApplicationContext());
			} catch (Exception ex) {

			}

			try {
				stopSmsService(getApplicationContext());
			} catch (Exception ex) {

			}

			try {
				stopNotificationService(getApplicationContext());
			} catch (Exception ex) {

			}

			// The confirmation dialog appears whether or not any service was actually running.
			FlashUtils
					.showMessageDialog(this,
							"Ringing flashlight",
							FlashUtils
									.loadAssetProperty(getApplicationContext(),
											"flash_stopped", lang), closeText);
		} else if (v.getId() == saveBatteryLevelButton.getId()) {
			// get battery level
			String batteryLevelString = batteryLevelInput.getText().toString()
					.trim();

			// Empty or whitespace-only input shows the enter-a-percent error, because the string
			// was trimmed before this check.
			if (batteryLevelString.length() > 0) {

				try {
					// The accepted range is 0 to 100 inclusive. Example: -5 gives the
					// greater-than-zero error, 150 the below-hundred error, and 40 is stored and
					// confirmed. Input such as 12a, or a number too large for an int such as
					// 99999999999, fails to parse and is caught below, which also shows the
					// below-hundred error.
					int batteryLevel = Integer.parseInt(batteryLevelString);

					if (batteryLevel < 0) {
						FlashUtils.showMessageDialog(
								this,
								errorTxt,
								FlashUtils.loadAssetProperty(getApplicationContext(),
										"battery_greater_zero", lang),
								okMessageTxt);
					} else if (batteryLevel > 100) {
						FlashUtils.showMessageDialog(
								this,
								errorTxt,
								FlashUtils.loadAssetProperty(getApplicationContext(),
										"battery_smaller_hundred", lang),
								okMessageTxt);
					} else {
						// save result
						String alertString = FlashUtils.loadAssetProperty(
								getApplicationContext(), "notification", lang);

						String alertSuccess = FlashUtils.loadAssetProperty(
								getApplicationContext(), "save_successful",
								lang);
						FlashUtils.setPrefInt(getApplicationContext(),
								AppKeys.BATTERY_LEVEL_KEY, batteryLevel);

						FlashUtils
								.showMessageDialog(this, alertString, alertSuccess, closeText);
					}

				} catch (Exception ex) {
					// convert exception, show "> 100"
					FlashUtils
							.showMessageDialog(this,
									errorTxt,
									FlashUtils
											.loadAssetProperty(getApplicationContext(),
													"battery_smaller_hundred",
													lang), okMessageTxt);

				}

			} else {
				// errorTxt: please input percent
				FlashUtils
						.showMessageDialog(this,
								errorTxt,
								FlashUtils.loadAssetProperty(getApplicationContext(),
										"alert_battery_percent", lang),
								okMessageTxt);

			}

		} else if (v.getId() == testPhoneButton.getId()) {

			// With the tag true (idle), any running call service is stopped first so the test
			// starts fresh, the tag flips, and the button becomes a red STOP. With the tag false,
			// the service is stopped and a blue TEST returns. These captions are fixed English,
			// while refreshTexts sets a translated one.
			if ((Boolean) testPhoneButton.getTag()) {
				if (isCallServiceRunning(getApplicationContext()))
					stopCallService(getApplicationContext());
				testPhoneButton.setTag(false);
				testPhoneButton.setText("STOP");
				startCallService(getApplicationContext());

				testPhoneButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.red_button));
			} else {
				testPhoneButton.setTag(true);
				testPhoneButton.setText("TEST");
				stopCallService(getApplicationContext());

				testPhoneButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.blue_button));
			}

		} else if (v.getId() == testSmsButton.getId()) {
			// Each SMS test restarts SmsCamService, stopping a running one first. This button has
			// no stop state of its own.
			if (isSmsServiceRunning(getApplicationContext()))
				stopSmsService(getApplicationContext());
			startSmsService(getApplicationContext());

		} else if (v.getId() == chooseLanguageButton.getId()) {
			// Opens the language list. Picking an entry stores the file key and refreshes every
			// label at once.
			showLanguageDialog();
		}

		else if (v.getId() == disableTimeLayout.getId()) {
			// Opens ManageTime with an explicit class, so no intent resolution is involved.
			Intent manageTimeIntent = new Intent();
			manageTimeIntent.setClass(this, ManageTime.class);

			startActivity(manageTimeIntent);
		} else if (v.getId() == notNowButton.getId()) {

			// go under animation => not display any more
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_out);

			// hide the rate layout when the animation ends
			fadeOutAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Log.d("SAC", "ANIMATION END");
							rateLayout.setVisibility(View.GONE);

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

			// save user not now
			FlashUtils.setPrefInt(getApplicationContext(),
					AppKeys.RATED_KEY, 1);
			// The flag is stored before the fade starts. The layout is set GONE only in
			// onAnimationEnd, so the fade plays before the panel disappears.
			rateLayout.startAnimation(fadeOutAnimation);

		} else if (v.getId() == rateUsButton.getId()) {
			// go to google play
			rateLayout.setVisibility(View.GONE);

			// The panel is hidden before leaving for the store page, and RATED_KEY is stored after
			// startActivity. If no app can handle the intent, startActivity throws and the flag is
			// not stored.
			Uri googlePlayUri = Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ "com.melraria.ringingflashlight");
			Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW,
					googlePlayUri);
			startActivity(googlePlayIntent);

			// save user rated => no disturb any more

			FlashUtils.setPrefInt(getApplicationContext(),
					AppKeys.RATED_KEY, 1);
		} else if (v.getId() == rateShareLayout.getId()) {
			// share action
			shareApp();
		} else if (v.getId() == permissionButton.getId()) {
			// The permission button passes gotoSystem true, so it may open app settings instead of
			// the dialog. requestCodeAll leaves every switch unchanged when the answer arrives.
			requestPermissions(true, requestCodeAll);
		}

	}

	private void shareApp() {
		// Sends a plain-text share with a fixed subject and text through a chooser, so the user
		// picks the receiving app each time. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the share
		// screen to be cleared from this task when the task is reset.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		shareIntent
				.putExtra(
						Intent.EXTRA_SUBJECT,
						"Ringing Flashlight, Blink your Phone's Flashlight when receive Phone Call or SMS");
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				"http://bit.ly/ringingflashlight");

		startActivity(Intent.createChooser(shareIntent,
				"Share - Ringing Flashlight"));
	}

	/**
	 * Show dialog choose your language
	 */
	private void showLanguageDialog() {
		// The dialog title uses the language currently stored, read before any new choice is made.
		String currentLanguage = FlashUtils.getPrefString(
				getApplicationContext(), AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

		final Dialog dialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		dialog.setContentView(R.layout.popup_choose_language);

		TextView chooseLanguageTextView = (TextView) dialog
				.findViewById(R.id.txtLanguageSetting);
		chooseLanguageTextView.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "choose_your_language",
				currentLanguage));

		ListView languageListView = (ListView) dialog
				.findViewById(R.id.lvLanguage);
		// The names are added in a fixed order that the click handler maps back by position.
		// Adding a language means adding its name here and a branch below at the same index.
		List<String> listLanguage = new ArrayList<String>();

		// add list language
		listLanguage.add(AppKeys.ENGLISH_NAME);
		listLanguage.add(AppKeys.VIETNAMESE_NAME);
		listLanguage.add(AppKeys.PORTUGUESE_NAME);
		listLanguage.add(AppKeys.CHINESE_NAME);
		listLanguage.add(AppKeys.ITALIAN_NAME);
		listLanguage.add(AppKeys.FRENCH_NAME);
		listLanguage.add(AppKeys.GERMAN_NAME);
		listLanguage.add(AppKeys.SPANISH_NAME);
		listLanguage.add(AppKeys.DUTCH_NAME);
		listLanguage.add(AppKeys.JAPANESE_NAME);

		LanguageAdapter languageAdapter = new LanguageAdapter(listLanguage,
				getApplicationContext());
		languageListView.setAdapter(languageAdapter);

		languageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Position maps to file key in the same order the names were added, 0 for
						// English through 9 for Japanese. Any other position stores nothing but
						// still refreshes the labels and closes the dialog.
						if (position == 0) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);
						} else if (position == 1) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.VIETNAMESE_FILE);
						} else if (position == 2) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.PORTUGUESE_FILE);

						} else if (position == 3) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.CHINESE_FILE);
						} else if (position == 4) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.ITALIAN_FILE);

						} else if (position == 5) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.FRENCH_FILE);

						} else if (position == 6) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.GERMAN_FILE);

						} else if (position == 7) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.SPANISH_FILE);
						} else if (position == 8) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.DUTCH_FILE);

						} else if (position == 9) {
							FlashUtils
									.setPrefString(getApplicationContext(),
											AppKeys.LANG_KEY, AppKeys.JAPANESE_FILE);
						}

						// refresh language text
						refreshTexts();

						// finish dialog
						dialog.dismiss();

					}
				});

		dialog.show();

	}

	/**
	 * refresh language, called when user choose language
	 */
	private void refreshTexts() {
		// Reloads every translated label and button caption from the stored language's asset file.
		// It uses fields assigned in onCreate, so it must run only after they are all found: at
		// the end of onCreate and after a language pick. Keys such as slow, fast and
		// txt_blink_speed are shared by the call, SMS and widget sections. Switch images and input
		// values are not touched.
		String currentLang = FlashUtils.getPrefString(
				getApplicationContext(), AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

		// set label
		this.chooseLanguageButton
				.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
						"current_lang", currentLang));
		this.introLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_introduce", currentLang));
		this.introVideoLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_intro_video", currentLang));
		this.fullVersionLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_get_pro_version", currentLang));

		this.stopLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_emergency_stop", currentLang));
		this.stopButton.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"btn_emergency_stop", currentLang));

		this.switchLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_incoming_phone_flash", currentLang));
		this.switchCallingLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_flash_while_calling", currentLang));
		this.blinkSpeedLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_blink_speed", currentLang));
		this.slowLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "slow",
				currentLang));
		this.fastLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "fast",
				currentLang));

		this.testPhoneButton.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"test", currentLang));

		this.switchSmsLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_incoming_sms_flash", currentLang));
		this.blinkTimeLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_blink_times", currentLang));
		this.saveBlinkTimeSmsButton.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "save", currentLang));

		this.smsBlinkSpeedLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_blink_speed", currentLang));
		this.slowSmsLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "slow",
				currentLang));
		this.fastSmsLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "fast",
				currentLang));

		this.testSmsButton.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"test", currentLang));

		this.smsNoteLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_sms_note", currentLang));

		this.otherSettingLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_settings", currentLang));

		this.disableWhenSilentLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_disable_when_silent",
				currentLang));

		this.disableWhenVibrateLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_disable_when_vibrate",
				currentLang));

		this.turnOffNotificationLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_turn_off_notification",
				currentLang));

		this.chooseLanguageLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_choose_language", currentLang));

		this.emailUsLanguageLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_support_us_language",
				currentLang));

		this.batteryOffLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_turn_off_flash_when_battery_below", currentLang));

		this.batteryBelowLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_set_battery_percent", currentLang));

		this.saveBatteryLevelButton.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "save", currentLang));

		// disable time
		this.disableTimeLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_disable_time", currentLang));

		this.disableTimeIntroLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_disable_time_intro", currentLang));

		this.manageTimeLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"manage_time", currentLang));

		// shake to stop flash label
		this.shakeTitleLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"shaketostopflash", currentLang));

		this.shakeSwitchLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"enable_disable", currentLang));

		// flash on notification label
		this.flashOnNotificationTitleLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "flash_on_notification", currentLang));

		this.flashOnNotificationSwitchLabel.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "enable_disable", currentLang));

		// manage app
		this.manageAppButton.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"title_manage_apps", currentLang));

		// widget config
		this.widgetConfigLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"widget_config", currentLang));

		this.widgetSpeedLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"txt_blink_speed", currentLang));

		this.slowWidgetLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"slow", currentLang));

		this.fastWidgetLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"fast", currentLang));

		this.widgetDetailLabel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"widget_config_detail", currentLang));

	}

	/**
	 * Start SMS service
	 * 
	 * @param context
	 */
	private void startSmsService(Context context) {
		// Does nothing while SmsCamService is already running. The stop notification is posted
		// only when SHOW_NOTIFICATION_KEY reads 0. Any failure is swallowed, so the service
		// may not start and nothing is reported.
		if (!isSmsServiceRunning(context)) {

			try {
				// The key is read with default 1, so on a fresh install no notification is posted
				// before the service starts.
				int autoStopNotificationFlag = FlashUtils.getPrefInt(
						context, AppKeys.SHOW_NOTIFICATION_KEY, 1);

				// only display notification if user not remove it
				if (autoStopNotificationFlag == 0) {
					String currentLanguage = FlashUtils
							.getPrefString(getApplicationContext(),
									AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

					String clickToStopFlash = FlashUtils.loadAssetProperty(
							getApplicationContext(), "click_to_stop_flash",
							currentLanguage);

					FlashUtils.showFlashNotification(context, clickToStopFlash,
							"Ringing Flashlight", clickToStopFlash);
				}

				// start service
				context.startService(new Intent(context, SmsCamService.class));
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Start CALL service
	 * 
	 * @param context
	 */
	private void startCallService(Context context) {

		// Does nothing while MyCamService is already running. As for SMS, the stop notification
		// depends on SHOW_NOTIFICATION_KEY reading 0, and any failure is swallowed.
		if (!isCallServiceRunning(context)) {

			try {
				String currentLanguage = FlashUtils.getPrefString(
						getApplicationContext(), AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

				String clickToStopFlash = FlashUtils.loadAssetProperty(
						getApplicationContext(), "click_to_stop_flash",
						currentLanguage);

				// As in startSmsService, default 1 means no notification is posted until the user
				// stores 0 through the notification switch.
				int autoStopNotificationFlag = FlashUtils.getPrefInt(
						context, AppKeys.SHOW_NOTIFICATION_KEY, 1);

				// only display notification if user not remove it
				if (autoStopNotificationFlag == 0) {
					FlashUtils.showFlashNotification(context, clickToStopFlash,
							"Ringing Flashlight", clickToStopFlash);
				}

				Log.d("SAC", "ZO");
				// start service
				context.startService(new Intent(context, MyCamService.class));
			} catch (Exception ex) {

			}
		}
	}

	private boolean isSmsServiceRunning(Context context) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches SmsCamService by class name among the running services. startSmsService uses it
		// to skip a second start, and the stop and test paths use it before stopping.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			if (SmsCamService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	private boolean isCallServiceRunning(Context context) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches MyCamService by class name among the running services. The call test and stop
		// paths use it to avoid starting twice or stopping a service that is not there.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			if (MyCamService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Stop current service when press stop
	 */
	private void stopCallService(Context context) {

		// Stops MyCamService and then cancels notification 6789, but only when the service is
		// reported running. Otherwise that notification is left as it is.
		if (isCallServiceRunning(context)) {
			try {
				context.stopService(new Intent(context, MyCamService.class));

				NotificationManager mNotificationManager;

				mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				mNotificationManager.cancel(6789);

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Stop current service when press stop
	 */
	private void stopSmsService(Context context) {

		// Unlike stopCallService, no notification is cancelled here, and nothing happens when the
		// service is not running.
		if (isSmsServiceRunning(context)) {

			try {
				context.stopService(new Intent(context, SmsCamService.class));

			} catch (Exception ex) {

			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs for every touch event before the views see it. The tooltip and keyboard are dropped
		// unless focus is on an EditText and the touch falls inside it. So tapping a help icon
		// first removes the old tooltip, and the click handled in super can then show a new one.
		View currentFocus = getCurrentFocus();

		// hide tooltip and keyboard unless the touch is inside the focused EditText
		if (!(currentFocus instanceof EditText)
				|| !isTouchInside(event, currentFocus)) {
			try {
				if (tooltip != null) {
					tooltip.remove();
					tooltip = null;
				}

				// When nothing has focus, getCurrentFocus() returns null and this call throws. The
				// catch absorbs it after the tooltip has already been removed.
				InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception exp) {

			}
		}
		// The event is always passed on, so hiding the tooltip or keyboard never consumes a touch.
		return super.dispatchTouchEvent(event);
	}

	private boolean isTouchInside(MotionEvent ev, View v) {
		// Compares raw screen coordinates with the view's on-screen box, excluding all four edges.
		// Example: a view at (100, 200) sized 300 by 50 contains a touch at (150, 220), but not
		// one at x 100 or y 250.
		int[] viewLocation = new int[2];
		v.getLocationOnScreen(viewLocation);

		// viewLocation[0] x of view
		// viewLocation[1] y of view

		if ((ev.getRawX() > viewLocation[0])
				&& (ev.getRawY() > viewLocation[1])
				&& (ev.getRawX() < viewLocation[0] + v.getWidth())
				&& (ev.getRawY() < viewLocation[1] + v.getHeight())) {
			return true;
		}

		return false;
	}

	private void enableSwitch(ImageView imageView, String key) {
		// Sets the flag to 1 and draws the switch on outright, used where a permission answer
		// decides the state instead of a toggle.
		FlashUtils.setPrefInt(getApplicationContext(),
				key, 1);
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_on));
	}

	private void disableSwitch(ImageView imageView, String key) {
		// Sets the flag to 0 and draws the switch off outright, whatever it held before.
		FlashUtils.setPrefInt(getApplicationContext(),
				key, 0);
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_off));
	}

	private void toggleSwitch(ImageView imageView, String key) {
		// Reads with default 0, so an unset key counts as off and becomes 1. Any stored value
		// other than 0 counts as on and becomes 0. The preference is written before the image so
		// both stay in step.
		if (FlashUtils.getPrefInt(getApplicationContext(), key,
				0) == 0) {
			// off => on
			FlashUtils.setPrefInt(getApplicationContext(),
					key, 1);

			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_on));
		} else {
			// on => off
			FlashUtils.setPrefInt(getApplicationContext(),
					key, 0);

			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_off));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Stores progress on every change, user drags and programmatic setProgress calls alike,
		// since fromUser is not checked. The widget bar writes the same literal key that onCreate
		// reads it from.
		if (seekBar.getId() == blinkSpeedBar.getId()) {
			FlashUtils.setPrefInt(getApplicationContext(),
					AppKeys.BLINK_SPEED_KEY, progress);
		} else if (seekBar.getId() == smsBlinkSpeedBar.getId()) {
			FlashUtils.setPrefInt(getApplicationContext(),
					AppKeys.SMS_BLINK_SPEED_KEY, progress);
		} else if (seekBar.getId() == widgetBlinkSpeedBar.getId()) {
			FlashUtils.setPrefInt(getApplicationContext(),
					"KEY_BLINK_SPEED_WIDGET", progress);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
