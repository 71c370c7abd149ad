package com.bririvio.lockscreenhdfrees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part that Robolectric leaves out: the sticky battery broadcast, time passing, and
 * the display drawing the overlay's frames.
 */
final class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void boot() {
		// frames come as the clock moves, as on a device: the lock views lay themselves out
		// again after every layout
		ShadowChoreographer.setPaused(true);
		// The broadcast is sticky, so receivers registered later still get the 87% level at once.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
	}

	static void setPrefs(Object... keysAndValues) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		// Arguments come as key, value pairs; any value that is not a Boolean is stored as a
		// String.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] instanceof Boolean) {
				editor.putBoolean((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
			} else {
				editor.putString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
			}
		}
		// commit writes synchronously, so the next read sees these values.
		editor.commit();
	}

	// lets the main thread run for a second
	static void run() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	// the views on the WindowManager: windows, popups and the lock's overlay
	static List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	// the lock's full-screen view on the WindowManager, or null when there is none
	static ViewGroup overlay() {
		for (View view : windows()) {
			// Every lock view uses LockUtils.windowParams, so its type marks the overlay.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == LockUtils.windowParams.type) {
				return (ViewGroup) view;
			}
		}
		return null;
	}

	// draws the overlay's frames for the given time, or until it goes
	static void frames(long millis) {
		// Steps of 16 ms, about 60 frames a second: frames(5000) draws at most 313 frames and
		// stops early once the overlay is gone.
		for (long time = 0; time < millis && overlay() != null; time += 16) {
			View root = overlay();
			// Animations read the drawing time from mAttachInfo; setting it to now lets them move
			// on at each draw.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}
}
