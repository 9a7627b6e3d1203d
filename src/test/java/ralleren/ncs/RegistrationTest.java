/*
 * Each start overwrites the same preference keys and builds a fresh CabDispatch, whose onCreate
 * registers with the stub SDK; Robolectric clears preferences between tests.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts CabDispatch with dispatch settings and checks the extension it registers. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * The default preferences, the same file that AVL_Service and SettingConfig use.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Puts the settings into preferences, as the dispatch settings screen would, and starts the app. */
	static ActivityController<CabDispatch> start(boolean enabled, String extPattern, String pwdPattern, String driverId) {
		prefs().edit().putBoolean("SDEnableAsteriskExtension", enabled).putString("SIPExtPattern", extPattern)
				.putString("SIPPwdPattern", pwdPattern).putString("TSPID", "5").putString("DriverID", driverId)
				.putString("VehicleID", "7").putString("SDAsteriskServer", "localhost")
				.putString("SDAsteriskDispatcherExt", "200").putString("MARS_HelpLine_Number", "111")
				.putString("ASCS_HelpLine_Number", "222").commit();
		// The tests expect the stub's posted success to have run when setup returns.
		return Robolectric.buildActivity(CabDispatch.class).setup();
	}

	@Test
	public void startRegistersExtensionFromTwoDigitPattern() {
		CabDispatch app = start(true, "23", "5a21x", "42").get();
		// The saved user name ends in the driver id 42, and the toast shows the stub's success
		// text.
		assertEquals("05042", prefs().getString("userName", null));
		assertEquals("2a50x", prefs().getString("userPwd", null));
		assertTrue(app.isSipOnline());
		assertEquals("PortSip Registered: Registered as 05042", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeDigitPatternKeysOnVehicleAndPadsPasswordPastTheExtension() {
		start(true, "232", "59a1x", "42");
		// With a three-digit pattern the name ends in the vehicle id 7 instead.
		assertEquals("05007", prefs().getString("userName", null));
		assertEquals("70a0x", prefs().getString("userPwd", null));
	}

	@Test
	public void badSettingsRegisterNothing() {
		// A one-digit pattern is rejected before anything is registered.
		start(true, "2", "5a21x", "42");
		assertEquals("Invalid Sip Ext.", ShadowToast.getTextOfLatestToast());
		// A non-numeric driver id ends in PortSip's exception toast.
		start(true, "23", "5a21x", "Unknown");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[Exception in PortSip:registerAbToSipExtension]"));
		// Cleared so the null check below sees only the third start's toasts.
		ShadowToast.reset();
		CabDispatch app = start(false, "23", "5a21x", "42").get();
		assertNull(ShadowToast.getLatestToast());
		assertFalse(app.isSipOnline());
		assertNull(prefs().getString("userName", null));
	}

	@Test
	public void failureEventShowsToastAndGoesOffline() {
		CabDispatch app = start(true, "23", "5a21x", "42").get();
		// The event is called directly; the stub never sends a failure itself.
		app.onRegisterFailure("Request Timeout", 408);
		assertFalse(app.isSipOnline());
		assertEquals("Sip Registration Failed\nRequest Timeout", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyUnregisters() {
		start(true, "23", "5a21x", "42").destroy();
		// The stub refuses calls once unregistered, so a negative result shows that destroy
		// unregistered.
		assertTrue(CabDispatch.portSipSdk.call("200", false, false) < 0);
	}
}
