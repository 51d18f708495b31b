// Stand-in for the Google Mobile Ads banner view (ads are not rebuilt here): an empty view that
// the layouts hold; it loads and shows no ad and touches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad is shown, so the banner takes no room.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	public void loadAd(AdRequest request) { }

	public void resume() { }

	public void pause() { }

	public void destroy() { }
}
