/*
 * Shows the settings screen from R.xml.activity_preferences with footer buttons for the ad-free
 * version, more apps, rating, sharing and a privacy-policy popup. It starts LockService on open
 * when the lock is enabled. Any preference change stops the service and, while "enable_lock" is
 * true, starts it again, so the service re-reads the lock choice. Changing "lock_list" may also
 * show an interstitial ad, which is loaded in onCreate and tracked by two flags.
 */
package com.bririvio.lockscreenhdfrees;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	
	private InterstitialAd interstitialAd;
	/**
	 * Set by the ad listener on load and cleared on failure; onSharedPreferenceChanged shows an ad
	 * only while it is true.
	 */
	private boolean interstitialLoaded = false;
	/**
	 * Once set by a show it is never cleared, so each instance of this screen shows at most one
	 * interstitial.
	 */
	private boolean interstitialShown = false;
	private boolean showAds = true;

	/**
	 * When the ad is not ready, it resets both flags and starts a fresh load in place of showing.
	 */
	private void showInterstitial(){
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			interstitialShown = true;
		} else 
		{
			interstitialLoaded = false;
			interstitialShown = false;
			loadInterstitial();
		}
	}
	
	private void loadInterstitial(){
		// Replaces the previous ad object, so only the new one's listener updates the flags.
		interstitialAd = createInterstitialAd();	        
        requestAd();
	}
	
	private void requestAd(){
		AdRequest adRequest = new AdRequest.Builder()
        .setRequestAgent("android_studio:ad_template").build();
        interstitialAd.loadAd(adRequest);
	}
	
	private InterstitialAd createInterstitialAd(){
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ad_unit_inter_live));		
		interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	interstitialLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            	interstitialLoaded = false;
            }

            @Override
            public void onAdClosed() {
            	
            }
		});
		
		return interstitialAd;
	}
	
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // showAds starts true, so an interstitial load begins as soon as the screen opens.
        if(showAds){
        	interstitialAd = createInterstitialAd();	        
        	requestAd();
        }
                    
        addPreferencesFromResource(R.xml.activity_preferences);
               
        ImageButton btnMoreApps = new ImageButton(this);
        ImageButton btnRateIt = new ImageButton(this);
        Button btnShare = new Button(this);
        Button btnRmAd= new Button(this);
        Button btnLink= new Button(this);
        
        btnRateIt.setImageResource(R.drawable.rate_it);
        btnMoreApps.setImageResource(R.drawable.more_apps);
        btnRmAd.setText("GET AD FREE VERSION");
        btnLink.setText("Privacy Policy");
        btnShare.setText("Please Share :-)");
        
        btnRateIt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnRateIt.setBackgroundColor(Color.TRANSPARENT);
        btnMoreApps.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnMoreApps.setBackgroundColor(Color.TRANSPARENT);
        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	LockUtils.openMoreApps(getApplicationContext());
            }});
        
        btnRateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	LockUtils.openRateApp(getApplicationContext());
            }});
        
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	LockUtils.shareApp(Preferences.this);
            }});
        
        btnRmAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	LockUtils.openAdFreeVersion(getApplicationContext());
            }});
        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
            	LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	final View popupView = layoutInflater.inflate(R.layout.policy_popup, null);
                // The popup fills the screen and closes only through its close button.
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                
                Button btnDismiss = (Button)popupView.findViewById(R.id.close);
                TextView txtPolicy = (TextView)popupView.findViewById(R.id.txtPolicy);
                // The policy text is a string resource rendered as HTML and scrolls inside its
                // TextView.
                txtPolicy.setText(Html.fromHtml(getResources().getString(R.string.policy)));
                txtPolicy.setMovementMethod(new ScrollingMovementMethod());
                btnDismiss.setOnClickListener(new Button.OnClickListener(){
                         
                         @Override
                         public void onClick(View v) {
                          popupWindow.dismiss();
                         }});
                popupWindow.showAtLocation(getListView(), Gravity.CENTER_HORIZONTAL, 0, 0);
            }});
        
        
        ListView lv = getListView();
        // Footer views appear below the preferences in the order they are added.
        lv.addFooterView(btnRmAd);
        lv.addFooterView(btnMoreApps);
        lv.addFooterView(btnRateIt);
        lv.addFooterView(btnShare);
        lv.addFooterView(btnLink);
        
        // Registered on every create and unregistered in onDestroy.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);		
        
		AppRater.maybeShowRateDialog(this);
		
        boolean lock_enabled = preferences.getBoolean("enable_lock", false);				
		// Starting here brings the service up on open even when no preference changes.
		if(lock_enabled){
			Intent myService = new Intent(getBaseContext(), LockService.class);
			startService(myService);
		}       
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Only a change of the lock choice can trigger the interstitial, and only after an ad has
		// loaded and none has been shown yet.
		if(key.equals("lock_list")){
			if(interstitialLoaded && !interstitialShown && showAds)
				showInterstitial();
		}
		
		// Stopping runs LockService.onDestroy, which itself starts the service again while
		// "enable_lock" is true; either way a fresh onCreate reads the new "lock_list" value.
		stopService(new Intent(getBaseContext(), LockService.class));
		boolean lock_enabled = sharedPreferences.getBoolean("enable_lock", false);		
		if(lock_enabled){
			Intent myService = new Intent(getBaseContext(), LockService.class);
			startService(myService);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the destroyed activity no longer receives
		// changes.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

}
