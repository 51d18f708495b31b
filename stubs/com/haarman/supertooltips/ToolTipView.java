// Stand-in for the tooltip library's ToolTipView: the tooltip's text on its colour; remove() takes
// it off the screen and a tap reports to the listener.
package com.haarman.supertooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTipView extends TextView implements View.OnClickListener {
	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView view);
	}

	private OnToolTipViewClickedListener listener;

	public ToolTipView(Context context, ToolTip toolTip) {
		super(context);
		setText(toolTip.text);
		setBackgroundColor(toolTip.color);
		setPadding(16, 12, 16, 12);
		setOnClickListener(this);
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		this.listener = listener;
	}

	public void remove() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onToolTipViewClicked(this);
		}
	}
}
