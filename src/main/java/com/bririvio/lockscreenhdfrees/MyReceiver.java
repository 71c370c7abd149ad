/*
 * Starts LockService on any broadcast it receives, but only while the "enable_lock" preference is
 * true; when that preference is unset it counts as false and nothing starts.
 */
package com.bririvio.lockscreenhdfrees;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean lock_enabled = preferences.getBoolean("enable_lock", false);
    	if(lock_enabled){
    		Intent myService = new Intent(context, LockService.class);
    		context.startService(myService);
    	}
    }
}
