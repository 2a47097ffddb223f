package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.voipswitch.sip.SipEngine;

/**
 * Hands the registration status the SIP service broadcasts to the SIP engine and so to its registration listeners.
 */
class RegistrationStateReceiver extends BroadcastReceiver {

	private final SipEngine engine;

	RegistrationStateReceiver(SipEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without EXTRA_REGSTATE the engine gets -1, and without the info string it gets null.
		engine.onRegistrationStatus(intent.getIntExtra("EXTRA_REGSTATE", -1), intent.getStringExtra("EXTRA_REGSTATE_INFO"));
	}
}
