package com.bririvio.lockscreenhdfrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
		Host.boot();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClockTextView clock = new ClockTextView(activity, Typeface.DEFAULT, "GlassWindow");
		clock.setImageResource(R.drawable.blank);
		activity.setContentView(clock);
		Host.run();
		final List<Object[]> texts = new ArrayList<>();
		clock.draw(new Canvas(Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(new Object[] { text, paint.getColor(), y });
			}
		});
		assertEquals(3, texts.size());
		assertTrue(((String) texts.get(0)[0]).matches("\\d\\d:\\d\\d [AP]M"));
		assertEquals(DateFormat.format("E, dd MMM", new Date()).toString(), texts.get(1)[0]);
		assertEquals("87%", texts.get(2)[0]);
		int[] colours = { Color.RED, Color.BLACK, Color.GREEN };
		for (int i = 0; i < 3; i++) {
			assertEquals(colours[i], texts.get(i)[1]);
			assertTrue((Float) texts.get(i)[2] > (i == 0 ? 0 : (Float) texts.get(i - 1)[2]));
		}
	}
}
