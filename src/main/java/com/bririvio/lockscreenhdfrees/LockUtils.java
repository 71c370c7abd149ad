/*
 * Static helpers: one shared window params object for the lock overlays, a boolean reader over the
 * default shared preferences, a call-state check, and intents that open store pages or a share
 * chooser.
 */
package com.bririvio.lockscreenhdfrees;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

/**
 * Helpers shared by the settings screen, the service and the lock views.
 */
public class LockUtils {

	private static final String PUBLISHER = "Bririvio";
	private static final String AD_FREE_PACKAGE = "com.bririvio.lockscreenhd";

	/**
	 * Full-screen overlay above the keyguard for the lock views.
	 */
	public static final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
			WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
			PixelFormat.TRANSLUCENT);

	/**
	 * Returns defaultValue when the key was never written; the lock views shown pass true, so a
	 * fresh install has sound, vibration and auto-unlock on.
	 */
	public static boolean getBooleanPref(String key, boolean defaultValue, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	// true while a call rings or is going on, so the lock does not cover the call screen
	public static boolean shouldSkipLock(Context context) {
		// Ringing and off-hook both differ from idle, so either one skips the lock.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	public static void openRateApp(Context context) {
		// Store links use the market scheme and open through openMarket's view intent.
		openMarket(context, "market://details?id=" + context.getPackageName());
	}

	public static void openMoreApps(Context context) {
		openMarket(context, "market://search?q=pub:" + PUBLISHER);
	}

	public static void openAdFreeVersion(Context context) {
		openMarket(context, "market://details?id=" + AD_FREE_PACKAGE);
	}

	public static void shareApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		// The chooser lets the user pick the receiving app for the https store link.
		activity.startActivity(Intent.createChooser(intent, "Share via"));
	}

	private static void openMarket(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// NEW_TASK lets callers that are not activities, such as a service or the application
		// context, start the store screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
