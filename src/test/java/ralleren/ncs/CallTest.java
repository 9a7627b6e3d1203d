package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ralleren.ncs.classes.PortSip;
import ralleren.ncs.models.Line;
import ralleren.ncs.voip.AVActivity;
import ralleren.ncs.voip.StartAVActivityService;

/** PortSip's calls, run on the instance that CabDispatch starts. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/**
	 * Pops the oldest service intent the app started; each call consumes one, and null means none
	 * are left.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void sipCallHangsUpAndCallsAgain() {
		Line line = RegistrationTest.start(true, "23", "5a21x", "42").get().getLines()[0];
		PortSip.portSipInstance.driverToCustomerCall("555-1234", "0", "Ann");
		// Dashes are stripped from the number shown.
		assertEquals("Line 1: Calling...5551234", ShadowToast.getTextOfLatestToast());
		assertTrue(line.getSessionState() && line.getSessionId() > 0);
		Intent av = nextStarted();
		assertEquals("Ann", av.getStringExtra("custName"));
		assertEquals(PortSip.D2C_CALL, av.getIntExtra("callType", 0));

		// Pressing again while the session is up hangs up instead of dialling.
		PortSip.portSipInstance.driverToCustomerCall("555-1234", "0", "Ann");
		assertFalse(line.getSessionState());
		// After the hang-up the next press dials anew, here a different number.
		PortSip.portSipInstance.driverToCustomerCall("555-9999", "0", "Bob");
		assertEquals("Line 1: Calling...5559999", ShadowToast.getTextOfLatestToast());
		assertTrue(line.getSessionState());
	}

	@Test
	public void emptyNumberGoesToHelpLineByPoolCount() {
		RegistrationTest.start(true, "23", "5a21x", "42");
		// An empty number dials a help line: with "3" it is the MARS number 111 from settings.
		PortSip.portSipInstance.driverToCustomerCall("", "3", "Ann");
		assertEquals("Line 1: Calling...111", ShadowToast.getTextOfLatestToast());
		PortSip.portSipInstance.driverToCustomerCall("", "3", "Ann");
		// The press before hung up; with "0" the ASCS number 222 is dialled.
		PortSip.portSipInstance.driverToCustomerCall("", "0", "Ann");
		assertEquals("Line 1: Calling...222", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void disabledExtensionFallsBackToDialer() {
		CabDispatch app = RegistrationTest.start(false, "23", "5a21x", "42").get();
		PortSip.portSipInstance.driverToCustomerCall("555-1234", "0", "Ann");
		// With the extension disabled no SIP call is made; a dialog offers the phone dialer
		// instead.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted; idling the main looper runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());

		// makePhoneCall also shows a dialog when called directly; here its negative button is
		// checked to close it.
		PortSip.portSipInstance.makePhoneCall("5551234");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pushToTalkCallsDispatcherAndHangsUp() {
		Line line = RegistrationTest.start(true, "23", "5a21x", "42").get().getLines()[0];
		PortSip.portSipInstance.pttCall();
		assertTrue(line.getSessionState());
		Intent av = nextStarted();
		assertEquals("Dispatcher", av.getStringExtra("custName"));
		assertEquals(PortSip.PTT_CALL, av.getIntExtra("callType", 0));
		PortSip.portSipInstance.pttCall();
		assertFalse(line.getSessionState());
		assertEquals("Line 1: Hang up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCallsLeaveBothButtonsReady() {
		Line line = RegistrationTest.start(true, "23", "5a21x", "42").get().getLines()[0];
		CabDispatch.portSipSdk.unRegisterServer();
		PortSip.portSipInstance.driverToCustomerCall("555-1234", "0", "Ann");
		PortSip.portSipInstance.pttCall();
		assertEquals("Call failure", ShadowToast.getTextOfLatestToast());
		// registerServer only posts its success event; idling runs it so the line is registered
		// again.
		CabDispatch.portSipSdk.registerServer(90, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The failed presses left no session up, so this press dials rather than hangs up.
		PortSip.portSipInstance.driverToCustomerCall("555-1234", "0", "Ann");
		assertEquals("Line 1: Calling...5551234", ShadowToast.getTextOfLatestToast());
		// Hangs up the D2C call, so push-to-talk then finds the line free and dials.
		PortSip.portSipInstance.driverToCustomerCall("555-1234", "0", "Ann");
		PortSip.portSipInstance.pttCall();
		assertTrue(line.getSessionState());
	}

	@Test
	public void serviceBringsUpCallScreen() {
		RegistrationTest.start(true, "23", "5a21x", "42");
		PortSip.portSipInstance.startAV(PortSip.D2C_CALL, "Ann");
		// Built from the intent startAV sent and started by hand, as the system would.
		StartAVActivityService service = Robolectric.buildService(StartAVActivityService.class, nextStarted())
				.create().startCommand(0, 1).get();
		Intent screen = shadowOf(service).getNextStartedActivity();
		assertEquals(AVActivity.class.getName(), screen.getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
		AVActivity activity = Robolectric.buildActivity(AVActivity.class, screen).setup().get();
		// setContentView puts the TextView as the only child of the content frame, so child 0 is
		// it.
		assertEquals("Ann", ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}
}
