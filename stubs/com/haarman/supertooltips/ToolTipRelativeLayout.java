// Stand-in for the tooltip library's layout: a RelativeLayout over the screen that places a
// ToolTipView just below the view it explains.
package com.haarman.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {
	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
		ToolTipView toolTipView = new ToolTipView(getContext(), toolTip);
		int[] layoutLocation = new int[2];
		int[] viewLocation = new int[2];
		getLocationOnScreen(layoutLocation);
		view.getLocationOnScreen(viewLocation);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		params.topMargin = viewLocation[1] - layoutLocation[1] + view.getHeight();
		addView(toolTipView, params);
		return toolTipView;
	}
}
