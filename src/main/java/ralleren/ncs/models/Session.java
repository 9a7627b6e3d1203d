/*
 * A mutable bag of one call's id and flags; callers set them as a call starts, and reset clears
 * them between calls.
 */
package ralleren.ncs.models;

/**
 * The call state of one line.
 */
public class Session {

	/**
	 * 0 is the no-call value that reset restores; the SDK used here hands out ids from 1.
	 */
	private long sessionId;
	private boolean sessionState;
	private boolean recvCallState;
	private boolean videoState;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public boolean getSessionState() {
		return sessionState;
	}

	public void setSessionState(boolean sessionState) {
		this.sessionState = sessionState;
	}

	public boolean getRecvCallState() {
		return recvCallState;
	}

	public void setVideoState(boolean videoState) {
		this.videoState = videoState;
	}

	/*	Clears the line for the next call	*/
	public void reset() {
		sessionId = 0;
		sessionState = false;
		recvCallState = false;
		videoState = false;
	}
}
