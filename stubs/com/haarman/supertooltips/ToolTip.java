// Stand-in for the tooltip library's ToolTip, under the names the app calls: withText sets the
// text, withColor the colour, withAnimationType keeps the given animation type.
package com.haarman.supertooltips;

public class ToolTip {
	public static final int ANIMATIONTYPE_FROMMASTERVIEW = 101;

	CharSequence text;
	int color;
	int animationType;

	public ToolTip withText(CharSequence text) {
		this.text = text;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTip withAnimationType(int animationType) {
		this.animationType = animationType;
		return this;
	}
}
