/*
 * A mutable bean for the SIP account; SettingConfig.setUserInfo saves its four fields to
 * preferences.
 */
package ralleren.ncs.models;

import com.portsip.PortSipSdk;

/**
 * The SIP account that PortSip registers: extension, password and server.
 */
public class UserInfo {

	private String userName;
	private String userPwd;
	private String sipServer;
	/**
	 * Starts at 0 until setSipPort is called.
	 */
	private int sipPort;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserPassword() {
		return userPwd;
	}

	public void setSipServer(String sipServer) {
		this.sipServer = sipServer;
	}

	public String getSipServer() {
		return sipServer;
	}

	public void setSipPort(int sipPort) {
		this.sipPort = sipPort;
	}

	public int getSipPort() {
		return sipPort;
	}

	/**
	 * Always UDP; transport has no field or setter.
	 */
	public int getTransType() {
		return PortSipSdk.TRANSPORT_UDP;
	}

	/*	True when user name, password and server are all filled	*/
	public boolean isAvailable() {
		// Empty strings count as missing, like null; sipPort is not checked, so its default 0
		// passes.
		return userName != null && userName.length() > 0 && userPwd != null && userPwd.length() > 0
				&& sipServer != null && sipServer.length() > 0;
	}
}
