/*
 * Keeps the chosen lock screen appearing whenever the screen turns on or off. onCreate maps the
 * "lock_list" preference to a lock activity class, registers one receiver per screen broadcast,
 * and creates a keyguard lock. Each screen broadcast disables the system keyguard and starts that
 * activity unless LockUtils.shouldSkipLock says otherwise. onDestroy unregisters both receivers
 * and starts the service again while "enable_lock" is true, and START_STICKY asks the system to
 * recreate it.
 */
package com.bririvio.lockscreenhdfrees;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class LockService extends Service {

    private Intent lockIntent = null;
    private KeyguardManager km = null;
    private KeyguardManager.KeyguardLock kl = null;

    /**
     * Both receiver fields use this class; it acts only on screen-on and screen-off, and any
     * exception is swallowed so the broadcast is dropped.
     */
    private class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();

            if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_SCREEN_ON)) {
   				try {			
   					// kl is created at the end of onCreate; broadcasts reach this receiver on the
   					// main thread only after onCreate returns, so it is set by then.
   					kl.disableKeyguard();
       	 			if(!LockUtils.shouldSkipLock(c)){
						startActivity(lockIntent);
       	 			}  
   				} catch (Exception e) {

   				}
                 
            }
        }
    }
	/**
	 * Two instances, one per filter, so each registration is undone by its own unregisterReceiver
	 * call in onDestroy.
	 */
	private BroadcastReceiver screenOnReceiver = new UnlockReceiver();
    private BroadcastReceiver screenOffReceiver = new UnlockReceiver();
        
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Until the settings screen stores a choice, the lock is the settings' default.
		String list = preferences.getString("lock_list", "glass_window");
		
		if(list.equals("creepy_door"))
		{
			lockIntent = new Intent(LockService.this, Creepy_Door.class);
		}
		else if(list.equals("prison")){			
			lockIntent = new Intent(LockService.this, Prison.class);
		}
		else if(list.equals("glass_window")){			
			lockIntent = new Intent(LockService.this, GlassWindow.class);
		}
		else if(list.equals("gates")){			
			lockIntent = new Intent(LockService.this, Gate.class);
		}
		else if(list.equals("locker")){			
			lockIntent = new Intent(LockService.this, Locker.class);
		}
		else if(list.equals("wallet")){			
			lockIntent = new Intent(LockService.this, Wallet.class);
		}
    	
		// A service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);		
		registerReceiver(screenOnReceiver, screenOnFilter);

		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenOffReceiver, screenOffFilter);
			
		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("zdLock 1");	

    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// unregister screen receivers
    	unregisterReceiver(screenOffReceiver);
    	unregisterReceiver(screenOnReceiver);
    	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean lock_enabled = preferences.getBoolean("enable_lock", false);
    	// Restarts the service when it is destroyed while the lock is still enabled.
    	if(lock_enabled){
    		Intent myService = new Intent(this, LockService.class);
			startService(myService);
    	}
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		// The service does not support binding; it is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 
	    // START_STICKY asks the system to recreate the service after killing it.
	    return START_STICKY;
	}
}
