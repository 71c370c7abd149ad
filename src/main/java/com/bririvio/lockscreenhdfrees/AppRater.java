/*
 * Counts launches in the private "apprater" preferences and, from the fourth launch on, shows a
 * dialog with three buttons: open the store page, close until a later launch, or stop asking.
 * maybeShowRateDialog records the count and the first-launch time through one editor and hands
 * that same editor to showRateDialog, so the stop-asking button can commit its flag through it.
 * Once that flag is stored, later calls return before counting.
 */
package com.bririvio.lockscreenhdfrees;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	
	public static void maybeShowRateDialog(Context context) {

		final SharedPreferences prefs = context.getSharedPreferences(
				"apprater", 0);

		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Each call adds one; e.g. a stored 3 becomes 4, which meets the threshold below.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no launch was recorded yet, so the first call stores the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// The delay term is zero days, so unless the clock now reads earlier than the stored time,
		// only the count reaching 4 decides.
		if (launch_count >= 4
				&& System.currentTimeMillis() >= date_firstLaunch
						+ (1000 * 60 * 60 * 24 * 0))
			showRateDialog(context, editor);

		editor.commit();
	}

	public static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {

		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate LockScreen HD");

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setText("If you enjoy using LockScreen HD, please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		Button b1 = new Button(context);
		b1.setText("Rate LockScreen HD:-)");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.bririvio.lockscreenhdfrees")));
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(context);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(context);
		b3.setText("No, thanks / Already Rated");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a null editor the dialog still works, but this button then only closes it.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}
}
