/*
 * Launches the app's entry activity under Robolectric with native graphics, then lets two seconds
 * of main-looper time pass so startup callbacks finish. Next it walks the window's view tree to
 * print and check every visible text label, and only then draws the same tree to disk. The label
 * check runs before drawing, so an empty label fails the test before any image is written.
 */
package com.melraria.ringingflashlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would: the launcher activity the manifest declares, its labels
 * printed and its screen written to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the activity the manifest marks as launcher entry point; the result is null
		// when none is declared, which the next assertion reports.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity", launch);
		// Loads the launcher class by name; asSubclass throws if it is not an Activity, and
		// setup() drives it through create, start, resume and visible.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// The paused main looper only runs delayed posts when its clock is advanced, so this lets
		// startup work settle before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View root = activity.getWindow().getDecorView();
		printLabels(root);

		// Uses the decor view's laid-out size; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/main.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + file.getAbsolutePath());
	}

	private static void printLabels(View view) {
		// isShown also requires every ancestor to be visible, so labels inside hidden containers
		// are skipped.
		if (view instanceof TextView && view.isShown()) {
			CharSequence text = ((TextView) view).getText();
			System.out.println(view.getClass().getSimpleName() + ": " + text);
			// Printing comes first so the output shows which view has null or whitespace-only text
			// when this fails.
			assertFalse("empty label " + view, text == null || text.toString().trim().isEmpty());
		}
		// Recurses depth-first in child order, so labels print in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printLabels(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
