/*
 * Shows a lock screen as a WindowManager overlay built from LockUtils.windowParams; the activity
 * itself sets no content view. onCreate reads the sound, vibration and call preferences, adds the
 * overlay, loads the unlock sound, starts listening for calls, and adds a centred ClockTextView
 * and an ad banner. A leftward swipe of more than 100 px vibrates and slides the content out; the
 * animation's start plays the sound and its end removes the overlay and finishes. A ringing call
 * does the same removal when auto-unlock is on, and onDestroy removes whatever is still attached
 * and releases the sound, vibration, ad and listener.
 */
package com.bririvio.lockscreenhdfrees;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Prison extends Activity implements Animation.AnimationListener {

	private PrisonCallListener listener;
	private WindowManager windowManager;
	private TelephonyManager telephonyManager;
	private ViewGroup contentLayer;

	/**
	 * down_x is set on each press; up_x is overwritten on each release before it is read.
	 */
	private float down_x, up_x = -1;
	private Vibrator vibrator;

	private SoundPool soundPool;
	private int soundId;
	private boolean soundEnabled;
	private ViewGroup rootView;
	private AdView adView;
	private boolean adShow = true;
	private boolean vibrationEnabled;
	private boolean autoUnlockOnCall;

	/**
	 * Slides the content from xFrom to one content width left over 1.5 s, speeding up; the
	 * listener methods below then play the sound and close. If starting fails the exception is
	 * swallowed and the lock stays shown.
	 */
	private void slideOut(float xFrom) {
		contentLayer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		try {
			Animation animation = new TranslateAnimation(xFrom, contentLayer
					.getWidth() * -1, 0, 0);

			animation.setDuration(1500);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(this);

			contentLayer.startAnimation(animation);
		} catch (Exception e) {

		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Removing the overlay first leaves its parent null, so onDestroy skips a second removal.
		windowManager.removeView(rootView);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (soundEnabled)
			soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			soundEnabled = LockUtils.getBooleanPref("enable_sound", true, this);
			vibrationEnabled = LockUtils.getBooleanPref("enable_vibration", true, this);
			autoUnlockOnCall = LockUtils.getBooleanPref("auto_unlock_receive", true, this);

			windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_unit_banner_live));
			adView.setAdSize(AdSize.SMART_BANNER);

			rootView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.activity_lock2, null);
			rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// ACTION_MASK strips the pointer index bits, so only the first press and the
					// last release match.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:

						down_x = event.getX();

						break;

					case MotionEvent.ACTION_UP:
						up_x = event.getX();

						// a leftward swipe of more than 100 px unlocks
						if (up_x < down_x && (down_x - up_x) > 100) {
							if (vibrationEnabled)
							vibrator.vibrate(1000);
							
							slideOut(0);

						}

					}
					return true;
				}
			});
			// No content view is set; the lock UI lives in the overlay added next.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			windowManager.addView(rootView, LockUtils.windowParams);
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
   
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			soundId = soundPool.load(this, R.raw.prison_open, 1);

			ImageView imgBack1 = (ImageView) rootView
					.findViewById(R.id.imgBack1);
			((BitmapDrawable) imgBack1.getDrawable()).setAntiAlias(true);

			listener = new PrisonCallListener();
			telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Stopped again in onDestroy with LISTEN_NONE.
			telephonyManager.listen(listener,
					PhoneStateListener.LISTEN_CALL_STATE);
			
			final ClockTextView clockView = new ClockTextView(
					Prison.this, Typeface.createFromAsset(getAssets(),
							"metal2.ttf"), "Prison");
			clockView.setImageResource(R.drawable.metal);
			clockView.setScaleType(ImageView.ScaleType.FIT_XY);
			clockView.invalidate();

			contentLayer = (ViewGroup) rootView.findViewById(R.id.ml);

			contentLayer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
			// Runs on every layout pass: the clock gets half the width and a third of the height,
			// and is centred using its size from the previous pass. E.g. content 720x1280: on the
			// first pass the clock measures 0, so the margins are 360 and 640; after relayout it
			// measures 360x426 and they become 180 and 427.
			contentLayer.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									clockView.getMeasuredWidth(), clockView
											.getMeasuredHeight());

							params.width = contentLayer.getMeasuredWidth()
									/ 2;
							params.height = contentLayer.getMeasuredHeight()/3;

							params.leftMargin = (contentLayer
									.getMeasuredWidth() / 2)
									- (clockView.getMeasuredWidth() / 2);
							params.topMargin = (contentLayer
									.getMeasuredHeight() / 2)
									- (clockView.getMeasuredHeight() / 2);

							clockView.setLayoutParams(params);

						}
					});
			contentLayer.addView(clockView);
			
			RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Keeps the banner below the status bar, using the system height when that resource
			// exists and 20 px otherwise.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android"); 
		      if (resourceId > 0) { 
				adLayout.topMargin = getResources().getDimensionPixelSize(resourceId); 
		      } 
		      else { 
		    		adLayout.topMargin = 20;
           } 

			adView.setLayoutParams(adLayout);

			
			if (adShow) {
				contentLayer.addView(adView);

				adView.loadAd(new AdRequest.Builder()

								.build());
			}
		} catch (Exception e) {
			// setup failed: close, and onDestroy takes away what was put up
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// takes the overlay away when no unlock or call did; fields that a failed onCreate
		// did not reach are still null
		if (rootView != null && rootView.getParent() != null)
			windowManager.removeView(rootView);
		if (adView != null)
			adView.destroy();
		if (vibrator != null)
			vibrator.cancel();
		if (soundPool != null)
			soundPool.release();

		if (telephonyManager != null)
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		
	}

	private class PrisonCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// Ringing closes the lock the same way an unlock does, but without the animation.
				if (autoUnlockOnCall) {
				windowManager.removeView(rootView);
				finish();
				}
				break;

			}
		}
	}

	
}
