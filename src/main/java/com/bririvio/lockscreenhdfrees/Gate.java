/*
 * Shows a full-screen gate overlay through the WindowManager and removes it when a rightward swipe
 * anywhere on the root view swings both leaves open, or when a call rings and auto-unlock is on.
 * onCreate reads the sound, vibration and auto-unlock preferences and inflates the layout. It
 * positions a clock and a banner on each layout pass, hooks up the touch and call-state listeners,
 * then adds the overlay. The swipe buzzes and starts two 2 s rotations; the left one's listener
 * plays the gate sound at its start, and at its end removes the overlay and finishes. onDestroy
 * frees the ad, vibrator, sound pool and call listener and removes any overlay still attached.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Gate lock view: a rightward swipe swings both gate leaves open, then the view is removed from
 * the WindowManager.
 */
public class Gate extends Activity implements Animation.AnimationListener {

	private WindowManager windowManager;
	private ViewGroup rootView;
	private ViewGroup mainPane;
	private AdView adView;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private int gateSoundId;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	private boolean autoUnlockOnCall;
	/**
	 * Written by ACTION_DOWN and compared on the ACTION_UP of the same gesture.
	 */
	private float touchDownX;
	/**
	 * Never changed in this class, so the banner is added and loaded on every start.
	 */
	private boolean showAds = true;

	private TelephonyManager telephonyManager;
	private PhoneCallListener phoneCallListener;

	private class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				// With auto-unlock on, the overlay comes down as soon as the phone rings; the
				// removal leaves it without a parent, so onDestroy does not remove it again.
				if (autoUnlockOnCall) {
					windowManager.removeView(rootView);
					finish();
				}
				break;
			}
		}
	}

	// swings the left leaf about its left edge and the right leaf about its right edge
	private void animateGates() {
		// Both leaves are looked up in the inflated root afresh on every qualifying swipe.
		ImageView leftGate = (ImageView) rootView.findViewById(R.id.left_gate);
		ImageView rightGate = (ImageView) rootView.findViewById(R.id.right_gate);
		try {
			// Only the left leaf's animation carries the listener that closes the window.
			Rotate3dAnimation rotateLeft = new Rotate3dAnimation(0f, 90f, 0.0f, leftGate.getHeight() / 2.0f, 30.0f, true);
			// The left leaf pivots at x 0 and half its height, e.g. (0, 300) for a 600 px leaf,
			// and turns to 90 over 2 s.
			rotateLeft.setDuration(2000);
			rotateLeft.setFillAfter(true);
			rotateLeft.setInterpolator(new AccelerateInterpolator());
			rotateLeft.setAnimationListener(this);

			// The right leaf turns the other way, to -90, about x equal to its width and half its
			// height, e.g. (360, 300) for a 360 by 600 px leaf.
			Rotate3dAnimation rotateRight = new Rotate3dAnimation(0f, -90f, rightGate.getWidth(), rightGate.getHeight() / 2.0f, 30.0f, true);
			rotateRight.setDuration(2000);
			rotateRight.setFillAfter(true);
			// No listener here: the right leaf has the same duration and starts together with the
			// left, so the left's end stands for both.
			rotateRight.setInterpolator(new AccelerateInterpolator());

			// Any exception in this block leaves both leaves shut, the overlay up and no sound
			// played.
			leftGate.startAnimation(rotateLeft);
			rightGate.startAnimation(rotateRight);
		}
		catch(Exception e){

		}
	}

	// when gate animation ends
	@Override
	public void onAnimationEnd(Animation a) {
		// Without a parent after this, the overlay is skipped by onDestroy, which only frees the
		// remaining resources.
		windowManager.removeView(rootView);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation a) {

	}

	@Override
	public void onAnimationStart(Animation a) {
		if(soundEnabled){
			// Plays the loaded gate sound once at full volume on both sides, priority 0, normal
			// rate.
			soundPool.play(gateSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	// on creation of window
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			// Unset preferences read as true, and the values stay fixed for the life of this
			// activity.
			soundEnabled = LockUtils.getBooleanPref("enable_sound", true, this);
			vibrationEnabled = LockUtils.getBooleanPref("enable_vibration", true, this);
			autoUnlockOnCall = LockUtils.getBooleanPref("auto_unlock_receive", true, this);

			windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			// Inflated without a parent; the overlay's size and window type come from
			// LockUtils.windowParams at addView instead.
			rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_gate, null);
			mainPane = (ViewGroup) rootView.findViewById(R.id.ml);

			final ClockTextView clockView = new ClockTextView(this, Typeface.createFromAsset(getAssets(), "metal2.ttf"), "Gate");
			clockView.setImageResource(R.drawable.blank);
			clockView.invalidate();

			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_unit_banner_live));
			adView.setAdSize(AdSize.SMART_BANNER);

			// Registered for good, so each layout pass sets the ad and clock params again.
			mainPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// finding status bar height
					int statusbarHeight = 20;
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					// Falls back to 20 px when the platform has no status_bar_height dimension.
					if (resourceId > 0) {
						statusbarHeight = getResources().getDimensionPixelSize(resourceId);
					}
					params.topMargin = statusbarHeight;
					adView.setLayoutParams(params);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(clockView.getMeasuredWidth(), clockView.getMeasuredHeight());
					lp.height = mainPane.getMeasuredHeight() / 2;
					// Centres the clock: a 1080 px pane and a 400 px clock give 540 - 200 = 340;
					// its height is half the pane's and its top sits 80 px under the status bar.
					lp.leftMargin = (mainPane.getWidth() / 2) - (clockView.getMeasuredWidth() / 2);
					lp.topMargin = statusbarHeight + 80;
					clockView.setLayoutParams(lp);
				}
			});
			mainPane.addView(clockView);

			// The listener is on the root, so the swipe counts anywhere on the overlay, not only
			// on the pane.
			rootView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
						case MotionEvent.ACTION_DOWN:
							touchDownX = event.getX();
							break;

						// Rightward: down at 10 and up at 111 is 101 px and opens; up at 110 is
						// exactly 100 px and stays locked.
						case MotionEvent.ACTION_UP:
							// a rightward swipe of more than 100 px opens the gate
							if (event.getX() - touchDownX > 100)
							{
								if(vibrationEnabled){
									vibrator.vibrate(100);
								}
								animateGates();
							}
							break;
					}
					// Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
					// listener.
					return true;
				}
			});

			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// A refused window, such as a BadTokenException, lands in the catch below, which
			// finishes the activity.
			windowManager.addView(rootView, LockUtils.windowParams);
			if(showAds){
				// The banner goes into the pane next to the clock and gates; its params come from
				// the layout listener above.
				mainPane.addView(adView);
				adView.loadAd(new AdRequest.Builder().build());
			}

			// vibration and sound
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Created before onCreate returns, so the vibrator and sound are in place before any
			// touch on the main thread reaches the listener above.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			gateSoundId = soundPool.load(this, R.raw.gate, 1);

			// making listener for incoming calls
			phoneCallListener = new PhoneCallListener();
			telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Registered last; if setup fails earlier, telephonyManager stays null, and onDestroy
			// checks for that.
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
