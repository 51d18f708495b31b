// Stand-in for the short message library's style, under the name the app calls: it keeps the
// given style number and kind.
package com.a.a.a.a;

import com.a.a.a.c;

public class a {
	final int style;
	final c.a kind;

	private a(int style, c.a kind) {
		this.style = style;
		this.kind = kind;
	}

	public static a a(int style, c.a kind) {
		return new a(style, kind);
	}
}
