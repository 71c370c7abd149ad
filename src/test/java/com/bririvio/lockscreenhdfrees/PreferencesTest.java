/*
 * Checks the settings activity under Robolectric: the preferences it shows, how preference edits
 * stop and start LockService, its five footer views, the privacy popup and the rate dialog. Each
 * test boots Host, opens the screen through open(), then reads what the app started from
 * Robolectric's queues of started services and activities. The footer helper takes the last five
 * adapter rows as the footer views, in order. The rate-dialog tests count openings across several
 * open() calls within one test.
 */
package com.bririvio.lockscreenhdfrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen: its preferences, the service it starts and restarts, its footer buttons and
 * the rate dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void setUp() {
		Host.boot();
	}

	private static PreferenceActivity open() {
		// setup() takes the activity through create, start, resume and visible, so the footer
		// views and any dialog exist before the test looks at them.
		PreferenceActivity activity = Robolectric.buildActivity(Preferences.class).setup().get();
		Host.run();
		return activity;
	}

	private static Intent nextService() {
		// Removes and returns the next started-service intent, or null when none is left, so
		// asserting null checks that nothing more was started.
		return shadowOf(Host.app()).getNextStartedService();
	}

	@Test
	public void opensWithItsPreferencesAndStartsTheLockWhenOn() {
		Host.setPrefs("enable_lock", true);
		PreferenceActivity activity = open();
		assertEquals(5, activity.getPreferenceScreen().getPreferenceCount());
		assertEquals(LockService.class.getName(), nextService().getComponent().getClassName());
	}

	@Test
	public void changeRestartsTheServiceWhenLockOnAndOnlyStopsItWhenOff() {
		PreferenceActivity activity = open();
		// With no enable_lock set in this test, opening starts no service.
		assertNull(nextService());
		// With the lock off, changing lock_list stops the service but starts nothing.
		activity.getPreferenceScreen().getSharedPreferences().edit().putString("lock_list", "prison").commit();
		assertNotNull(shadowOf(Host.app()).getNextStoppedService());
		assertNull(nextService());
		// With the lock on, a change gives a stop followed by a start, so the service restarts.
		activity.getPreferenceScreen().getSharedPreferences().edit().putBoolean("enable_lock", true).commit();
		assertNotNull(shadowOf(Host.app()).getNextStoppedService());
		assertEquals(LockService.class.getName(), nextService().getComponent().getClassName());
	}

	// the footer views in the order the screen adds them
	private static View footer(PreferenceActivity activity, int index) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		// Footer rows follow the preference rows: with 12 adapter rows, index 0 maps to row 7 and
		// index 4 to row 11; a null convertView makes a fresh view.
		return adapter.getView(adapter.getCount() - 5 + index, null, list);
	}

	private static String nextActivityUri() {
		// Consumes one started activity; a NullPointerException is thrown if none was started.
		return shadowOf(Host.app()).getNextStartedActivity().getDataString();
	}

	@Test
	public void footerButtonsStartTheStoreAndShareIntents() {
		PreferenceActivity activity = open();
		footer(activity, 0).performClick();
		assertEquals("market://details?id=com.bririvio.lockscreenhd", nextActivityUri());
		footer(activity, 1).performClick();
		assertEquals("market://search?q=pub:Bririvio", nextActivityUri());
		footer(activity, 2).performClick();
		assertEquals("market://details?id=com.bririvio.lockscreenhdfrees", nextActivityUri());
		footer(activity, 3).performClick();
		// The chooser is read from the activity's own queue, not the application's.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only checks that the shared text contains the package id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.bririvio.lockscreenhdfrees"));
	}

	private static View popup() {
		// The popup is whichever window root holds txtPolicy; null means no such window is open,
		// which is how closing is checked.
		for (View view : Host.windows()) {
			if (view.findViewById(R.id.txtPolicy) != null) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void privacyPolicyOpensInAPopupAndCloses() {
		PreferenceActivity activity = open();
		footer(activity, 4).performClick();
		Host.run();
		TextView policy = popup().findViewById(R.id.txtPolicy);
		assertTrue(policy.getText().toString().startsWith("Privacy Policy"));
		popup().findViewById(R.id.close).performClick();
		Host.run();
		assertNull(popup());
	}

	private static void click(Dialog dialog, String text) {
		ArrayList<View> buttons = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
		// Matching is a case-insensitive containment test; the first match is clicked, and an
		// empty list throws.
		buttons.get(0).performClick();
	}

	@Test
	public void rateDialogComesOnTheFourthOpeningAndRateOpensTheStore() {
		for (int i = 0; i < 3; i++) {
			open();
		}
		// Three openings show no dialog.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog, "Rate LockScreen HD:-)");
		assertEquals("market://details?id=com.bririvio.lockscreenhdfrees", nextActivityUri());
		// Choosing Rate also dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noThanksStopsTheRateDialogForGood() {
		for (int i = 0; i < 4; i++) {
			open();
		}
		click(ShadowDialog.getLatestDialog(), "No, thanks / Already Rated");
		open();
		// The fifth opening adds no dialog, so only the one from the fourth opening has been
		// shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
