/*
 * Stand-in for the PortSIP VoIP SDK (com.portsip.PortSipSdk), which no registry serves. It does no
 * SIP signalling and touches no audio device: it keeps the state that the app's calls change, so
 * that registration, calls and hang-ups follow the order the app gives them. Registration always
 * succeeds once a user is set; the outcome reaches the listener as an event on the main Looper.
 */
package com.portsip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PortSipSdk {

	public static final int TRANSPORT_UDP = 0;
	public static final int AUDIOCODEC_PCMU = 0;
	public static final int ERROR_NOT_READY = -60001;

	private OnPortSIPEvent listener;
	private boolean callManager;
	private boolean initialized;
	private String userName;
	private boolean registered;
	private final Set<Integer> audioCodecs = new HashSet<Integer>();
	private final Set<Long> sessions = new HashSet<Long>();
	private long lastSessionId = 0;

	public void setOnPortSIPEvent(OnPortSIPEvent listener) {
		this.listener = listener;
	}

	public void CreateCallManager(Context context) {
		callManager = true;
	}

	public void DeleteCallManager() {
		callManager = false;
		initialized = false;
		registered = false;
		sessions.clear();
	}

	/**
	 * All arguments are ignored here, though the real SDK opens its SIP socket with the given
	 * transport, local IP and port.
	 */
	public int initialize(int transType, String localIP, int localPort, int logLevel, String logPath,
			int maxLines, String agent, int audioDeviceLayer, int videoDeviceLayer,
			String certificatesPath, String pemPath, boolean verifyTLSCertificate, String dnsServers) {
		if (!callManager)
			return ERROR_NOT_READY;
		initialized = true;
		return 0;
	}

	public int setUser(String userName, String displayName, String authName, String password,
			String userDomain, String sipServer, int sipServerPort, String stunServer,
			int stunServerPort, String outboundServer, int outboundServerPort) {
		if (!initialized)
			return ERROR_NOT_READY;
		this.userName = userName;
		return 0;
	}

	public int registerServer(int expires, int retryTimes) {
		if (!initialized || userName == null)
			return ERROR_NOT_READY;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				registered = true;
				listener.onRegisterSuccess("Registered as " + userName, 200);
			}
		});
		return 0;
	}

	/**
	 * Contacts no server and fires no event here, unlike the real SDK, which unregisters at the
	 * SIP server.
	 */
	public int unRegisterServer() {
		registered = false;
		return 0;
	}

	public void addAudioCodec(int codec) {
		audioCodecs.add(codec);
	}

	public boolean isAudioCodecEmpty() {
		return audioCodecs.isEmpty();
	}

	public long call(String callee, boolean sendSdp, boolean videoCall) {
		if (!registered || audioCodecs.isEmpty())
			return ERROR_NOT_READY;
		sessions.add(++lastSessionId);
		return lastSessionId;
	}

	public int hangUp(long sessionId) {
		return sessions.remove(sessionId) ? 0 : ERROR_NOT_READY;
	}
}
