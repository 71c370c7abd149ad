package com.bririvio.lockscreenhdfrees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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
		// frames come as the clock moves, as on a device: the lock views lay themselves out again
		// after every layout
		ShadowChoreographer.setPaused(true);
		Application app = RuntimeEnvironment.getApplication();
		// the device's sticky battery broadcast, which ClockTextView reads
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
		String lock = System.getProperty("lock");
		if (lock != null) {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putBoolean("enable_lock", true).putString("lock_list", lock).commit();
		}
		Activity preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		run();
		save(preferences.getWindow().getDecorView(), "preferences.png");
		if (lock == null) {
			return;
		}
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		run();
		Intent lockIntent = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity((Class<Activity>) Class.forName(lockIntent.getComponent().getClassName()), lockIntent).setup();
		run();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == LockUtils.windowParams.type) {
				save(view, "lock.png");
			}
		}
	}

	// lets the main thread and the clock's timer run for a second
	private static void run() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void save(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
