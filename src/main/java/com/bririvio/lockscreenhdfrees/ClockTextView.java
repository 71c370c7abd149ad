/*
 * Paints three lines over its image: the time, the date and the battery level, each shrunk until
 * it fits a width chosen by the theme string. The texts are filled by a Timer task and a battery
 * receiver, both started in onAttachedToWindow and stopped in onDetachedFromWindow, and both ask
 * for a redraw with postInvalidate. onDraw only reads those texts. The theme picks colours, widths
 * and offsets; a theme matching none of the names keeps the 160 px width and whatever colour the
 * paint last held.
 */
package com.bririvio.lockscreenhdfrees;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.widget.ImageView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ClockTextView extends ImageView {

	/**
	 * Written by the Timer thread (date, time) and by the battery receiver, read by onDraw.
	 */
	private String dateText = "";
	private String timeText = "";
	private String lastTimeText = "";
	private String batteryText = "";

	private Typeface typeface;

	private BroadcastReceiver batteryReceiver;
	private Timer timer;

	/**
	 * One Paint serves all three lines, so each line sets its own colour, typeface and size.
	 */
	private Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG);

	private String theme;
	private Rect textBounds;

	public ClockTextView(Context context, Typeface typeface, String theme) 
	{
		super(context);
		
		this.typeface = typeface;

		textBounds = new Rect();
		
		this.theme = theme;
		
		// Light from (1,1,1), ambient 0.1, specular 5, blur radius 10.
		emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.1f, 5, 10);

		// Registered while the view is in its window. Battery-changed is a sticky broadcast, so the
		// level arrives soon after registration.
		batteryReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra shows as 0%.
				final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
						0);
				batteryText = String.valueOf(level) + "%";
				postInvalidate();
			}
		};
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onAttachedToWindow() {
		// Polls the clock every 500 ms and redraws only when the minute text changes; the Timer is
		// cancelled when the view leaves its window.
		TimerTask tick = new TimerTask() {

			@Override
			public void run() {
				// Abbreviated weekday, two-digit day and abbreviated month; the time below is
				// 12-hour with AM/PM, eight characters in English.
				dateText = DateFormat.format(
						"E, dd MMM", new Date()).toString();

				timeText = DateFormat.format(
						"hh:mm aa", new Date()).toString();

				try {
				
				// The first run always redraws because lastTimeText starts empty; after that only
				// a change of minute does.
				if (!lastTimeText.equals(timeText))
				postInvalidate();
				
				lastTimeText = timeText;
				}
				catch (Exception e) {
					timeText = "";
				}
			}
		};
		// the first tick runs now, so the first draw has its texts
		tick.run();
		// The task runs again 1 ms later and then every 500 ms on the Timer thread; each attach
		// makes a new Timer because a cancelled one cannot be reused.
		timer = new Timer();
		timer.schedule(tick, 1, 500);
		getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	// the view leaves its window only when its lock screen goes
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
		getContext().unregisterReceiver(batteryReceiver);
	}

	private EmbossMaskFilter emboss;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
		paint.setMaskFilter(emboss);

		// textPadTop moves down as each line is drawn, so each line starts below the one before.
		int textPadTop = 5;
		// 160 px applies to any theme not matched below.
		int textPadWidth = 160;
		int textPadLeft = 0;
		if (theme.equals("GlassWindow")) {
			textPadWidth = getWidth();
			textPadLeft = 0;
		}
		else if (theme.equals("Creepy_Door")) {
			textPadWidth = getWidth();
			textPadLeft = 0;
		}
		else if (theme.equals("Prison")) {
			textPadWidth = getWidth()-20;
			textPadLeft = 10;
		}
		else if (theme.equals("Gate")) {
			textPadWidth = getWidth();
			textPadLeft = 2;
		}
		else if (theme.equals("Locker")) {
			textPadWidth = getWidth();
			textPadLeft = 0;
			// Locker text is drawn flat, without the emboss.
			paint.setMaskFilter(null);
		}
		
		
	// draws the time, the date and the battery level, one below the other
	for (int i = 0; i < 3; i++) {
		if (i == 0) {
			
			if (theme.equals("GlassWindow")) {
				paint.setColor(Color.RED);
			}
			else if (theme.equals("Creepy_Door")) {
				paint.setColor(Color.WHITE);
			}
			else if (theme.equals("Prison")) {
				paint.setColor(Color.WHITE);
			}
			else if (theme.equals("Gate")) {
				paint.setColor(Color.WHITE);
			}
			else if (theme.equals("Locker")) {
				paint.setColor(0xff00000f);
			}
		
			paint.setTypeface(typeface);
			int textSize = 300;
			paint.setTextSize(textSize);
	
			// Shrinks one step at a time from 300 until the text fits; an empty text measures 0
			// and stays at 300.
			while (paint.measureText(timeText) > textPadWidth) {
				textSize--;
				paint.setTextSize(textSize);
			}
	
			int textPotrTop = textPadTop;
			
			if (theme.equals("Prison")) {
			
				textPotrTop = textPadTop+20;
			}
			
			// Bounds of the first five characters only, the hour and minutes, so the AM/PM suffix
			// does not change the line height; the tick run on attach fills timeText before the
			// first draw.
			paint.getTextBounds(timeText, 0, 5, textBounds);
			// The baseline sits one text height below the top offset, so the glyphs' tops land
			// near that offset.
			canvas.drawText(timeText, textPadLeft , (textBounds.height()) + textPotrTop, paint);
	
			textPadTop = textPotrTop + textBounds.height();
		} else if (i == 1) {
			if (theme.equals("GlassWindow")) {
				paint.setColor(Color.BLACK);
			}
			else if (theme.equals("Creepy_Door")) {
				paint.setColor(Color.BLACK);
			}
			else if (theme.equals("Prison")) {
				paint.setColor(Color.WHITE);
			}
			else if (theme.equals("Gate")) {
				paint.setColor(Color.WHITE);
			}
			else if (theme.equals("Locker")) {
				paint.setColor(Color.BLACK);
			}
			
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			int textSize = 300;
			paint.setTextSize(textSize);
	
			while (paint.measureText(dateText) > textPadWidth) {
				textSize--;
				paint.setTextSize(textSize);
			}
	
			int textPotrTop = textPadTop;
			
			// Needs at least 5 characters in dateText.
			paint.getTextBounds(dateText, 0, 5, textBounds);
			canvas.drawText(dateText, textPadLeft, (textBounds.height()) + textPotrTop + 10, paint);
	
			textPadTop = textPotrTop + textBounds.height() + 10;
		} else {
			if (theme.equals("GlassWindow")) {
				paint.setColor(Color.GREEN);
			}
			else if (theme.equals("Creepy_Door")) {
				paint.setColor(0xff330000);
			}
			
			else if (theme.equals("Prison")) {
				paint.setColor(0xff663333);
			}
			
			
			else if (theme.equals("Gate")) {
				paint.setColor(0xff773333);
			}
			
			else if (theme.equals("Locker")) {
				paint.setColor(0xff000001);
			}
			paint.setTypeface(typeface);
			int textSize = 300;
			paint.setTextSize(textSize);
	
			if (theme.equals("Prison")) {
				// Prison's battery line ends up 40 px narrower than the view.
				textPadWidth-=20;
			}
			while (paint.measureText(batteryText) > textPadWidth) {
				textSize--;
				paint.setTextSize(textSize);
			}
	
			int textPotrTop = textPadTop;
			// Measures the first 2 characters, or none while batteryText is empty before the first
			// broadcast.
			paint.getTextBounds(batteryText, 0, Math.min(2, batteryText.length()), textBounds);
			canvas.drawText(batteryText, textPadLeft , (textBounds.height()) + textPotrTop + 10, paint);
	
			textPadTop = textPotrTop + textBounds.height() + 10;
		}
	}
	

	}
}
