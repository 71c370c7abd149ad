/*
 * Draws a chain that the user drags down the screen, and unlocks once it passes 80% of the view
 * height by calling the onUnlocked hook that subclasses override. onDraw loads and scales its
 * bitmaps on first use, draws two side chains ending at chainTop, cuts the back image with a
 * sliding mask in an offscreen layer, and draws the chain at dragY while rebuilding hitRect.
 * onTouchEvent starts a drag only on a press inside that hitRect, moves dragY and chainTop, then
 * asks tryUnlock, which either unlocks or plays a sound, vibrates and leaves the redraw to the
 * caller. Sound and vibration follow preferences read once in the constructor.
 */
package com.bririvio.lockscreenhdfrees;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

public class ChainView extends View {

	Bitmap chainBitmap;
	Bitmap backBitmap;
	Bitmap maskBitmap;

	Drawable leftDrawable;
	Drawable rightDrawable;

	boolean dragging = false;
	/**
	 * dragY is the chain's top edge in raw screen pixels; chainTop is its bottom edge, where the
	 * side chains and the cut-out mask end.
	 */
	int dragY = 0;

	int chainTop = 0;
	int chainLeft = 0;

	/**
	 * Stays null until the first draw, so presses before then never start a drag.
	 */
	Rect hitRect = null;

	boolean unlocked = false;
	boolean soundEnabled;
	boolean vibrationEnabled;

	private SoundPool soundPool;
	private int soundId;

	int viewHeight;
	int viewWidth;
	private Context context;

	public ChainView(Context context) {
		super(context);
		this.context = context;
		vibrationEnabled = LockUtils.getBooleanPref("enable_vibration", true, getContext());
		soundEnabled = LockUtils.getBooleanPref("enable_sound", true, getContext());

		// At most one stream, so each new play replaces the one still sounding.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		soundId = soundPool.load(getContext(), R.raw.zip, 1);

	}

	private Vibrator vibrator;

	private void playSound(float y) {

		if (soundEnabled) {
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	private void vibrate(long timelen) {

		if (vibrationEnabled) {
			if (vibrator == null)
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);

			vibrator.vibrate(timelen);
		}
	}

	/**
	 * The first pass reads only the size; the sample factor is the larger of the two ratios,
	 * divided as integers before Math.ceil, so they round down: a 1000x1600 image for 480x800
	 * gives 2 and 2 and decodes at 500x800, which callers then scale exactly. A target of 0 throws
	 * ArithmeticException.
	 */
	public Bitmap decodeScaled(int resId, int scaledWidth, int scaledHeight) {

		Bitmap scaledBitmap = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), resId, options);

		// Calculate inSampleSize

		int widthSample = (int) Math.ceil(options.outWidth / scaledWidth);
		int heightSample = (int) Math.ceil(options.outHeight / scaledHeight);

		if (widthSample > 1 || heightSample > 1) {
			int inSampleSize = 0;

			if (widthSample > heightSample) {
				inSampleSize = widthSample;
			} else {
				inSampleSize = heightSample;
			}

			options.inSampleSize = inSampleSize;
		}
		options.inJustDecodeBounds = false;
		scaledBitmap = BitmapFactory.decodeResource(getResources(), resId,
				options);

		return scaledBitmap;
	}

	// the view leaves its window only when its lock screen goes
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		soundPool.release();
	}

	public void onUnlocked() {

	}

	public boolean tryUnlock() {
		boolean ret;
		// With viewHeight 800, dragY must reach 640; every move short of that plays the clip and
		// vibrates for 40 ms.
		if (dragY >= .80f * viewHeight) {
			unlocked = true;
			onUnlocked();
			ret = true;
		} else {
			playSound(dragY);
			vibrate(40);
			ret = false;
		}

		return ret;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The size comes from the first canvas and is kept; the bitmaps below are cached at that
		// size.
		if (viewWidth == 0)
			viewWidth = canvas.getWidth();

		if (viewHeight == 0)
			viewHeight = canvas.getHeight();

		if (leftDrawable == null)
			leftDrawable = getResources().getDrawable(R.drawable.chain_left);

		// Side chains are 345/480 of the width; at width 480 the left one spans -56 to 289 and the
		// right one 184 to 529, both ending at chainTop.
		int leftDrawableLeft = (viewWidth / 2 - (345 * viewWidth / 480))
				+ (viewWidth / 10) + 1;
		leftDrawable.setBounds(leftDrawableLeft, chainTop - viewHeight,
				leftDrawableLeft + (345 * viewWidth / 480), chainTop
						- viewHeight + viewHeight);
		leftDrawable.draw(canvas);

		if (rightDrawable == null)
			rightDrawable = getResources().getDrawable(R.drawable.chain_right);

		int rightDrawableLeft = viewWidth - (345 * viewWidth / 480)
				+ (viewWidth / 10) + 1;
		rightDrawable.setBounds(rightDrawableLeft, chainTop - viewHeight,
				rightDrawableLeft + (345 * viewWidth / 480), chainTop
						- viewHeight + viewHeight);
		rightDrawable.draw(canvas);

		// The layer starts transparent, so the SRC_OUT step sees only the mask: the back image
		// shows where the mask is transparent, and the mask moves with chainTop.
		int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
				Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.ALL_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG
						| Canvas.CLIP_SAVE_FLAG);

		Paint paint = new Paint();
		paint.setFilterBitmap(false);

		if (maskBitmap == null) {
			maskBitmap = decodeScaled(R.drawable.chain_mask, viewWidth,
					viewHeight);
			maskBitmap = maskBitmap
					.createScaledBitmap(maskBitmap, viewWidth, viewHeight, true);
		}
		canvas.drawBitmap(maskBitmap, 0, chainTop - viewHeight, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		if (backBitmap == null) {
			backBitmap = decodeScaled(R.drawable.chain_back, viewWidth,
					viewHeight);
			backBitmap = backBitmap
					.createScaledBitmap(backBitmap, viewWidth, viewHeight, true);
		}
		canvas.drawBitmap(backBitmap, 0, 0, paint);
		paint.setXfermode(null);
		canvas.restoreToCount(saveCount);

		if (chainBitmap == null) {
			chainBitmap = decodeScaled(R.drawable.chain, viewWidth / 7,
					(viewWidth * 2) / 7);

			chainBitmap = chainBitmap.createScaledBitmap(chainBitmap,
					viewWidth / 7, (viewWidth * 2) / 7, true);
		}

		chainLeft = (viewWidth - chainBitmap.getWidth()) / 2;

		int top = dragY > 0 ? dragY : 1;
		// onTouchEvent tests this with raw screen coordinates, so hits line up only while the view
		// sits at the screen's top-left.
		hitRect = new Rect(chainLeft, top, chainLeft + chainBitmap.getWidth(),
				top + chainBitmap.getHeight());
		canvas.drawBitmap(chainBitmap, chainLeft, top, null);
	}

	public boolean onTouchEvent(android.view.MotionEvent event) {

		if (unlocked)
			return true;

		int action = event.getAction();
		float x = event.getRawX();
		float y = event.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (hitRect != null && hitRect.contains((int) x, (int) y)) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// Centres the chain on the finger: y 500 with a 136 px chain gives dragY 432 and
				// chainTop 568.
				dragY = (int) y - chainBitmap.getHeight() / 2;
				chainTop = dragY + chainBitmap.getHeight();
				if (!tryUnlock())
					invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		}
		return true;

	}
}
