package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns a call's video on or off as the SIP service broadcasts; the mode comes as an int.
 */
class VideoModeReceiver extends BroadcastReceiver {

	private final SipCallsManager callsManager;

	VideoModeReceiver(SipCallsManager callsManager) {
		this.callsManager = callsManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("EXTRA_CALL_ID", -1);
		int videoMode = intent.getIntExtra("EXTRA_IS_VIDEO_CALL_REQUESTED", 0);
		// Any non-zero mode turns video on. A missing extra gives 0 and so turns it off.
		callsManager.updateVideoMode(id, videoMode != 0);
	}
}
