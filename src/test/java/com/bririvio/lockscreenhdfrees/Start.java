/*
 * Renders the app and saves screenshots: it opens the preferences activity and draws its window to
 * target/preferences.png. When the lock system property names a lock, it enables that lock, runs
 * LockService with the intent the screen started and sends a screen-off broadcast. It then builds
 * the activity that was started in response and draws the view from Host.overlay to
 * target/lock.png.
 */
package com.bririvio.lockscreenhdfrees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app with Robolectric as its host: mvn -q test -Dtest=Start [-Dlock=creepy_door|prison|
 * glass_window|gates|locker|wallet]. Writes target/preferences.png and, with a lock, target/lock.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Host.boot();
		String lock = System.getProperty("lock");
		if (lock != null) {
			Host.setPrefs("enable_lock", true, "lock_list", lock);
		}
		Activity preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		Host.run();
		save(preferences.getWindow().getDecorView(), "preferences.png");
		if (lock == null) {
			return;
		}
		Intent service = shadowOf(Host.app()).getNextStartedService();
		// Delivers the start with flags 0 and start id 1.
		Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run();
		Intent lockIntent = shadowOf(Host.app()).getNextStartedActivity();
		// The class comes by name from the intent, so whichever activity was started is built; the
		// cast is unchecked because Class.forName returns Class<?>.
		Robolectric.buildActivity((Class<Activity>) Class.forName(lockIntent.getComponent().getClassName()), lockIntent).setup();
		Host.run();
		save(Host.overlay(), "lock.png");
	}

	private static void save(View view, String name) throws Exception {
		// Size comes from the laid-out view; createBitmap throws if either side is zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
