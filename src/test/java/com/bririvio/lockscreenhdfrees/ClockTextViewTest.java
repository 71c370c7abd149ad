/*
 * Renders a ClockTextView with Robolectric and records each drawText call through a canvas
 * subclass. The tests check the three lines in order, their colours and stacking, and what shows
 * before any battery broadcast. They also check that detaching the clock ends its timer thread and
 * battery receiver.
 */
package com.bririvio.lockscreenhdfrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The clock draws the time, the date and the battery level, one below the other, in its theme's
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTextViewTest {

	@Test
	public void drawsTimeDateAndBatteryInTheThemeColours() {
		// Sends a sticky battery broadcast at level 87, which the clock picks up when it
		// registers.
		Host.boot();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClockTextView clock = new ClockTextView(activity, Typeface.DEFAULT, "GlassWindow");
		clock.setImageResource(R.drawable.blank);
		activity.setContentView(clock);
		// A second of main-looper time lets the clock register, measure and lay out before it is
		// drawn.
		Host.run();
		List<Object[]> texts = drawnTexts(clock);
		assertEquals(3, texts.size());
		assertTrue(((String) texts.get(0)[0]).matches("\\d\\d:\\d\\d [AP]M"));
		assertEquals(DateFormat.format("E, dd MMM", new Date()).toString(), texts.get(1)[0]);
		assertEquals("87%", texts.get(2)[0]);
		int[] colours = { Color.RED, Color.BLACK, Color.GREEN };
		for (int i = 0; i < 3; i++) {
			assertEquals(colours[i], texts.get(i)[1]);
			// Each baseline y is below the last, so the lines stack from top to bottom.
			assertTrue((Float) texts.get(i)[2] > (i == 0 ? 0 : (Float) texts.get(i - 1)[2]));
		}
	}

	@Test
	public void drawsAsSoonAsItIsShownBeforeTheBatteryLevelComes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClockTextView clock = new ClockTextView(activity, Typeface.DEFAULT, "Prison");
		activity.setContentView(clock);
		// Without Host.run the view is never laid out, so it gets a 360 by 200 box by hand, giving
		// a bitmap to draw into.
		clock.layout(0, 0, 360, 200);
		List<Object[]> texts = drawnTexts(clock);
		assertTrue(((String) texts.get(0)[0]).matches("\\d\\d:\\d\\d [AP]M"));
		// No battery broadcast was sent in this test, so the third line is the empty string.
		assertEquals("", texts.get(2)[0]);
	}

	@Test
	public void letsGoOfItsTimerAndReceiverWhenTakenAway() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Threads that already exist are subtracted, so only threads started by this clock are
		// counted.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		activity.setContentView(new ClockTextView(activity, Typeface.DEFAULT, "Gate"));
		Host.run();
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		// java.util.Timer threads are named "Timer-" plus a number by default.
		timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
		assertEquals(1, timers.size());
		// Replacing the content detaches the clock, which is when it has to cancel the timer and
		// unregister.
		activity.setContentView(new View(activity));
		Thread timer = timers.iterator().next();
		// Waits at most a second for the timer thread to end.
		timer.join(1000);
		assertFalse(timer.isAlive());
		assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}

	private static List<Object[]> drawnTexts(ClockTextView clock) {
		final List<Object[]> texts = new ArrayList<>();
		// The bitmap matches the view's size; only drawText is intercepted, and every other call
		// draws into it.
		clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Records text, paint colour and baseline y as one row.
				texts.add(new Object[] { text, paint.getColor(), y });
			}
		});
		return texts;
	}
}
