/*
 * Runs the same six tests once per lock activity, each row giving the class, its sound resource,
 * the expected vibration length and a gesture. Each test builds the activity, lets the main looper
 * run and finds the overlay by its window type. It then drives the lock with touches, frames,
 * call-state changes or a refused WindowManager. Sound and vibration are read from the SoundPool
 * and vibrator shadows, and the opening paths run frames long enough for the animations to end.
 */
package com.bririvio.lockscreenhdfrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The six lock screens, each as the service starts it: its overlay, its gesture on either side of
 * the threshold, its sound and vibration, and an incoming call.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LockScreensTest {

	/**
	 * open true means one pixel past the threshold, false means exactly at it.
	 */
	interface Gesture {
		void perform(ViewGroup overlay, boolean open);
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> locks() {
		// The first column only names each run; the constructor does not store it.
		return Arrays.asList(new Object[][] {
			{ "glass_window", GlassWindow.class, R.raw.latch, 100L,
				(Gesture) (overlay, open) -> swipe(((ViewGroup) overlay.findViewById(R.id.right_pane)).getChildAt(1), 50, open) },
			{ "locker", Locker.class, R.raw.lock_knob, 100L,
				(Gesture) (overlay, open) -> swipe(((ViewGroup) overlay.findViewById(R.id.ml)).getChildAt(1), 50, open) },
			{ "prison", Prison.class, R.raw.prison_open, 1000L,
				(Gesture) (overlay, open) -> swipe(overlay, -100, open) },
			{ "creepy_door", Creepy_Door.class, R.raw.creak, 100L,
				(Gesture) (overlay, open) -> swipe(overlay.findViewById(R.id.ml), -100, open) },
			{ "gates", Gate.class, R.raw.gate, 100L,
				(Gesture) (overlay, open) -> swipe(overlay, 100, open) },
			// the zip buzzes and sounds on a drag that stops short
			{ "wallet", Wallet.class, R.raw.zip, 40L,
				(Gesture) (overlay, open) -> unzip(overlay, open) },
		});
	}

	private final Class<? extends Activity> lock;
	private final int sound;
	private final long buzz;
	private final Gesture gesture;
	private final boolean soundsWhenShort;

	public LockScreensTest(String name, Class<? extends Activity> lock, int sound, long buzz, Gesture gesture) {
		this.lock = lock;
		this.sound = sound;
		this.buzz = buzz;
		this.gesture = gesture;
		// Only the wallet sounds and buzzes on a drag that stops short, so its short-drag test
		// expects them and its opening test skips the check.
		this.soundsWhenShort = lock == Wallet.class;
	}

	@Before
	public void setUp() {
		Host.boot();
	}

	// a drag over the threshold in the given direction, or one that just reaches it
	private static void swipe(View target, int threshold, boolean open) {
		// A positive threshold is a rightward drag from x 10, a negative one a leftward drag from
		// x 250.
		float from = threshold > 0 ? 10 : 250;
		// For -100: open gives 250 - 100 - 1 = 149, a 101 px drag; closed gives 150, exactly 100
		// px.
		float to = from + threshold + (open ? Math.signum(threshold) : 0);
		touch(target, MotionEvent.ACTION_DOWN, from, 10);
		touch(target, MotionEvent.ACTION_UP, to, 10);
	}

	// drags the zip from its place past 80% of the height, or to just short of it
	private static void unzip(ViewGroup overlay, boolean open) {
		Host.frames(16); // the chain takes its size and hit area when first drawn
		View chain = overlay.getChildAt(overlay.getChildCount() - 1);
		// Integer steps: a 350 px wide chain gives 700 / 7 = 100, halved to 50, the y at which the
		// drag starts.
		int half = chain.getWidth() * 2 / 7 / 2;
		// For a chain 1000 px tall with half 50: ceil(800) + 50 = 850 when opening, 849 when not.
		float to = (float) Math.ceil(.80f * chain.getHeight()) + half + (open ? 0 : -1);
		touch(chain, MotionEvent.ACTION_DOWN, chain.getWidth() / 2, half);
		touch(chain, MotionEvent.ACTION_MOVE, chain.getWidth() / 2, to);
		touch(chain, MotionEvent.ACTION_UP, chain.getWidth() / 2, to);
	}

	private static void touch(View target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; the event goes straight to the
		// target view.
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private Activity start() {
		// setup runs create, start and resume, so the overlay has been added by onCreate.
		Activity activity = Robolectric.buildActivity(lock).setup().get();
		Host.run();
		assertNotNull("overlay shown", Host.overlay());
		return activity;
	}

	private void assertSoundAndBuzz(Activity activity, boolean expected) {
		// The wallet keeps its sound pool on the overlay's last child, the others on the activity.
		Object owner = lock == Wallet.class ? Host.overlay().getChildAt(Host.overlay().getChildCount() - 1) : activity;
		SoundPool soundPool = ReflectionHelpers.getField(owner, "soundPool");
		assertEquals(expected, shadowOf(soundPool).wasResourcePlayed(sound));
		// The shadow reports the milliseconds vibrated, expected to be 0 when nothing buzzed.
		assertEquals(expected ? buzz : 0, shadowOf(Host.app().getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void gestureOverThresholdOpensTheLock() {
		Activity activity = start();
		gesture.perform(Host.overlay(), true);
		if (!soundsWhenShort) {
			// 100 ms of frames lets the animation start and play its sound.
			Host.frames(100);
			assertSoundAndBuzz(activity, true);
		}
		// 5 s of frames outlasts the door's 1.5 s and the gates' 2 s animations; frames stops
		// early once the overlay is gone.
		Host.frames(5000);
		assertNull("overlay removed", Host.overlay());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gestureAtThresholdLeavesItLocked() {
		Activity activity = start();
		gesture.perform(Host.overlay(), false);
		Host.frames(5000);
		assertNotNull(Host.overlay());
		assertFalse(activity.isFinishing());
		// The wallet expects sound and buzz here even though it stays locked.
		assertSoundAndBuzz(activity, soundsWhenShort);
	}

	@Test
	public void ringingCallTakesItAwayWithAutoUnlock() {
		Activity activity = start();
		// No preference was written, so auto_unlock_receive reads as true.
		ring();
		assertNull(Host.overlay());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ringingCallLeavesItWithoutAutoUnlock() {
		Host.setPrefs("auto_unlock_receive", false);
		Activity activity = start();
		ViewGroup overlay = Host.overlay();
		ring();
		// Same object: the overlay was neither removed nor replaced.
		assertSame(overlay, Host.overlay());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void destroyTakesTheOverlayAway() {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(lock).setup();
		Host.run();
		// Nothing unlocked it, so onDestroy alone has to remove the overlay.
		controller.pause().stop().destroy();
		assertNull(Host.overlay());
	}

	@Test
	public void closesWhenTheOverlayIsRefused() {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(lock);
		WindowManager windowManager = (WindowManager) Host.app().getSystemService(Context.WINDOW_SERVICE);
		// as when the user has taken the right to draw over other apps away
		((ShadowContextImpl) Shadow.extract(Host.app().getBaseContext())).setSystemService(Context.WINDOW_SERVICE,
				Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
					// Only addView throws; every other call goes through reflection to the real
					// WindowManager.
					if (method.getName().equals("addView")) {
						throw new WindowManager.BadTokenException("permission denied for window type");
					}
					return method.invoke(windowManager, args);
				}));
		// The catch in onCreate finishes the activity when addView throws.
		assertTrue(controller.setup().get().isFinishing());
		controller.pause().stop().destroy();
		// No battery receiver may outlive the refused lock.
		assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	private static void ring() {
		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Lets the new call state reach the lock's listener on the main looper.
		Host.run();
	}
}
