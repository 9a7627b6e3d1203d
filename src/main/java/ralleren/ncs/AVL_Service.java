/*
 * Keeps the dispatch settings in static fields that any class can read; loadSettings fills them,
 * and CabDispatch.onCreate calls it before building the SDK and PortSip, so those see the current
 * values.
 */
package ralleren.ncs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The dispatch settings, read from the app's default SharedPreferences, each under its own name.
 */
public class AVL_Service {

	public static SharedPreferences pref;
	public static String SIPExtPattern;
	public static String SIPPwdPattern;
	public static boolean SDEnableAsteriskExtension;
	public static String TSPID;
	public static String SDAsteriskServer;
	public static String SDAsteriskDispatcherExt;
	public static String MARS_HelpLine_Number;
	public static String ASCS_HelpLine_Number;

	/**
	 * Missing keys give an empty string or false, never null; the fields are a snapshot, and later
	 * preference edits go unseen until this runs again.
	 */
	public static void loadSettings(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		SIPExtPattern = pref.getString("SIPExtPattern", "");
		SIPPwdPattern = pref.getString("SIPPwdPattern", "");
		SDEnableAsteriskExtension = pref.getBoolean("SDEnableAsteriskExtension", false);
		TSPID = pref.getString("TSPID", "");
		SDAsteriskServer = pref.getString("SDAsteriskServer", "");
		SDAsteriskDispatcherExt = pref.getString("SDAsteriskDispatcherExt", "");
		MARS_HelpLine_Number = pref.getString("MARS_HelpLine_Number", "");
		ASCS_HelpLine_Number = pref.getString("ASCS_HelpLine_Number", "");
	}
}
