/*
 * Puts up a full-screen lock overlay through the WindowManager, above the activity's own window,
 * and takes it down when the user swipes the door open or, with auto-unlock on, a call rings.
 * onCreate reads three preferences and inflates the layout. It places a clock and a banner ad,
 * installs the swipe and call listeners, then adds the overlay. A qualifying swipe buzzes and
 * calls animateDoor; the animation's start plays the creak, and its end hides the pane, removes
 * the overlay and finishes the activity. onDestroy frees the sound pool, ad and call listener, and
 * removes the overlay if it is still attached.
 */
package com.bririvio.lockscreenhdfrees;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Creepy door lock view: a leftward swipe on the door swings it open about its left edge with a
 * creak, then the view is removed from the WindowManager.
 */
public class Creepy_Door extends Activity implements Animation.AnimationListener {

	private WindowManager windowManager;
	private ViewGroup rootView;
	private ViewGroup mainPane;
	private AdView adView;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private int creakSoundId;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	private boolean autoUnlockOnCall;
	/**
	 * Set on ACTION_DOWN and read on the following ACTION_UP, so each gesture is measured from
	 * where its finger went down.
	 */
	private float touchDownX;
	private boolean showAds = true;

	private TelephonyManager telephonyManager;
	private PhoneCallListener phoneCallListener;

	/**
	 * Active from its registration in onCreate until onDestroy passes LISTEN_NONE; only the
	 * ringing state acts, so answering or ending a call does nothing here.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				if (autoUnlockOnCall) {
					// Once removed here, the overlay has no parent, so onDestroy skips a second
					// removal.
					windowManager.removeView(rootView);
					finish();
				}
				break;
			}
		}
	}

	// swings the door open about its left edge
	private void animateDoor() {
		try {
			float centerY = mainPane.getHeight() / 2.0f;
			// The pivot is x 0 and y half the pane's height, e.g. (0, 400) for an 800 px pane, so
			// the turn hinges on the left edge.
			Rotate3dAnimation rotation = new Rotate3dAnimation(0f, 90f, 0.0f, centerY, 30.0f, true);
			rotation.setDuration(1500);
			// Keeps the last, turned frame on screen until onAnimationEnd hides the pane, so the
			// door does not flash back shut.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(this);
			// Any exception while building or starting the animation leaves the door shut and the
			// overlay up, with no sound.
			mainPane.startAnimation(rotation);
		}
		catch(Exception e){

		}
	}

	// when door animation ends
	@Override
	public void onAnimationEnd(Animation a) {
		mainPane.setVisibility(View.INVISIBLE);
		// After this removal the overlay has no parent, so the finish below leads to an onDestroy
		// that only frees resources.
		windowManager.removeView(rootView);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation a) {

	}

	@Override
	public void onAnimationStart(Animation a) {
		if(soundEnabled){
			// Volume 1.0 on both sides, priority 0, loop 0 so it plays once, at normal rate; the
			// id comes from the load at the end of onCreate.
			soundPool.play(creakSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	// on creation of window
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			// Each preference reads as true when never set, and is read only here, so a change
			// takes effect on the next lock.
			soundEnabled = LockUtils.getBooleanPref("enable_sound", true, this);
			vibrationEnabled = LockUtils.getBooleanPref("enable_vibration", true, this);
			autoUnlockOnCall = LockUtils.getBooleanPref("auto_unlock_receive", true, this);

			windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			// Inflated with no parent, so the layout's own root params are not used; the overlay
			// gets LockUtils.windowParams when it is added below.
			rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_creepy_door, null);
			mainPane = (ViewGroup) rootView.findViewById(R.id.ml);

			final ClockTextView clockView = new ClockTextView(this, Typeface.createFromAsset(getAssets(), "pinewood.ttf"), "Creepy_Door");
			clockView.setImageResource(R.drawable.blank);
			clockView.invalidate();

			mainPane.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_unit_banner_live));
			adView.setAdSize(AdSize.SMART_BANNER);

			// This listener is never removed, so it runs after every layout pass and sets the ad
			// and clock params again each time.
			mainPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// finding status bar height
					int statusbarHeight = 20;
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						statusbarHeight = getResources().getDimensionPixelSize(resourceId);
					}
					// The ad sits just below the status bar; 20 px is used when the platform has
					// no status_bar_height dimension.
					params.topMargin = statusbarHeight;
					adView.setLayoutParams(params);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(clockView.getMeasuredWidth(), clockView.getMeasuredHeight());
					// The clock is half the pane's height and centred across it: a 720 px pane
					// with a 300 px clock gives a left margin of 360 - 150 = 210, and with a 24 px
					// status bar the top margin is 104.
					lp.height = mainPane.getMeasuredHeight() / 2;
					lp.leftMargin = (mainPane.getWidth() / 2) - (clockView.getMeasuredWidth() / 2);
					lp.topMargin = statusbarHeight + 80;
					clockView.setLayoutParams(lp);
				}
			});
			mainPane.addView(clockView);

			mainPane.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Masking drops the pointer-index bits so the action compares cleanly with
					// DOWN and UP.
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
						case MotionEvent.ACTION_DOWN:
							touchDownX = event.getX();
							break;

						// Leftward means X fell: down at 250 and up at 149 is 101 px and opens; up
						// at 150 is exactly 100 px and does not.
						case MotionEvent.ACTION_UP:
							// a leftward swipe of more than 100 px opens the door
							if (touchDownX - event.getX() > 100)
							{
								if(vibrationEnabled){
									vibrator.vibrate(100);
								}
								animateDoor();
							}
							break;
					}
					// Consuming ACTION_DOWN is what makes the pane receive the ACTION_UP of the
					// same gesture.
					return true;
				}
			});

			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// Every lock view here passes this same shared params object; if this call throws, the
			// catch below finishes the activity.
			windowManager.addView(rootView, LockUtils.windowParams);
			if(showAds){
				// The banner goes on the root, outside the pane that rotates, so it stays still
				// while the door turns.
				rootView.addView(adView);
				adView.loadAd(new AdRequest.Builder().build());
			}

			// vibration and sound
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Up to 10 streams on the system stream; the vibrator and pool are set before onCreate
			// returns, so they are in place before any touch or animation on the main thread can
			// use them.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			creakSoundId = soundPool.load(this, R.raw.creak, 1);

			// making listener for incoming calls
			phoneCallListener = new PhoneCallListener();
			telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		catch(Exception e){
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
			telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
	}
}
