/*
 * Reads the call id, state and status from a SIP service broadcast and passes them to
 * SipCallsManager.updateCallState.
 */
package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Moves a call to the state the SIP service broadcasts.
 */
class CallStateReceiver extends BroadcastReceiver {

	private final SipCallsManager callsManager;

	CallStateReceiver(SipCallsManager callsManager) {
		this.callsManager = callsManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id extra arrives as -1, and a missing state or status as 0. These values are
		// passed on unchecked.
		int id = intent.getIntExtra("EXTRA_CALL_ID", -1);
		int state = intent.getIntExtra("EXTRA_CALLSTATE", 0);
		int status = intent.getIntExtra("EXTRA_STATUS", 0);
		callsManager.updateCallState(id, state, status);
	}
}
