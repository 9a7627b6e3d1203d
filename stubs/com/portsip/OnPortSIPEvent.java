/*
 * Stand-in for the PortSIP VoIP SDK's event listener, which no registry serves. It holds only the
 * registration events that CabDispatch handles.
 */
package com.portsip;

public interface OnPortSIPEvent {

	void onRegisterSuccess(String statusText, int sipStatusCode);

	void onRegisterFailure(String statusText, int sipStatusCode);
}
