/*
 * Starts the app under Robolectric with native graphics, so drawing produces real pixels. It
 * starts StandIn, finds the launcher activity through the package manager's launch intent and
 * builds it. It then prints the visible texts depth-first and saves the decor view as a PNG.
 */
package com.jalnolin.ucombookhk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.StandIn;

/**
 * Starts the app as its host would: the bank stand-in on loopback, then the launcher activity of the
 * manifest; prints the texts on its screen and writes a screenshot to target/splash.png.
 * Not a test (the normal test run skips it): see README, "Start the app".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("Bank stand-in: " + StandIn.start().url());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Class.forName returns Class<?>, so the cast to an Activity class cannot be checked.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// Passing the launch intent gives the activity the same intent it would get when launched.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launcher.getName() + ". On its screen:");
		printTexts(activity.getWindow().getDecorView());

		View root = activity.getWindow().getDecorView();
		// The decor view has its size once setup() has laid it out. A width or height of zero
		// would make createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/splash.png");
		// Creates the target directory if it is missing, so the FileOutputStream can open the
		// file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree in pre-order, prints the text of every non-empty TextView (buttons and
	 * edit fields included), and skips any view that is not visible together with all its
	 * children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
