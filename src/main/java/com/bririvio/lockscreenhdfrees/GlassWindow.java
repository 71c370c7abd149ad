/*
 * Shows a glass-window lock overlay: onCreate inflates the layout, adds a latch image and clock to
 * the right pane, and puts the whole view straight into the window manager instead of using a
 * content view. A rightward swipe on the latch vibrates and starts a short latch rotation. When
 * that ends, animatePanes flips both panes, and the end of the left flip removes the overlay and
 * finishes the activity. An incoming call can also close it early when the auto-unlock preference
 * is on. onDestroy removes the view if it is still attached and releases the sound, ad and
 * phone-listener resources.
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

/**
 * The activity is its own listener only for the left pane's flip, so its onAnimationStart and
 * onAnimationEnd mark the start and end of the unlock.
 */
public class GlassWindow extends Activity implements Animation.AnimationListener {

	private WindowManager windowManager;
	private ViewGroup rootView;
	/**
	 * Holds the latch image and clock, which are added to it in code, and is the target of the
	 * right-hand flip.
	 */
	private ViewGroup rightPane;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private int windowSoundId;
	private int latchSoundId;
	private boolean soundEnabled;
	private boolean vibrationEnabled;
	/**
	 * Read once in onCreate; PhoneCallListener checks it on each ringing event.
	 */
	private boolean autoUnlockOnCall;
	/**
	 * Set on every ACTION_DOWN over the latch and compared with touchUpX on the matching
	 * ACTION_UP.
	 */
	private float touchDownX;
	private float touchUpX = -1;
	private TelephonyManager telephonyManager;
	private PhoneCallListener phoneCallListener;
	private ImageView latchImage;
	private AdView adView;
	private boolean showAds = true;
	

	/**
	 * Registered in onCreate and unregistered in onDestroy with LISTEN_NONE; states other than
	 * ringing are ignored.
	 */
	private class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:

				if (autoUnlockOnCall) {
					// Once the view is removed here its parent is null, so the parent check in
					// onDestroy skips a second removal.
					windowManager.removeView(rootView);
					finish();
				}
				break;
			}
		}
	}

	
	// starts the latch animation
	private void startLatchAnimation() {
		try {
			// The two-argument constructor pivots around the view's top-left corner, so the latch
			// swings 25 degrees counter-clockwise about that corner.
			RotateAnimation rotation = new RotateAnimation(0.0f, -25f);
			rotation.setDuration(300);
			// fillAfter keeps the latch at -25 degrees while the panes flip, instead of snapping
			// back.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation a) {
					if (soundEnabled) {
						soundPool.play(latchSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					
				}

				public void onAnimationRepeat(Animation a) {
				}

				public void onAnimationEnd(Animation a) {					
					// The pane flip starts only after the latch finishes, so the two sounds and
					// motions run one after the other.
					animatePanes(0f);

				}
			});

			latchImage.startAnimation(rotation);

		} catch (Exception e) {

		}
	}

	
	// animating panes 
	private void animatePanes(final float fromDegrees) {
		ImageView leftPane = (ImageView) rootView.findViewById(R.id.left_pane);
		rightPane.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
 		try{
	        // Half the pane's height, for example 400 for an 800 px pane.
	        float centerY = leftPane.getHeight() / 2.0f;
	        Rotate3dAnimation rotateLeft = new Rotate3dAnimation(fromDegrees, 90f, 0.0f, centerY, 30.0f, true);
	        rotateLeft.setDuration(2500);
	        rotateLeft.setFillAfter(true);
	        rotateLeft.setInterpolator(new AccelerateInterpolator());
	        // Only the left flip reports to the activity; it lasts 2500 ms against the right
	        // flip's 2000 ms, so onAnimationEnd fires after both panes have finished.
	        rotateLeft.setAnimationListener(this);
	         
	        // The right pane gets its full width instead of 0, for example 480 for a 480 px wide
	        // pane.
	        float centerX = rightPane.getWidth();
	        centerY = rightPane.getHeight() / 2.0f;
	        Rotate3dAnimation rotateRight = new Rotate3dAnimation(fromDegrees, -90f, centerX, centerY, 30.0f, true);
	        rotateRight.setDuration(2000);
	        rotateRight.setFillAfter(true);
	        rotateRight.setInterpolator(new AccelerateInterpolator());	       

	        leftPane.startAnimation(rotateLeft);
	        rightPane.startAnimation(rotateRight);
 		}
 		catch(Exception e){
 			
 		}

	}

	// when panes animation ends
	@Override
	public void onAnimationEnd(Animation a) {
		// Reached only through the left pane flip; removing the view first leaves onDestroy
		// nothing to remove.
		windowManager.removeView(rootView);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation a) {
		
	}

	@Override
	public void onAnimationStart(Animation a) {
		// Plays once per unlock, at the start of the pane flip; the latch sound comes from the
		// latch animation's own listener.
		if (soundEnabled) {
			soundPool.play(windowSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	// on creation of window  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
        	Context context = getApplicationContext();
        	// Each preference counts as true until the user turns it off.
        	soundEnabled = LockUtils.getBooleanPref("enable_sound", true, this);
        	vibrationEnabled = LockUtils.getBooleanPref("enable_vibration", true, this);
        	autoUnlockOnCall = LockUtils.getBooleanPref("auto_unlock_receive", true, this);
        	
        	windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);        	
	        // Inflated without a parent because the view is handed to the window manager below
	        // rather than set as the content view.
	        rootView = (ViewGroup) LayoutInflater.from(this).inflate(
						R.layout.activity_window, null);
	        rightPane = (ViewGroup) rootView.findViewById(R.id.right_pane);	
	        latchImage = new ImageView(this);
	        latchImage.setImageResource(R.drawable.window_latch); 
	        
	        final Typeface tf = Typeface.createFromAsset(getAssets(),"asqualt.ttf");
	        final ClockTextView clockView = new ClockTextView(this,tf,"GlassWindow");
	        clockView.setImageResource(R.drawable.blank);
			clockView.invalidate();
	        
	        rightPane.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	        // Runs after every layout pass of the right pane and is never removed, so the latch
	        // and clock positions are recomputed each time the pane's size changes.
	        rightPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(latchImage.getMeasuredWidth(), latchImage.getMeasuredHeight());
					lp.leftMargin = 2;
					// Centres the latch vertically: an 800 px pane and a 100 px latch give a top
					// margin of 400 - 50 = 350.
					lp.topMargin = (rightPane.getHeight() / 2) - (latchImage.getMeasuredHeight() / 2);
					latchImage.setLayoutParams(lp);  
					
					
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(clockView.getMeasuredWidth(), clockView.getMeasuredHeight());
					// The clock gets half the pane's height and starts 20% of the way down that
					// half: an 800 px pane gives height 400 and top margin 80; a 480 px wide pane
					// and a 200 px clock give left margin 140.
					lp2.height = (rightPane.getMeasuredHeight())/2;
					lp2.leftMargin =  (rightPane.getWidth()/2) - (clockView.getMeasuredWidth()/2);
					lp2.topMargin = ((rightPane.getMeasuredHeight())/2) *20/100;
					
					clockView.setLayoutParams(lp2);
				}
			});
	        // The clock is added after the latch, so it is drawn above the latch where they
	        // overlap.
	        rightPane.addView(latchImage);
	        rightPane.addView(clockView);
	      
	        // setting touch listener on latch image
	      	latchImage.setOnTouchListener(new View.OnTouchListener() { 
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 
			         // Masking drops the pointer-index bits, so down and up events are matched
			         // even in multi-touch sequences.
			         switch (event.getAction() & MotionEvent.ACTION_MASK) 
			         {
				         case MotionEvent.ACTION_DOWN:
				        	 touchDownX = event.getX();					        	 
				             break;
				          
				         case MotionEvent.ACTION_UP:
					         // touchDownX is never set to -1; only touchUpX starts at -1, so
					         // this check never triggers.
					         if(touchDownX == -1)
					        	 return false;
					        	 
					         touchUpX = event.getX();
					         // Only a rightward swipe of more than 50 px unlocks: down at 10 and
					         // up at 70 gives 60 and starts the latch; up at 55 gives 45 and does
					         // nothing.
					         if(touchUpX > touchDownX) 
					         {			        	
					        	float dif = touchUpX - touchDownX;
					        	if(dif > 50)
					        	{
				        		    if(vibrationEnabled){
					        			// vibrator is assigned later in onCreate, but touches
					        			// arrive only after onCreate returns, so it is set by
					        			// then.
					        			vibrator.vibrate(100);
				        		    }
					        		startLatchAnimation();
					        	}
					         }
	
						 break; 
			         }  		
					 // Returning true for ACTION_DOWN is what keeps the view receiving the
					 // following ACTION_UP.
					 return true;
				}
			});
	       
            // window layout params
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			// The view stays up until it is removed in onAnimationEnd, by the call listener or, at
			// the latest, in onDestroy.
			windowManager.addView(rootView, LockUtils.windowParams);	
			
			// vibration and sound 
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			// Up to 10 simultaneous streams on the system stream; play does nothing for an id
			// until its sample has finished loading.
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
			windowSoundId = soundPool.load(this, R.raw.window, 1);
			latchSoundId = soundPool.load(this, R.raw.latch, 1);
			
			// turn on anti alias
			BitmapDrawable bdl = (BitmapDrawable)((ImageView)rootView.findViewById(R.id.left_pane)).getDrawable();
			// The casts require both pane drawables to be bitmaps; any other drawable type throws
			// and the catch below finishes the activity.
			bdl.setAntiAlias(true);
			bdl = (BitmapDrawable)((ImageView)rootView.findViewById(R.id.img_right_pane)).getDrawable();
			bdl.setAntiAlias(true);
			
			
			// making listener for incoming calls 
			phoneCallListener = new PhoneCallListener();
			telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	        telephonyManager.listen(phoneCallListener,PhoneStateListener.LISTEN_CALL_STATE);
			
	        
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// finding status bar height
			int statusbarHeight = 20;
			// getIdentifier returns 0 when the resource is not found, leaving the 20 px fallback.
			int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
			if (resourceId > 0) {
				statusbarHeight = getResources().getDimensionPixelSize(resourceId);
			}
			
			// Places the banner just below the status bar.
			params.topMargin = statusbarHeight;
	
			adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.ad_unit_banner_live));
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setLayoutParams(params);
			ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.ml);
			if(showAds){
				// The ad goes into the layout's R.id.ml container.
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);   
			}	       	
			
        }
        catch(Exception e)
        {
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
    	// Releases the banner view; with ads off it was created but never added or loaded.
    	if (adView != null)
    		adView.destroy();
    	if (vibrator != null)
    		vibrator.cancel();
    	if (soundPool != null)
			soundPool.release();
    	// LISTEN_NONE stops call callbacks so PhoneCallListener cannot touch the view after the
    	// activity is gone.
    	if (telephonyManager != null)
			telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
    }   
}
