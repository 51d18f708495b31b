/*
 * Builds the about screen from the shared header and one text view. It sets the header title to
 * the app name in the stored language, hides the info icon and makes the back icon act as the back
 * key. It then shows the installed version name followed by the localized introduction.
 */
package com.melraria.ringingflashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the app's version name and its localized introduction below the shared header.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.llHeader);

		TextView lblTitle = (TextView)headerLayout.findViewById(R.id.lblTitle);
		FlashUtils.setTextViewFont(getAssets(), lblTitle, AppKeys.MEDIUM_FONT);

		ImageView imgInfor = (ImageView)headerLayout.findViewById(R.id.imgInfor);
		imgInfor.setVisibility(View.GONE);

		ImageView imgBack = (ImageView)headerLayout.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// With no language stored yet, the English file is used.
		String language = FlashUtils.getPrefString(getApplicationContext(), AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);
		lblTitle.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "application_name", language));

		// If the package lookup fails, the version stays empty and the text starts with "Version "
		// followed directly by the blank lines.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView txtContent = (TextView)findViewById(R.id.txtContent);
		FlashUtils.setTextViewFont(getAssets(), txtContent, AppKeys.REGULAR_FONT);
		txtContent.setText("Version " + versionName + "\n\n"
				+ FlashUtils.loadAssetProperty(getApplicationContext(), "txt_introduce", language));
	}
}
