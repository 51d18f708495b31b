// Stand-in for the StartApp interstitial ad (ads are not rebuilt here): it never shows an ad and
// touches no network.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) { }

	public void onResume() { }

	public void onPause() { }

	public void onBackPressed() { }

	public boolean showAd() {
		return false;
	}

	public void loadAd() { }
}
