/*
 * Copies all of its intent's extras onto the AVActivity intent, so new extras pass through
 * unchanged.
 */
package ralleren.ncs.voip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Brings up the call screen with the extras it was started with (custName, callType, send_video),
 * then stops itself.
 */
public class StartAVActivityService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent av = new Intent(this, AVActivity.class);
		av.putExtras(intent);
		// A Service has no task of its own, so the activity needs a new one.
		av.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(av);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
