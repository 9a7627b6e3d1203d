/*
 * Stateless helpers that act at once on the preferences or SDK passed in.
 */
package ralleren.ncs.classes;

import android.content.Context;
import android.preference.PreferenceManager;

import com.portsip.PortSipSdk;

import ralleren.ncs.models.UserInfo;

/**
 * Saves the registered SIP user and gives the SDK its audio and video arguments.
 */
public class SettingConfig {

	public static void setUserInfo(Context context, UserInfo user) {
		// commit writes synchronously, so the keys can be read back right away.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("userName", user.getUserName())
				.putString("userPwd", user.getUserPassword())
				.putString("sipServer", user.getSipServer())
				.putInt("sipPort", user.getSipPort())
				.commit();
	}

	public static void setAVArguments(Context context, PortSipSdk sdk) {
		// Only PCMU is added; the SDK used here refuses calls until an audio codec is added.
		sdk.addAudioCodec(PortSipSdk.AUDIOCODEC_PCMU);
	}
}
