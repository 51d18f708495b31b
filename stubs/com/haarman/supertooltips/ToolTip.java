// Stand-in for the tooltip library's ToolTip, under the names the app calls: a(CharSequence) sets
// the text, a(int) the colour, b(int) keeps the given animation type.
package com.haarman.supertooltips;

public class ToolTip {
	CharSequence text;
	int color;
	int animationType;

	public ToolTip a(CharSequence text) {
		this.text = text;
		return this;
	}

	public ToolTip a(int color) {
		this.color = color;
		return this;
	}

	public ToolTip b(int animationType) {
		this.animationType = animationType;
		return this;
	}
}
