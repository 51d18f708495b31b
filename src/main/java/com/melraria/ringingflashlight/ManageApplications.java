/*
 * Lists the installed apps and, on a tap, opens a popup that edits that app's notification-flash
 * settings, each stored under a key with the package name appended. onCreate reads the language
 * file name from the launching intent, labels the header and fills the list. onItemClick reads the
 * label and package name back from the tapped row's text and tag and passes them to showAppDialog.
 * The popup reads the stored switch, speed and times with defaults of 0, 10 and 3, and writes all
 * three only when save succeeds.
 */
package com.melraria.ringingflashlight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed apps. A tap opens a popup that sets, for that app, whether its notifications
 * flash (ED_TAG), the blink speed (BS_TAG) and the blink times (BT_TAG), each key followed by the
 * package name.
 */
public class ManageApplications extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Name of the language file the labels come from, handed on by MainActivity as CURRENT_LANG.
	 */
	private String language = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_applications);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.llHeader);
		TextView lblTitle = (TextView) rl.findViewById(R.id.lblTitle);
		FlashUtils.setTextViewFont(getAssets(), lblTitle, AppKeys.MEDIUM_FONT);

		// getStringExtra gives null when the intent has no CURRENT_LANG extra, and that value then
		// goes to every label lookup on this screen.
		language = getIntent().getStringExtra("CURRENT_LANG");
		lblTitle.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"title_manage_apps", language));
		ImageView imgInfor = (ImageView) rl.findViewById(R.id.imgInfor);
		imgInfor.setVisibility(View.GONE);

		ImageView imgBack = (ImageView) rl.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Labels are collected in the same order as the apps, so adapter position n pairs app n
		// with label n.
		List<AppInfo> apps = FlashUtils.getInstalledApps(getApplicationContext(), false);
		List<String> labels = new ArrayList<String>();
		for (AppInfo app : apps) {
			labels.add(app.getLabel());
		}
		ListView appList = (ListView) findViewById(R.id.lvApps);
		appList.setAdapter(new AppListAdapter(apps, labels, getApplicationContext()));
		appList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView txtAppName = (TextView) view.findViewById(R.id.txtAppName);
		// The package name comes from the app-name view's tag, so the adapter must have tagged
		// each row; a row without a tag makes toString throw here.
		showAppDialog(txtAppName.getText().toString(), txtAppName.getTag().toString());
	}

	/**
	 * The switch only changes the popup; nothing is stored until save is pressed.
	 */
	private void showAppDialog(String label, final String packageName) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		dialog.setContentView(R.layout.popup_app_setting);

		((TextView) dialog.findViewById(R.id.txtTitle)).setText(label);
		((TextView) dialog.findViewById(R.id.txtSwitch)).setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "enable_disable", language));
		((TextView) dialog.findViewById(R.id.txtBlinkSpeed)).setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_blink_speed", language));
		((TextView) dialog.findViewById(R.id.lblBlinkTime)).setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "txt_blink_times", language));

		final ImageView imgSwitch = (ImageView) dialog.findViewById(R.id.imgSwitch);
		// The tag holds the switch state as an Integer and is the only copy the save handler
		// reads; 1 means on, and any other stored value shows as off.
		imgSwitch.setTag(FlashUtils.getPrefInt(getApplicationContext(), AppKeys.ED_TAG + packageName, 0));
		imgSwitch.setImageResource((Integer) imgSwitch.getTag() == 1 ? R.drawable.btn_on : R.drawable.btn_off);
		imgSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips between 1 and 0; for example, a stored 2 shows as off and becomes 1 on the
				// first tap.
				imgSwitch.setTag((Integer) imgSwitch.getTag() == 1 ? 0 : 1);
				imgSwitch.setImageResource((Integer) imgSwitch.getTag() == 1 ? R.drawable.btn_on : R.drawable.btn_off);
			}
		});

		final SeekBar sbBlinkSpeed = (SeekBar) dialog.findViewById(R.id.sbBlinkSpeed);
		// An app with no stored speed starts the seek bar at 10.
		sbBlinkSpeed.setProgress(FlashUtils.getPrefInt(getApplicationContext(), AppKeys.BS_TAG + packageName, 10));

		final EditText txtBlinkTime = (EditText) dialog.findViewById(R.id.txtBlinkTime);
		// An app with no stored blink times shows 3.
		txtBlinkTime.setText(String.valueOf(FlashUtils.getPrefInt(getApplicationContext(), AppKeys.BT_TAG + packageName, 3)));

		Button btnX = (Button) dialog.findViewById(R.id.btnX);
		btnX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
		btnSubmit.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "save", language));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As on the settings screen, a blink-times value that is not a whole number
				// stores nothing.
				try {
					// Parsing happens before any write, so a bad entry changes none of the three
					// settings; for example, " 5 " trims to 5 and saves, while "" or "five"
					// returns and leaves the popup open.
					int blinkTime = Integer.parseInt(txtBlinkTime.getText().toString().trim());
					FlashUtils.setPrefInt(getApplicationContext(), AppKeys.ED_TAG + packageName, (Integer) imgSwitch.getTag());
					FlashUtils.setPrefInt(getApplicationContext(), AppKeys.BS_TAG + packageName, sbBlinkSpeed.getProgress());
					FlashUtils.setPrefInt(getApplicationContext(), AppKeys.BT_TAG + packageName, blinkTime);
				} catch (NumberFormatException e) {
					return;
				}
				// Reached only after all three writes, so the success message never follows a
				// partial save.
				FlashUtils.showMessageDialog(ManageApplications.this,
						FlashUtils.loadAssetProperty(getApplicationContext(), "notification", language),
						FlashUtils.loadAssetProperty(getApplicationContext(), "save_successful", language),
						FlashUtils.loadAssetProperty(getApplicationContext(), "close", language));
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
