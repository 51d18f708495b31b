// Stand-in for the StartApp ad SDK entry point (ads are not rebuilt here): init does nothing and
// touches no network.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) { }
}
