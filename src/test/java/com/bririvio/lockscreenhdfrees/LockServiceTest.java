/*
 * Checks the boot receiver and LockService under Robolectric: preferences are written directly,
 * broadcasts go to the application, and the activity or service each step started is read back
 * from the application shadow.
 */
package com.bririvio.lockscreenhdfrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The boot receiver and the service that brings up the chosen lock when the screen goes off or
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

	@Before
	public void setUp() {
		Host.boot();
	}

	private static ServiceController<LockService> startService(String lock) {
		// enable_lock turns the lock on, and lock_list picks which activity the service starts.
		Host.setPrefs("enable_lock", true, "lock_list", lock);
		// Runs onCreate, then onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(LockService.class).create().startCommand(0, 1);
	}

	private static String lockStartedOn(String action) {
		Host.app().sendBroadcast(new Intent(action));
		Host.run();
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		// null when the broadcast started no activity.
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void bootStartsTheServiceOnlyWhenTheLockIsOn() {
		// With enable_lock unset, the receiver starts nothing.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.run();
		assertNull(shadowOf(Host.app()).getNextStartedService());
		Host.setPrefs("enable_lock", true);
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.run();
		assertEquals(LockService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void screenOffAndOnBringUpTheChosenLock() {
		// For the last row, setPrefs passes null to putString, which removes the key, so the
		// service sees no lock chosen.
		String[][] locks = {
			{ "creepy_door", Creepy_Door.class.getName() }, { "prison", Prison.class.getName() },
			{ "glass_window", GlassWindow.class.getName() }, { "gates", Gate.class.getName() },
			{ "locker", Locker.class.getName() }, { "wallet", Wallet.class.getName() },
			{ null, GlassWindow.class.getName() }, // none chosen yet: the settings' default
		};
		for (String[] lock : locks) {
			ServiceController<LockService> service = startService(lock[0]);
			assertEquals(lock[1], lockStartedOn(Intent.ACTION_SCREEN_OFF));
			assertEquals(lock[1], lockStartedOn(Intent.ACTION_SCREEN_ON));
			// Turned off before destroy so the service does not start itself again between rows.
			Host.setPrefs("enable_lock", false);
			service.destroy();
		}
	}

	@Test
	public void noLockWhileACallIsOn() {
		startService("prison");
		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook counts as a call going on, as ringing does.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(lockStartedOn(Intent.ACTION_SCREEN_OFF));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(Prison.class.getName(), lockStartedOn(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void staysStickyAndStartsAgainOnDestroyOnlyWhileTheLockIsOn() {
		ServiceController<LockService> service = startService("locker");
		// A further start command returns START_STICKY, so the system may restart the service
		// after killing it.
		assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 2));
		// Clears earlier starts so that only a start made by destroy can be found.
		shadowOf(Host.app()).clearStartedServices();
		service.destroy();
		assertEquals(LockService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		service = startService("locker");
		Host.setPrefs("enable_lock", false);
		service.destroy();
		// With the lock off, destroy starts nothing.
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}
}
