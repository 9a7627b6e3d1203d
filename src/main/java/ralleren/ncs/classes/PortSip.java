/*
 * Builds a SIP extension and password from configured patterns and the TSP, driver or vehicle IDs,
 * registers them with the PortSIP SDK held by CabDispatch, and places outgoing calls through it.
 * The constructor starts registration at once: registerAbToSipExtension derives the credentials,
 * then setupSipExtension runs setUserInfo and registerServer, and the SDK's register events arrive
 * through onRegisterSuccess and onRegisterFailure. driverToCustomerCall and pttCall share isCaling
 * and currentLine, so the first press starts a session on line _CurrentlyLine and opens the call
 * screen through startAV, and the next press hangs it up.
 */
package ralleren.ncs.classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.CabDispatch;
import ralleren.ncs.models.Line;
import ralleren.ncs.models.Session;
import ralleren.ncs.models.UserInfo;
import ralleren.ncs.voip.StartAVActivityService;
import ralleren.regencycab.R;

import java.util.Random;

public class PortSip {
	
	/**
	 * Call-type codes sent to the call screen service as the "callType" extra of startAV.
	 */
	public static int  D2C_CALL = 2;
	public static int  INCOMMING_CALL = 3;
	public static int  PTT_CALL = 1;
	private long accId;
	private String activeRemoteContact;
	private Context context;
	private Session currentLine;
	private String customerName;
	
	private String domain;
	private ProgressDialog registrationWaiting;
	/**
	 * Extension and password derived by registerAbToSipExtension and read by setUserInfo; they
	 * stay null when the extension feature is disabled.
	 */
	private String SDAsteriskExt;
	private String SDAsteriskPwd;
	/**
	 * Toggles the call methods: false means the next press places a call, true means it hangs up
	 * the current session.
	 */
	public boolean isCaling = false;	
	public static String remoteContact;

	
	CabDispatch cabDispatch; 
	
	public static PortSip portSipInstance;
	String sipExtPattern;
	
	String sipPwdPattern;
	String DriverID;
	String VehcileID;
	String TSPID;
	String SDAsteriskServer;
	boolean isSDAsterikExtensionEnabled;
	/**
	 * Index used both for the CabDispatch session and for the lines array, so both must describe
	 * the same line.
	 */
	int _CurrentlyLine = 0;
	/**
	 * Holds the text of the last register event or the name of the setup step that failed.
	 */
	String statusString;
	
	String LogPath = null;
	
	Line[] lines = null;

	public PortSip(Context context) {
		this.context = context;
		// The cast requires the object returned by CabDispatch.getContext() to be a CabDispatch
		// instance, or construction throws.
		cabDispatch= (CabDispatch) CabDispatch.getContext();
		registrationWaiting = new ProgressDialog(context);
		registrationWaiting.setMessage(context.getResources().getString(R.string.Registering_Extension)); 
		registrationWaiting.setCancelable(true);
		
		lines = cabDispatch.getLines();
		
		// Registration runs inside the constructor, so the AVL_Service static settings and
		// preferences must already be loaded before a PortSip is created.
		registerAbToSipExtension();
	}

	/*	Zero-pads a numeric string to the given length	*/
	public String fixedLengthString(String value, int length) {
		// Values longer than the width are not cut: ("42", 3) gives "042", and ("1234", 2) gives
		// "1234". Non-numeric input such as the "Unknown" preference default throws
		// NumberFormatException.
		return String.format("%0" + length + "d", Integer.parseInt(value));
	}

	public void registerAbToSipExtension() {
		try {
			sipExtPattern = AVL_Service.SIPExtPattern;
			isSDAsterikExtensionEnabled = AVL_Service.SDEnableAsteriskExtension;
			DriverID = AVL_Service.pref.getString("DriverID", "Unknown");
			VehcileID = AVL_Service.pref.getString("VehicleID", "Unknown");
			sipPwdPattern = AVL_Service.SIPPwdPattern;
			TSPID = AVL_Service.TSPID;
			SDAsteriskServer = AVL_Service.SDAsteriskServer;
			
			// When the feature is disabled nothing registers, and the call methods take their
			// non-SIP branches.
			if(isSDAsterikExtensionEnabled) {
				/*	Creating Valid Sip Extension	*/
				if (sipExtPattern.matches("^[0-9]{2,3}$")) {
					/*	Creating SIP Extension Using Pattern for ext x2	*/
					if (sipExtPattern.length() == 2) {
						// For a two-digit pattern, the first digit is the width of the TSP ID and
						// the second is the width of the driver ID. For example, TSPID "5",
						// DriverID "42" and pattern "23" give "05" + "042" = "05042".
						SDAsteriskExt = fixedLengthString(TSPID, Integer.valueOf(sipExtPattern.substring(0, 1))) + fixedLengthString(DriverID, Integer.valueOf(sipExtPattern.substring(1, 2)));
					}
					/*	Creating SIP Extension Using Pattern for ext x3	*/
					else if (sipExtPattern.length() == 3) {
						// A third pattern digit of 1 selects the driver ID, and any other digit
						// selects the vehicle ID. The widths still come from the first two digits.
						if (Integer.valueOf(sipExtPattern.substring(2, 3)) == 1) {
							SDAsteriskExt = fixedLengthString(TSPID, Integer.valueOf(sipExtPattern.substring(0, 1))) + fixedLengthString(DriverID, Integer.valueOf(sipExtPattern.substring(1, 2)));
						} else {
							SDAsteriskExt = fixedLengthString(TSPID, Integer.valueOf(sipExtPattern.substring(0, 1))) + fixedLengthString(VehcileID, Integer.valueOf(sipExtPattern.substring(1, 2)));
						}
					}
					/*	Creating Valid Sip Password	*/
					SDAsteriskPwd = "";
					
					// The loop runs once for each position of the extension (sum of the first two
					// pattern digits), so sipPwdPattern must be at least that long. A digit is a
					// 1-based position in the extension, or "0" past its end; any other character is
					// copied as is. With extension "05042", the pattern "5a21x" gives "2a50x". A '0'
					// digit throws.
					for (int i = 0; i < Integer.valueOf(sipExtPattern.substring(0, 1)) + Integer.valueOf(sipExtPattern.substring(1, 2)); i++) {
						char a = sipPwdPattern.charAt(i);
						if (Character.isDigit(a)) {
							if (Integer.valueOf(sipPwdPattern.substring(i, i + 1)) <= SDAsteriskExt.length())
								SDAsteriskPwd = SDAsteriskPwd + SDAsteriskExt.substring(Integer.valueOf(sipPwdPattern.substring(i, i + 1)) - 1, Integer.valueOf(sipPwdPattern.substring(i, i + 1)));
							else 
								SDAsteriskPwd = SDAsteriskPwd + "0";
						} else {
							SDAsteriskPwd = SDAsteriskPwd + a;
						}
					}
					 setupSipExtension();
				} else {
					// Only a pattern of two or three digits is accepted. Otherwise setup stops
					// here and the SDK is never initialised.
					Toast.makeText(context,"Invalid Sip Ext.", Toast.LENGTH_LONG).show();
				}
			}
			
		}catch(Exception e){
			// Failures here, such as an ID that is not numeric or a password pattern shorter than
			// the extension, abort registration with a toast and no retry.
			String descrepency = "[Exception in PortSip:registerAbToSipExtension] \n[" + e.getLocalizedMessage() + "]";
			Toast.makeText(context, descrepency, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * The failure toast appears only if CabDispatch still reports SIP offline, so the message
	 * depends on that shared state as well as on this event.
	 */
	public void onRegisterFailure(String statusText, int sipStatusCode) {
		statusString = statusText;
		registrationWaiting.dismiss();		
		if(!cabDispatch.isSipOnline())
		{
			Toast.makeText(context, "Sip Registration Failed\n"+statusText,Toast.LENGTH_SHORT).show();
		}
		
	}

	public void onRegisterSuccess(String statusText, int sipStatusCode) {
		statusString = statusText;
		registrationWaiting.dismiss();
		if(cabDispatch.isSipOnline())
		{
			Toast.makeText(context, "PortSip Registered: "+statusString, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns 0 on success or the first non-zero SDK code; statusString names the failing step.
	 */
	private int setupSipExtension(){
		int ret = setUserInfo();

		if (ret == 0) {
			ret = CabDispatch.portSipSdk.registerServer(90, 0);
			if (ret != 0) {
				statusString = "register server failed";
			}
		}
		// Logged in only when every step succeeded. The register events set the final state.
		cabDispatch.setLoginState(ret == 0);
		return ret;
		
	}

	int setUserInfo() {
		// The same external-storage path is passed twice to initialize.
		LogPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/";
		
		
		String localIP = cabDispatch.getLocalIP(false);
		// nextInt(4940) yields 0 to 4939, so the local port falls between 5060 and 9999 inclusive.
		int localPort = new Random().nextInt(4940) + 5060;

		UserInfo user = new UserInfo();
		
		user.setUserName(SDAsteriskExt);
		user.setUserPwd(SDAsteriskPwd);
		user.setSipServer(SDAsteriskServer);
		user.setSipPort(5060);
		
		
		// If UserInfo reports the account unavailable, the method returns -1 without creating the
		// call manager or touching the SDK.
		if (user.isAvailable()) {
			// CreateCallManager
			CabDispatch.portSipSdk.CreateCallManager(cabDispatch);

			// Initialize SDK with some parameters
			int ret = CabDispatch.portSipSdk.initialize(
					user.getTransType(), localIP, localPort, -1, LogPath,1,
					"PortSIP VoIP SDK for Android", 0, 0, LogPath, "", false,
					null);

			// Each SDK step returns 0 on success; the first non-zero code is returned as is, which
			// stops setupSipExtension before it calls registerServer.
			if (ret != 0) {
				statusString = "init Sdk Failed";
				return ret;
			}

			// Set user account
			ret = CabDispatch.portSipSdk.setUser(user.getUserName(),
					"", "", user.getUserPassword(), "", user.getSipServer(),
					user.getSipPort(),
					"", 0,
					"", 5060);

			if (ret != 0) {
				statusString = "setUser resource failed";
				return ret;
			}

			// Save the user information to the settings.
			SettingConfig.setUserInfo(context, user);

			// Settings are saved only after initialize and setUser have both succeeded.
			SettingConfig.setAVArguments(context, CabDispatch.portSipSdk);

		}else{
			return -1;
		}
		return 0;
		
	}

	/**
	 * Unregisters before deleting the call manager; the null check covers the case where the SDK
	 * object was never created.
	 */
	public void unRegisterSipExtension(){
		try {
			 if (CabDispatch.portSipSdk != null) {
				 CabDispatch.portSipSdk.unRegisterServer();
				 CabDispatch.portSipSdk.DeleteCallManager();
			 }
		} catch (Exception e) {
			String descrepancy = "[Exception in PortSip:unRegisterSipExtension] \n[" + e.getLocalizedMessage() + "]";
			Toast.makeText(context, descrepancy, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Offers only the system dialer: ACTION_DIAL opens it with the number filled in, and the user
	 * still has to press call.
	 */
	public void makePhoneCall(final String phoneNum) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setPositiveButton("D2C Call",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + phoneNum));
					context.startActivity(intent);
				}

			});
			alertDialog.setIcon(context.getResources().getDrawable(R.drawable.alert));
			alertDialog.show();
		} catch (Exception e2) {
			String descrepency = "[Exception in PortSip:makePhoneCall] \n[" + e2.getLocalizedMessage() + "]";
			Toast.makeText(context, descrepency, Toast.LENGTH_LONG).show();
			e2.printStackTrace();
		}
	}

	public void driverToCustomerCall(String phoneNum, String inPoolCount, String custName) {
		try {

			String MARSHelpLine = AVL_Service.MARS_HelpLine_Number;
			String ASCSHelpLine = AVL_Service.ASCS_HelpLine_Number;
			customerName = custName;
			
			String phoneNumber;
			// An empty number becomes a placeholder that turns into nine zeros once the dashes are
			// removed, which sends it to a help line below.
			if (phoneNum.equalsIgnoreCase(""))
				phoneNumber = "00-000-0000";
			else
				phoneNumber = phoneNum;
			
			phoneNumber = phoneNumber.replace("-", "");

			// Any number containing nine zeros in a row is replaced. For example, "00-000-0000"
			// becomes "000000000" and then the MARS line if inPoolCount is above 0, else the ASCS
			// line. A non-numeric inPoolCount throws and is reported by the outer catch.
			if (phoneNumber.contains("000000000"))
			{
				if (Integer.valueOf(inPoolCount) > 0)
					phoneNumber =MARSHelpLine;
				else
					phoneNumber = ASCSHelpLine;
			}
			
			if (isSDAsterikExtensionEnabled)
			{
				if (!isCaling) {

					try {	

						if (phoneNumber == null || phoneNumber.length() <= 0) {
							showToast( "The phone number is empty.");
							return;
						}

						// Stored in a field so that a later press can hang up this same session in
						// the isCaling branch.
						currentLine = cabDispatch.findSessionByIndex(_CurrentlyLine);

						if (currentLine.getSessionState() || currentLine.getRecvCallState()) {
							showToast( "Current line is busy now, please switch a line.");
							return;
						}

						if (CabDispatch.portSipSdk.isAudioCodecEmpty()) {
							showToast("Audio Codec Empty,add audio codec at first");
							return;
						}

						long sessionId = CabDispatch.portSipSdk.call(phoneNumber, false,false);

						activeRemoteContact = phoneNumber;
						if (!phoneNumber.contains("@"))
							activeRemoteContact = String.format("<sip:%1$s@%2$s>",phoneNumber, domain);
						else
							activeRemoteContact = String.format("<sip:%1$s>",phoneNumber);
						
						// Set before sessionId is checked; a result of 0 or below clears it again,
						// so a failed call leaves the toggle ready for another try.
						isCaling = true;
						

						if (sessionId <= 0) {
							isCaling = false;
							showToast("Call failure");
							return;
						}
						
						currentLine.setSessionId(sessionId);
						currentLine.setSessionState(true);	
						currentLine.setVideoState(false);

						cabDispatch.setCurrentLine(lines[_CurrentlyLine]);
						
						showToast(lines[_CurrentlyLine].getLineName() + ": Calling..." + phoneNumber);

						startAV(D2C_CALL,customerName);
						
					} catch (Exception e2) {
						// Exceptions after the guards are only printed, with no toast, and
						// isCaling may already be true.
						e2.printStackTrace();	
					}
				} else {
					// A press while a call is flagged hangs up and resets the line, then shows the
					// "not registered" toast in every case.
					if (currentLine.getSessionState()) {
						CabDispatch.portSipSdk.hangUp(currentLine.getSessionId());
						currentLine.reset();
						cabDispatch.callConnected = 0;
						isCaling = false;
					}
					Toast.makeText(context, "Sip is not Registered", Toast.LENGTH_LONG).show();
				}
			} else {
				// Without the SIP extension, the resolved number, including any help-line
				// substitution, goes to the dialer dialog.
				makePhoneCall(phoneNumber);
			}
		} catch (Exception e) {
			String descrepency = "[Exception in PortSip:driverToCustomerCall] \n[" + e.getLocalizedMessage() + "]";
			Toast.makeText(context, descrepency, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void pttCall() {
		try {
			String phoneNumber = AVL_Service.ASCS_HelpLine_Number;
			String DispExt = AVL_Service.SDAsteriskDispatcherExt;
			
			// The dispatcher extension replaces the help line only if it is longer than one
			// character. If it is null, the call throws and the outer catch reports it.
			if(DispExt.length() > 1 ){
				phoneNumber = DispExt;
			}
			
			// Unlike driverToCustomerCall, there is no fallback when the extension is disabled, so
			// the press does nothing.
			if (isSDAsterikExtensionEnabled)
			{
				if (!isCaling) {
					try {		
						
					    if (phoneNumber == null || phoneNumber.length() <= 0) {
							showToast( "The phone number is empty.");
							return;
						}

						currentLine = cabDispatch.findSessionByIndex(_CurrentlyLine);

						if (currentLine.getSessionState() || currentLine.getRecvCallState()) {
							showToast( "Current line is busy now, please switch a line.");
							return;
						}

						if (CabDispatch.portSipSdk.isAudioCodecEmpty()) {
							showToast("Audio Codec Empty,add audio codec at first");
							return;
						}

						long sessionId = CabDispatch.portSipSdk.call(phoneNumber, false, false);
					
						activeRemoteContact = phoneNumber;
						if (!phoneNumber.contains("@"))
							activeRemoteContact = String.format("<sip:%1$s@%2$s>",phoneNumber, domain);
						else
							activeRemoteContact = String.format("<sip:%1$s>",phoneNumber);
						
						isCaling = true;
						

						if (sessionId <= 0) {
							isCaling = false;
							showToast("Call failure");
							return;
						}
						
						currentLine.setSessionId(sessionId);
						currentLine.setSessionState(true);	
						currentLine.setVideoState(false);

						cabDispatch.setCurrentLine(lines[_CurrentlyLine]);
						
						
						// The call screen receives the PTT code with the fixed name "Dispatcher".
						startAV(PTT_CALL,"Dispatcher");

					} catch (Exception e2) {
						e2.printStackTrace();	
					}
				} else {
					// The second press ends the push-to-talk call and announces the hang-up on the
					// current line.
					if (currentLine.getSessionState()) {
						CabDispatch.portSipSdk.hangUp(currentLine.getSessionId());
						currentLine.reset();
						cabDispatch.callConnected = 0;
						isCaling = false;
						showToast(lines[_CurrentlyLine].getLineName() + ": Hang up");
					}
				}
			}
		
		} catch (Exception e) {
			String descrepency = "[Exception in PortSip:PTTCall] \n[" + e.getLocalizedMessage() + "]";
			Toast.makeText(context, descrepency, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	/*	Starts the service that brings up the call screen		*/
	public synchronized void startAV( int callType, String custName) {
		// The service reads these extras; video is always off for calls placed here.
		Intent av = new Intent(context, StartAVActivityService.class);
		av.putExtra("send_video", false);
		av.putExtra("custName",custName);
		av.putExtra("callType",callType);
		context.startService(av);
		}
	
	void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}	
	
}
