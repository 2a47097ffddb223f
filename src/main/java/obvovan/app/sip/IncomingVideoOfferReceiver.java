/*
 * Passes the call id from a remote video offer broadcast to SipCallsManager.onRemoteVideoOffer.
 */
package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the call whose peer offers video.
 */
class IncomingVideoOfferReceiver extends BroadcastReceiver {

	private final SipCallsManager callsManager;

	IncomingVideoOfferReceiver(SipCallsManager callsManager) {
		this.callsManager = callsManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the id extra, -1 is passed, and the manager has to cope with it.
		callsManager.onRemoteVideoOffer(intent.getIntExtra("EXTRA_CALL_ID", -1));
	}
}
