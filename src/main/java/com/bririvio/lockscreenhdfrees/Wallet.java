/*
 * Shows a lock screen as a WindowManager overlay and unlocks it when the user drags the ChainView
 * down far enough. onCreate adds the overlay, starts listening for calls, places a ClockTextView
 * in the "Creepy_Door" style at the bottom left and an ad banner at the bottom, then puts the
 * chain on top. Unlocking, or a ringing call with auto-unlock on, removes the overlay and
 * finishes. onDestroy removes the overlay if it is still attached and releases the ad and the call
 * listener.
 */
package com.bririvio.lockscreenhdfrees;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Wallet extends Activity {

	private WalletCallListener listener;
	private WindowManager windowManager;
	private TelephonyManager telephonyManager;

	private ViewGroup rootView;
	private ViewGroup contentLayer;

	private AdView adView;
	private boolean adShow = true;

	private boolean autoUnlockOnCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			
			autoUnlockOnCall = LockUtils.getBooleanPref("auto_unlock_receive", true, this);

			windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

			rootView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.activity_wallet, null);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The overlay is added before the views are built; after a later failure the catch
			// closes the activity and onDestroy takes the overlay away.
			windowManager.addView(rootView, LockUtils.windowParams);

			listener = new WalletCallListener();
			telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(listener,
					PhoneStateListener.LISTEN_CALL_STATE);

			final ClockTextView clockView = new ClockTextView(
					Wallet.this, Typeface.createFromAsset(getAssets(),
							"pinewood.ttf"), "Creepy_Door");
			clockView.setImageResource(R.drawable.blank);
			clockView.invalidate();

		 contentLayer = (ViewGroup) rootView.findViewById(R.id.ml);
		contentLayer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);


		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.ad_unit_banner_live));
		adView.setAdSize(AdSize.SMART_BANNER);
		
		// Recomputed on every layout pass: the clock gets a third of the width and a quarter of
		// the height, 10 px from the left, with its bottom 50 px above the content's bottom; e.g.
		// a content height of 1280 gives a clock height of 320 and a top of 910.
		contentLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						clockView.getMeasuredWidth(),
						clockView.getMeasuredHeight());

				params.width  = contentLayer.getMeasuredWidth()/3;
				params.height = contentLayer.getMeasuredHeight()/4;
			 
				params.leftMargin = 10;
				params.topMargin =  contentLayer.getMeasuredHeight()-params.height-50;

				clockView.setLayoutParams(params);
				
				RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				adView.setLayoutParams(adLayout);
			}
		});
		
			contentLayer.addView(clockView);
			
		if (adShow) {
			contentLayer.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
		}
			// Overrides ChainView's empty hook, which tryUnlock calls once the chain passes 80% of
			// the view height.
			ChainView chainView = new ChainView(Wallet.this){

				@Override
				public void onUnlocked() {
				
					windowManager.removeView(rootView);
					finish();
				}
				
			};
					
			// Added to rootView last, so it draws above the content; its onTouchEvent returns true
			// for every event it gets.
			rootView.addView(chainView);
			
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
		if (telephonyManager != null)
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		
	}

	private class WalletCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (autoUnlockOnCall) {
				// Same path as an unlock, triggered by a ringing call.
				windowManager.removeView(rootView);
				finish();
				}
				break;

			}
		}
	}

	
}
