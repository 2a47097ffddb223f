/*
 * Reads the call id and audio media state from a SIP service broadcast and passes them to
 * SipCallsManager.updateMediaState.
 */
package obvovan.app.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gives a call the audio media state the SIP service broadcasts.
 */
class MediaStateReceiver extends BroadcastReceiver {

	private final SipCallsManager callsManager;

	MediaStateReceiver(SipCallsManager callsManager) {
		this.callsManager = callsManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("EXTRA_CALL_ID", -1);
		// A missing media state extra defaults to 0, and a missing id to -1.
		int mediaState = intent.getIntExtra("EXTRA_AUDIO_MEDIA_STATE", 0);
		callsManager.updateMediaState(id, mediaState);
	}
}
