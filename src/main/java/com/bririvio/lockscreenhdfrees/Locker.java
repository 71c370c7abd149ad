/*
 * Shows a single-pane locker overlay: onCreate inflates the layout, adds a knob image and clock to
 * the main pane, and puts the whole view straight into the window manager. A rightward swipe on
 * the knob vibrates and starts a knob rotation. When that ends, animatePanes flips the main pane,
 * and the end of the flip hides the pane, removes the overlay and finishes the activity. An
 * incoming call can also close it early when the auto-unlock preference is on. onDestroy removes
 * the view if it is still attached and releases the ad, sound and phone-listener resources.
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
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Locker extends Activity implements Animation.AnimationListener {
	
	private WindowManager windowManager;
	private ViewGroup rootView;
	/**
	 * The R.id.ml container holds the knob and clock and is the view that flips; the banner ad
	 * sits on rootView instead.
	 */
	private ViewGroup mainPane;
	private ImageView knobImage;
	private AdView adView;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private int windowSoundId;
	private int knobSoundId;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	private float touchDownX;
	private float touchUpX = -1;
	private boolean autoUnlockOnCall;
	private boolean showAds = true;
	
	private TelephonyManager telephonyManager;
	private PhoneCallListener phoneCallListener;

	/**
	 * Registered in onCreate and unregistered in onDestroy; only the ringing state acts.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				if (autoUnlockOnCall) {
					windowManager.removeView(rootView);
					finish();
				}
				break;
			}
		}
	}
	
	
	
	// start animation of knob
	private void startKnobAnimation(){
		try{		
			// Pivots around the knob's centre in its own pixels, for example 50,50 for a 100 px
			// knob, turning it 275 degrees clockwise over one second.
			RotateAnimation rotation = new RotateAnimation(0f, 275f, knobImage.getWidth()/2 ,knobImage.getHeight()/2 );
			rotation.setDuration(1000);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {	
				@Override
				public void onAnimationStart(Animation animation) {					 
					if(soundEnabled){
						soundPool.play(knobSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The pane flip starts only after the knob stops turning.
					animatePanes(0f);					
				}
			});
	 
			knobImage.startAnimation(rotation);
		}
		catch(Exception e){
			
		}
	}
	
	
	// animating panes 
	private void animatePanes(final float fromDegrees){	
		mainPane.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		try{	
	        // The pane's full width and half its height, for example 480 and 400 on a 480 by 800
	        // pane.
	        float centerX = mainPane.getWidth();
	        float centerY = mainPane.getHeight() / 2.0f;
	        Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, -90f, centerX, centerY, 30.0f, true);
	        rotation.setDuration(1500);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        mainPane.startAnimation(rotation);
	        // The listener still gets onAnimationStart even though it is set after startAnimation,
	        // because the animation begins on the pane's next draw.
	        rotation.setAnimationListener(this);
		}
		catch(Exception e){
			
		}		
	}
	
	// when panes animation ends
	@Override
	public void onAnimationEnd(Animation a) {
		// Hiding the pane before removal keeps its last flipped frame from showing while the
		// window is taken down.
		mainPane.setVisibility(View.INVISIBLE);
		windowManager.removeView(rootView);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation a) {
		
	}

	@Override
	public void onAnimationStart(Animation a) {
		if(soundEnabled){
			soundPool.play(windowSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	
	// on creation of window 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        try{
        	
        	Context context = getApplicationContext();
        	// Each preference counts as true until the user turns it off.
        	soundEnabled = LockUtils.getBooleanPref("enable_sound", true, this);
        	vibrationEnabled = LockUtils.getBooleanPref("enable_vibration", true, this);
        	autoUnlockOnCall = LockUtils.getBooleanPref("auto_unlock_receive", true, this);

        	windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);        	
        	// Inflated without a parent because the view is handed to the window manager below
        	// rather than set as the content view.
        	rootView =  (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_locker, null);
        	mainPane = (ViewGroup)rootView.findViewById(R.id.ml);
        	
	        knobImage = new ImageView(this);
	        knobImage.setImageResource(R.drawable.locker_knob);
	        
	        final Typeface tf = Typeface.createFromAsset(getAssets(),"locker.ttf");
	        final ClockTextView clockView = new ClockTextView(this,tf,"Locker");
	        clockView.setImageResource(R.drawable.blank);
			clockView.invalidate();
	        
			
	        mainPane.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);	        
	        // Created before the layout listener because the listener sets the banner's layout
	        // params on each pass.
	        adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_unit_banner_live));
			adView.setAdSize(AdSize.SMART_BANNER);
			
	        // Runs after every layout pass and is never removed, so the knob, banner and clock
	        // positions follow the pane's current size.
	        mainPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(knobImage.getMeasuredWidth(),knobImage.getMeasuredHeight());
					// Places the knob 20 px in from the bottom-right corner: a 480 by 800 pane and
					// a 100 px knob give margins 360 and 680.
					lp.leftMargin = mainPane.getWidth() - knobImage.getMeasuredWidth() - 20;
					lp.topMargin = mainPane.getHeight() - knobImage.getMeasuredHeight() - 20;
					knobImage.setLayoutParams(lp);  
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// finding status bar height
					int statusbarHeight = 20;
					// getIdentifier returns 0 when the resource is missing, keeping the 20 px
					// fallback.
					int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
					if (resourceId > 0) {
						statusbarHeight = getResources().getDimensionPixelSize(resourceId);
					}					
					params.topMargin = statusbarHeight;
					adView.setLayoutParams(params);
					
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(clockView.getMeasuredWidth(), clockView.getMeasuredHeight());
					lp2.height = (mainPane.getMeasuredHeight())/2;
					lp2.leftMargin =  (mainPane.getWidth()/2) - (clockView.getMeasuredWidth()/2);
					// Sets the clock 80 px below the status bar, corrected by the pane's own
					// offset: status bar 24 and pane top 0 give 104.
					lp2.topMargin = statusbarHeight + 80 - mainPane.getTop();
					clockView.setLayoutParams(lp2);
				}
			});
	        // The clock is added after the knob, so it is drawn above it where they overlap.
	        mainPane.addView(knobImage);
	        mainPane.addView(clockView);

	        knobImage.setOnTouchListener(new View.OnTouchListener() {
	 
				@Override
				public boolean onTouch(View v, MotionEvent event) { 
			         // Masking drops the pointer-index bits, so down and up events match even
			         // during multi-touch.
			         switch (event.getAction() & MotionEvent.ACTION_MASK) 
			         {
				         case MotionEvent.ACTION_DOWN:
				        	 touchDownX = event.getX();
				        	 
				             break;
				          
				         case MotionEvent.ACTION_UP:
				        	 
				        	 if(touchDownX == -1)
				        		 return false;
				        	 
					         touchUpX = event.getX();
					         // Only a rightward swipe of more than 50 px unlocks: down at 10 and
					         // up at 70 gives 60 and turns the knob; up at 55 gives 45 and does
					         // nothing.
					         if(touchUpX > touchDownX) 
					         {			        	
					        	float dif = touchUpX - touchDownX;
					        	if(dif > 50)
					        	{
				        		    if(vibrationEnabled){
					        			vibrator.vibrate(100);
				        		    }
					        		startKnobAnimation();
					        	}
					         }
	
						 break; 
			         }  		
					 // Returning true for ACTION_DOWN keeps the following ACTION_UP coming to this
					 // view.
					 return true;
				}

			});
	        
			   						
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// The view stays up until onAnimationEnd, the call listener or onDestroy removes it.
			windowManager.addView(rootView, LockUtils.windowParams);	
			if(showAds){
				// Added to rootView, not mainPane, so the banner does not turn with the pane flip.
				rootView.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);   
			}	    
			
			
			// vibration and sound 
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// Up to 10 simultaneous streams on the system stream; a sample plays only after its
			// load finishes.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			windowSoundId = soundPool.load(this, R.raw.window, 1);
			knobSoundId = soundPool.load(this, R.raw.lock_knob, 1);

			// turn on anti alias
			BitmapDrawable bdl = (BitmapDrawable)((ImageView)rootView.findViewById(R.id.imageView5)).getDrawable();
			bdl.setAntiAlias(true);
			
			
			// making listener for incoming calls 
			phoneCallListener = new PhoneCallListener();
			telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	        telephonyManager.listen(phoneCallListener,PhoneStateListener.LISTEN_CALL_STATE);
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
    	// Releases the banner view; with ads off it was created but never loaded.
    	if (adView != null)
    		adView.destroy();
    	if (vibrator != null)
    		vibrator.cancel();
    	if (soundPool != null)
			soundPool.release();
    	// LISTEN_NONE stops call callbacks so PhoneCallListener cannot reach the view after the
    	// activity is gone.
    	if (telephonyManager != null)
			telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
    }
      
}
