/*
 * Holds, for the whole process, the SDK, the app context and one call line. Settings load before
 * PortSip is built, and this activity becomes the SDK's listener first, so posted registration
 * events always find one.
 */
package ralleren.ncs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.portsip.OnPortSIPEvent;
import com.portsip.PortSipSdk;

import ralleren.ncs.classes.PortSip;
import ralleren.ncs.models.Line;
import ralleren.ncs.models.Session;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The driver's main screen. It loads the dispatch settings, creates the SDK and its lines, and
 * starts PortSip, which registers the driver's extension. It hears the SDK's events.
 */
public class CabDispatch extends Activity implements OnPortSIPEvent {

	/**
	 * Static so PortSip and tests reach it; each onCreate replaces it, and the new activity takes
	 * over its events.
	 */
	public static PortSipSdk portSipSdk;
	private static CabDispatch instance;

	public int callConnected = 0;
	private boolean sipOnline = false;
	/**
	 * Only index 0 exists; findSessionByIndex with any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Line[] lines = { new Line("Line 1") };
	private Line currentLine;

	/**
	 * Null until the first onCreate; after that it returns the last activity created.
	 */
	public static Context getContext() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AVL_Service.loadSettings(this);
		portSipSdk = new PortSipSdk();
		portSipSdk.setOnPortSIPEvent(this);
		PortSip.portSipInstance = new PortSip(this);
	}

	@Override
	protected void onDestroy() {
		PortSip.portSipInstance.unRegisterSipExtension();
		super.onDestroy();
	}

	public Line[] getLines() {
		return lines;
	}

	public Session findSessionByIndex(int index) {
		return lines[index];
	}

	public void setCurrentLine(Line line) {
		currentLine = line;
	}

	public void setLoginState(boolean state) {
		sipOnline = state;
	}

	public boolean isSipOnline() {
		return sipOnline;
	}

	/*	First non-loopback address of the family, or null	*/
	public String getLocalIP(boolean ipv6) {
		// Any exception is printed and ends in null, the same result as finding no match.
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// With ipv6 false only non-IPv6 (IPv4) addresses match; with true only IPv6
					// ones.
					if (!address.isLoopbackAddress() && (address instanceof Inet6Address) == ipv6)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void onRegisterSuccess(String statusText, int sipStatusCode) {
		// The flag changes before PortSip is told, so whatever PortSip does on the event sees the
		// new state.
		setLoginState(true);
		PortSip.portSipInstance.onRegisterSuccess(statusText, sipStatusCode);
	}

	public void onRegisterFailure(String statusText, int sipStatusCode) {
		setLoginState(false);
		PortSip.portSipInstance.onRegisterFailure(statusText, sipStatusCode);
	}
}
