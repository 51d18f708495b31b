// Stand-in for the short message library the app calls under the names com.a.a.a.c and
// com.a.a.a.a.a: a() shows the text as a Toast for about the given duration.
package com.a.a.a;

import android.content.Context;
import android.widget.Toast;

public class c {
	public enum a {
		POPUP
	}

	private final Context context;
	private final CharSequence text;
	private final int duration;

	private c(Context context, CharSequence text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static c a(Context context, CharSequence text, int duration, com.a.a.a.a.a style) {
		return new c(context, text, duration);
	}

	public void a() {
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
