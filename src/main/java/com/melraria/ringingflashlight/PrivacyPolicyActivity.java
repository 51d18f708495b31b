/*
 * Shows the privacy policy page in a web view under a header titled "Privacy Policy" in the medium
 * font. The info icon is hidden, and the back icon returns to the previous screen.
 */
package com.melraria.ringingflashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

	private WebView webView = null;
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy);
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
		
		lblTitle.setText("Privacy Policy");
		webView = (WebView)findViewById(R.id.webPolicy);
		// The page is loaded from the web, so it shows only when the device can reach the network.
		webView.loadUrl("http://developer.example/ringingflashlight-policy.html");
	}
}
